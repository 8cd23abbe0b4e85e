package me.relex.viewpagerheaderscrolldemo.listener;

/**
 * A page handed to ScrollableFragmentListener's callbacks (ScrollableFragment implements it).
 */
public interface BundleProvider
{
}
