/*
 * Holds one audio cache entry as plain fields, starting empty: no file path, not downloaded,
 * status NONE and no progress.
 */
package com.mivorio.dev86290.app248382;

/**
 * One entry of the audio cache: the local file path, whether the file is downloaded, the status
 * and the progress (the resume position, -1 for none).
 */
public final class CacheItem {
    String filePath = "";
    boolean downloaded;
    CacheStatus status = CacheStatus.NONE;
    /**
     * -1 means no resume position; 0 would be a position at the very start.
     */
    int progress = -1;

    /** A fresh item with no file, not downloaded, status NONE and no progress. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public CacheStatus getStatus() {
        return status;
    }
}
