package com.mivorio.dev86290.app248382;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into cache status changes and AudioCache broadcasts. Events for
 * URIs not already in the cache are ignored, so a download result never creates an entry.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fromUri;
        if("com.mivorio.dev86290.app248382.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
            if(fromUri != null) {
                int len = fromUri.length();
                if (len > 0) {
                    if(this.service.cache.containsItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.TO_PATH");
                        this.service.cache.setItemStatus(fromUri, CacheStatus.DOWNLOADING);
                        this.service.broadcastDownloading(fromUri, toPath);
                    }
                }
            }
        }

        // This is a separate if rather than else-if, but DOWNLOADING never matches the later
        // actions, so only one branch runs per broadcast.
        if("com.mivorio.dev86290.app248382.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
            if(fromUri != null) {
                int len = fromUri.length();
                if (len > 0) {
                    if(this.service.cache.containsItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.TO_PATH");
                        // Cached is set before the status, so by the time the item reads
                        // DOWNLOADED it is already marked cached.
                        this.service.cache.setItemCached(fromUri, true);
                        this.service.cache.setItemStatus(fromUri, CacheStatus.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", false);
                        this.service.broadcastDownloaded(fromUri, toPath, autoplay);
                    }
                }
            }
        } else {
            if("com.mivorio.dev86290.app248382.FileDownloader.broadcast.CANCELLED".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                if(fromUri != null) {
                    int len = fromUri.length();
                    if (len > 0) {
                        if(this.service.cache.containsItem(fromUri)) {
                            // Cancellation only updates the status; no AudioCache broadcast is
                            // sent.
                            this.service.cache.setItemStatus(fromUri, CacheStatus.CANCELLED);
                        }
                    }
                }
            } else if("com.mivorio.dev86290.app248382.FileDownloader.broadcast.ERROR".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                if(fromUri != null) {
                    int len = fromUri.length();
                    if (len > 0) {
                        if(this.service.cache.containsItem(fromUri)) {
                            this.service.cache.setItemStatus(fromUri, CacheStatus.ERROR);
                            String message = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.ERROR_MESSAGE");
                            // A non-empty error message is passed on. Otherwise a generic error
                            // with an empty FILE extra is sent.
                            if(message != null && message.length() > 0) {
                                this.service.broadcastErrorMessage(fromUri, message);
                            } else {
                                this.service.broadcastError();
                            }
                        }
                    }
                }
            }
        }
    }
}
