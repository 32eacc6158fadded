/*
 * Walks the app's screens in order, building at most ten. It starts from the package's launch
 * intent, builds that activity, and lets the main looper run. It then prints the activity's class
 * name and the texts of its visible views, and follows the next activity that screen started. The
 * walk ends early once no further start intent is recorded.
 */
package com.torlavia.newpartybuild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import partyserver.PartyServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the server stand-in, the
 * application, the launcher activity, then each activity a screen starts, printing every screen's
 * activity and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        // Called before any activity is built, so it has run before the first screen's setup.
        PartyServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of ten ends the walk even when screens keep starting one another. A null intent,
        // from a missing launcher activity or no recorded start, ends it sooner.
        for (int screen = 0; screen < 10 && intent != null; screen++) {
            // setup() drives the new activity through create, start and resume, so its views exist
            // before they are read.
            Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            // idleFor advances the looper's clock by three seconds. Messages posted with delays up
            // to that long therefore run before the screen is printed and before the next start
            // intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            // Takes and removes the next recorded start intent, or returns null when none is left.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Only intents with an explicit component can be followed, since the class name is
            // taken from it. An unknown class fails the run as an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE also hides its subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
