/*
 * Fragment base that takes a loader id from its arguments and reports its own creation and
 * destruction, with that id, to the host activity, which must implement
 * ScrollableFragmentListener. onAttach runs before onCreate, so the listener is already set when
 * onCreate notifies it.
 */
package me.relex.viewpagerheaderscrolldemo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.relex.viewpagerheaderscrolldemo.listener.BundleProvider;
import me.relex.viewpagerheaderscrolldemo.listener.ScrollableFragmentListener;

public abstract class ScrollableFragment extends Fragment implements BundleProvider
{
	protected ScrollableFragmentListener listener;
	protected int loaderId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();

		if (args != null)
		{
			// Stays 0 when there are no arguments or no loader_id key.
			this.loaderId = args.getInt("loader_id");
		}

		if (this.listener != null)
		{
			this.listener.onFragmentCreated(this, this.loaderId);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			this.listener = (ScrollableFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement ScrollableFragmentListener");
		}
	}

	@Override
	public void onDestroy()
	{
		if (this.listener != null)
		{
			this.listener.onFragmentDestroyed(this, this.loaderId);
		}

		super.onDestroy();
		this.listener = null;
	}

}
