/*
 * Plays the chord game screen with Robolectric on a landscape xxhdpi configuration, using a small
 * song stored through the GameSongs helpers and a clock moved forward by after and until. setUp
 * installs a SoundPool and an 80-entry id list, so strummed notes are recorded by
 * ShadowAssetSoundPool. It also records every MediaPlayer as it is created and registers "Sunrise"
 * as song 1. The tests cover scoring for taps and strums, pausing and the volume bar, the result
 * dialog's replay and next buttons, and a timer that skips past note times.
 */
package com.melsator.virtual.instruments.guitar.view.activity.gamechord;

import static com.melsator.virtual.instruments.guitar.GameSongs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ShadowAssetSoundPool;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class, qualifiers = "land-xxhdpi")
public class GameChordActivityTest {
    // a dot on string 1 and one on string 2 at 1 s, then a strum bar over 4 strings at 4 s (game clock; the song starts at 3.5 s)
    static final String SONG = "{\"chordsSet\":[{\"name\":\"C\"},{\"name\":\"G\"}],\"gameInfo\":["
            + "{\"type\":0,\"times\":[1000,1000],\"string\":[1,2],\"chords\":[-1,3,2,0,1,0],\"chordsName\":\"C\"},"
            + "{\"type\":1,\"times\":[4000],\"string\":[],\"chords\":[3,2,0,0,-1,-1],\"chordsName\":\"G\"}]}";
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private MyDatabase db;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class, ChordDatabase.class);
        MyUtils.INTER_COUNT = 1;
        SplashScreenActivity.soundPool = new SoundPool.Builder().build();
        SplashScreenActivity.idList = new ArrayList<>();
        // The ids run from 100 to 179, so a recorded value of 100 + n is list entry n. For
        // example, 115 is entry 15.
        for (int i = 0; i < 80; i++) SplashScreenActivity.idList.add(100 + i);
        ShadowAssetSoundPool.played.clear();
        host(6000);
        // Keeps the players in creation order, so a test can pick one by its index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        db = MyDatabase.getInstance(app);
        db.open();
        // Registers the song with id 1, which start(1) opens. store then writes SONG as Sunrise's
        // chord data.
        db.setGameChordItem(new ItemGameSong(1, "Sunrise", "", 1, 0, 0, "", ""));
        store("chord", "Sunrise", SONG);
    }

    /**
     * Passes the song id in the "intent_id" extra and takes the activity through setup before
     * returning it.
     */
    private GameChordActivity start(int id) {
        return Robolectric.buildActivity(GameChordActivity.class, new Intent(app, GameChordActivity.class).putExtra("intent_id", id)).setup().get();
    }

    @Test
    public void playsTheSongScoresTapsAndStrumsThenShowsTheResult() {
        GameChordActivity game = start(1);
        TextView countdown = game.findViewById(R.id.text_countdown);
        after(100);
        assertEquals("Sunrise", countdown.getText().toString());
        // strumming plays the current chord, C (x32010): string 6 is muted (open note), string 3 is open (note 15)
        View cover = game.findViewById(R.id.cover);
        // The cover is split into six bands, one per string, with string 6 at the top. y = range/2
        // falls in band 0 (string 6) and range*3.5 in band 3 (string 3), which gives entries 0 and
        // 15, that is 100 and 115.
        float range = cover.getMeasuredHeight() / 6;
        touch(cover, MotionEvent.ACTION_DOWN, 100, range / 2);
        touch(cover, MotionEvent.ACTION_DOWN, 100, range * 3.5f);
        assertEquals(Arrays.asList(100, 115), ShadowAssetSoundPool.played);

        final ViewGroup lane1 = game.findViewById(R.id.game_string_1), lane2 = game.findViewById(R.id.game_string_2);
        until(() -> lane2.getChildCount() > 0);
        assertEquals(View.GONE, countdown.getVisibility());
        final float w = lane1.getWidth();
        final View dot1 = lane1.getChildAt(0), dot2 = lane2.getChildAt(0);
        // Lane 2's dot is tapped earlier in its travel (62 % of the width) than lane 1's (70 %).
        // The assertions show the earlier tap scoring 25 and the later one scoring 50.
        until(() -> dot2.getX() > 0.62f * w);
        touch(dot2, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("26", text(game, R.id.game_chord_tv_point)); // 25, the streak back to 1 (+1)
        until(() -> dot1.getX() > 0.7f * w);
        touch(dot1, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("78", text(game, R.id.game_chord_tv_point)); // perfect: 50, streak 2 (+2)
        assertEquals("X2", text(game, R.id.game_chord_tv_streak));

        final ViewGroup bars = game.findViewById(R.id.game_fr_scroll_chord);
        // Waits until the strum bar is past 72 % of the lane width. Then a press and two moves
        // cross the bands for strings 2 and 1 (4.5 and 5.5 ranges), adding 20 + 20 + 3 to reach
        // 121.
        until(() -> bars.getChildCount() > 0 && bars.getChildAt(0).getX() > 0.72f * w);
        View bar = bars.getChildAt(0);
        touch(bar, MotionEvent.ACTION_DOWN, 10, 510);
        touch(bar, MotionEvent.ACTION_MOVE, 10, range * 4.5f); // string 2: 20
        touch(bar, MotionEvent.ACTION_MOVE, 10, range * 5.5f); // string 1: 20, streak 3 (+3)
        assertEquals("121", text(game, R.id.game_chord_tv_point));

        // With no further input, the result dialog appears once the song is over. It shows 121 of
        // a possible 180, which is 67 % and two yellow stars, and the score is saved as song 1's
        // high score.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("121", text(result, R.id.dialog_end_game_point));
        assertEquals("yellow yellow gray", stars(result)); // 121 of 180: 67 %
        assertEquals(121, db.getHighScoreGameChordItem(1));
    }

    @Test
    public void pauseOffersContinueRestartAndQuitAndTheVolumeBarSetsTheMusic() {
        GameChordActivity game = start(1);
        // The fifth player created since setUp is taken as the music, and the test waits until it
        // plays.
        final MediaPlayer music = players.get(4);
        until(music::isPlaying);
        ((SeekBar) game.findViewById(R.id.game_chord_volume)).setProgress(40);
        assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0.001f);

        View dot = ((ViewGroup) game.findViewById(R.id.game_string_1)).getChildAt(0);
        // While paused, the music stops and the dot keeps its x for 500 ms. After continue and
        // 3100 ms, the music plays again and the dot has moved on.
        game.findViewById(R.id.game_chord_pause).performClick();
        float x = dot.getX();
        after(500);
        assertFalse(music.isPlaying());
        assertEquals(x, dot.getX(), 0.01f);
        ShadowDialog.getLatestDialog().findViewById(R.id.pause_ln_continue).performClick();
        after(3100);
        assertTrue(music.isPlaying());
        assertTrue(dot.getX() > x);

        // Back opens the same pause dialog. Restart clears the score and the string lanes and
        // shows the song title in the countdown again.
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.pause_ln_restart).performClick();
        assertEquals("0", text(game, R.id.game_chord_tv_point));
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.game_string_1)).getChildCount());
        after(100);
        assertEquals("Sunrise", text(game, R.id.text_countdown));
        final ViewGroup lane1 = game.findViewById(R.id.game_string_1);
        until(() -> lane1.getChildCount() > 0);

        game.findViewById(R.id.game_chord_pause).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pause_ln_quit).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void resultOffersReplayThenNextPlaysTheNextSongUntilOneIsLocked() throws Exception {
        // a dot at 1 s and one at 3.6 s: the song (4 s) starts at 3.5 s, so it ends before the last dot is due
        String song = "{\"chordsSet\":[{\"name\":\"C\"}],\"gameInfo\":["
                + "{\"type\":0,\"times\":[1000],\"string\":[1],\"chords\":[0,0,0,0,0,0],\"chordsName\":\"C\"},"
                + "{\"type\":0,\"times\":[3600],\"string\":[6],\"chords\":[0,0,0,0,0,0],\"chordsName\":\"C\"}]}";
        // Overrides setUp's host(6000) with 4000 before any activity starts.
        host(4000);
        // Midnight gets 1 in the sixth argument, where Sunrise and Riverside get 0. Next from
        // Riverside later ends with the not-unlocked broadcast.
        db.setGameChordItem(new ItemGameSong(3, "Midnight", "", 3, 0, 1, "", ""));
        db.setGameChordItem(new ItemGameSong(2, "Riverside", "", 2, 0, 0, "", ""));
        store("chord", "Sunrise", song);
        // Riverside gets the same song with its chord renamed to G, so the chord circle shows
        // which song is loaded.
        store("chord", "Riverside", song.replace("\"C\"", "\"G\""));
        GameChordActivity game = start(1);
        until(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog result = ShadowDialog.getLatestDialog();
        // Replay hides the dialog and restarts Sunrise, whose title shows in the countdown. The
        // same dialog object is shown again when that run ends.
        result.findViewById(R.id.dialog_end_game_replay).performClick();
        assertFalse(result.isShowing());
        after(100);
        assertEquals("Sunrise", text(game, R.id.text_countdown));

        until(result::isShowing);
        result.findViewById(R.id.dialog_end_game_next).performClick();
        after(100);
        assertEquals("Riverside", text(game, R.id.text_countdown));
        assertEquals("0", text(game, R.id.game_chord_tv_point));
        // Checks the first chord circle of the new song: it shows G over the gradient background.
        View circle = ((ViewGroup) game.findViewById(R.id.play_game_chord_list)).getChildAt(0);
        assertEquals("G", text(circle, R.id.chord_text_1));
        assertEquals(R.drawable.background_gradient,
                shadowOf(((ImageView) circle.findViewById(R.id.chord_bg)).getDrawable()).getCreatedFromResId());
        final ViewGroup lane1 = game.findViewById(R.id.game_string_1);
        until(() -> lane1.getChildCount() > 0 && lane1.getChildAt(0).getX() > 0.7f * lane1.getWidth());
        touch(lane1.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5);
        until(result::isShowing);
        // Riverside's score and stars come from its own total of 100, so 53 gives one yellow star.
        // The score is stored under id 2.
        assertEquals("53", text(result, R.id.dialog_end_game_point)); // the reset's streak (+1), then 50 + 2
        assertEquals("Riverside", text(result, R.id.dialog_end_game_name));
        assertEquals("yellow gray gray", stars(result)); // of Riverside's own total, 100
        assertEquals(53, db.getHighScoreGameChordItem(2));

        // Next has no playable song after Riverside. It broadcasts "intent_game_not_unlocked" and
        // finishes the activity.
        result.findViewById(R.id.dialog_end_game_next).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("intent_game_not_unlocked", sent.get(sent.size() - 1).getStringExtra("intent_ingame_cmd"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aStalledTimerStillPlaysTheNotesItSkippedPast() {
        GameChordActivity game = start(1);
        final View countdown = game.findViewById(R.id.text_countdown);
        after(100);
        until(() -> countdown.getVisibility() == View.GONE);
        // Brings the clock just short of the first dots' times, then moves it 150 ms further
        // without a tick in between. The lane must still fill, so dots whose time was skipped are
        // still spawned.
        after(960);
        ShadowSystemClock.advanceBy(Duration.ofMillis(150)); // a stall: no tick in the first dots' window
        final ViewGroup lane1 = game.findViewById(R.id.game_string_1);
        until(() -> lane1.getChildCount() > 0);
    }
}
