/*
 * Tests of the delete receiver, which cancels a progress task by id when a broadcast marked as
 * coming from delete arrives. Setup clears BaseActivity's static activity stack and current
 * activity by reflection, so each test starts with no activity. With an activity up, the task is
 * cancelled at once and unregistered. With none, the main app is started and the cancel waits
 * until an activity appears. Finished tasks and unknown ids are left alone.
 */
package obbetra.filexpertcore.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import obbetra.filexpertcore.ExampleBrowserActivity;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.feprogress.ProgressTask;

@RunWith(RobolectricTestRunner.class)
public class DeleteReceiverTest {
    private Application app;

    @Before
    public void noActivity() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both are static, so activities from earlier tests would otherwise still count as open.
        BaseActivity.activityStack = null;
        Field current = BaseActivity.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        current.set(null, null);
    }

    private void sendDelete(int id) {
        // The intent targets the receiver class directly and carries the from-delete flag and the
        // task id.
        app.sendBroadcast(new Intent().setClass(app, DeleteReceiver.class)
                .putExtra("intent_from_delete", true).putExtra("intent_delete_id", id));
        // Idling the main looper delivers the broadcast before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelsTaskOfTopActivity() {
        Robolectric.buildActivity(ExampleBrowserActivity.class).setup();
        ProgressTask task = new ProgressTask(7);
        sendDelete(7);
        assertTrue(task.isCancelled());
        assertNull(ProgressTask.findById(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutActivityStartsMainAppThenCancels() throws Exception {
        ProgressTask task = new ProgressTask(8);
        sendDelete(8);
        assertEquals(new ComponentName("obbetra.filexpert", "obbetra.filexpert.MainClassActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(task.isCancelled());
        // Starting an activity now lets the held cancel go through; the loop polls for up to 5
        // seconds.
        Robolectric.buildActivity(ExampleBrowserActivity.class).setup();
        for (int i = 0; i < 500 && !task.isCancelled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(task.isCancelled());
        assertNull(ProgressTask.findById(8));
    }

    @Test
    public void leavesUnknownIdAndFinishedTaskAlone() {
        Robolectric.buildActivity(ExampleBrowserActivity.class).setup();
        ProgressTask done = new ProgressTask(9);
        // Status 2 marks the task as finished, so the receiver skips it; id 10 has no task at all.
        done.setStatus(2);
        sendDelete(9);
        sendDelete(10);
        assertFalse(done.isCancelled());
        assertSame(done, ProgressTask.findById(9));
    }
}
