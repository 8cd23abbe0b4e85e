/*
 * Starts DropboxActivity under Robolectric the same way the home screen launches it. It runs the
 * tasks posted to the main looper, then prints the application class, the activity's view tree and
 * the next activity it started. It fails only if the view with id googleButton is missing.
 */
package com.valvolio.filexpert.plugins.dropbox;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvolio.filexpert.plugins.dropbox.activity.DropboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import obbetra.filexpertcore.IdRes;

/**
 * The start command of README: the application from the manifest, the launcher activity started as
 * the launcher starts it, and what its screen shows (and what it starts) printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsLikeAPhone() {
        // The MAIN action with the LAUNCHER category is the intent a home screen sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        Activity activity = Robolectric.buildActivity(DropboxActivity.class, launch).setup().get();
        // Running the posted tasks first lets views changed by them, and activities started by
        // them, show up in the output.
        ShadowLooper.idleMainLooper();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
        // This takes the first recorded start, or null when nothing was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started: " + (started == null ? "nothing" : started.toUri(0)));
        assertNotNull(activity.findViewById(IdRes.googleButton));
    }

    /**
     * Prints depth first. Each level is indented two more spaces, for example a line "
     * FrameLayout id/content" with its children under it.
     */
    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " id/" + name(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Views whose id has no resource entry make getResourceEntryName throw a RuntimeException, so
     * the id is printed in hex instead.
     */
    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
