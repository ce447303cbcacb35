/*
 * An IntentService that downloads one URL per request to a file on its worker thread and reports
 * through broadcasts. It sends DOWNLOADING before the transfer, PROGRESS with byte counts, then
 * ERROR, CANCELLED or DOWNLOADED. Requests run one after another, and currentUrl always names the
 * current one. A CANCEL action is caught in onStartCommand on the main thread and never queued. It
 * sets volatile flags, and onDestroy sets the same ones; the worker checks them when it builds the
 * final broadcast. A Wi-Fi lock is held only during the network transfer.
 */
package com.mivorio.dev86290.app248382;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Volatile because onStartCommand and onDestroy write it on the main thread while
     * onHandleIntent reads it on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * Set by the worker for each request and read by onStartCommand, which uses it to match cancel
     * requests to the running download.
     */
    private volatile String currentUrl;

    /**
     * A new one is made for each download; cancelling sets its cancelled field directly.
     */
    DownloadProgress downloadTask;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file when the download succeeds, or when the file already exists and
     * overwrite is false. Returns null when an argument is null or an IOException occurs, and in
     * that case an ERROR has already been broadcast. An IllegalArgumentException for a name that
     * cannot be guessed is not caught here.
     */
    private File downloadFile(String fromUri, String toPath, String accept, Collection<String> unacceptableMimeTypes, boolean overwrite) {
        File result = null;

        if (fromUri != null && toPath != null) {
            File toFile = new File(toPath);
            if (toFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename != null) {
                    toFile = new File(toFile, filename);
                } else {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }

            // Skips the network when the file is already there and overwrite is false; the caller
            // still broadcasts DOWNLOADED for it.
            if (!overwrite && toFile.exists()) {
                result = toFile;
            } else {
                WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiManager.WifiLock wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

                try {
                    if (wifiLock != null) {
                        // Not reference counted, so one release frees the lock no matter how often
                        // it was acquired.
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }

                    String localPath = toFile.getAbsolutePath();

                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev86290.app248382.FileDownloader.broadcast.DOWNLOADING");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", fromUri);
                    i.putExtra("com.mivorio.dev86290.app248382.extra.TO_PATH", localPath);
                    // Announces the resolved absolute path before any connection is opened.
                    sendBroadcast(i);

                    downloadTask = new DownloadProgress(this, fromUri);
                    if (fromUri == null) {
                        throw new IllegalArgumentException("spec cannot be null");
                    }

                    HttpURLConnection urlConnection = HttpDownloader.openConnection(fromUri, accept, null, 30000, 60000);
                    if (urlConnection != null) {
                        if (unacceptableMimeTypes != null) {
                            if (HttpDownloader.hasContentType(urlConnection, unacceptableMimeTypes)) {
                                // FileNotFoundException is an IOException, so the catch below
                                // reports it as an ERROR carrying this message, and result stays
                                // null.
                                throw new FileNotFoundException("Unacceptable content-type.");
                            }
                        }

                        HttpDownloader.download(urlConnection, toFile, downloadTask);
                    }

                    result = toFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage());
                } finally {
                    if (wifiLock != null) {
                        // Checked because acquire may have failed; the lock is released on both
                        // success and failure.
                        if (wifiLock.isHeld()) {
                            wifiLock.release();
                        }
                    }
                }
            }
        }

        return result;
    }

    private void broadcastCancelled(String pFromUri) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev86290.app248382.FileDownloader.broadcast.CANCELLED");
        i.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", pFromUri);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(i);
    }

    private void broadcastError(String pFromUri, String pErrorMessage) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev86290.app248382.FileDownloader.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", pFromUri);
        i.putExtra("com.mivorio.dev86290.app248382.extra.ERROR_MESSAGE", pErrorMessage);
        sendBroadcast(i);
    }

    /**
     * Sends the bytes done so far and the total as long extras, keyed by the source URI.
     */
    final void broadcastProgress(String pFromUri, long pProgress, long pMax) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev86290.app248382.FileDownloader.broadcast.PROGRESS");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", pFromUri);
        i.putExtra("com.mivorio.dev86290.app248382.extra.PROGRESS_BYTES", pProgress);
        i.putExtra("com.mivorio.dev86290.app248382.extra.TOTAL_BYTES", pMax);
        sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        // Sets both flags so the worker's final broadcast becomes CANCELLED and the current
        // DownloadProgress is marked as cancelled.
        cancelled = true;

        if (downloadTask != null) {
            downloadTask.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        currentUrl = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.TO_PATH");
        String accept = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app248382.extra.UNACCEPTABLE_MIME_TYPES");
        // If the extra is absent, an existing file is replaced.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app248382.extra.OVERWRITE", true);

        // A missing URL or path gives an ERROR broadcast, and currentUrl may be null in it.
        if (currentUrl != null && toPath != null) {
            File toFile = downloadFile(currentUrl, toPath, accept, unacceptableMimeTypes, overwrite);

            // Broadcast the result
            if (cancelled) {
                broadcastCancelled(currentUrl);
            } else if (toFile != null) {
                // Autoplay is read from the request only to be passed on in DOWNLOADED; it
                // defaults to false.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", false);

                Intent i = new Intent();
                i.setAction("com.mivorio.dev86290.app248382.FileDownloader.broadcast.DOWNLOADED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", currentUrl);
                i.putExtra("com.mivorio.dev86290.app248382.extra.TO_PATH", toFile.getAbsolutePath());
                i.putExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", autoplay);
                sendBroadcast(i);
            }
        } else {
            broadcastError(currentUrl, getString(R.string.error_invalid_parameters));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // CANCEL intents return START_NOT_STICKY here and never reach onHandleIntent;
                // every other intent goes to super, which queues it.
                if (action.equals("com.mivorio.dev86290.app248382.FileDownloader.action.CANCEL")) {
                    // Only cancel if no URI specified, or if URI is specified and matches the one we're currently downloading
                    String fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                    // With no URI, the current download is cancelled. A given URI must be
                    // non-empty and equal currentUrl, so an empty or different URI is ignored.
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUrl))) {
                        cancelled = true;
                        if (downloadTask != null) {
                            downloadTask.cancelled = true;
                        }

                        broadcastCancelled(currentUrl);
                        stopSelf();
                    }
                    return START_NOT_STICKY;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
