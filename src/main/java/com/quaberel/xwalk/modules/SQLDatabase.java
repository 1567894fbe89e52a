/*
 * Stores string values by string key in the items table of one SQLite file; the constructor opens
 * it, and after close reopenDb must run before any item call works again.
 */
package com.quaberel.xwalk.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A key/value store in one table of an SQLite database file.
 */
public class SQLDatabase {
    private final File file;
    private SQLiteDatabase db;

    public SQLDatabase(Context context, String name) {
        this(context.getDatabasePath(name));
    }

    public SQLDatabase(File file) {
        this.file = file;
        reopenDb();
    }

    /**
     * Does nothing while the handle is open; otherwise creates missing parent folders so
     * openOrCreateDatabase can create the file, then makes sure the table exists.
     */
    public void reopenDb() {
        if (db != null && db.isOpen()) {
            return;
        }
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS items (key TEXT PRIMARY KEY, value TEXT)");
    }

    public String getItem(String key) {
        Cursor cursor = db.rawQuery("SELECT value FROM items WHERE key = ?", new String[] {key});
        try {
            // Null both for a missing key and for a stored null value.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void setItem(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Because key is the primary key, REPLACE overwrites: setting k to local then local2
        // leaves one row holding local2.
        db.insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteItem(String key) {
        db.delete("items", "key = ?", new String[] {key});
    }

    public void close() {
        db.close();
    }
}
