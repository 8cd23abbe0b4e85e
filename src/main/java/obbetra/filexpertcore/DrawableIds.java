package obbetra.filexpertcore;

/**
 * Drawable resource ids in the 0x7f02xxxx range, pinned to the same values in res/values/public.xml.
 */
public final class DrawableIds {
    /**
     * Each value must stay equal to its public.xml entry.
     */
    public static final int forbiden_sync = 0x7f020000;
    public static final int ic_launcher = 0x7f020001;
    public static final int img_sync = 0x7f020002;
}
