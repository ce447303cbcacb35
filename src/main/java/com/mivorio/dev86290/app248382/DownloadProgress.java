/*
 * Throttles one download's progress reports and carries its cancel flag. The downloader calls
 * onProgress, which passes only some of the calls on to broadcastProgress.
 */
package com.mivorio.dev86290.app248382;

/**
 * Progress callback of one FileDownloader download. HttpDownloader stops when cancelled is set.
 * PROGRESS is broadcast at most every half second, and once more when the download is complete.
 */
final class DownloadProgress {
    private static final long INTERVAL_MS = 500;

    final FileDownloader downloader;
    final String fromUri;
    /**
     * volatile, because it is set on one thread and read by the download loop on another.
     */
    volatile boolean cancelled;
    private long lastBroadcast;

    DownloadProgress(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    void onProgress(long progress, long max) {
        long now = System.currentTimeMillis();
        // lastBroadcast starts at 0, so the first call always broadcasts. For example, calls at 0,
        // 200 and 600 ms broadcast at 0 and 600, and progress == max always broadcasts.
        if (progress == max || now - lastBroadcast >= INTERVAL_MS) {
            lastBroadcast = now;
            downloader.broadcastProgress(fromUri, progress, max);
        }
    }
}
