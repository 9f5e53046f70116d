/*
 * Boots the app the way the device would: it finds the launcher activity through the package
 * manager, builds it, idles the main looper so its posted work runs, and then builds whichever
 * activity the launcher started, using the very intent it sent. Nothing is asserted, so the test
 * fails only by throwing, for instance when the launcher started no activity and next is null.
 */
package com.melsator.virtual.instruments.guitar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the app under Robolectric: the manifest's launcher, then the screen it opens; prints the home screen's header. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Sound loads complete through posted callbacks under the shadow pool, so without this
        // idle the splash would not yet have started the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println(launch.getComponent().getShortClassName() + " -> " + next.getComponent().getShortClassName());
        System.out.println("User:   " + text(home, R.id.tv_main_username));
        System.out.println("Rank:   " + text(home, R.id.tv_main_rank));
        System.out.println("Gems:   " + text(home, R.id.tv_main_gem));
        System.out.println("Guitar: " + text(home, R.id.tv_main_current_guitar));
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
