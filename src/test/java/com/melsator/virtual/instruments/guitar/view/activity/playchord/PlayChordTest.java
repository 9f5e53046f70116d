/*
 * Plays the chord screen under Robolectric in a 960 by 420 dp landscape layout with
 * ShadowAssetSoundPool installed, so each strum can be checked as the list of sound ids in
 * ShadowAssetSoundPool.played. Tests pick a chord chip in the bar, strum across the cover with
 * strum(), and read the fretboard dots, muted-string marks and capo count from the views. The
 * record tests go through Fingers.pressRecord and the name dialog, then check the records table in
 * MyDatabase and the take's file on disk. Every test runs with both databases reset, the sounds
 * loaded and MyUtils.INTER_COUNT at 1.
 */
package com.melsator.virtual.instruments.guitar.view.activity.playchord;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ShadowAssetSoundPool;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Record;
import com.melsator.virtual.instruments.guitar.view.activity.Fingers;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class, qualifiers = "w960dp-h420dp-land")
public class PlayChordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class, ChordDatabase.class);
        Fingers.loadSounds();
        MyUtils.INTER_COUNT = 1;
    }

    @Test
    public void chordTileShowsTheSavedBar_aTappedChordIsDrawnAndEachStringSoundsOnceWhenStrummed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The chord tile on the home screen opens PlayChordActivity, and its intent is replayed to
        // build the screen.
        main.findViewById(R.id.menu_chord_mode).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayChordActivity.class.getName(), intent.getComponent().getClassName());
        PlayChordActivity play = Robolectric.buildActivity(PlayChordActivity.class, intent).setup().get();
        idle();
        RecyclerView bar = play.findViewById(R.id.play_chord_chord_list);
        // With no chord bar saved, the bar holds these eight chords in this order.
        assertEquals(Arrays.asList("C", "G", "Am", "F", "Em", "D", "Dm", "Fm"), names(bar));

        bar.getChildAt(0).findViewById(R.id.chord_bg).performClick();
        idle();
        // The picked chip gets the gradient background, and the others keep the bordered one.
        assertEquals(R.drawable.background_gradient, chipBackground(bar, 0));
        assertEquals(R.drawable.round_button_gradient_border, chipBackground(bar, 1));
        // For C, string 6 carries the muted mark and string 5 does not.
        assertEquals(View.VISIBLE, play.findViewById(R.id.chord_dis_6).getVisibility());
        assertEquals(View.INVISIBLE, play.findViewById(R.id.chord_dis_5).getVisibility());
        // Dots are named chord_col_<column>_<string>: C puts its fret 1 on string 2, fret 2 on
        // string 4 and fret 3 on string 5, with string 6 as the low E.
        assertEquals(Arrays.asList("chord_col_1_2", "chord_col_2_4", "chord_col_3_5"), visibleDots(play));

        strum(play);
        // C (x32010): E2, C3, E3, G3, C4, E4
        assertEquals(Arrays.asList(1, 9, 13, 16, 21, 25), ShadowAssetSoundPool.played);
    }

    @Test
    public void capoMovesEveryNoteAndMutedStringsSoundOpen() {
        // Saves a bar with a single chord at slot 0, which the bar shows as D.
        MySetting.setChord(app, 0, 301);
        PlayChordActivity play = start();
        RecyclerView bar = play.findViewById(R.id.play_chord_chord_list);
        assertEquals(Arrays.asList("D"), names(bar));
        bar.getChildAt(0).findViewById(R.id.chord_bg).performClick();
        // Two capo steps raise every string by two semitones.
        play.findViewById(R.id.capo_plus).performClick();
        play.findViewById(R.id.capo_plus).performClick();
        assertEquals("2", ((TextView) play.findViewById(R.id.capo_current)).getText().toString());

        strum(play);
        // D (xx0232) two semitones up; the muted E and A strings sound open: F#2, B2, E3, A3, C#4, F#4
        assertEquals(Arrays.asList(3, 8, 13, 20, 25, 29), ShadowAssetSoundPool.played);

        // Back at 0, the minus button is disabled.
        play.findViewById(R.id.capo_minus).performClick();
        play.findViewById(R.id.capo_minus).performClick();
        assertFalse(play.findViewById(R.id.capo_minus).isEnabled());
        // Seven steps up reach 7, where plus is disabled, so the capo ranges from 0 to 7.
        for (int i = 0; i < 7; i++) play.findViewById(R.id.capo_plus).performClick();
        assertEquals("7", ((TextView) play.findViewById(R.id.capo_current)).getText().toString());
        assertFalse(play.findViewById(R.id.capo_plus).isEnabled());
    }

    @Test
    public void recordAsksForMicAndStorage_warningStartsIt_secondPressNamesAndStoresIt_atTheLimitVipShows() throws Exception {
        PlayChordActivity play = start();
        TextView record = play.findViewById(R.id.play_chord_record);
        // The first press asks for storage and the microphone, in that order, then shows the
        // warning dialog whose start button begins recording.
        Fingers.pressRecord(play, record);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO),
                Arrays.asList(shadowOf(play).getLastRequestedPermission().requestedPermissions));
        ShadowDialog.getLatestDialog().findViewById(R.id.record_warn_start).performClick();
        assertEquals("Recording", record.getText().toString());

        // The second press stops recording, restores the label and opens the name dialog with a
        // default name ending in -chord.
        Fingers.pressRecord(play, record);
        assertEquals("Record", record.getText().toString());
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        TextView name = nameDialog.findViewById(R.id.set_name_text);
        assertTrue(name.getText().toString().endsWith("-chord"));
        // The file is created under the default name so the rename below has a file to move.
        File take = recorderOutput(play, name);
        name.setText("Evening");
        nameDialog.findViewById(R.id.set_name_ok).performClick();
        assertFalse(nameDialog.isShowing());
        List<Record> records = MyDatabase.getInstance(app).getRecord();
        assertEquals(1, records.size());
        assertEquals("Evening.mp3", records.get(0).getName());
        // Saving as Evening stores Evening.mp3 in the take's directory, and the renamed file
        // exists on disk.
        assertEquals(new File(take.getParent(), "Evening.mp3").getPath(), records.get(0).getFilePath());
        assertTrue(new File(records.get(0).getFilePath()).exists());

        // Nine more rows make ten records, so the next press shows the VIP offer and does not
        // start recording.
        for (int i = 1; i < 10; i++) MyDatabase.getInstance(app).setRecordItem(i + ".mp3", "/x", "t");
        Fingers.pressRecord(play, record);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.record_vip_start).isShown());
        assertEquals("Record", record.getText().toString());
    }

    @Test
    public void cancelDeletesTheTake_leavingWhileRecordingAsksFirst() throws Exception {
        PlayChordActivity play = start();
        TextView record = play.findViewById(R.id.play_chord_record);
        Fingers.pressRecord(play, record);
        ShadowDialog.getLatestDialog().findViewById(R.id.record_warn_start).performClick();
        Fingers.pressRecord(play, record);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        File take = recorderOutput(play, nameDialog.findViewById(R.id.set_name_text));
        // Cancel deletes the take and stores no row.
        nameDialog.findViewById(R.id.set_name_cancel).performClick();
        assertFalse(take.exists());
        assertTrue(MyDatabase.getInstance(app).getRecord().isEmpty());

        Fingers.pressRecord(play, record);
        ShadowDialog.getLatestDialog().findViewById(R.id.record_warn_start).performClick();
        // Pressing home while recording asks first; the screen finishes only after the exit is
        // confirmed.
        play.findViewById(R.id.play_chord_home).performClick();
        assertFalse(play.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.record_exit_confirm).performClick();
        assertTrue(play.isFinishing());
    }

    private PlayChordActivity start() {
        PlayChordActivity play = Robolectric.buildActivity(PlayChordActivity.class).setup().get();
        idle();
        return play;
    }

    private static void idle() {
        // Runs all work posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The file MediaRecorder would have written, named as the name dialog first shows it. */
    static File recorderOutput(Activity activity, TextView name) throws Exception {
        // Builds the path the record flow uses, record/<name>.mp3 under the app's external files
        // directory; createNewFile returns false if a file is already there, which fails the
        // assert.
        File take = new File(activity.getExternalFilesDir(null), "record/" + name.getText() + ".mp3");
        assertTrue(take.createNewFile());
        return take;
    }

    private static void strum(PlayChordActivity play) {
        View cover = play.findViewById(R.id.cover);
        // r is one sixth of the cover's height, one band per string; the height is divided as an
        // int before widening.
        float r = cover.getHeight() / 6;
        // The slide starts inside the first band at 0.3 r and 0.8 r, then passes the centre of
        // every later band from 1.5 r to 5.5 r, crossing each string once.
        Fingers.slide(cover, 5, r * 0.3f, 5, r * 0.8f, 5, r * 1.5f, 5, r * 2.5f, 5, r * 3.5f, 5, r * 4.5f, 5, r * 5.5f);
    }

    private static List<String> names(RecyclerView bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView sub = bar.getChildAt(i).findViewById(R.id.chord_text_2);
            // Joins the main label with the second label only when the second one is visible, so a
            // chip reads as one name.
            names.add(((TextView) bar.getChildAt(i).findViewById(R.id.chord_text_1)).getText()
                    + (sub.getVisibility() == View.VISIBLE ? sub.getText().toString() : ""));
        }
        return names;
    }

    private static int chipBackground(RecyclerView bar, int position) {
        // Returns the resource id the chip's background drawable was created from.
        return shadowOf(((ImageView) bar.getChildAt(position).findViewById(R.id.chord_bg)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> visibleDots(Activity activity) {
        List<String> dots = new ArrayList<>();
        // Scans columns 1 to 4 and strings 1 to 6 in that order, so the list comes out sorted by
        // column first.
        for (int col = 1; col <= 4; col++) {
            for (int string = 1; string <= 6; string++) {
                String name = "chord_col_" + col + "_" + string;
                if (activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).getVisibility() == View.VISIBLE) {
                    dots.add(name);
                }
            }
        }
        return dots;
    }
}
