/*
 * Starts the app as the launcher does. SplashScreenActivity receives the package's launch intent,
 * the main looper runs its queued work, and the splash finishes after filling its static idList
 * and handing over to MainActivity. The home screen built from that handed-over intent is then
 * checked against the username and gem count stored beforehand, and against the default guitar and
 * rank.
 */
package com.melsator.virtual.instruments.guitar.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ShadowAssetSoundPool;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class);
    }

    @Test
    public void launcherLoadsTheGuitarThenOpensTheHomeScreen() {
        // These are stored before launch, so the home screen reads them when it is created.
        MySetting.setUsername(RuntimeEnvironment.getApplication(), "Ana");
        MySetting.setGem(RuntimeEnvironment.getApplication(), 7);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Runs the work the splash posted, which includes finishing it and starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        // idList must end with 40 entries, none of them 0.
        assertEquals(40, SplashScreenActivity.idList.size());
        assertFalse(SplashScreenActivity.idList.contains(0));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Ana", ((TextView) main.findViewById(R.id.tv_main_username)).getText().toString());
        assertEquals("7", ((TextView) main.findViewById(R.id.tv_main_gem)).getText().toString());
        // With no guitar or scores stored, the home screen shows the defaults Acoustic and
        // Beginner.
        assertEquals("Acoustic", ((TextView) main.findViewById(R.id.tv_main_current_guitar)).getText().toString());
        assertEquals("Beginner", ((TextView) main.findViewById(R.id.tv_main_rank)).getText().toString());
    }
}
