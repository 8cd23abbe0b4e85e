package me.relex.viewpagerheaderscrolldemo.tools;

/**
 * The header scroll helper that BaseActivity.getScrollHelper returns; nothing calls into it.
 */
public class ViewPagerHeaderHelper
{
}
