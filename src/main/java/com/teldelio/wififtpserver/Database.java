/*
 * Keeps the server's settings as text name/value rows in one SQLite table. SQLiteOpenHelper calls
 * onCreate only when the database file is first made; it builds the table and seeds port 2121,
 * anonymous "0", and user and pass "ftp". get_element reads one value and update_element
 * overwrites one, each opening the database through the helper.
 */
package com.teldelio.wififtpserver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The server's settings, one row a setting, as name and value.
 */
public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)");
        String[][] defaults = {{"port", "2121"}, {"anonymous", "0"}, {"user", "ftp"}, {"pass", "ftp"}};
        for (String[] setting : defaults) {
            db.execSQL("INSERT INTO settings (name, value) VALUES (?, ?)", setting);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String get_element(String name) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE name = ?", new String[]{name})) {
            // A name that has no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void update_element(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // This only rewrites rows that exist, so a name not seeded in onCreate is never added.
        getWritableDatabase().update("settings", values, "name = ?", new String[]{name});
    }
}
