/*
 * Stores favourite wallpapers and ringtones in a local SQLite database, one all-text table per
 * kind, with the column arrays driving both table creation and inserts. A type string picks the
 * table for lookups and deletes, whole items are written through one shared insert, and single
 * ringtone columns can be changed in place.
 */
package com.zaltavio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zaltavio.items.ItemRingtone;
import com.zaltavio.items.ItemWallpaper;

/**
 * Local favourites: one table of wallpapers and one of ringtones, keyed by item id.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Column order must match the order of the values passed to insert, since insert pairs them by
     * index.
     */
    private static final String[] WALL_COLS = {"id", "cid", "user_name", "cname", "image_big", "image_small", "tags",
            "rate", "views", "downloads"};
    private static final String[] RING_COLS = {"id", "cid", "cname", "user_name", "type", "title", "url", "duration",
            "image_big", "image_small", "tags", "rate", "views", "downloads"};

    public DBHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade, which leaves the tables as
        // they are.
        super(context, "fundrive_fav.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Joining with ' TEXT, ' and appending ' TEXT' turns {id, cid, ...} into 'id TEXT, cid
        // TEXT, ..., downloads TEXT', so every column is text and id is the key.
        db.execSQL("CREATE TABLE wallpaper (" + TextUtils.join(" TEXT, ", WALL_COLS) + " TEXT, PRIMARY KEY(id))");
        db.execSQL("CREATE TABLE ringtone (" + TextUtils.join(" TEXT, ", RING_COLS) + " TEXT, PRIMARY KEY(id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Callers say "wall" or "wallpaper", "ring" or "ringtone"; both forms reach the same table.
     */
    private static String table(String type) {
        // Any type not starting with 'wall', including 'ring', selects the ringtone table; a null
        // type throws.
        return type.startsWith("wall") ? "wallpaper" : "ringtone";
    }

    public Boolean isFav(String id, String type) {
        Cursor cursor = getReadableDatabase().query(table(type), new String[]{"id"}, "id=?", new String[]{id},
                null, null, null);
        // id is the primary key, so the count is 0 or 1.
        boolean fav = cursor.getCount() > 0;
        cursor.close();
        return fav;
    }

    public void addFavWall(ItemWallpaper item) {
        insert("wallpaper", WALL_COLS, item.getId(), item.getCid(), item.getUserName(), item.getCname(),
                item.getImageBig(), item.getImageSmall(), item.getTags(), item.getRateAvg(), item.getTotalViews(),
                item.getTotalDownload());
    }

    public void addFavRing(ItemRingtone item) {
        insert("ringtone", RING_COLS, item.getId(), item.getCid(), item.getCname(), item.getUserName(), item.getType(),
                item.getTitle(), item.getUrl(), item.getDuration(), item.getImageBig(), item.getImageSmall(),
                item.getTags(), item.getRateAvg(), item.getTotalViews(), item.getTotalDownload());
    }

    private void insert(String table, String[] cols, String... values) {
        ContentValues cv = new ContentValues();
        // values must have at least cols.length entries or the indexing throws; any extra values
        // are ignored.
        for (int i = 0; i < cols.length; i++) cv.put(cols[i], values[i]);
        // CONFLICT_REPLACE makes re-adding an existing id overwrite that row instead of failing.
        getWritableDatabase().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFav(String id, String type) {
        getWritableDatabase().delete(table(type), "id=?", new String[]{id});
    }

    /**
     * Sets the "views", "rate" or "downloads" column of a stored ringtone; does nothing if the
     * ringtone is not a favourite.
     */
    public void updateViewRing(String id, String value, String what) {
        ContentValues cv = new ContentValues();
        cv.put(what, value);
        getWritableDatabase().update("ringtone", cv, "id=?", new String[]{id});
    }
}
