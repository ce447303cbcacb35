/*
 * Relays each status change of the service's own map to the service's broadcast and then to its
 * optional listener.
 */
package com.mivorio.dev86290.app248382;

/**
 * Listener of the service's own map: each status change goes out as the service's STATUS_CHANGE
 * broadcast and to the listener set on the service.
 */
final class CacheMapListener implements CacheListener {
    final AudioCacheService service;

    CacheMapListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String key, CacheStatus status) {
        // The broadcast always goes first; the listener is called only when one is set.
        service.broadcastStatusChange(key, status);
        if (service.listener != null) {
            service.listener.onStatusChanged(key, status);
        }
    }
}
