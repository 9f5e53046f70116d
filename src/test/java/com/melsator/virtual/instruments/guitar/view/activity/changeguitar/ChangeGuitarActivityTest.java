/*
 * Drives ChangeGuitarActivity against a fresh MyDatabase with the shadowed SoundPool. Each of the
 * four pager pages is checked for its button text and gem price, with and without VIP. Selecting a
 * guitar after arriving from the home screen reloads all 40 samples behind a progress dialog and
 * closes the screen; gems buy Classic only when there are at least 20, and a rewarded video
 * unlocks it. The premium page and the unlock-all button open the VIP dialog, and a reported
 * purchase turns on VIP.
 */
package com.melsator.virtual.instruments.guitar.view.activity.changeguitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ShadowAssetSoundPool;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class)
public class ChangeGuitarActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyDatabase db;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class);
        db = MyDatabase.getInstance(app);
        db.open();
        // A new pool for every test, since the activity reloads samples into this static, which
        // would otherwise be null or left over from an earlier test.
        SplashScreenActivity.soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        // INTER_COUNT is static, so it is set again before every test.
        MyUtils.INTER_COUNT = 1;
    }

    /**
     * setup takes the activity through create, start and resume so that its views are laid out.
     */
    private static ChangeGuitarActivity open() {
        return Robolectric.buildActivity(ChangeGuitarActivity.class).setup().get();
    }

    /** Swipes to the page and returns the button's text. */
    private static String page(Activity a, int position) {
        ((ViewPager) a.findViewById(R.id.change_guitar_pager)).setCurrentItem(position);
        // setCurrentItem switches pages at once, so the shared lock label read here belongs to the
        // page just chosen.
        return ((TextView) a.findViewById(R.id.change_guitar_lock_text)).getText().toString();
    }

    private static View latest(int id) {
        // Searches the dialog shown most recently, so it must be called after the click that opens
        // the wanted dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void eachPageShowsItsGuitarsLock() {
        ChangeGuitarActivity a = open();
        View gem = a.findViewById(R.id.change_guitar_gem);
        TextView gemText = a.findViewById(R.id.change_guitar_gem_text);
        // With fresh settings page 0 is the guitar in use; page 1 is Classic at 20 gems, page 2
        // costs 30, and page 3 hides the price.
        assertEquals("In use", page(a, 0));
        assertEquals("Unlock", page(a, 1));
        assertEquals("Classic", ((TextView) a.findViewById(R.id.change_guitar_name)).getText().toString());
        assertEquals(View.VISIBLE, gem.getVisibility());
        assertEquals("20", gemText.getText().toString());
        assertEquals("Premium", page(a, 2));
        assertEquals("30", gemText.getText().toString());
        assertEquals("Coming soon", page(a, 3));
        assertEquals(View.GONE, gem.getVisibility());

        // The activity is opened again so that it reads the VIP setting afresh; VIP turns the
        // lockable pages into Select with no price or lock icon, while page 3 stays Coming soon.
        MySetting.putVip(app, true);
        a = open();
        assertEquals("Select", page(a, 1));
        assertEquals(View.GONE, a.findViewById(R.id.change_guitar_gem).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.change_guitar_lock_icon).getVisibility());
        assertEquals("Select", page(a, 2));
        assertEquals("Coming soon", page(a, 3));
    }

    @Test
    public void selectFromTheHomeScreenReloadsTheSamplesAndCloses() {
        // Electric, shown on page 2, is unlocked so its button reads Select without VIP.
        db.unlockGuitar(ChangeGuitarActivity.GUITAR_ELECTRIC);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Runs the 40 posted load completions, after which the splash has started MainActivity
        // with the intent passed in next.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        main.get().findViewById(R.id.menu_change_guitar).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        ChangeGuitarActivity a = Robolectric.buildActivity(ChangeGuitarActivity.class, next).setup().get();
        // Keeps the list the splash filled; the later check that slot 39 changed holds only if
        // reloading puts fresh ids into a new list, for instance 40 before and 80 after if these
        // were the run's first loads.
        List<Integer> before = SplashScreenActivity.idList;

        assertEquals("Select", page(a, 2));
        a.findViewById(R.id.change_guitar_unlock).performClick();
        // The select click shows a progress dialog and leaves the activity open until the posted
        // load completions run.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertFalse(a.isFinishing());
        // Idling delivers those completions, which close the dialog and finish the activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(progress.isShowing());
        assertTrue(a.isFinishing());
        assertEquals("Electric", MySetting.getCurrentGuitar(app));
        assertEquals(40, SplashScreenActivity.idList.size());
        assertNotEquals(before.get(39), SplashScreenActivity.idList.get(39));
        // Slot 39 received a fresh nonzero id from the reload.
        assertNotEquals(Integer.valueOf(0), SplashScreenActivity.idList.get(39));
        // Pausing and resuming the home screen makes it show the newly chosen guitar.
        main.pause().resume();
        assertEquals("Electric", ((TextView) main.get().findViewById(R.id.tv_main_current_guitar)).getText().toString());
    }

    @Test
    public void gemsUnlockTheGuitarOnlyWhenThereAreEnough() {
        // One gem short of Classic's price of 20.
        MySetting.setGem(app, 19);
        ChangeGuitarActivity a = open();
        page(a, 1);
        a.findViewById(R.id.change_guitar_gem).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertEquals("20", ((TextView) latest(R.id.request_price)).getText().toString());
        latest(R.id.request_ok).performClick();
        // Too few gems opens the not-enough dialog and leaves both the gem count and the lock
        // unchanged.
        assertTrue(latest(R.id.not_enough_ok) != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(19, MySetting.getGem(app));
        assertEquals(1, db.getLockGuitar(ChangeGuitarActivity.GUITAR_CLASSIC));

        // The purchase dialog is still held, so its OK is pressed again after the gems are raised:
        // 25 minus 20 leaves 5.
        MySetting.setGem(app, 25);
        purchase.findViewById(R.id.request_ok).performClick();
        assertFalse(purchase.isShowing());
        assertEquals(5, MySetting.getGem(app));
        assertEquals(0, db.getLockGuitar(ChangeGuitarActivity.GUITAR_CLASSIC));
        assertEquals(app.getString(R.string.use_guitar_now), ((TextView) latest(R.id.success_title)).getText().toString());
        // Idling lets the success dialog start its confetti.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((KonfettiView) latest(R.id.viewKonfetti)).isActive());

        // OK on the success dialog selects Classic and closes the screen once the looper runs.
        latest(R.id.success_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Classic", MySetting.getCurrentGuitar(app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRewardedVideoUnlocksClassic() {
        ChangeGuitarActivity a = open();
        page(a, 1);
        // On locked Classic the unlock button opens the ad-unlock dialog; starting it and idling
        // must leave Classic unlocked and the page redrawn as Select with no price.
        a.findViewById(R.id.change_guitar_unlock).performClick();
        latest(R.id.dialog_ads_unlock_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db.getLockGuitar(ChangeGuitarActivity.GUITAR_CLASSIC));
        assertEquals("Select", ((TextView) a.findViewById(R.id.change_guitar_lock_text)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.change_guitar_gem).getVisibility());
    }

    @Test
    public void premiumAndUnlockAllOpenTheVipDialog() {
        ChangeGuitarActivity a = open();
        page(a, 2);
        a.findViewById(R.id.change_guitar_unlock).performClick();
        // The premium page's button opens the VIP AlertDialog; pressing its buy button starts a
        // purchase but does not set VIP, because no purchase has been reported yet.
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        vip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(MySetting.isVip(app));
        // The unlock-all button opens a dialog as well.
        a.findViewById(R.id.unlock_all).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a purchase the billing service reports unlocks every guitar
        a.onProductPurchased(a.getString(R.string.SUBSCRIPTION_ID), null);
        // VIP turns on without any transaction details, and afterwards the pages read as they do
        // for a VIP user.
        assertTrue(MySetting.isVip(app));
        assertEquals("Select", page(a, 1));
        assertEquals("Coming soon", page(a, 3));
    }
}
