/*
 * Keeps favourite stations in a local SQLite table of five text columns, looked up by radio_id.
 * AddtoFavorite inserts a row, RemoveFav deletes by radio_id, and getFavRow reads the rows with a
 * given radio_id back into ItemRadio objects. Each of them opens the database through the helper
 * and closes it before returning.
 */
package com.jalretra.radioglobal.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalretra.radioglobal.models.ItemRadio;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "radio_favorite";
    private static final String TABLE_FAVORITE = "favorite";
    private static final String KEY_RADIO_ID = "radio_id";
    private static final String KEY_NAME = "radio_name";
    private static final String KEY_IMAGE = "radio_image";
    private static final String KEY_URL = "radio_url";
    private static final String KEY_CATEGORY = "category_name";

    public DatabaseHandler(Context context) {
        // Version 1 with no cursor factory. The database file and table are created on the first
        // getWritableDatabase or getReadableDatabase call, which runs onCreate.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so adding the same station twice
        // stores two rows.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (" + KEY_RADIO_ID + " TEXT, " + KEY_NAME + " TEXT, "
                + KEY_IMAGE + " TEXT, " + KEY_URL + " TEXT, " + KEY_CATEGORY + " TEXT)");
    }

    /**
     * Runs only when the version passed to super rises above the stored one; at version 1 it is
     * not called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void AddtoFavorite(ItemRadio item) {
        ContentValues values = new ContentValues();
        values.put(KEY_RADIO_ID, item.getRadio_id());
        values.put(KEY_NAME, item.getRadio_name());
        values.put(KEY_IMAGE, item.getRadio_image());
        values.put(KEY_URL, item.getRadio_url());
        values.put(KEY_CATEGORY, item.getCategory_name());
        SQLiteDatabase db = getWritableDatabase();
        // The row id that insert returns is not read.
        db.insert(TABLE_FAVORITE, null, values);
        db.close();
    }

    public void RemoveFav(ItemRadio item) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row with this radio_id, so duplicates from repeated adds are all removed
        // at once.
        db.delete(TABLE_FAVORITE, KEY_RADIO_ID + " = ?", new String[]{item.getRadio_id()});
        db.close();
    }

    public List<ItemRadio> getFavRow(String radio_id) {
        List<ItemRadio> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_FAVORITE, null, KEY_RADIO_ID + " = ?", new String[]{radio_id}, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are read by position. This works because query was given null columns (all
            // of them), which come back in CREATE TABLE order: id, name, image, url, category.
            // Reordering that statement would shuffle the fields. id stays null on each item.
            list.add(new ItemRadio(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        db.close();
        // An id with no stored row gives an empty list, not null, so isEmpty() tells whether a
        // station is a favourite.
        return list;
    }
}
