/*
 * Tests the game menu with Robolectric. It has two fragment tabs, chord songs at index 0 and
 * rhythm songs at index 1, each with a list whose refresh button loads the stored catalogue. Row
 * buttons change with each song's lock and with the remove-ads and VIP settings. Play downloads a
 * missing song through DownloadManager before starting the game, and a rewarded video unlocks a
 * song. The shop opens from unlock_all, and "intent_ingame" broadcasts raise lock dialogs. idle
 * runs the main looper for 100 ms after each action so that posted work finishes before
 * assertions.
 */
package com.melsator.virtual.instruments.guitar.view.activity.gamechord;

import static com.melsator.virtual.instruments.guitar.GameSongs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melsator.virtual.instruments.guitar.GameSongs;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.gamerhythm.GameRhythmActivity;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;
import com.melsator.virtual.instruments.guitar.view.activity.shop.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuGameActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class, ChordDatabase.class);
        MyUtils.INTER_COUNT = 1;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns the root view of the fragment at this index in the fragment manager: 0 is the chord
     * tab and 1 the rhythm tab.
     */
    private static View tab(MenuGameActivity menu, int index) {
        return menu.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /**
     * Picks the chord or rhythm list by tab index and returns the bound row view at that adapter
     * position, so the row must already be laid out.
     */
    private static View row(MenuGameActivity menu, int tab, int position) {
        RecyclerView list = tab(menu, tab).findViewById(tab == 0 ? R.id.menu_game_chord_list : R.id.menu_game_rhythm_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void refreshListsTheCatalogueByLevelAndTheHomeScreenMergesIt() throws Exception {
        MyDatabase db = MyDatabase.getInstance(app);
        db.open();
        // A chord song written straight to the database shows its stored level 3 as "Hard" and its
        // score of 120. The rhythm tab shows its empty view until it is refreshed.
        db.setGameChordItem(new ItemGameSong(9, "Zed", "", 3, 120, 0, "", ""));
        ActivityController<MenuGameActivity> screen = Robolectric.buildActivity(MenuGameActivity.class).setup();
        MenuGameActivity menu = screen.get();
        idle();
        assertEquals("Zed Hard 120", text(row(menu, 0, 0), R.id.item_game_name) + " " + text(row(menu, 0, 0), R.id.item_game_level)
                + " " + text(row(menu, 0, 0), R.id.item_game_score));
        assertEquals(View.VISIBLE, tab(menu, 1).findViewById(R.id.menu_game_chord_empty).getVisibility());

        // Refresh brings the chord list to 4 rows: Zed plus Sunrise, Riverside and Midnight. After
        // pause and resume, Sunrise (Easy) heads the list and Riverside follows it.
        tab(menu, 0).findViewById(R.id.refresh).performClick();
        idle();
        assertEquals(4, ((RecyclerView) tab(menu, 0).findViewById(R.id.menu_game_chord_list)).getAdapter().getItemCount());
        screen.pause().resume();
        idle();
        assertEquals("Sunrise Easy C, G, Am, F", text(row(menu, 0, 0), R.id.item_game_name) + " "
                + text(row(menu, 0, 0), R.id.item_game_level) + " " + text(row(menu, 0, 0), R.id.item_game_description));
        assertEquals("Riverside", text(row(menu, 0, 1), R.id.item_game_name));
        assertEquals(View.GONE, tab(menu, 1).findViewById(R.id.menu_game_chord_empty).getVisibility());
        assertEquals("Heartbeat", text(row(menu, 1, 0), R.id.item_game_name));

        // a new database: the home screen puts the stored catalogue in at start
        db.close();
        // Closes and resets MyDatabase, then deletes the file "my_db". The next getInstance after
        // MainActivity starts therefore works on a new database, which must hold the catalogue
        // that the home screen inserts.
        Singletons.reset(MyDatabase.class);
        app.deleteDatabase("my_db");
        Robolectric.buildActivity(MainActivity.class).setup();
        db = MyDatabase.getInstance(app);
        db.open();
        assertEquals(3, db.getAllGameChordItem().size());
        assertEquals(3, db.getAllGameRhythmItem().size());
        ChordDatabase chords = ChordDatabase.getInstance(app);
        chords.open();
        // Each training lesson's name is a ", "-separated chord list, and each chord in it must
        // exist in ChordDatabase.
        for (ItemGameSong lesson : db.getAllTrainItem()) {
            for (String chord : lesson.getName().split(", ")) assertFalse(chord, chords.getChordByFull(chord).isEmpty());
        }
    }

    /** The row's button label, then what its click leads to. */
    private static String press(MenuGameActivity menu, int position) {
        // The label is read before the click, since the click can change the row. A started
        // activity is reported by its short class name. Otherwise the latest dialog is named
        // "video" if it has the unlock start button, or "vip" if it is an AlertDialog.
        View r = row(menu, 0, position);
        String label = text(r, R.id.item_game_play_text);
        r.findViewById(R.id.item_game_play).performClick();
        idle();
        Intent started = shadowOf(menu).getNextStartedActivity();
        if (started != null) return label + ">" + started.getComponent().getShortClassName().replaceAll(".*\\.", "");
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        return label + ">" + (d.findViewById(R.id.dialog_ads_unlock_start) != null ? "video" : d instanceof AlertDialog ? "vip" : "?");
    }

    private static String pressAll() {
        // Builds a new menu on each call, so the rows reflect the settings in force at that
        // moment.
        MenuGameActivity menu = Robolectric.buildActivity(MenuGameActivity.class).setup().get();
        idle();
        tab(menu, 0).findViewById(R.id.refresh).performClick();
        idle();
        return press(menu, 0) + " " + press(menu, 1) + " " + press(menu, 2);
    }

    @Test
    public void buttonFollowsLockAndUserState() throws Exception {
        // An empty song file for each chord song lets Play start the game at once instead of
        // downloading. By default only row 0 plays. Remove-ads opens row 1, and VIP opens row 2 as
        // well.
        for (String name : new String[]{"Sunrise", "Riverside", "Midnight"}) GameSongs.store("chord", name, "{}");
        assertEquals("Play>GameChordActivity Unlock>video Premium>vip", pressAll());
        MySetting.putRemoveAds(app, true);
        assertEquals("Play>GameChordActivity Play>GameChordActivity Premium>vip", pressAll());
        MySetting.putVip(app, true);
        assertEquals("Play>GameChordActivity Play>GameChordActivity Play>GameChordActivity", pressAll());
    }

    /** Plays the host: writes the zip where DownloadManager was asked to and reports the download done. */
    private void finishDownload(String type, String name) throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor enqueued = dm.query(new DownloadManager.Query());
        // Walks the whole query cursor so that id ends on the last enqueued request. If nothing
        // was enqueued, it stays -1.
        long id = -1;
        while (enqueued.moveToNext()) id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        File zip = new File(GameSongs.dir(type, name), name + ".zip");
        // The request must save to <dir>/<name>.zip and fetch from a path built from the type and
        // name.
        assertEquals(Uri.fromFile(zip), shadowOf(shadowOf(dm).getRequest(id)).getDestination());
        assertEquals("https://guitar.melsator.example/game/" + type + "/" + name + ".zip", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        GameSongs.write(zip, GameSongs.zip(name, "{}"));
        // Completion is reported with the same id. After idle, the zip's json and wav files must
        // exist in the song's directory.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertTrue(new File(GameSongs.dir(type, name), name + ".json").exists());
        assertTrue(new File(GameSongs.dir(type, name), name + ".wav").exists());
    }

    @Test
    public void playDownloadsTheSongThenStartsItOrSaysTheConnectionFailed() throws Exception {
        MenuGameActivity menu = Robolectric.buildActivity(MenuGameActivity.class).setup().get();
        tab(menu, 0).findViewById(R.id.refresh).performClick();
        idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, Play shows the download_ok dialog and queues no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(menu, 0, 0).findViewById(R.id.item_game_play).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.download_ok));
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, a downloading dialog shows. No game starts until the download
        // completes, then the dialog closes and GameChordActivity starts with id 1.
        row(menu, 0, 0).findViewById(R.id.item_game_play).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());
        idle();
        assertNull(shadowOf(menu).getNextStartedActivity());
        finishDownload("chord", "Sunrise");
        assertFalse(downloading.isShowing());
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameChordActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("intent_id", -1));
    }

    @Test
    public void videoUnlocksTheSongThenItDownloadsAndStarts() throws Exception {
        MenuGameActivity menu = Robolectric.buildActivity(MenuGameActivity.class).setup().get();
        tab(menu, 1).findViewById(R.id.refresh).performClick();
        idle();
        // The video unlock on rhythm row 1 sets rhythm item 2's lock type to 0 and leaves chord
        // item 2 at 1. The game then starts only after "Gallop" finishes downloading.
        row(menu, 1, 1).findViewById(R.id.item_game_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ads_unlock_start).performClick();
        idle();
        MyDatabase db = MyDatabase.getInstance(app);
        assertEquals(0, db.getGameRhythmItem(2).getLockType());
        assertEquals(1, db.getGameChordItem(2).getLockType());
        assertNull(shadowOf(menu).getNextStartedActivity());
        finishDownload("rhythm", "Gallop");
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameRhythmActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("intent_id", -1));
    }

    @Test
    public void unlockAllOpensTheShopAndTheLockDialogTellsWhy() {
        MenuGameActivity menu = Robolectric.buildActivity(MenuGameActivity.class).setup().get();
        // unlock_all opens ShopActivity on page 1 of the shop.
        menu.findViewById(R.id.unlock_all).performClick();
        Intent shop = shadowOf(menu).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("intent_set_shop_page", 0));
        String titles = "";
        // Each command sent in an "intent_ingame" broadcast opens a lock dialog whose title gives
        // the reason. The titles are joined with "|" in the order sent.
        for (String cmd : new String[]{"intent_game_not_downloaded", "intent_game_not_unlocked", "intent_game_last_item"}) {
            app.sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", cmd));
            idle();
            titles += text(ShadowDialog.getLatestDialog(), R.id.lock_title) + "|";
        }
        assertEquals("The game has not been downloaded|The game has not been unlocked|You have finished the last game|", titles);
    }

    @Test
    public void bannerLoadsAtBannerSize() {
        MenuGameActivity menu = Robolectric.buildActivity(MenuGameActivity.class).setup().get();
        // The banner container's first child is an AdView, and it must be loaded at the standard
        // BANNER size.
        assertEquals(AdSize.BANNER, ((AdView) ((LinearLayout) menu.findViewById(R.id.lnBanner)).getChildAt(0)).getAdSize());
    }
}
