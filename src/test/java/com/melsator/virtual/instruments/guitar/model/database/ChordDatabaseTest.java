/*
 * Checks ChordDatabase lookups against its bundled data: root and mod lists, one voicing, lookups
 * by id and full name together with their misses, and style and expression progressions returned
 * as text. The singleton is dropped before each test so that a fresh instance opens against that
 * test's application.
 */
package com.melsator.virtual.instruments.guitar.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.model.object.Chord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChordDatabaseTest {
    private ChordDatabase db;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(ChordDatabase.class);
        db = ChordDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
    }

    @Test
    public void rootsModsAndVoicings() {
        assertEquals(12, db.getRootChord().size());
        assertEquals("C", db.getRootChord().get(0));
        assertEquals(Arrays.asList("Major", "Minor"), db.getModChord("A"));
        Chord am = db.getChordByRootMod("A", "Minor").get(0);
        assertEquals("Am", am.getFull());
        // Frets and fingers are parallel six-entry lists for the same voicing.
        assertEquals(Arrays.asList(-1, 0, 2, 2, 1, 0), am.getFrets());
        assertEquals(Arrays.asList(0, 0, 2, 3, 1, 0), am.getFingers());
        assertEquals(24, db.getChordList().size());
    }

    @Test
    public void chordByIdAndFullName() {
        assertEquals("G", db.getChord(1051).getFull());
        // A missing id gives null from getChord but an empty string from getChordById.
        assertNull(db.getChord(0));
        assertEquals("Em", db.getChordById(605));
        assertEquals("", db.getChordById(0));
        assertEquals(755, db.getChordByFull("Fm").get(0).getId());
    }

    @Test
    public void chordIdsOfStylesAndExpressions() {
        assertEquals("Ballad", db.getExpressionName().get(0));
        assertEquals("50's progression", db.getStyle().get(0));
        // Progressions come back as text holding nested lists of chord ids; 1051 is G and 605 is
        // Em, as the id lookups above show.
        assertEquals("[[1,1051,1355,751]]", db.getChordByStyle("Pop"));
        assertEquals("[[1051,301,605,1]]", db.getChordByExpression("Happy"));
        // An unknown style gives an empty string, not null.
        assertEquals("", db.getChordByStyle("none"));
    }
}
