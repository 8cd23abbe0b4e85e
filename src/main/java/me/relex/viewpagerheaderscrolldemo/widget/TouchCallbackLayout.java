/*
 * FrameLayout that routes touch interception and touch handling to a TouchEventListener when one
 * is set, and otherwise keeps FrameLayout's own behavior.
 */
package me.relex.viewpagerheaderscrolldemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchCallbackLayout extends FrameLayout
{
	private TouchEventListener touchEventListener;

	public void setTouchEventListener(TouchEventListener listener)
	{
		this.touchEventListener = listener;
	}

	public TouchCallbackLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public TouchCallbackLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (this.touchEventListener != null)
		{
			// The listener's answer replaces the default entirely; returning true takes the rest
			// of the gesture away from the child views.
			return this.touchEventListener.onIntercept(ev);
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (this.touchEventListener != null)
		{
			return this.touchEventListener.onTouch(ev);
		}

		return super.onTouchEvent(ev);
	}

}
