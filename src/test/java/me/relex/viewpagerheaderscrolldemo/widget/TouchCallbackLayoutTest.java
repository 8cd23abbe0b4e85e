/*
 * Checks under Robolectric that the layout passes touch events to its listener only once one is
 * set. With no listener, dispatch returns false. With one, the intercept and touch callbacks both
 * run, in that order, and their true result becomes the result of dispatch.
 */
package me.relex.viewpagerheaderscrolldemo.widget;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchCallbackLayoutTest {
    @Test
    public void handsEventsToListenerWhenSet() {
        TouchCallbackLayout layout = new TouchCallbackLayout(RuntimeEnvironment.getApplication(), null);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // The same down event is reused below; before a listener is set, nothing consumes it.
        assertFalse(layout.dispatchTouchEvent(down));
        final List<String> seen = new ArrayList<>();
        layout.setTouchEventListener(new TouchEventListener() {
            public boolean onIntercept(MotionEvent ev) { seen.add("intercept"); return true; }
            public boolean onTouch(MotionEvent ev) { seen.add("touch"); return true; }
        });
        assertTrue(layout.dispatchTouchEvent(down));
        assertEquals(List.of("intercept", "touch"), seen);
    }
}
