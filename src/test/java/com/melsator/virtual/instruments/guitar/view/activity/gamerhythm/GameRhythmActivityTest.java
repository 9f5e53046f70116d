/*
 * Drives the rhythm game screen end to end under Robolectric in a landscape xxhdpi configuration.
 * Each test stores a song chart built by song(), opens the screen for a song id, taps the flying
 * targets, and reads the score, life icons and dialogs back from the views and the database. Every
 * MediaPlayer created is collected in players, and the tests treat the fifth one as the music
 * track. Timing and input helpers such as host, store, after, until, touch, text and stars come in
 * through the static GameSongs import. The lives and shown helpers turn view visibility into short
 * strings, so one assertion checks several icons.
 */
package com.melsator.virtual.instruments.guitar.view.activity.gamerhythm;

import static com.melsator.virtual.instruments.guitar.GameSongs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.shop.ShopActivity;
import com.melsator.virtual.instruments.guitar.view.customview.DonutProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land-xxhdpi")
public class GameRhythmActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in setUp in creation order, so an index picks a player; JUnit
     * builds a new test instance for each test, so the list starts empty every time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private MyDatabase db;

    /** Notes at the given times (ms of the note timer, which starts 1.15 s before the music) on strings 1, 2, 3, ... */
    static String song(int... times) {
        StringBuilder notes = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            // Each time becomes one type 0 note, and the string cycles 1 to 6 and wraps: song(500,
            // 1000) puts notes on strings 1 and 2, and a seventh time would land on string 1
            // again.
            notes.append(i == 0 ? "" : ",").append("{\"type\":0,\"times\":").append(times[i]).append(",\"string\":").append(i % 6 + 1).append("}");
        }
        // The notes are wrapped with a fixed bpm of 120 and a totalScore of 0, so only the note
        // list changes between tests.
        return "{\"bpm\":120,\"totalScore\":0,\"bgm\":\"\",\"gameContent\":[" + notes + "]}";
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class);
        MyUtils.INTER_COUNT = 1;
        // A test may call host again with its own value before starting the screen, as the revive
        // and result tests do.
        host(4000);
        // Registered before any screen starts, so every player the activity creates is recorded in
        // order; the tests read players.get(4) as the music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        db = MyDatabase.getInstance(app);
        db.open();
        // Registers song 1, Heartbeat, which start(1) opens through the intent_id extra and whose
        // name the countdown shows.
        db.setGameRhythmItem(new ItemGameSong(1, "Heartbeat", "", 1, 0, 0, "", ""));
    }

    private ActivityController<GameRhythmActivity> start(int id) {
        // setup() takes the activity through create, start and resume, so the game is already
        // under way when this returns.
        return Robolectric.buildActivity(GameRhythmActivity.class, new Intent(app, GameRhythmActivity.class).putExtra("intent_id", id)).setup();
    }

    /** The target now flying on the string's lane. */
    private static LottieAnimationView target(GameRhythmActivity game, int string) {
        // Lanes are found by resource name, game_string_1 to game_string_6; the newest child is
        // taken because earlier targets may still be in the lane.
        final ViewGroup lane = game.findViewById(game.getResources().getIdentifier("game_string_" + string, "id", game.getPackageName()));
        // Waits until a target has been added and is animating, so a test can call this before the
        // note's spawn time.
        until(() -> lane.getChildCount() > 0 && ((LottieAnimationView) lane.getChildAt(lane.getChildCount() - 1)).isAnimating());
        return (LottieAnimationView) lane.getChildAt(lane.getChildCount() - 1);
    }

    private static String lives(GameRhythmActivity game) {
        String s = "";
        // Reads life icons 1 to 3 in order, o for visible and x otherwise; after one miss the
        // tests expect xoo, so the first icon is the one hidden.
        for (int i = 1; i <= 3; i++) {
            s += game.findViewById(game.getResources().getIdentifier("rhythm_life_" + i, "id", game.getPackageName())).getVisibility() == View.VISIBLE ? "o" : "x";
        }
        return s;
    }

    @Test
    public void targetsScoreWhenTappedAndTheResultShowsTheSong() throws Exception {
        // Four notes on strings 1 to 4, which gives a maximum of 4 x 50 = 200 for the percent
        // check below.
        store("rhythm", "Heartbeat", song(1000, 1500, 2000, 2500));
        GameRhythmActivity game = start(1).get();
        after(100);
        // 100 ms in, the countdown shows the song name.
        assertEquals("Heartbeat", text(game, R.id.text_countdown));
        View cover = game.findViewById(R.id.cover);
        // A touch at one twelfth of the cover's height lands in the middle of its top sixth, and
        // the test expects that to animate string 6.
        touch(cover, MotionEvent.ACTION_DOWN, 50, cover.getHeight() / 12f);
        assertNotNull(game.findViewById(R.id.string_6).getAnimation());

        // Tapping as soon as the target appears earns 25.
        touch(target(game, 1), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("25", text(game, R.id.rhythm_point));
        final LottieAnimationView late = target(game, 2);
        // Waiting until the animation is 80 % done makes the hit late enough to earn 50, so the
        // score goes from 25 to 75.
        until(() -> late.getProgress() >= 0.8f);
        touch(late, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("75", text(game, R.id.rhythm_point));
        // The third target is only waited for and never tapped, which costs the first life.
        target(game, 3); // missed
        final LottieAnimationView fourth = target(game, 4);
        until(() -> fourth.getProgress() >= 0.8f);
        touch(fourth, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("xoo", lives(game));

        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog result = ShadowDialog.getLatestDialog();
        // 125 = 25 + 50 + 0 + 50, and 125 of 200 is 62.5, shown as 62 %, so the fraction is
        // dropped.
        assertEquals("125", text(result, R.id.dialog_end_game_point));
        assertEquals("62%", text(result, R.id.dialog_end_game_percent));
        assertEquals("yellow yellow gray", stars(result));
        // The result's score is saved as the song's high score.
        assertEquals(125, db.getHighScoreGameRhythmItem(1));
    }

    private static Dialog nextDialog(final Dialog before) {
        // Waits for a showing dialog other than before; passing null accepts the first dialog to
        // appear.
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog d, int... ids) {
        String s = "";
        // Gives one character per id in the given order: + when the view is visible, - otherwise.
        for (int id : ids) s += d.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        return s;
    }

    @Test
    public void threeMissesOfferAFreeReviveToVipOnceAVideoGemsOrTheShop() throws Exception {
        host(9000);
        MySetting.putVip(app, true);
        // One hit at 500 ms, then four groups of three close notes (13 notes in all); each group
        // of misses empties the lives and opens the revive dialog.
        store("rhythm", "Heartbeat", song(500, 1000, 1100, 1200, 3000, 3100, 3200, 5000, 5100, 5200, 7000, 7100, 7200));
        GameRhythmActivity game = start(1).get();
        // The fifth player created is the music track.
        final MediaPlayer music = players.get(4);
        touch(target(game, 1), MotionEvent.ACTION_DOWN, 5, 5);
        // The order of the + and - characters in shown() is VIP, video, gems, shop.
        int[] choices = {R.id.game_continue_vip_layout, R.id.game_continue_ads_layout, R.id.game_continue_gem, R.id.game_continue_to_shop};

        Dialog failed = nextDialog(null);
        assertEquals("xxx", lives(game));
        assertFalse(music.isPlaying());
        // On the first failure as VIP, the free VIP revive and the gem option show, while the
        // video and shop do not.
        assertEquals("+-+-", shown(failed, choices));
        failed.findViewById(R.id.game_continue_vip_layout).performClick();
        assertFalse(failed.isShowing());
        assertEquals("ooo", lives(game));
        // A revive refills all three lives, and the music resumes.
        until(music::isPlaying);

        failed = nextDialog(failed);
        assertEquals("--+-", shown(failed, choices)); // the free revive is used
        MySetting.setGem(app, 5);
        failed.findViewById(R.id.game_continue_gem).performClick();
        // Gems go from 5 to 2, so a gem revive costs 3.
        assertEquals(2, MySetting.getGem(app));
        assertFalse(failed.isShowing());

        MySetting.putVip(app, false);
        failed = nextDialog(failed);
        // Without VIP, the video offer appears beside gems.
        assertEquals("-++-", shown(failed, choices));
        failed.findViewById(R.id.game_continue_watch_ad).performClick();
        assertFalse(failed.isShowing());
        assertEquals("ooo", lives(game));

        failed = nextDialog(failed);
        assertEquals("--+-", shown(failed, choices)); // the video is watched
        failed.findViewById(R.id.game_continue_gem).performClick();
        // With 2 gems left, fewer than a revive costs, pressing gems swaps the offer for the shop
        // link.
        assertEquals("---+", shown(failed, choices));
        failed.findViewById(R.id.game_continue_to_shop).performClick();
        Intent shop = shadowOf(game).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The default of true passed here makes a missing extra fail, so the shop must be opened
        // with intent_show_ads set to false.
        assertFalse(shop.getBooleanExtra("intent_show_ads", true));

        failed.findViewById(R.id.game_continue_cancel).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("3", ((DonutProgress) end.findViewById(R.id.game_fail_progress)).getText()); // 25 of 13 x 50
        // Retry restarts the song at 0 points with full lives, and the countdown shows again.
        end.findViewById(R.id.game_fail_retry).performClick();
        assertEquals("0", text(game, R.id.rhythm_point));
        assertEquals("ooo", lives(game));
        after(100);
        assertEquals(View.VISIBLE, game.findViewById(R.id.text_countdown).getVisibility());
    }

    @Test
    public void pauseByButtonBackOrLeavingOffersContinueRestartAndQuit() throws Exception {
        store("rhythm", "Heartbeat", song(500, 3000));
        ActivityController<GameRhythmActivity> screen = start(1);
        GameRhythmActivity game = screen.get();
        final MediaPlayer music = players.get(4);
        touch(target(game, 1), MotionEvent.ACTION_DOWN, 5, 5);
        until(music::isPlaying);

        // The pause button, back and leaving the screen each stop the music and open the pause
        // dialog; its continue button resumes playback.
        game.findViewById(R.id.rhythm_pause).performClick();
        assertFalse(music.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.pause_ln_continue).performClick();
        until(music::isPlaying);

        game.onBackPressed();
        assertFalse(music.isPlaying());
        // Restart resets the score and replays the countdown with the song name before the music
        // plays again.
        ShadowDialog.getLatestDialog().findViewById(R.id.pause_ln_restart).performClick();
        assertEquals("0", text(game, R.id.rhythm_point));
        after(100);
        assertEquals("Heartbeat", text(game, R.id.text_countdown));
        until(music::isPlaying);

        // pause().resume() is the user leaving and coming back, after which the pause dialog must
        // be waiting.
        screen.pause().resume();
        assertFalse(music.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.pause_ln_quit).performClick();
        // Quit finishes the activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void resultOffersReplayThenNextStartsTheNextSongAfreshUntilOneIsLocked() throws Exception {
        host(2000);
        // Song 3 has 1 as its sixth constructor argument where songs 1 and 2 have 0, and no chart
        // is stored for it; the test expects Next from song 2 to be refused.
        db.setGameRhythmItem(new ItemGameSong(3, "Storm", "", 3, 0, 1, "", ""));
        db.setGameRhythmItem(new ItemGameSong(2, "Gallop", "", 2, 0, 0, "", ""));
        store("rhythm", "Heartbeat", song(500));
        store("rhythm", "Gallop", song(500));
        GameRhythmActivity game = start(1).get();
        touch(target(game, 1), MotionEvent.ACTION_DOWN, 5, 5);
        Dialog result = nextDialog(null);
        assertEquals("25", text(result, R.id.dialog_end_game_point));
        // Replay hides the result and restarts the same song at 0 points.
        result.findViewById(R.id.dialog_end_game_replay).performClick();
        assertFalse(result.isShowing());
        assertEquals("0", text(game, R.id.rhythm_point));
        touch(target(game, 1), MotionEvent.ACTION_DOWN, 5, 5);

        result = nextDialog(result);
        // Next moves to song 2, with the score reset and Gallop shown in the countdown.
        result.findViewById(R.id.dialog_end_game_next).performClick();
        assertEquals("0", text(game, R.id.rhythm_point));
        after(100);
        assertEquals("Gallop", text(game, R.id.text_countdown));
        final LottieAnimationView late = target(game, 1);
        until(() -> late.getProgress() >= 0.8f);
        touch(late, MotionEvent.ACTION_DOWN, 5, 5);
        result = nextDialog(result);
        // A single late hit scores 50 and becomes song 2's high score.
        assertEquals("50", text(result, R.id.dialog_end_game_point));
        assertEquals(50, db.getHighScoreGameRhythmItem(2));

        result.findViewById(R.id.dialog_end_game_next).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // A refused Next sends a broadcast whose intent_ingame_cmd extra is
        // intent_game_not_unlocked and closes the screen; only the last broadcast sent is checked.
        assertEquals("intent_game_not_unlocked", sent.get(sent.size() - 1).getStringExtra("intent_ingame_cmd"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aStalledTimerStillSpawnsTheNoteItSkippedPast() throws Exception {
        store("rhythm", "Heartbeat", song(500, 1500));
        GameRhythmActivity game = start(1).get();
        target(game, 1);
        // 960 ms after the first target appears, the clock jumps 100 ms with no tick in between,
        // stepping over the moment the second note is due; target() below returns only once that
        // note has been spawned anyway.
        after(960);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100)); // a stall: no tick in the second note's window
        target(game, 2);
    }

    @Test
    public void aMissedTargetVanishesAndScoresNothingWhenTappedLate() throws Exception {
        store("rhythm", "Heartbeat", song(500));
        GameRhythmActivity game = start(1).get();
        final LottieAnimationView missed = target(game, 1);
        // A target that plays to its end without a tap stops animating and costs one life.
        until(() -> !missed.isAnimating());
        assertEquals("xoo", lives(game));
        // The tap goes to the lane at the target's x position; the score stays 0.
        touch((View) missed.getParent(), MotionEvent.ACTION_DOWN, missed.getX() + 5, 5);
        assertEquals("0", text(game, R.id.rhythm_point));
    }

    @Test
    public void leavingOnTheResultAfterAnEarlierPauseOpensNoPauseDialog() throws Exception {
        host(2000);
        store("rhythm", "Heartbeat", song(500));
        ActivityController<GameRhythmActivity> screen = start(1);
        // Waiting for the music before leaving makes the pause dialog open; continuing then lets
        // the one-note song end with the result dialog.
        until(players.get(4)::isPlaying);
        screen.pause().resume();
        Dialog paused = ShadowDialog.getLatestDialog();
        paused.findViewById(R.id.pause_ln_continue).performClick();
        Dialog result = nextDialog(paused);
        screen.pause().resume();
        // Leaving again on the result must not open another dialog, so the latest dialog is still
        // the result.
        assertEquals(result, ShadowDialog.getLatestDialog());
    }
}
