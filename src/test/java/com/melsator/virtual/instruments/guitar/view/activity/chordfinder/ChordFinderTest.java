/*
 * Drives the chord finder screen with Robolectric: it opens the screen from the main menu, taps
 * fret cells and mute toggles, reads the name shown in the result view and checks the notes a
 * strum plays. Views are found by resource name through view, tap and result. Fret cells are named
 * finder_ln_<fret>_<string>. For C (x32010), ln_3_5 is fret 3 on string 5, ln_2_4 is fret 2 on
 * string 4, and ln_1_2 is fret 1 on string 2.
 */
package com.melsator.virtual.instruments.guitar.view.activity.chordfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ShadowAssetSoundPool;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.view.activity.Fingers;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class)
public class ChordFinderTest {
    private ChordFinderActivity finder;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class, ChordDatabase.class);
        Fingers.loadSounds();
    }

    @Test
    public void finderTileNamesTheTappedShape_playStrumsItFromLowToHigh() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_chord_finder_mode).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChordFinderActivity.class.getName(), intent.getComponent().getClassName());
        finder = Robolectric.buildActivity(ChordFinderActivity.class, intent).setup().get();
        View board = ((ViewGroup) finder.findViewById(R.id.finder_scroll_frets)).getChildAt(0);
        // The fret board inside the scroll frame is at least 1280 dp wide, converted to pixels by
        // the display density.
        assertTrue(board.getWidth() >= 1280 * finder.getResources().getDisplayMetrics().density);

        tap("finder_disable_6");
        tap("finder_ln_3_5");
        tap("finder_ln_2_4");
        tap("finder_ln_1_2");
        assertEquals("C", result());

        tap("finder_play");
        // Runs the main looper for one second so that every delayed note of the strum has played
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // x32010: the muted low E is skipped; C3, E3, G3, C4, E4
        assertEquals(Arrays.asList(9, 13, 16, 21, 25), ShadowAssetSoundPool.played);
    }

    @Test
    public void onlyAnExactMatchIsNamed_oneDotPerString_tapsAndMutesToggle() {
        finder = Robolectric.buildActivity(ChordFinderActivity.class).setup().get();
        tap("finder_ln_2_5");
        tap("finder_ln_2_4");
        assertEquals("Em", result());
        // Tapping a cell that already has a dot removes it, so the shape is no longer Em.
        tap("finder_ln_2_4");
        assertEquals("Not found", result());
        tap("finder_ln_3_4");
        assertEquals("Not found", result());
        // A dot at fret 3 on string 4 is moved back to fret 2, not added as a second dot. The
        // circle checks below confirm that each string holds one dot.
        tap("finder_ln_2_4");
        assertEquals("Em", result());
        assertEquals(View.INVISIBLE, view("finder_circle_3_4").getVisibility());
        assertEquals(View.VISIBLE, view("finder_circle_2_4").getVisibility());

        // Muting string 6 changes the shape, so the match is lost; unmuting brings Em back. Muting
        // string 5 also hides the dot it carried.
        tap("finder_disable_6");
        assertEquals("Not found", result());
        tap("finder_disable_6");
        assertEquals("Em", result());
        tap("finder_disable_5");
        assertEquals(View.INVISIBLE, view("finder_circle_2_5").getVisibility());
        assertEquals("Not found", result());
    }

    /**
     * Resolves an id from its resource name, so a test can build cell names from fret and string
     * numbers.
     */
    private View view(String name) {
        return finder.findViewById(finder.getResources().getIdentifier(name, "id", finder.getPackageName()));
    }

    private void tap(String name) {
        view(name).performClick();
    }

    private String result() {
        return ((TextView) finder.findViewById(R.id.finder_result)).getText().toString();
    }
}
