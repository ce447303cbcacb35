/*
 * Keeps feed items in one SQLite table in feed_items.db, which is created on first open with the
 * columns FeedItemsContract names. Every operation goes through the helper made in onCreate. Query
 * narrows to one row for an item URI, while insert, update and delete act on the table whatever
 * the URI says.
 */
package com.mivorio.dev86290.app248382;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the feed items of every channel in one SQLite table. CONTENT_URI/<id> is one item.
 */
public class FeedItemsProvider extends ContentProvider {

    /**
     * Null until onCreate runs; every other method dereferences it.
     */
    private SQLiteOpenHelper helper = null;

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1, with a null cursor factory; onUpgrade runs only when this number is
            // raised above the version stored on a device.
            super(context, "feed_items.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when feed_items.db does not exist yet. Dates are TEXT, so pub_date sorts
            // as text, which is why the contract wants them in DateParser's form.
            db.execSQL("CREATE TABLE " + FeedItemsContract.TABLE + " ("
                    + FeedItemsContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FeedItemsContract.CHANNEL_ID + " INTEGER, "
                    + FeedItemsContract.GUID + " TEXT, "
                    + FeedItemsContract.TITLE + " TEXT, "
                    + FeedItemsContract.LINK + " TEXT, "
                    + FeedItemsContract.DESCRIPTION + " TEXT, "
                    + FeedItemsContract.AUTHOR + " TEXT, "
                    + FeedItemsContract.PUB_DATE + " TEXT, "
                    + FeedItemsContract.THUMBNAIL_URL + " TEXT, "
                    + FeedItemsContract.CONTENT_URL + " TEXT, "
                    + FeedItemsContract.LAST_UPDATE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // CONTENT_URI has one segment, "feed_items", while "feed_items/42" has two. For the
        // second, the caller's selection and arguments are replaced by _id = ? with "42", while
        // projection and sortOrder still apply.
        if (uri.getPathSegments().size() > 1) {
            selection = FeedItemsContract._ID + " = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        return helper.getReadableDatabase().query(FeedItemsContract.TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.mivorio.dev86290.app248382.feeditem";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row's id, or -1 when the insert fails; either
        // value is appended to CONTENT_URI.
        long id = helper.getWritableDatabase().insert(FeedItemsContract.TABLE, null, values);
        return ContentUris.withAppendedId(FeedItemsContract.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only selection and selectionArgs choose the rows and the URI's path is not read, so a
        // null selection deletes every item.
        return helper.getWritableDatabase().delete(FeedItemsContract.TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(FeedItemsContract.TABLE, values, selection, selectionArgs);
    }
}
