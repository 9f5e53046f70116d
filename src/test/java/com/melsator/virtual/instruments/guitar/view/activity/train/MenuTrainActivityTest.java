/*
 * Checks the lesson menu under Robolectric. Refresh loads the lesson catalogue, and each row's
 * play button either starts a lesson, offers a video unlock, or shows the premium dialog,
 * depending on the row's lock and on the remove-ads and VIP settings. Tests keep the
 * ActivityController so that pause and resume can make the list reread the database after a
 * change. Rows are read by forcing a measure and layout on the list, and started activities are
 * read from the activity's shadow. Both database singletons and the static interstitial count are
 * reset first, since the tests change them.
 */
package com.melsator.virtual.instruments.guitar.view.activity.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.view.activity.shop.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTrainActivityTest {
    /**
     * Held so a test can call pause and resume after changing the database; menu is the activity
     * it built.
     */
    private ActivityController<MenuTrainActivity> controller;
    private MenuTrainActivity menu;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class, ChordDatabase.class);
        MyUtils.INTER_COUNT = 1;
    }

    /**
     * The catalogue load starts from the Refresh click, and idling the main looper lets it fill
     * the list before rows are read.
     */
    private void openAndRefresh() {
        controller = Robolectric.buildActivity(MenuTrainActivity.class).setup();
        menu = controller.get();
        menu.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forces a 1000 by 2000 size and a layout so rows are bound without a window. A position
     * outside that area would give a null holder.
     */
    private View row(int position) {
        RecyclerView list = menu.findViewById(R.id.menu_train_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String button(int position) {
        return ((TextView) row(position).findViewById(R.id.item_game_play_text)).getText().toString();
    }

    /**
     * Returns the intent the click started, or null when the click opened a dialog instead.
     * getNextStartedActivity takes the intent off the shadow's queue, so a later call does not see
     * it again.
     */
    private Intent play(int position) {
        row(position).findViewById(R.id.item_game_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Before Refresh the empty notice is visible, and afterwards it is hidden. A score stored for
     * lesson 1 appears only after pause and resume reload the rows.
     */
    @Test
    public void refreshLoadsTheCatalogueOfLessonsWhoseChordsAllExist() {
        controller = Robolectric.buildActivity(MenuTrainActivity.class).setup();
        menu = controller.get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_game_chord_empty).getVisibility());

        menu.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_game_chord_empty).getVisibility());
        MyDatabase.getInstance(menu).setHighScoreTrainItem(1, 120);
        controller.pause().resume();
        assertEquals("120", ((TextView) row(0).findViewById(R.id.item_game_score)).getText().toString());
        // The first three rows must read Easy/Play, Normal/Unlock and Hard/Premium. Every chord in
        // a row's comma-separated name must be found in the chord database, and a failure message
        // names the missing chord.
        String[] levels = {"Easy", "Normal", "Hard"};
        String[] buttons = {"Play", "Unlock", "Premium"};
        ChordDatabase chords = ChordDatabase.getInstance(menu);
        chords.open();
        for (int i = 0; i < 3; i++) {
            assertEquals(levels[i], ((TextView) row(i).findViewById(R.id.item_game_level)).getText().toString());
            assertEquals(buttons[i], button(i));
            String name = ((TextView) row(i).findViewById(R.id.item_game_name)).getText().toString();
            for (String chord : name.split(", ")) {
                assertFalse(name + ": " + chord, chords.getChordByFull(chord).isEmpty());
            }
        }
    }

    /**
     * Row 0 starts TrainActivity with the lesson's name and id 1.
     */
    @Test
    public void freeLessonPlaysVideoUnlocksLockOnePremiumOpensVipDialog() {
        openAndRefresh();
        Intent train = play(0);
        assertEquals(TrainActivity.class.getName(), train.getComponent().getClassName());
        assertEquals("C, G, Am, F", train.getStringExtra("intent_name"));
        assertEquals(1, train.getIntExtra("intent_id", -1));

        // Row 1 starts nothing and shows the unlock dialog. Its start button closes the dialog and
        // sets lesson 2's lock type to 0, and after a reload the row reads Play and starts the
        // lesson.
        assertEquals(null, play(1));
        Dialog unlock = ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.dialog_ads_unlock_start).performClick();
        assertFalse(unlock.isShowing());
        assertEquals(0, MyDatabase.getInstance(menu).getTrainItem(2).getLockType());
        controller.pause().resume();
        assertEquals("Play", button(1));
        assertEquals("Em, C, G, D", play(1).getStringExtra("intent_name"));

        // Row 2 starts nothing and shows an AlertDialog instead.
        assertEquals(null, play(2));
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip instanceof AlertDialog && vip.isShowing());
    }

    /**
     * With remove-ads on, row 1 plays without the unlock step, but row 2 still shows the premium
     * dialog. Once VIP is set and the rows reload, row 2 starts lesson 3.
     */
    @Test
    public void removeAdsPlaysLockOneAndVipPlaysAll() {
        MySetting.putRemoveAds(RuntimeEnvironment.getApplication(), true);
        openAndRefresh();
        assertEquals("Play", button(1));
        assertEquals("Em, C, G, D", play(1).getStringExtra("intent_name"));
        assertEquals("Premium", button(2));
        assertEquals(null, play(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        MySetting.putVip(menu, true);
        controller.pause().resume();
        assertEquals("Play", button(2));
        assertEquals(3, play(2).getIntExtra("intent_id", -1));
    }

    /**
     * The intent the menu sends is fed to a new shop, which must open on tab 1, its packages tab.
     */
    @Test
    public void unlockAllOpensTheShopsPackagesTab() {
        openAndRefresh();
        menu.findViewById(R.id.unlock_all).performClick();
        Intent shop = shadowOf(menu).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        ShopActivity opened = Robolectric.buildActivity(ShopActivity.class, shop).setup().get();
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.shop_viewpager)).getCurrentItem());
    }

    /**
     * Each round builds a new menu. The back icon moves the counter from 1 to 2 and then to 3, and
     * the third exit, through system back, shows the interstitial and resets the counter to 1.
     * Both ways of leaving finish the activity.
     */
    @Test
    public void backShowsTheExitInterstitialEveryThirdTime() {
        for (int n = 1; n <= 3; n++) {
            menu = Robolectric.buildActivity(MenuTrainActivity.class).setup().get();
            if (n < 3) {
                menu.findViewById(R.id.menu_train_back).performClick();
                assertEquals(n + 1, MyUtils.INTER_COUNT);
            } else {
                menu.onBackPressed();
                assertEquals(1, MyUtils.INTER_COUNT);
            }
            assertTrue(menu.isFinishing());
        }
    }
}
