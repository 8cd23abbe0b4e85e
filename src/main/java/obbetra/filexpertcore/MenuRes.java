package obbetra.filexpertcore;

/**
 * Menu resource ids in the 0x7f06xxxx range, pinned to the same values in res/values/public.xml.
 */
public final class MenuRes {
    /**
     * The value must stay equal to its public.xml entry.
     */
    public static final int menu_sync_info = 0x7f060000;
}
