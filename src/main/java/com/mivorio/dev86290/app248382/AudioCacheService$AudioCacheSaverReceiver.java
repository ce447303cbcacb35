package com.mivorio.dev86290.app248382;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results for the file in savingFile. All three outcomes clear the saving
 * state and then load any pending file, so a cache switch goes ahead even when the save fails or
 * is cancelled.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";
                // loadCache clears pendingFile itself when the load starts. Clearing it here as
                // well also drops it when loadCache skipped a duplicate load.
                if(service.pendingFile != null) {
                    int len = service.pendingFile.length();
                    if(len > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
        } else {
            if("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFile)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null) {
                        int len = service.pendingFile.length();
                        if (len > 0) {
                            service.loadCache(service.pendingFile);
                            service.pendingFile = "";
                        }
                    }
                }
            } else if("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFile)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null) {
                        int len = service.pendingFile.length();
                        if (len > 0) {
                            service.loadCache(service.pendingFile);
                            service.pendingFile = "";
                        }
                    }
                }
            }
        }
    }
}
