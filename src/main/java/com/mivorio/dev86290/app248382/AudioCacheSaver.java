package com.mivorio.dev86290.app248382;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the FILENAME file in the app's storage and broadcasts SAVED,
 * ERROR, or CANCELLED when the service was destroyed before the write, each with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev86290.app248382.extra.AUDIO_CACHE");
        String result = "ERROR";
        if (cancelled) {
            result = "CANCELLED";
        } else if (filename != null && filename.length() > 0 && map != null) {
            Parcel parcel = Parcel.obtain();
            try {
                map.writeToParcel(parcel, 0);
                FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
                try {
                    out.write(parcel.marshall());
                } finally {
                    out.close();
                }
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
        Intent i = new Intent();
        i.setAction("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast." + result);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev86290.app248382.extra.FILENAME", filename);
        sendBroadcast(i);
    }
}
