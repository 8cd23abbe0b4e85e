/*
 * Host hook that receives the tab name FileBrowserFragment announces.
 */
package obbetra.filexpertcore;

public interface TabNameListener
{
	void setTabName(String tabName);
}
