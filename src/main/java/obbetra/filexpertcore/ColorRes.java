package obbetra.filexpertcore;

/**
 * Colour resource ids in the 0x7f04xxxx range, pinned to the same values in res/values/public.xml.
 */
public final class ColorRes {
    /**
     * Each value must stay equal to its public.xml entry.
     */
    public static final int syncing_text = 0x7f040000;
    public static final int top_toolbar_bg = 0x7f040001;
    public static final int top_toolbar_txt_color = 0x7f040002;
}
