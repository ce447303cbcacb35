package com.mivorio.dev86290.app248382;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results only for the file named in loadingFile; results for any other
 * file are dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFile)) {
                // currentFile changes only on success. On cancel or error, the previous map and
                // file stay.
                service.currentFile = filename;
                // The loaded map replaces the old one wholesale, so a new listener has to be
                // attached below.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app248382.extra.AUDIO_CACHE");
                boolean pending = false;
                if(filename.equals(service.pendingFile)) {
                    pending = true;
                }
                if(pending) {
                    service.pendingFile = "";
                }
                service.cache.setListener(new CacheLoadListener(this));
                service.broadcastLoaded(filename);
                // The loading state is cleared last, after the LOADED broadcast, so a new load of
                // the same file is refused until then.
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }

    }
}
