/*
 * Receives DeleteFileTask's result on the main thread and updates the deleted item's entry in the
 * service. The item is keyed by its remote uri, and the deleted broadcast also carries the local
 * path.
 */
package com.mivorio.dev86290.app248382;

/**
 * Finishes AudioCacheService.deleteItem once DeleteFileTask has deleted the file: the item is reset
 * to not cached and READY, and DELETED is broadcast. A file that could not be deleted leaves the
 * item as it is and gives an ERROR broadcast.
 */
final class DeleteCallback {
    final AudioCacheService service;
    final String fromUri;
    final String fromPath;

    DeleteCallback(AudioCacheService service, String fromUri, String fromPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.fromPath = fromPath;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            // The item is marked not cached before its status becomes READY, so nothing sees a
            // READY item that still counts as cached.
            service.setItemCached(fromUri, false);
            service.setItemStatus(fromUri, CacheStatus.READY);
            service.broadcastDeleted(fromUri, fromPath);
        } else {
            // The error broadcast carries no uri, so receivers cannot tell which item failed.
            service.broadcastError();
        }
    }
}
