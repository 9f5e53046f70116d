/*
 * Exercises the home screen under Robolectric. Each test stores settings or database rows, builds
 * MainActivity through start(), clicks views, and checks the header texts, MySetting values,
 * dialogs and the next activity the shadow recorded. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so the click order in a test decides which dialog is inspected.
 * Delayed actions are released with idle(ms) on the main looper, and the rank and daily gift tests
 * also read MyDatabase directly.
 */
package com.melsator.virtual.instruments.guitar.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.changeguitar.ChangeGuitarActivity;
import com.melsator.virtual.instruments.guitar.view.activity.chordfinder.ChordFinderActivity;
import com.melsator.virtual.instruments.guitar.view.activity.gamechord.MenuGameActivity;
import com.melsator.virtual.instruments.guitar.view.activity.playchord.PlayChordActivity;
import com.melsator.virtual.instruments.guitar.view.activity.playsolo.PlaySoloActivity;
import com.melsator.virtual.instruments.guitar.view.activity.record.RecordStorageActivity;
import com.melsator.virtual.instruments.guitar.view.activity.shop.ShopActivity;
import com.melsator.virtual.instruments.guitar.view.activity.train.MenuTrainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class);
        app = RuntimeEnvironment.getApplication();
    }

    private void start() {
        // setup() runs create through resume, so the header is already filled when a test reads
        // it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void idle(long ms) {
        // Runs main-looper tasks due within the next ms milliseconds; the tests use it to release
        // delayed dismissals and delayed launches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean shows(ImageView view, int drawableId) {
        // Compares the resource id the drawable was created from, so any drawable built from the
        // same resource matches.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == drawableId;
    }

    private String started() {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Intents with a component are named by their class; intents without one, such as market
        // or mail links, are named by their data URI.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void headerShowsTheSettingsAndRefreshesThemOnResume() {
        MySetting.setUsername(app, "Ana");
        MySetting.setGender(app, "Female");
        MySetting.setGem(app, 3);
        start();
        assertEquals("Ana", text(R.id.tv_main_username));
        assertTrue(shows((ImageView) main.findViewById(R.id.iv_main_gender), R.drawable.gender_female));
        assertEquals("3", text(R.id.tv_main_gem));

        MySetting.setGem(app, 40);
        MySetting.setCurrentGuitar(app, "Electric");
        // A full stop and restart cycle must pick up the gem count and guitar changed while the
        // screen was hidden.
        controller.pause().stop().restart().start().resume();
        assertEquals("40", text(R.id.tv_main_gem));
        assertEquals("Electric", text(R.id.tv_main_current_guitar));
    }

    @Test
    public void rankIsTheSumOfHighScoresOverDataScore() {
        MyDatabase db = MyDatabase.getInstance(app);
        db.open();
        db.setGameChordItem(new ItemGameSong(1, "a", "", 1, 0, 0, "", ""));
        db.setGameRhythmItem(new ItemGameSong(1, "b", "", 1, 0, 0, "", ""));
        db.setTrainItem(new ItemGameSong(1, "c", "", 1, 0, 0, "", ""));
        // With chord and rhythm fixed at 100 each, the train scores give totals of 249, 250, 499,
        // 500, 799 and 800 against a max of 1000, so Skilled starts at 250, Professional at 500
        // and Master at 800.
        MySetting.setLevelMaxScore(app, 1000);
        db.setHighScoreGameChordItem(1, 100);
        db.setHighScoreGameRhythmItem(1, 100);
        start();
        long[] train = {49, 50, 299, 300, 599, 600};
        String[] rank = {"Beginner", "Skilled", "Skilled", "Professional", "Professional", "Master"};
        for (int i = 0; i < train.length; i++) {
            db.setHighScoreTrainItem(1, train[i]);
            // pause/resume makes the screen work out the rank again, and the rank is also saved in
            // MySetting.
            controller.pause().resume();
            assertEquals(rank[i], text(R.id.tv_main_rank));
            assertEquals(rank[i], MySetting.getRank(app));
        }
    }

    @Test
    public void editProfileStoresNameGenderAndPickedAvatar() {
        MySetting.setUsername(app, "Ana");
        start();
        main.findViewById(R.id.btn_main_profile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ana", ((TextView) dialog.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Beginner", ((TextView) dialog.findViewById(R.id.profile_rank)).getText().toString());
        ((EditText) dialog.findViewById(R.id.profile_edit_name)).setText("");
        dialog.findViewById(R.id.profile_save).performClick();
        // The dialog closes only after a delay, which 800 ms covers.
        idle(800);
        assertFalse(dialog.isShowing());
        assertEquals("Ana", MySetting.getUsername(app));
        assertEquals("Ana", text(R.id.tv_main_username));

        main.findViewById(R.id.btn_main_profile).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.profile_edit_name)).setText("Bob");
        dialog.findViewById(R.id.profile_edit_gender).performClick();
        ListView genders = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Position 2 of the gender popup is Others, and the pick is stored at once, before Save.
        genders.performItemClick(null, 2, 2);
        assertEquals("Others", MySetting.getGender(app));
        assertEquals("Others", ((EditText) dialog.findViewById(R.id.profile_edit_gender)).getText().toString());

        dialog.findViewById(R.id.profile_edit_avatar).performClick();
        // Clicking the avatar posts the picker launch, so the looper runs before the request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Feeds back a picked image URI as the picker would; both the avatar setting and the
        // dialog's Glide request take it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked.toString(), MySetting.getAvatar(app));
        assertTrue(glideModel((ImageView) dialog.findViewById(R.id.profile_avatar)).contains(picked.toString()));

        dialog.findViewById(R.id.profile_save).performClick();
        idle(800);
        assertEquals("Bob", MySetting.getUsername(app));
        assertEquals("Bob", text(R.id.tv_main_username));
        // After Save, the header's gender icon and avatar follow the new choices.
        assertTrue(shows((ImageView) main.findViewById(R.id.iv_main_gender), R.drawable.gender_others));
        assertTrue(glideModel((ImageView) main.findViewById(R.id.iv_main_avatar)).contains(picked.toString()));
    }

    private static String glideModel(ImageView view) {
        // The request's string form names its model, so a contains check on the URI shows what
        // Glide was asked to load.
        return String.valueOf(new DrawableImageViewTarget(view).getRequest());
    }

    private void claimGift() {
        main.findViewById(R.id.iv_main_daily_gift).performClick();
        // Confirms watching the video in the gift dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_video_confirm).performClick();
        // the rewarded video covers the home screen, which resumes when it closes
        controller.pause().resume();
    }

    @Test
    public void dailyGiftPaysGemsUpToFiveTimesADay() {
        start();
        // Each claim adds one gem and adds one to today's count in the daily gift table, keyed by
        // MySetting.getCurrentDate().
        for (int i = 1; i <= 5; i++) {
            claimGift();
            assertEquals(i, MySetting.getGem(app));
            assertEquals(String.valueOf(i), text(R.id.tv_main_gem));
            assertEquals(i, MyDatabase.getInstance(app).getDailyGift(MySetting.getCurrentDate()));
        }
        // The sixth claim on the same day pays nothing and shows the daily limit dialog instead.
        claimGift();
        assertEquals(5, MySetting.getGem(app));
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        limit.findViewById(R.id.daily_limit_ok).performClick();
        assertFalse(limit.isShowing());
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseIsReported() {
        start();
        main.findViewById(R.id.remove_ads).performClick();
        // A purchase report for another product id changes nothing and the native ad area stays
        // visible; only the remove-ads id from the strings flips the setting.
        main.onProductPurchased("other_product", null);
        assertFalse(MySetting.isRemoveAds(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lnNative).getVisibility());
        main.onProductPurchased(main.getString(R.string.ID_REMOVE_ADS), null);
        assertTrue(MySetting.isRemoveAds(app));
    }

    @Test
    public void backShowsTheExitPanelWhichHidesOrLeavesTheApp() {
        MySetting.putRateApp(app, 4); // already rated: either pick shows the exit panel
        start();
        View overlay = main.findViewById(R.id.lnDialogExitApp);
        // Both the cancel text and a tap on the overlay itself hide the panel without leaving.
        int[] hide = {R.id.tvCancelExitApp, R.id.lnDialogExitApp};
        for (int id : hide) {
            main.onBackPressed();
            idle(300);
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.lnExitApp).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.lnRateApp).getVisibility());
            main.findViewById(id).performClick();
            assertEquals(View.GONE, overlay.getVisibility());
        }
        // Neither way of hiding the panel started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        idle(300);
        // Yes starts ExitActivity and finishes the home screen, and ExitActivity finishes as soon
        // as it is created.
        main.findViewById(R.id.tvYesExitApp).performClick();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
    }

    @Test
    public void ratePanelStarsStoreTheRatingThenOpenMailOrStore() {
        start();
        main.onBackPressed();
        idle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lnDialogExitApp).getVisibility());
        // not yet rated: the rate panel or the exit panel, at random
        assertTrue(main.findViewById(R.id.lnRateApp).getVisibility() != main.findViewById(R.id.lnExitApp).getVisibility());
        // Cancel hides the whole overlay, whichever panel was picked.
        main.findViewById(R.id.tvCancelExitRateApp).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.lnDialogExitApp).getVisibility());
        main.findViewById(R.id.imgStar2Rate).performClick();
        // Two stars store 2 and open a mail draft exactly 500 ms later; 499 ms is not enough.
        assertEquals(2, MySetting.getRateApp(app));
        idle(499);
        assertNull(shadowOf(main).getNextStartedActivity());
        idle(1);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        main.findViewById(R.id.imgStar5Rate).performClick();
        // Five stars store 5 and open the store page for this package after the same 500 ms.
        assertEquals(5, MySetting.getRateApp(app));
        idle(500);
        assertEquals("market://details?id=" + app.getPackageName(), started());

        // Yes on the rate panel also leaves through ExitActivity.
        main.findViewById(R.id.tvYesExitRateApp).performClick();
        assertEquals(ExitActivity.class.getName(), started());
    }

    @Test
    public void menuTilesOpenTheirScreens() {
        start();
        int[] tiles = {R.id.menu_chord_mode, R.id.menu_solo_mode, R.id.menu_train_mode, R.id.menu_chord_finder_mode,
                R.id.menu_shop, R.id.iv_main_add_gem, R.id.menu_change_guitar, R.id.menu_app_store};
        String[] screens = {PlayChordActivity.class.getName(), PlaySoloActivity.class.getName(),
                MenuTrainActivity.class.getName(), ChordFinderActivity.class.getName(), ShopActivity.class.getName(),
                ShopActivity.class.getName(), ChangeGuitarActivity.class.getName(),
                "market://details?id=" + app.getPackageName()};
        // Tiles and expected targets are paired by index: the shop tile and the add-gem icon both
        // open ShopActivity, and the app store tile opens a market link.
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i], started());
        }
    }

    // the system's permission screen answers the pending request
    private void answerPermissions(String[] expected, int result) {
        // The requested permissions must match the expected ones, in order.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(String.join(",", expected), String.join(",", request.requestedPermissions));
        // Robolectric records the request as a started ACTION_REQUEST_PERMISSIONS intent; reading
        // it removes it, so started() afterwards sees the screen opened next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // Granting in the shadow application as well makes later permission checks agree with the
        // answer.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(expected);
        int[] results = new int[expected.length];
        Arrays.fill(results, result);
        // The answer carries the names and one result per name under the framework's extra keys.
        // It goes back under the requestPermissions who with the original request code, which the
        // activity turns into an onRequestPermissionsResult call.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", expected)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    @Test
    public void gameAndRecordTilesAskPermissionsThenOpenOrExplain() {
        start();
        // The game tile asks for read and write storage, and the record tile asks for write
        // storage and the microphone, in that order.
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        String[] record = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
        main.findViewById(R.id.menu_game_mode).performClick();
        answerPermissions(storage, PackageManager.PERMISSION_GRANTED);
        assertEquals(MenuGameActivity.class.getName(), started());

        main.findViewById(R.id.menu_storage_mode).performClick();
        answerPermissions(record, PackageManager.PERMISSION_DENIED);
        // A denial opens no screen and shows an explanation dialog that its OK button closes.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog denied = ShadowDialog.getLatestDialog();
        assertNotNull(denied.findViewById(R.id.permission_ok));
        denied.findViewById(R.id.permission_ok).performClick();
        assertFalse(denied.isShowing());

        main.findViewById(R.id.menu_storage_mode).performClick();
        // Asking again and granting opens the recordings screen.
        answerPermissions(record, PackageManager.PERMISSION_GRANTED);
        assertEquals(RecordStorageActivity.class.getName(), started());
    }
}
