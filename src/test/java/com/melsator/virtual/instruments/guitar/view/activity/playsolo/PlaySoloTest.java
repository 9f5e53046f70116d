/*
 * Robolectric tests cover the solo screen. They reach it from the main menu, play open strings and
 * fretted cells by sliding a finger across the views, scroll the board with the seek bar, and
 * record a take through the warning, naming and exit dialogs. setUp resets the database
 * singletons, loads sounds and sets the static interstitial counter, so each test starts from the
 * same state. Notes are checked through ShadowAssetSoundPool.played, and cells and strings are hit
 * by fractions of the measured view sizes.
 */
package com.melsator.virtual.instruments.guitar.view.activity.playsolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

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
import java.util.Arrays;
import java.util.List;

/**
 * A fixed wide landscape screen keeps the measured widths and heights that the touch positions are
 * derived from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class, qualifiers = "w960dp-h420dp-land")
public class PlaySoloTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlaySoloActivity solo;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class, ChordDatabase.class);
        Fingers.loadSounds();
        // INTER_COUNT is a static value that back navigation changes, so it is pinned to 1 before
        // each test.
        MyUtils.INTER_COUNT = 1;
    }

    @Test
    public void soloTileOpensTheGuitarsLayout_openStringsSoundWhenTappedOrSlidOver() {
        // The current guitar is set before MainActivity starts; Classic must give the solo root
        // the bg_chord_cl background.
        MySetting.setCurrentGuitar(app, "Classic");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_solo_mode).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaySoloActivity.class.getName(), intent.getComponent().getClassName());
        solo = Robolectric.buildActivity(PlaySoloActivity.class, intent).setup().get();
        idle();
        // The first child of the content frame is the inflated layout root, whose background shows
        // which guitar was picked.
        View root = ((android.view.ViewGroup) solo.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.bg_chord_cl, shadowOf(root.getBackground()).getCreatedFromResId());

        View open = solo.findViewById(R.id.solo_standard_cover);
        // r is one sixth of the scroll view's height, one band per string, computed with integer
        // division before it becomes a float.
        float r = solo.findViewById(R.id.solo_scroll_view).getHeight() / 6;
        // x stays at 5; the first two points, 0.3r and 0.8r, fall in the same first band, so seven
        // points sound six strings, one each.
        Fingers.slide(open, 5, r * 0.3f, 5, r * 0.8f, 5, r * 1.5f, 5, r * 2.5f, 5, r * 3.5f, 5, r * 4.5f, 5, r * 5.5f);
        // E2, A2, D3, G3, B3, E4
        assertEquals(Arrays.asList(1, 6, 11, 16, 20, 25), ShadowAssetSoundPool.played);
        // After the slide, the animation view for string 6 stands at full opacity.
        assertEquals(1f, solo.findViewById(R.id.solo_std_anim_6).getAlpha(), 0);
    }

    @Test
    public void boardPlaysStringAndFret_aSlideSoundsOnlyOnEnteringANewCell_seekBarScrolls() {
        solo = Robolectric.buildActivity(PlaySoloActivity.class).setup().get();
        idle();
        View board = solo.findViewById(R.id.solo_total_firm);
        // The board splits into 12 fret columns and 6 string rows, measured from its laid-out
        // size.
        float w = board.getWidth() / 12, h = board.getHeight() / 6;
        // string 6 at frets 3, 3, 4; then string 5 at fret 4
        Fingers.slide(board, w * 2.3f, h * 0.5f, w * 2.8f, h * 0.5f, w * 3.5f, h * 0.5f, w * 3.5f, h * 1.5f);
        // The move from 2.3w to 2.8w stays inside column 2, so it adds no sound; four points give
        // three notes.
        assertEquals(Arrays.asList(4, 5, 10), ShadowAssetSoundPool.played);
        // The label for string 5, fret 4, the last cell entered, is left at full opacity.
        assertEquals(1f, solo.findViewById(R.id.solo_fret_text_5_4).getAlpha(), 0);

        View scroll = solo.findViewById(R.id.solo_scroll_view);
        // range is the largest horizontal scroll: the width of string 6's content minus the
        // viewport width.
        int range = solo.findViewById(R.id.solo_cst_str_6).getWidth() - scroll.getWidth();
        ((SeekBar) solo.findViewById(R.id.solo_seek_bar)).setProgress(50);
        // Progress 50 must scroll to half the range, and the animation scroll view must follow to
        // the same offset.
        assertEquals(range / 2, scroll.getScrollX());
        assertEquals(range / 2, solo.findViewById(R.id.solo_anim_scroll_view).getScrollX());
    }

    @Test
    public void recordStoresASoloTake_leavingWhileRecordingAsksFirst() throws Exception {
        solo = Robolectric.buildActivity(PlaySoloActivity.class).setup().get();
        TextView record = solo.findViewById(R.id.play_solo_record);
        // The first press shows a warning dialog, and recording only starts once its start button
        // is clicked.
        Fingers.pressRecord(solo, record);
        ShadowDialog.getLatestDialog().findViewById(R.id.record_warn_start).performClick();
        assertEquals("Recording", record.getText().toString());
        // The second press stops recording and opens a naming dialog whose default name ends in
        // -solo.
        Fingers.pressRecord(solo, record);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        TextView name = nameDialog.findViewById(R.id.set_name_text);
        assertTrue(name.getText().toString().endsWith("-solo"));
        // The test creates the take at the default name under record/ so that OK has a file to
        // rename; afterwards the row holds Evening.mp3 in the same directory, and that file
        // exists.
        File take = new File(solo.getExternalFilesDir(null), "record/" + name.getText() + ".mp3");
        assertTrue(take.createNewFile());
        name.setText("Evening");
        nameDialog.findViewById(R.id.set_name_ok).performClick();
        List<Record> records = MyDatabase.getInstance(app).getRecord();
        assertEquals("Evening.mp3", records.get(0).getName());
        assertEquals(new File(take.getParent(), "Evening.mp3").getPath(), records.get(0).getFilePath());
        assertTrue(new File(records.get(0).getFilePath()).exists());
        assertFalse(nameDialog.isShowing());

        Fingers.pressRecord(solo, record);
        ShadowDialog.getLatestDialog().findViewById(R.id.record_warn_start).performClick();
        // Back while recording must not finish the activity; only the exit confirm button in the
        // dialog does.
        solo.onBackPressed();
        assertFalse(solo.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.record_exit_confirm).performClick();
        assertTrue(solo.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
