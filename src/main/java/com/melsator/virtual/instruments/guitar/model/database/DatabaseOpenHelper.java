/*
 * Opens virtual_instruments.db through SQLiteAssetHelper, which copies a database shipped in the
 * app's assets on first use instead of creating tables in code.
 */
package com.melsator.virtual.instruments.guitar.model.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "virtual_instruments.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
