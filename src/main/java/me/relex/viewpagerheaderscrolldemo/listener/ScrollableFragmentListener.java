/*
 * Callbacks a host receives when a scrollable fragment is created or destroyed.
 */
package me.relex.viewpagerheaderscrolldemo.listener;

public interface ScrollableFragmentListener
{
	public void onFragmentCreated(BundleProvider fragment, int loaderId);

	public void onFragmentDestroyed(BundleProvider fragment, int loaderId);

}
