/*
 * Lists the download and playback states of one cache item.
 */
package com.mivorio.dev86290.app248382;

/**
 * State of one cached audio item: its download and, while it plays, its playback.
 */
public enum CacheStatus {
    /**
     * NONE is the status a fresh CacheItem starts with.
     */
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    STREAMING,
    PLAYING,
    PAUSED,
    STOPPED
}
