/*
 * Extends the title-only feed cell with a network thumbnail. It reads the thumbnail URL from the
 * cursor and loads it through one ImageLoader shared by all instances.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed cells with the item's thumbnail, loaded through the ImageLoader the screen sets.
 */
class FeedAdapter extends BaseFeedAdapter {

    /**
     * Static, so a single loader serves every FeedAdapter; it stays null until setImageLoader is
     * called.
     */
    private static ImageLoader imageLoader = null;

    FeedAdapter(Context context, Cursor cursor, int layoutId) {
        super(context, cursor, layoutId);
    }

    static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        NetworkImageView thumbnail = (NetworkImageView) view.findViewById(R.id.thumbnail);
        // Layouts without a thumbnail view show only the title.
        if (thumbnail != null) {
            thumbnail.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(FeedItemsContract.THUMBNAIL_URL)), imageLoader);
        }
    }
}
