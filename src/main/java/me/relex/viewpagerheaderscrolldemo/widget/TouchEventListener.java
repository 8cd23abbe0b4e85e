/*
 * Touch hooks that TouchCallbackLayout calls in place of its own handling.
 */
package me.relex.viewpagerheaderscrolldemo.widget;

import android.view.MotionEvent;

public interface TouchEventListener
{
	public boolean onIntercept(MotionEvent ev);

	public boolean onTouch(MotionEvent ev);

}
