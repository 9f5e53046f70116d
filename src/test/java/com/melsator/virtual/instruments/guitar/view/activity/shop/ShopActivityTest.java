/*
 * Drives the shop screen under Robolectric against a freshly reset database, with the billing
 * library's purchase call routed into ShadowBilling, and checks the gem balance, paid gem packs,
 * gem-priced lesson packages, the ad carousel and the back button. Each test opens the activity
 * through open, which runs the whole lifecycle and drains the main looper so posted work has run
 * before any assertion. Rows inside the tabs are reached through item, which scrolls a tab's list
 * so the wanted row is bound. Dialogs are read through ShadowDialog, so each step inspects
 * whatever dialog the previous click put up, and setUp resets the static purchase list and
 * INTER_COUNT because both outlive a single test.
 */
package com.melsator.virtual.instruments.guitar.view.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.train.MenuTrainActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.FragmentAdapter;
import com.melsator.virtual.instruments.guitar.view.fragment.shop.FragmentAds;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The config instruments the billing library's package so Robolectric can send BillingProcessor
 * calls into ShadowBilling rather than into the library's own code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.anjlab.android.iab.v3", shadows = ShopActivityTest.ShadowBilling.class)
public class ShopActivityTest {
    /** The billing service's part: records the purchases started (the stand-in answers unpaid). */
    @Implements(BillingProcessor.class)
    public static class ShadowBilling {
        /**
         * Static, so the activity and the assertions see the same list. It keeps product ids in
         * call order, and setUp clears it because it would otherwise carry ids over from earlier
         * tests.
         */
        static final List<String> started = new ArrayList<>();

        /**
         * Only records the id and returns false, so no billing flow runs and the balance stays as
         * it was until a test reports the purchase itself.
         */
        @Implementation
        protected boolean purchase(Activity activity, String productId) {
            started.add(productId);
            return false;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MyDatabase db;

    @Before
    public void setUp() throws Exception {
        // The database is reset before getInstance so this test works on its own instance rather
        // than one kept from a previous test.
        Singletons.reset(MyDatabase.class);
        db = MyDatabase.getInstance(app);
        db.open();
        ShadowBilling.started.clear();
        // The back-button test depends on this static counter's starting value, so every test
        // starts from 1.
        MyUtils.INTER_COUNT = 1;
    }

    /**
     * setup runs create, start and resume. Idling the main looper afterwards lets posted tasks
     * such as tab setup and list binding finish before the caller reads any view.
     */
    private ShopActivity open(Intent intent) {
        ShopActivity a = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private Intent shop() {
        return new Intent(app, ShopActivity.class);
    }

    /**
     * The tab's fragment comes from the pager's FragmentAdapter. Scrolling and idling make the
     * RecyclerView bind the row at position, because findViewHolderForAdapterPosition gives null
     * for a row that is not laid out, and the chained call would then throw.
     */
    private static View item(ShopActivity a, int tab, int position, int id) {
        FragmentAdapter tabs = (FragmentAdapter) ((ViewPager) a.findViewById(R.id.shop_viewpager)).getAdapter();
        RecyclerView list = tabs.getItem(tab).getView().findViewById(R.id.shop_list_item);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The balance as the header shows it, so tests can compare the screen with the value stored in
     * MySetting.
     */
    private static String gems(ShopActivity a) {
        return ((TextView) a.findViewById(R.id.shop_tv_gem)).getText().toString();
    }

    /**
     * Always reads the most recently shown dialog, so every click that opens a new dialog changes
     * what this returns.
     */
    private static View latest(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Tab 0, row 0 is the free gem. Watching the video adds one gem (7 to 8), updates the header
     * and records one daily gift for today.
     */
    @Test
    public void freeGemByVideoUpToFiveADay() {
        MySetting.setGem(app, 7);
        ShopActivity a = open(shop());
        assertEquals("7", gems(a));
        item(a, 0, 0, R.id.gem_layout).performClick();
        latest(R.id.watch_video_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, MySetting.getGem(app));
        assertEquals("8", gems(a));
        assertEquals(1, db.getDailyGift(MySetting.getCurrentDate()));

        // Five gifts for today reaches the daily limit. A further tap must open no dialog, which
        // is shown by the latest dialog still being the same object.
        db.setDailyGift(MySetting.getCurrentDate(), 5);
        Dialog before = ShadowDialog.getLatestDialog();
        item(a, 0, 0, R.id.gem_layout).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * Tab 0, row 2 starts the purchase of gem_pack_2 but leaves the balance at 7. Only the
     * purchase callback adds the pack's gems, 35 here, which takes the balance from 7 to 42.
     */
    @Test
    public void paidPackStartsItsPurchaseAndAReportedPurchaseAddsItsGems() {
        MySetting.setGem(app, 7);
        ShopActivity a = open(shop());
        item(a, 0, 2, R.id.gem_layout).performClick();
        assertEquals("[gem_pack_2]", ShadowBilling.started.toString());
        assertEquals(7, MySetting.getGem(app));

        a.onProductPurchased("gem_pack_2", null);
        assertEquals("42", gems(a));
    }

    /**
     * Lesson 1 is written to the database first so its unlock can be checked afterwards. The extra
     * opens the shop on tab 1, where row 2 is package 3 at 40 gems. Confirming takes 45 gems down
     * to 5, marks the package bought, sets lesson 1's lock type to 0 and relabels the row. Closing
     * the confetti dialog then opens the train menu and finishes the shop.
     */
    @Test
    public void trainPackagePaidInGemsUnlocksTheLessonsAndOpensTheirMenu() {
        db.setTrainItem(new ItemGameSong(1, "C, G", "", 1, 0L, 2, "", ""));
        MySetting.setGem(app, 45);
        ShopActivity a = open(shop().putExtra("intent_set_shop_page", 1));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.shop_viewpager)).getCurrentItem());
        item(a, 1, 2, R.id.package_btn).performClick();
        assertEquals("40", ((TextView) latest(R.id.request_price)).getText().toString());
        latest(R.id.request_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5", gems(a));
        assertTrue(MySetting.isPackagePurchased(app, 3));
        assertEquals(0, db.getTrainItem(1).getLockType());
        assertEquals("Purchased", ((TextView) item(a, 1, 2, R.id.package_price)).getText().toString());
        assertTrue(((KonfettiView) latest(R.id.viewKonfetti)).isActive());
        latest(R.id.success_ok).performClick();
        assertEquals(MenuTrainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Row 3 of tab 1 is package 4 at 30 gems. With 29 gems, confirming shows the not-enough dialog
     * and changes nothing. The same request dialog is clicked again after the balance is set to
     * exactly 30. That buys the package, leaves 0 gems and raises the record limit from 10 to
     * 999999. Unlike package 3, its success dialog starts no activity and the shop stays open.
     */
    @Test
    public void aPackageNeedsItsWholePriceInGems() {
        MySetting.setGem(app, 29);
        ShopActivity a = open(shop().putExtra("intent_set_shop_page", 1));
        item(a, 1, 3, R.id.package_btn).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        request.findViewById(R.id.request_ok).performClick();
        assertNotNull(latest(R.id.not_enough_ok));
        assertEquals(29, MySetting.getGem(app));
        assertFalse(MySetting.isPackagePurchased(app, 4));
        assertEquals(10, MySetting.getRecordLimit(app));

        MySetting.setGem(app, 30);
        request.findViewById(R.id.request_ok).performClick();
        assertEquals(0, MySetting.getGem(app));
        assertTrue(MySetting.isPackagePurchased(app, 4));
        assertEquals(999999, MySetting.getRecordLimit(app));
        latest(R.id.success_ok).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    /**
     * The landscape size gives the window a real width and height for the bitmap. The loop
     * advances the clock 100 ms at a time for 23 s and draws the window each step, so the pager's
     * scroll animation moves on. The pager starts on page 2, is still there at 4.9 s, and then
     * turns four times, wrapping from 4 to 0, which gives 2, 3, 4, 0, 1. A tap on the first card
     * must then show a dialog.
     */
    @Test
    @Config(qualifiers = "w732dp-h360dp-land")
    public void carouselTurnsEveryFiveSecondsAndACardOpensTheVipDialog() {
        ShopActivity a = open(shop());
        ViewPager ads = a.findViewById(R.id.shop_pager_ads);
        View window = a.getWindow().getDecorView();
        // the display's part: a frame every 100 ms, which runs the pager's scroll
        Canvas display = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        StringBuilder pages = new StringBuilder().append(ads.getCurrentItem());
        for (int ms = 100; ms <= 23000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(display);
            if (ms == 4900) assertEquals(2, ads.getCurrentItem());
            // The page is appended only when it differs from the last digit in the string.
            // Comparing by a single char works because the page indexes stay below 10.
            if (ads.getCurrentItem() != pages.charAt(pages.length() - 1) - '0') pages.append(ads.getCurrentItem());
        }
        assertEquals("23401", pages.toString());

        ((FragmentAdapter) ads.getAdapter()).getItem(0).getView().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With the counter at 3 and intent_show_ads set to false, back finishes the shop and leaves
     * the counter alone. Opened without that extra, the same counter makes back show the
     * interstitial and reset the count to 1.
     */
    @Test
    public void backShowsTheExitInterstitialEveryNthTimeUnlessTold() {
        MyUtils.INTER_COUNT = 3;
        ShopActivity a = open(shop().putExtra("intent_show_ads", false));
        a.findViewById(R.id.shop_iv_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(3, MyUtils.INTER_COUNT);

        a = open(shop());
        a.findViewById(R.id.shop_iv_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, MyUtils.INTER_COUNT);
    }

    /**
     * Recreating the activity rebuilds the carousel fragments from saved state. The expected
     * string lists the five FragmentAds in the manager's order, each followed by a bar, so two of
     * them have an empty first text line.
     */
    @Test
    public void carouselCardsKeepTheirTextsWhenTheShopIsRecreated() {
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, shop()).setup();
        shop.recreate();
        StringBuilder cards = new StringBuilder();
        for (Fragment f : shop.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentAds) cards.append(((TextView) f.getView().findViewById(R.id.ad_text_1)).getText()).append('|');
        }
        assertEquals("Remove||Access|Get||", cards.toString());
    }
}
