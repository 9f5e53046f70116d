/*
 * Robolectric tests drive the chord picker screen through real clicks, then read back what it
 * shows and what it stores. setUp fills the eight bar slots in MySetting and loads the sounds.
 * start builds the activity, and idle drains the main looper, which each click that posts work
 * needs before its assertions hold. The helpers read the board's dots by their composed view ids,
 * find style and root pages whose views exist, and collect row text from any of the lists. Played
 * notes come from ShadowAssetSoundPool.played, in the order they sounded.
 */
package com.melsator.virtual.instruments.guitar.view.activity.playchord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ShadowAssetSoundPool;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.view.activity.Fingers;
import com.melsator.virtual.instruments.guitar.view.fragment.selectchord.FragmentRoot;
import com.melsator.virtual.instruments.guitar.view.fragment.selectchord.FragmentStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The qualifiers fix a wide landscape screen, so the layout and the child positions used below
 * match the assertions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class, qualifiers = "w960dp-h420dp-land")
public class SelectChordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SelectChordActivity select;

    @Before
    public void setUp() throws Exception {
        // Both database singletons are reset before each test, so no test sees data left by
        // another.
        Singletons.reset(MyDatabase.class, ChordDatabase.class);
        Fingers.loadSounds();
        // These are the stored chord values for bar slots 0 to 7; the remove test expects the
        // names left after slot 0 is dropped.
        int[] bar = {1, 1051, 1355, 751, 605, 301, 305, 755};
        for (int i = 0; i < 8; i++) MySetting.setChord(app, i, bar[i]);
    }

    @Test
    public void rootAndModPickTheVoicingsOnTheBoard_dotsOrFingers_aTapPlaysIt() {
        start();
        // With the string * 10 + fret encoding, 53 means string 5 at fret 3; the list runs from
        // string 6 down to string 1.
        assertEquals(Arrays.asList(53, 42, 21), board());
        select.findViewById(R.id.left_root_list).performClick();
        // Clicking the root label opens a popup whose content is a ListView, and position 2 is the
        // root that the next assertion expects to read D.
        ListView roots = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        roots.performItemClick(null, 2, 2);
        idle();
        assertEquals("D", ((TextView) select.findViewById(R.id.left_select_chord)).getText().toString());
        assertEquals(Arrays.asList(32, 23, 12), board());

        RecyclerView mods = select.findViewById(R.id.left_mod_list);
        assertEquals("Minor", ((TextView) mods.getChildAt(1).findViewById(R.id.simple_text)).getText().toString());
        // The click goes to the row's text view, not the row itself, and only then does the minor
        // voicing show.
        mods.getChildAt(1).findViewById(R.id.simple_text).performClick();
        idle();
        // Going from D to Dm moves only the string 1 dot, from fret 2 to fret 1.
        assertEquals(Arrays.asList(32, 23, 11), board());
        // Finger mode swaps each dot's image for a numbered drawable, and fret mode puts back the
        // plain oval; 23 reads view id 888823.
        select.findViewById(R.id.select_chord_show_finger).performClick();
        assertEquals(R.drawable.n3, drawableAt(23));
        assertEquals(R.drawable.n1, drawableAt(11));
        select.findViewById(R.id.select_chord_show_fret).performClick();
        assertEquals(R.drawable.background_oval, drawableAt(23));

        page(FragmentRoot.class).getView().performClick();
        // idleFor advances the looper clock by one second, so notes that are posted with a delay
        // also sound before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Dm (xx0231): D3, A3, D4, F4
        assertEquals(Arrays.asList(11, 18, 23, 26), ShadowAssetSoundPool.played);
    }

    @Test
    public void aVoicingWithOpenStringsNumbersItsFretsFromOne() {
        // The row label for the first fret must read 1 for this voicing, which has open strings.
        start();
        // C, x32010
        assertEquals("1", ((TextView) page(FragmentRoot.class).getView().findViewById(R.id.text_row_1)).getText().toString());
    }

    @Test
    public void removeClosesUpTheBar_plusFillsTheFirstEmptySlot_backSavesAndPlayChordShowsIt() {
        // The bar screen is built first so that its add button yields the real intent, and it is
        // paused so that resume can later reload the saved bar.
        ActivityController<PlayChordActivity> play = Robolectric.buildActivity(PlayChordActivity.class).setup();
        play.get().findViewById(R.id.play_chord_add_chord).performClick();
        Intent intent = shadowOf(play.get()).getNextStartedActivity();
        assertEquals(SelectChordActivity.class.getName(), intent.getComponent().getClassName());
        play.pause();
        select = Robolectric.buildActivity(SelectChordActivity.class, intent).setup().get();
        idle();

        RecyclerView bar = select.findViewById(R.id.bot_chord_list);
        // Removing slot 0 shifts every later chord one slot left and leaves the last slot empty,
        // with its remove button gone.
        bar.getChildAt(0).findViewById(R.id.chord_remove).performClick();
        idle();
        assertEquals(Arrays.asList("G", "Am", "F", "Em", "D", "Dm", "Fm", ""), names(bar));
        assertEquals(View.GONE, bar.getChildAt(7).findViewById(R.id.chord_remove).getVisibility());

        // Add puts the chord shown on the root page into the first empty slot, 7, and writes it at
        // once: slot 7 holds 1, and slot 0 now holds 1051, which was in slot 1.
        page(FragmentRoot.class).getView().findViewById(R.id.chord_add).performClick();
        idle();
        assertEquals("C", names(bar).get(7));
        assertEquals(1, MySetting.getChord(app, 7));
        assertEquals(1051, MySetting.getChord(app, 0));

        // Back finishes the picker; only after play.resume and idle does the bar screen show all
        // eight saved chords.
        select.onBackPressed();
        assertTrue(select.isFinishing());
        play.resume();
        idle();
        assertEquals(Arrays.asList("G", "Am", "F", "Em", "D", "Dm", "Fm", "C"), names(play.get().findViewById(R.id.play_chord_chord_list)));
    }

    @Test
    public void expressionAndGenresShowTheirGroupsAsChips_aChipIsShownOnTheBoardAndAdded_backSaves() {
        // Slot 5 is set to 0 before the screen opens, which changes how the slots stand after the
        // save at the end of the test.
        MySetting.setChord(app, 5, 0);
        start();
        select.findViewById(R.id.select_chord_expression).performClick();
        idle();
        assertEquals(Arrays.asList("Ballad", "Happy", "Sad"), names(select.findViewById(R.id.left_mod_list)));
        // Two style pages have views at once here, so the chips are read from the first of them.
        assertEquals(2, pages(FragmentStyle.class).size());
        RecyclerView chips = pages(FragmentStyle.class).get(0).getView().findViewById(R.id.rv_big_chord);
        assertEquals(Arrays.asList("C", "Am", "F", "G"), names(chips));
        // Tapping the second chip (Am) draws its voicing and marks that chip with the selected
        // background resource.
        chips.getChildAt(1).performClick();
        idle();
        assertEquals(Arrays.asList(42, 32, 21), board());
        assertEquals(R.drawable.bg_big_chord_slt, shadowOf(chips.getChildAt(1).findViewById(R.id.item_style_chord_text).getBackground()).getCreatedFromResId());

        select.findViewById(R.id.select_chord_genres).performClick();
        idle();
        RecyclerView styles = select.findViewById(R.id.left_mod_list);
        assertEquals(Arrays.asList("50's progression", "Pop", "Folk"), names(styles));
        // Picking the third genre group (Folk) leaves one style page with a view, and page()
        // asserts exactly that.
        styles.getChildAt(2).findViewById(R.id.simple_text).performClick();
        idle();
        chips = page(FragmentStyle.class).getView().findViewById(R.id.rv_big_chord);
        assertEquals(Arrays.asList("G", "C", "D"), names(chips));
        chips.getChildAt(2).performClick();
        idle();
        // The chip's own add button puts D into slot 7, which stores 755.
        chips.getChildAt(2).findViewById(R.id.item_style_chord_add).performClick();
        idle();
        assertEquals("D", names(select.findViewById(R.id.bot_chord_list)).get(7));
        assertEquals(755, MySetting.getChord(app, 7));
        // The back button saves on leaving; slots 6 and 7 then hold 755 and 301, unlike the values
        // read just before.
        select.findViewById(R.id.select_chord_back).performClick();
        assertEquals(755, MySetting.getChord(app, 6));
        assertEquals(301, MySetting.getChord(app, 7));
        assertTrue(select.isFinishing());
    }

    private void start() {
        // The activity is built with a default intent, without going through the bar screen.
        select = Robolectric.buildActivity(SelectChordActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task now queued on the main looper without moving the clock, so delayed work
        // still waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible dots of the board, as string * 10 + fret. */
    private List<Integer> board() {
        List<Integer> dots = new ArrayList<>();
        for (int string = 6; string >= 1; string--) {
            for (int fret = 1; fret <= 17; fret++) {
                // The id is the decimal string "8888" + string + fret, for example string 2 fret 3
                // gives 888823 and string 6 fret 12 gives 8888612; the scan order fixes the order
                // of the returned list.
                if (select.findViewById(Integer.parseInt("8888" + string + fret)).getVisibility() == View.VISIBLE) {
                    dots.add(string * 10 + fret);
                }
            }
        }
        return dots;
    }

    private int drawableAt(int stringFret) {
        return shadowOf(((ImageView) select.findViewById(Integer.parseInt("8888" + stringFret))).getDrawable()).getCreatedFromResId();
    }

    private <T extends Fragment> List<T> pages(Class<T> type) {
        List<T> pages = new ArrayList<>();
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so only pages that have created their views
            // count.
            if (type.isInstance(f) && f.getView() != null) pages.add(type.cast(f));
        }
        return pages;
    }

    private <T extends Fragment> T page(Class<T> type) {
        List<T> pages = pages(type);
        // Fails the test unless exactly one page of that type has a view.
        assertEquals(1, pages.size());
        return pages.get(0);
    }

    /** The text each row shows: chord chips (main + sub text), list names or chip names. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder name = new StringBuilder();
            for (int id : new int[]{R.id.chord_text_1, R.id.chord_text_2, R.id.simple_text, R.id.item_style_chord_text}) {
                TextView tv = row.findViewById(id);
                // The visible texts of the four ids are joined in this order, so a chip with a
                // main and a sub text reads as one name, and a row where none is visible gives "".
                if (tv != null && tv.getVisibility() == View.VISIBLE) name.append(tv.getText());
            }
            names.add(name.toString());
        }
        return names;
    }
}
