/*
 * Relays status changes of a map put into the service by AudioCacheLoaderReceiver. It reaches the
 * service through the receiver's service field, so it uses the same broadcast and listener as the
 * service's own map.
 */
package com.mivorio.dev86290.app248382;

/**
 * Listener of a map that AudioCacheLoaderReceiver put into the service: like CacheMapListener,
 * each status change goes out as the service's STATUS_CHANGE broadcast and to its listener.
 */
final class CacheLoadListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String key, CacheStatus status) {
        // The broadcast is sent whether or not a listener is set.
        receiver.service.broadcastStatusChange(key, status);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStatusChanged(key, status);
        }
    }
}
