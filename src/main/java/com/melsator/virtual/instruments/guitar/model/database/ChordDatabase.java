/*
 * Reads chord data from the database that DatabaseOpenHelper provides, through one shared instance
 * whose open() must run before any query, because every query goes through the database field that
 * open() sets. Chord-table queries turn each row into a Chord by reading column 0 as an int,
 * columns 1 to 4 as strings, and columns 5 and 6 as text that MySetting.stringFilter splits,
 * keeping the first six pieces as integers. Other queries return distinct root and mod values, the
 * names in the Style and Expression tables, the cid stored for one such name, or a chord's full
 * column by id.
 */
package com.melsator.virtual.instruments.guitar.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.object.Chord;

import java.util.ArrayList;
import java.util.List;

public class ChordDatabase {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static ChordDatabase instance;
    /**
     * Null until open() runs; every query method dereferences it.
     */
    private SQLiteDatabase database;
    private SQLiteOpenHelper openHelper;

    /**
     * Table and column names concatenated into the SQL below; result columns are still read by
     * index, not by these names.
     */
    private static String CHORD = "Chord";
    private static String ID = "id";
    private static String ROOT = "root";
    private static String MOD = "mod";
    private static String FULL = "full";
    private static String LEVEL = "level";
    private static String POSITION = "position";
    private static String LOCK = "lock";

    private static String EXPRESSION = "Expression";
    private static String CID = "cid";
    private static String NAME = "name";

    private static String STYLE = "Style";
    private static String CHORDNAME = "chord_name";

    private ChordDatabase(Context context) {
        openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * The Context passed on the first call is the one the helper keeps; contexts passed on later
     * calls are ignored.
     */
    public static ChordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ChordDatabase(context);
        }
        return instance;
    }

    /**
     * Must be called before any query method.
     */
    public void open() {
        database = openHelper.getWritableDatabase();
    }

    /**
     * Does nothing if open() was never called; the field keeps its reference after closing, so
     * open() is needed again before further queries.
     */
    public void close() {
        if (database != null)
            database.close();
    }

    //get list chord
    public List<Chord> getChordList() {
        List<Chord> chordList = new ArrayList<>();
        // SELECT * ties the parsing below to the table's column order: column 0 is read as an int,
        // 1 to 4 as strings, and 5 and 6 as position text.
        Cursor cursor = database.rawQuery("SELECT * FROM " + CHORD, null);
        while (cursor.moveToNext()) {

            Chord chord;

            List<Integer> positionFirst = new ArrayList<>();
            // Exactly the first six pieces are parsed: extra pieces are ignored, fewer than six
            // throws IndexOutOfBoundsException, and a non-numeric piece throws
            // NumberFormatException. For example, pieces "0","3","2","0","1","0" give [0, 3, 2, 0,
            // 1, 0].
            List<String> split1 = MySetting.stringFilter(cursor.getString(5));
            for (int i = 0; i < 6; i++) {
                positionFirst.add(Integer.parseInt(split1.get(i)));
            }

            List<Integer> positionSecond = new ArrayList<>();
            // Same six-value parsing for the second position column, kept as its own list.
            List<String> split2 = MySetting.stringFilter(cursor.getString(6));
            for (int i = 0; i < 6; i++) {
                positionSecond.add(Integer.parseInt(split2.get(i)));
            }

            chord = new Chord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), positionFirst, positionSecond);
            chordList.add(chord);
        }

        cursor.close();
        return chordList;
    }


    /**
     * Returns null when no row has this id; if several rows matched, each overwrites chord and the
     * last one read is returned.
     */
    public Chord getChord(int chordId) {
        Cursor cursor = database.rawQuery("SELECT * FROM " + CHORD + " WHERE " + ID + " = " + chordId, null);
        Chord chord = null;
        while (cursor.moveToNext()) {
            List<Integer> positionFirst = new ArrayList<>();
            List<String> split1 = MySetting.stringFilter(cursor.getString(5));
            for (int i = 0; i < 6; i++) {
                positionFirst.add(Integer.parseInt(split1.get(i)));
            }

            List<Integer> positionSecond = new ArrayList<>();
            List<String> split2 = MySetting.stringFilter(cursor.getString(6));
            for (int i = 0; i < 6; i++) {
                positionSecond.add(Integer.parseInt(split2.get(i)));
            }

            chord = new Chord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), positionFirst, positionSecond);
        }
        cursor.close();
        return chord;
    }

    //get root chord
    public List<String> getRootChord() {
        List<String> listRootChord = new ArrayList<>();
        // DISTINCT collapses repeated roots; with no ORDER BY, the order is whatever SQLite
        // returns.
        Cursor cursor = database.rawQuery("SELECT DISTINCT " + ROOT + " FROM " + CHORD, null);
        while (cursor.moveToNext()) {
            listRootChord.add(cursor.getString(0));
        }
        cursor.close();
        return listRootChord;
    }

    //get mod chord by root chord
    public List<String> getModChord(String root) {
        List<String> listModChord = new ArrayList<>();
        // String.valueOf turns a null root into the text "null", so a null argument matches only
        // rows whose root is literally that text.
        Cursor cursor = database.rawQuery("SELECT DISTINCT " + MOD + " FROM " + CHORD + " WHERE " + ROOT + " = ?", new String[]{String.valueOf(root)});
        while (cursor.moveToNext()) {
            listModChord.add(cursor.getString(0));
        }
        cursor.close();
        return listModChord;
    }

    //get chord by root chord and mod chord
    public List<Chord> getChordByRootMod(String root, String mod) {
        List<Chord> listRootModChord = new ArrayList<>();
        // Both filters must match; null arguments become "null" as in getModChord.
        Cursor cursor = database.rawQuery("SELECT * FROM " + CHORD + " WHERE " + ROOT + " = ? AND " + MOD + " = ?", new String[]{String.valueOf(root), String.valueOf(mod)});
        while (cursor.moveToNext()) {
            List<Integer> positionFirst = new ArrayList<>();
            List<String> split1 = MySetting.stringFilter(cursor.getString(5));
            for (int i = 0; i < 6; i++) {
                positionFirst.add(Integer.parseInt(split1.get(i)));
            }

            List<Integer> positionSecond = new ArrayList<>();
            List<String> split2 = MySetting.stringFilter(cursor.getString(6));
            for (int i = 0; i < 6; i++) {
                positionSecond.add(Integer.parseInt(split2.get(i)));
            }

            listRootModChord.add(new Chord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), positionFirst, positionSecond));
        }
        cursor.close();
        return listRootModChord;
    }

    //get Expression
    public List<String> getExpressionName() {
        // Reads only the name column of every Expression row, in the order SQLite returns them.
        Cursor expressionCursor = database.rawQuery("SELECT " + NAME + " FROM " + EXPRESSION, null);

        List<String> listName = new ArrayList<>();
        while (expressionCursor.moveToNext()) {
            String name = expressionCursor.getString(0);
            listName.add(name);
        }
        expressionCursor.close();

        return listName;
    }

    //get style
    public List<String> getStyle() {
        // Style has a name column like Expression, so NAME serves both tables.
        Cursor styleCursor = database.rawQuery("SELECT " + NAME + " FROM " + STYLE, null);

        List<String> listName = new ArrayList<>();
        while (styleCursor.moveToNext()) {
            String name = styleCursor.getString(0);
            listName.add(name);
        }
        styleCursor.close();

        return listName;
    }

    /**
     * Returns the cid as text, or an empty string when no Style row has this name; with duplicate
     * names, the last row read wins.
     */
    public String getChordByStyle(String styleName) {
        Cursor cursor = database.rawQuery("SELECT " + CID + " FROM " + STYLE + " WHERE " + NAME + " = ?", new String[]{styleName});

        String cid = "";
        while (cursor.moveToNext()) {
            cid = cursor.getString(0);
        }
        cursor.close();
        return cid;
    }

    /**
     * Returns an empty string when no chord has this id.
     */
    public String getChordById(int cid) {
        Cursor cursor = database.rawQuery("SELECT " + FULL + " FROM " + CHORD + " WHERE " + ID + " = " + cid, null);
        String chordName = "";
        while (cursor.moveToNext()) {
            chordName = cursor.getString(0);
        }
        cursor.close();
        return chordName;
    }

    /**
     * Same lookup as getChordByStyle, but on the Expression table: cid as text, empty when
     * missing, and the last duplicate wins.
     */
    public String getChordByExpression(String expressionName) {
        Cursor cursor = database.rawQuery("SELECT " + CID + " FROM " + EXPRESSION + " WHERE " + NAME + " = ?", new String[]{expressionName});

        String cid = "";
        while (cursor.moveToNext()) {
            cid = cursor.getString(0);
        }
        cursor.close();
        return cid;
    }

    /**
     * A full name shared by several rows yields several Chords, and an unknown name yields an
     * empty list.
     */
    public List<Chord> getChordByFull(String nameFull) {
        List<Chord> chordList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + CHORD + " WHERE " + FULL + " = ?", new String[]{String.valueOf(nameFull)});

        while (cursor.moveToNext()) {
            List<Integer> positionFirst = new ArrayList<>();
            List<String> split1 = MySetting.stringFilter(cursor.getString(5));
            for (int i = 0; i < 6; i++) {
                positionFirst.add(Integer.parseInt(split1.get(i)));
            }

            List<Integer> positionSecond = new ArrayList<>();
            List<String> split2 = MySetting.stringFilter(cursor.getString(6));
            for (int i = 0; i < 6; i++) {
                positionSecond.add(Integer.parseInt(split2.get(i)));
            }
            chordList.add(new Chord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), positionFirst, positionSecond));
        }
        cursor.close();
        return chordList;
    }

}
