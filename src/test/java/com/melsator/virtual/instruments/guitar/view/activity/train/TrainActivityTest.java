/*
 * Plays guitar chord lessons on the training screen under Robolectric and reads state the way a
 * player would. Chords come from the mute markers of the diagram on the current page, answers from
 * the selection buttons, and the score, timer, combo dots and result dialog from their views.
 * setUp runs the splash screen and the menu's Refresh so the sound ids and the lesson catalogue
 * exist, then opens the database. Every lesson opens with intro dialogs for its first two chords,
 * which start taps through. After that, time passes only when the main looper is idled, so answer
 * transitions and the game clock run exactly as far as each test asks. Played notes are collected
 * by ShadowAssetSoundPool and cleared before each test.
 */
package com.melsator.virtual.instruments.guitar.view.activity.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ShadowAssetSoundPool;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.FragmentAdapter;
import com.melsator.virtual.instruments.guitar.view.adapter.FretsAdapter;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class)
public class TrainActivityTest {
    /**
     * Lesson 1's chords in catalogue order; start and the result list are checked against this
     * order.
     */
    private static final String LESSON_1 = "C, G, Am, F";
    private MyDatabase db;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class, ChordDatabase.class);
        // The shadow's list is static and would otherwise still hold notes from an earlier test.
        ShadowAssetSoundPool.played.clear();
        // the host decodes the effect sounds; Robolectric needs to be told they are media
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Run for its startup work before any lesson opens; the note check later reads
        // SplashScreenActivity.idList.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle(0);
        // the catalogue, as the train menu's Refresh loads it
        Robolectric.buildActivity(MenuTrainActivity.class).setup().get().findViewById(R.id.refresh).performClick();
        idle(0);
        // The test's own handle on the catalogue just loaded, used to seed lessons and read
        // scores.
        db = MyDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due; idle(0) runs
     * only the tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the intro dialog on screen and returns the chord it showed. */
    private static String tapIntro() {
        Dialog intro = dialog();
        assertTrue(intro.isShowing());
        String chord = text(intro, R.id.dialog_intro_chord_name);
        ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle(200);
        return chord;
    }

    /**
     * After the two intro taps, the chords the intros showed must be the first two names in the
     * lesson string, in order.
     */
    private static TrainActivity start(String name, int id) {
        TrainActivity train = Robolectric.buildActivity(TrainActivity.class, new Intent()
                .putExtra("intent_name", name).putExtra("intent_id", id)).setup().get();
        assertEquals(Arrays.asList(name.split(", ")).subList(0, 2), Arrays.asList(tapIntro(), tapIntro()));
        return train;
    }

    private static ViewPager pager(TrainActivity train) {
        return train.findViewById(R.id.train_scale_viewpager);
    }

    /**
     * The view of the fragment on the pager's current page, which is the diagram the player sees.
     */
    private static View page(TrainActivity train) {
        ViewPager pager = pager(train);
        return ((FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static boolean shown(View diagram, int id) {
        return diagram.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Reads the name of lesson 1's chord from the diagram on screen, as the player does. */
    private static String chordOnPage(TrainActivity train) {
        View diagram = page(train);
        // Of lesson 1's four chords, C and Am show mute_str_6_1, and of those only Am shows
        // mute_str_5_2. Of G and F, only G shows mute_str_4_2.
        if (shown(diagram, R.id.mute_str_6_1)) {
            return shown(diagram, R.id.mute_str_5_2) ? "Am" : "C";
        }
        return shown(diagram, R.id.mute_str_4_2) ? "G" : "F";
    }

    /**
     * The child sits at the chord's index in buttons. A chord that is not offered gives index -1,
     * for which getChildAt returns null.
     */
    private static TextView button(TrainActivity train, String chord) {
        LinearLayout selection = train.findViewById(R.id.train_selection);
        return (TextView) selection.getChildAt(buttons(train).indexOf(chord));
    }

    private static List<String> buttons(TrainActivity train) {
        List<String> names = new ArrayList<>();
        LinearLayout selection = train.findViewById(R.id.train_selection);
        for (int i = 0; i < selection.getChildCount(); i++) {
            names.add(((TextView) selection.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Colours are compared by the drawable resource the background was loaded from, which the
     * Robolectric shadow records.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int combo(TrainActivity train, int id) {
        return shadowOf(((ImageView) train.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static long points(TrainActivity train) {
        return Long.parseLong(((TextView) train.findViewById(R.id.train_center_point)).getText().toString());
    }

    private static String timer(TrainActivity train) {
        return ((TextView) train.findViewById(R.id.train_count_down)).getText().toString();
    }

    /** The result dialog, or null while the game runs. */
    private static Dialog result() {
        Dialog dialog = dialog();
        // The intro, answer and pause dialogs are the latest dialog at other times, so the point
        // field is what picks out the result dialog.
        return dialog.isShowing() && dialog.findViewById(R.id.dialog_end_game_point) != null ? dialog : null;
    }

    private static int star(Dialog result, int id) {
        return shadowOf(((ImageView) result.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * After the intros no dialog is showing. The pager has 50 pages and ignores swipes, because a
     * touch down is neither intercepted nor handled. The first page is C, only C and G are
     * offered, and the timer reads 19,8 with a comma.
     */
    @Test
    public void lessonShowsItsFirstTwoChordsThenFiftyFixedPagesWithADiagramAndTwoNames() {
        TrainActivity train = start(LESSON_1, 1);
        assertFalse(dialog().isShowing());
        ViewPager pager = pager(train);
        assertEquals(50, pager.getAdapter().getCount());
        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(swipe) || pager.onTouchEvent(swipe));
        assertEquals("C", chordOnPage(train));
        assertEquals(Arrays.asList("C", "G"), buttons(train));
        assertEquals("19,8", timer(train));
    }

    @Test
    public void rightAnswerTurnsGreenPlaysTheChordWithoutMutedStringsScoresAndMovesOn() {
        // Lesson 9 is seeded with D first, so the first page shows D.
        db.setTrainItem(new ItemGameSong(9, "D, A, E, G", "", 1, 0, 0, "", ""));
        TrainActivity train = start("D, A, E, G", 9);
        TextView d = button(train, "D");
        // A right answer turns the button green, shows a dialog naming D, plays only the sounding
        // strings and adds points.
        d.performClick();
        assertEquals(R.drawable.round_button_gradient_green, background(d));
        assertEquals("D", text(dialog(), R.id.chord_chosen));
        assertTrue(dialog().isShowing());
        // D is x x 0 2 3 2: the open D string and three fretted notes, the two muted strings silent
        List<Integer> notes = new ArrayList<>();
        // Positions 10, 17, 22 and 26 of idList give the sound ids of those four notes, in the
        // order they are expected to play.
        for (int n : new int[]{10, 17, 22, 26}) notes.add(SplashScreenActivity.idList.get(n));
        assertEquals(notes, ShadowAssetSoundPool.played);
        assertTrue(points(train) > 0);

        // After 500 ms the dialog has closed and the pager is on page 1, with the first combo dot
        // lit and the second still gray.
        idle(500);
        assertFalse(dialog().isShowing());
        assertEquals(1, pager(train).getCurrentItem());
        assertEquals(R.drawable.round_button_green, combo(train, R.id.combo_1));
        assertEquals(R.drawable.round_button_gradient_gray, combo(train, R.id.combo_2));
    }

    /**
     * One right answer moves to page 1, where a wrong answer turns red, then hides, clears the
     * combo and leaves the page and score unchanged. Two more right answers reach page 3, where Am
     * is introduced and added as a third button. Answering it lights the third dot, and the combo
     * starts over on page 4. The added time shows at the end: the game is still running 20 s later
     * and ends within 2 s more.
     */
    @Test
    public void wrongAnswerTurnsRedAndResetsTheComboThirdRightInARowAddsFiveSeconds() {
        TrainActivity train = start(LESSON_1, 1);
        button(train, chordOnPage(train)).performClick();
        idle(500);
        String right = chordOnPage(train);
        // Takes whichever of C and G is not the page's chord, so the click is wrong whatever page
        // 1 shows.
        TextView wrong = button(train, right.equals("C") ? "G" : "C");
        long points = points(train);
        wrong.performClick();
        assertEquals(R.drawable.round_button_gradient_red, background(wrong));
        idle(500);
        assertEquals(View.INVISIBLE, wrong.getVisibility());
        assertEquals(R.drawable.round_button_gradient_gray, combo(train, R.id.combo_1));
        assertEquals(1, pager(train).getCurrentItem());
        assertEquals(points, points(train));

        button(train, right).performClick();
        idle(500);
        button(train, chordOnPage(train)).performClick();
        idle(500);
        assertEquals("Am", tapIntro());
        assertEquals(Arrays.asList("C", "G", "Am"), buttons(train));
        button(train, "Am").performClick();
        assertEquals(R.drawable.round_button_gradient_green, combo(train, R.id.combo_3));
        idle(1000);
        assertEquals(4, pager(train).getCurrentItem());
        assertEquals(R.drawable.round_button_gradient_gray, combo(train, R.id.combo_1));
        // about 16.6 s were left: with the bonus the game is still on 20 s later
        idle(20000);
        assertEquals(null, result());
        idle(2000);
        assertNotNull(result());
    }

    /**
     * One answer followed by 20 s with no input runs out the clock. The timer reads 0s, and the
     * result shows the lesson name, the score, a gray first star and F as the fourth chord. The
     * score is stored as the high score.
     */
    @Test
    public void timeUpShowsTheResultKeepsTheHigherScoreAndReplays() {
        TrainActivity train = start(LESSON_1, 1);
        button(train, "C").performClick();
        idle(500);
        long score = points(train);
        idle(20000);
        Dialog result = result();
        assertEquals("0s", timer(train));
        assertEquals(LESSON_1, text(result, R.id.dialog_end_game_name));
        assertEquals(String.valueOf(score), text(result, R.id.dialog_end_game_point));
        assertEquals(R.drawable.star_gray, star(result, R.id.dialog_end_game_star_1));
        RecyclerView chords = result.findViewById(R.id.dialog_end_game_list_chord);
        // A fixed size and layout let the chord list bind its rows without a window.
        chords.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chords.layout(0, 0, 1000, 300);
        assertEquals("F", ((TextView) chords.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.chord_name)).getText().toString());
        assertEquals(score, db.getHighScoreTrainItem(1));

        // Replay closes the result, sets the score to 0, and after the intros returns to page 0
        // with C. A second run with no answers scores 0 and leaves the stored score in place,
        // because only a higher score replaces it.
        result.findViewById(R.id.dialog_end_game_replay).performClick();
        assertFalse(result.isShowing());
        assertEquals(0, points(train));
        tapIntro();
        tapIntro();
        assertEquals(0, pager(train).getCurrentItem());
        assertEquals("C", chordOnPage(train));
        idle(20000);
        assertEquals(score, db.getHighScoreTrainItem(1));
        result().findViewById(R.id.dialog_end_game_home).performClick();
        assertTrue(train.isFinishing());
    }

    /**
     * While lesson 2 is still locked, Next finishes the screen and the menu underneath shows the
     * not-unlocked dialog.
     */
    @Test
    public void nextPlaysTheFollowingLessonWhenUnlockedElseTellsTheMenu() {
        TrainActivity train = start(LESSON_1, 1);
        idle(20000);
        result().findViewById(R.id.dialog_end_game_next).performClick();
        assertTrue(train.isFinishing());
        idle(0);
        // the train menu underneath says why
        assertEquals("The game has not been unlocked", text(dialog(), R.id.lock_title));

        // Once lesson 2 is unlocked, Next from lesson 1 keeps the screen open and loads lesson 2:
        // its intros show Em and then C, the diagram changes, and both chords are offered.
        db.unlockTrainItem(2);
        train = start(LESSON_1, 1);
        assertTrue(shown(page(train), R.id.mute_str_6_1));
        idle(20000);
        result().findViewById(R.id.dialog_end_game_next).performClick();
        assertEquals("Em", tapIntro());
        assertEquals("C", tapIntro());
        // the new lesson's pages replace the old ones: Em plays the low E open
        assertTrue(shown(page(train), R.id.mute_str_6_2));
        assertTrue(buttons(train).containsAll(Arrays.asList("Em", "C")));
        assertFalse(train.isFinishing());
    }

    /**
     * Answers each page's own chord 50 times, 1 s apart, and taps any intro that appears,
     * recording the page it came on. Am is introduced on page 3 and F on page 6. After the last
     * page the result shows a yellow third star and the score is stored.
     */
    @Test
    public void fiftyRightAnswersIntroduceTheLaterChordsAndEndWithThreeStars() {
        TrainActivity train = start(LESSON_1, 1);
        List<String> intros = new ArrayList<>();
        long ending = 0;
        for (int i = 0; i < 50; i++) {
            assertEquals(null, result());
            button(train, chordOnPage(train)).performClick();
            // The last iteration leaves ending as the real milliseconds the final 1 s idle took to
            // run.
            ending = System.nanoTime();
            idle(1000);
            ending = (System.nanoTime() - ending) / 1000000;
            if (dialog().isShowing() && dialog().findViewById(R.id.dialog_intro_chord_name) != null) {
                intros.add(pager(train).getCurrentItem() + " " + tapIntro());
            }
        }
        assertEquals(Arrays.asList("3 Am", "6 F"), intros);
        Dialog result = result();
        assertEquals(R.drawable.star_yellow, star(result, R.id.dialog_end_game_star_3));
        assertEquals(points(train), db.getHighScoreTrainItem(1));
        // the result comes up at once, not a millisecond per point later
        assertTrue(ending < points(train));
    }

    @Test
    public void aResultRowGivenToAnotherChordShowsOnlyThatChordNumberedFromFretOne() {
        start(LESSON_1, 1);
        idle(20000);
        RecyclerView chords = result().findViewById(R.id.dialog_end_game_list_chord);
        chords.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chords.layout(0, 0, 1000, 300);
        // as scrolling does: F's row (133211) is bound to C (x32010)
        RecyclerView.ViewHolder row = chords.findViewHolderForAdapterPosition(3);
        ((FretsAdapter) chords.getAdapter()).bindViewHolder((FretsAdapter.ViewHolder) row, 0);
        // The rebound row must show C's mute markers, keep no circle from F on string 1, and have
        // its first row label at 1.
        View c = row.itemView;
        assertTrue(shown(c, R.id.mute_str_6_1));
        assertTrue(shown(c, R.id.mute_str_1_2));
        assertFalse(shown(c, R.id.circle_str1_1));
        assertEquals("1", ((TextView) c.findViewById(R.id.text_row_1)).getText().toString());
    }

    /**
     * The lesson opens and its two intros are tapped before the recreate.
     */
    @Test
    public void aLessonBuiltAgainByTheSystemStartsOverAndTakesAnswers() {
        ActivityController<TrainActivity> screen = Robolectric.buildActivity(TrainActivity.class, new Intent()
                .putExtra("intent_name", LESSON_1).putExtra("intent_id", 1)).setup();
        tapIntro();
        tapIntro();
        // a configuration change, such as night mode, creates the screen and its pages again
        screen.recreate();
        // After the recreate the lesson starts again from the C intro, and a wrong answer on the
        // rebuilt screen must still turn red.
        assertEquals("C", tapIntro());
        tapIntro();
        TextView wrong = button(screen.get(), "G");
        wrong.performClick();
        assertEquals(R.drawable.round_button_gradient_red, background(wrong));
    }

    /**
     * After one answer, pausing keeps the pause dialog up and the timer unchanged through 30 s.
     * Continue closes the dialog, and the clock then runs again.
     */
    @Test
    public void pauseStopsTheClockAndOffersContinueRestartAndQuit() {
        TrainActivity train = start(LESSON_1, 1);
        button(train, "C").performClick();
        idle(500);
        String left = timer(train);
        train.findViewById(R.id.train_pause).performClick();
        Dialog pause = dialog();
        idle(30000);
        assertTrue(pause.isShowing());
        assertEquals(left, timer(train));
        pause.findViewById(R.id.pause_ln_continue).performClick();
        idle(1000);
        assertFalse(pause.isShowing());
        assertNotEquals(left, timer(train));

        // System back opens the same pause dialog. Restart sets the score to 0 and replays the
        // intros from C, and Quit finishes the screen.
        train.onBackPressed();
        dialog().findViewById(R.id.pause_ln_restart).performClick();
        assertEquals(0, points(train));
        assertEquals("C", tapIntro());
        tapIntro();
        train.onBackPressed();
        dialog().findViewById(R.id.pause_ln_quit).performClick();
        assertTrue(train.isFinishing());
    }

    @Test
    public void afterCommaKeepsAShorterFractionWhole() {
        // getAfterComma is given a float and a string, each with a limit of 2. A one-digit
        // fraction comes back as written, with a dot from the float and a comma kept from the
        // string.
        assertEquals("1.5", MySetting.getAfterComma(1.5f, 2));
        assertEquals("1,5", MySetting.getAfterComma("1,5", 2));
    }
}
