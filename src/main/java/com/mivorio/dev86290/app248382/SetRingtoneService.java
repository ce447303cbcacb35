/*
 * Handles one intent at a time on the IntentService worker thread, taking the AudioItem, its asset
 * folder and the sound type from prefixed extras. It registers the media store row first, then
 * opens the source by item kind and copies it into the row's file. Only after the copy does it
 * point the system default at the row. Any IOException or RuntimeException, a missing item
 * included, ends in the error broadcast.
 */
package com.mivorio.dev86290.app248382;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track's file (an asset of its playlist folder, a file on the device, or a remote file)
 * into the public folder of the sound type through the media store and makes it the default
 * sound of that type. Broadcasts RINGTONE_SET with the type on success, ERROR with a
 * message otherwise.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev86290.app248382.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type defaults to ringtone. Any type other than alarm or notification is
        // written to the ringtones folder.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        try {
            String directory = (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
                    : (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            String uri = item.getUri();
            // The file name is the last path segment: a URI ending in /show/ep1.mp3 gives ep1.mp3.
            // A URI with no slash gives lastIndexOf -1, plus 1 is 0, so the whole URI is used.
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // The flag that matches the type is set. An unknown type sets none of the three,
            // although its file still goes to the ringtones folder.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // From Android 10 the media store writes the file into the folder; before, the file
            // path is registered and written here.
            boolean mediaStoreWrites = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            String toPath = null;
            if (mediaStoreWrites) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                File toDir = Environment.getExternalStoragePublicDirectory(directory);
                toDir.mkdirs();
                toPath = new File(toDir, name).getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA, toPath);
            }
            // The insert comes before the copy so that, on Android 10 and up, the row exists when
            // its output stream is opened. On older versions the content URI is chosen from the
            // file path.
            Uri newUri = getContentResolver().insert(mediaStoreWrites ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Audio.Media.getContentUriForPath(toPath), values);

            InputStream in;
            // Asset URIs are relative to the playlist's asset folder when one is given: folder
            // podcasts with uri a.mp3 opens podcasts/a.mp3. Local URIs are file paths, and
            // anything else opens as a URL.
            if (item.isAsset()) {
                in = getAssets().open((folder != null && folder.length() > 0) ? folder + "/" + uri : uri);
            } else if (item.isLocal()) {
                in = new FileInputStream(uri);
            } else {
                in = new URL(uri).openStream();
            }
            try {
                // The nested finally blocks close the output before the input, and close each one
                // even when the copy throws.
                OutputStream out = mediaStoreWrites ? getContentResolver().openOutputStream(newUri) : new FileOutputStream(toPath);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // The default is set only after the full copy, so the type is never pointed at a
            // half-written file.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);

            Intent done = new Intent(PREFIX + "RINGTONE_SET");
            done.putExtra(PREFIX + "RINGTONE_TYPE", type);
            sendBroadcast(done);
        } catch (IOException | RuntimeException e) {
            Intent error = new Intent(PREFIX + "ERROR");
            // String.valueOf turns a null message into the text "null" instead of leaving the
            // extra null.
            error.putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
            sendBroadcast(error);
        }
    }
}
