/*
 * Gives each cursor row a view inflated from the layout id passed in and fills its title view from
 * the title column. Subclasses add more fields by overriding bindView and calling it first.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * A view of the feed screen's layout per item of the cursor, with the item's title.
 */
abstract class BaseFeedAdapter extends CursorAdapter {

    private final int layoutId;

    BaseFeedAdapter(Context context, Cursor cursor, int layoutId) {
        // Flags 0 mean no auto-requery and no content observer, so changed data shows only through
        // a new cursor.
        super(context, cursor, 0);
        this.layoutId = layoutId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent only supplies layout params; the list view attaches the row itself.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        // A cursor without the title column throws here rather than showing a blank title.
        title.setText(cursor.getString(cursor.getColumnIndexOrThrow(FeedItemsContract.TITLE)));
    }
}
