/*
 * Shows one feed item's photo. onCreate reads the title, description and content URL from the row
 * URI in the intent and fills the text views. It then starts a Volley image request, whose
 * callback stores the bitmap and rebuilds the menu. The wallpaper and save items become visible
 * only once a bitmap exists and their intent flag is set, so those actions always have a photo to
 * use. Up restarts the feed screen from FEED_INTENT when present, and onDestroy stops the request
 * queue.
 */
package com.mivorio.dev86290.app248382;

import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;

/**
 * Shows the photo of the feed item in the intent's data in a TouchImageView (pinch zoom, drag),
 * with the item's title and text in a SlidingPanel that a tap on the photo opens and closes.
 * PHOTO_WALLPAPER, PHOTO_DOWNLOAD and PHOTO_TEXT turn on set-as-wallpaper, save and the panel.
 */
public class RSSPhotoContentActivity extends SherlockActivity
        implements View.OnClickListener, ImageLoader.ImageListener {

    private TouchImageView photoView;
    private SlidingPanel textPanel;
    /**
     * Tracks the panel state so that each tap flips it.
     */
    private boolean panelOpen = false;
    private boolean textEnabled = false;
    /**
     * Null until the loader delivers a bitmap, and never reset after that. The menu reads it to
     * decide which items are visible.
     */
    private Bitmap photo = null;
    private String title = null;
    private String description = null;
    /**
     * Created only when there is a photo URL, which is why onDestroy checks it for null.
     */
    private RequestQueue queue = null;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.photo_content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textEnabled = getIntent().getBooleanExtra("PHOTO_TEXT", false);

        photoView = (TouchImageView) findViewById(R.id.photo);
        textPanel = (SlidingPanel) findViewById(R.id.text_panel);
        photoView.setOnClickListener(this);

        String photoUrl = null;
        // A null cursor or an empty result leaves the title, description and URL null, so no
        // request is made.
        Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndexOrThrow(FeedItemsContract.TITLE));
                description = cursor.getString(cursor.getColumnIndexOrThrow(FeedItemsContract.DESCRIPTION));
                photoUrl = cursor.getString(cursor.getColumnIndexOrThrow(FeedItemsContract.CONTENT_URL));
            }
            cursor.close();
        }
        setTitle(title);
        ((TextView) findViewById(R.id.photo_title)).setText(title);
        ((TextView) findViewById(R.id.photo_text)).setText(description == null ? "" : Html.fromHtml(description));
        // With text enabled, the panel starts open and panelOpen matches it, so the first tap
        // closes the panel.
        if (textEnabled) {
            panelOpen = true;
            textPanel.setOpen(true, false);
        }
        if (photoUrl != null) {
            queue = Volley.newRequestQueue(this);
            // The loader can answer at once from the ImageCacheProvider cache and call onResponse
            // before get returns.
            new ImageLoader(queue, ImageCacheProvider.get()).get(photoUrl, this);
        }
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley first calls back immediately, with a null bitmap when nothing is cached. Null
        // responses are skipped so the later real bitmap is used.
        if (response.getBitmap() != null) {
            photo = response.getBitmap();
            photoView.setImageBitmap(photo);
            // Rebuilding the menu lets the wallpaper and save items appear now that a photo
            // exists.
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the photo view stays empty and the photo menu items stay hidden.
        Toast.makeText(this, R.string.unable_to_load_photo, Toast.LENGTH_LONG).show();
    }

    /** A tap on the photo opens or closes the text panel. */
    @Override
    public void onClick(View view) {
        // Without PHOTO_TEXT, taps on the photo do nothing.
        if (textEnabled) {
            panelOpen = !panelOpen;
            textPanel.setOpen(panelOpen, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.photo_content_menu, menu);
        // Each item needs a loaded photo and its own intent flag, and a missing flag counts as
        // false.
        menu.findItem(R.id.photo_wallpaper).setVisible(photo != null && getIntent().getBooleanExtra("PHOTO_WALLPAPER", false));
        menu.findItem(R.id.photo_download).setVisible(photo != null && getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Without FEED_INTENT, Up only finishes this screen.
                Intent feedIntent = getIntent().getParcelableExtra("FEED_INTENT");
                if (feedIntent != null) {
                    startActivity(feedIntent);
                }
                finish();
                return true;
            case R.id.photo_wallpaper:
                try {
                    // Reachable only when photo is set, because this item is hidden until then.
                    WallpaperManager.getInstance(this).setBitmap(photo);
                    Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.photo_download:
                // insertImage returns the new image's URI, or null on failure. The item's title
                // and description are stored with the image.
                boolean saved = MediaStore.Images.Media.insertImage(getContentResolver(), photo, title, description) != null;
                Toast.makeText(this, saved ? R.string.photo_saved : R.string.unable_to_save_photo, Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
