/*
 * Fetches a URL into a file in steps. openConnection resolves redirects and returns a connection
 * whose status is already 2xx. hasContentType lets the caller check the media type before copying,
 * and download streams the body and then always disconnects. The caller holds the connection
 * between these calls, and download ends it.
 */
package com.mivorio.dev86290.app248382;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * The HTTP side of FileDownloader: opens a connection that follows redirects, tests its content
 * type and copies its body to a file.
 */
final class HttpDownloader {
    private static final int MAX_REDIRECTS = 5;

    private HttpDownloader() {
    }

    /**
     * Opens a GET connection with the given Accept header (none when null) and User-Agent (the
     * default when null), following up to five redirects, also between http and https. Throws
     * when the final answer is not a success.
     */
    static HttpURLConnection openConnection(String uri, String accept, String userAgent, int connectTimeout,
            int readTimeout) throws IOException {
        URL url = new URL(uri);
        for (int redirects = 0; ; redirects++) {
            URLConnection connection = url.openConnection();
            if (!(connection instanceof HttpURLConnection)) {
                throw new IOException("Not an HTTP address: " + uri);
            }
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setConnectTimeout(connectTimeout);
            http.setReadTimeout(readTimeout);
            // Redirects are followed by hand because HttpURLConnection's own following does not
            // cross between http and https.
            http.setInstanceFollowRedirects(false);
            if (accept != null) {
                http.setRequestProperty("Accept", accept);
            }
            if (userAgent != null) {
                http.setRequestProperty("User-Agent", userAgent);
            }
            int code = http.getResponseCode();
            // 304 Not Modified is in the 3xx range but carries no new location, so it falls
            // through to the status test below and throws as not 2xx.
            if (code >= 300 && code < 400 && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                String location = http.getHeaderField("Location");
                http.disconnect();
                // The first response is checked with redirects at 0, and after five followed
                // redirects it is 5. So a sixth 3xx throws here, as does any 3xx without a
                // Location header.
                if (location == null || redirects >= MAX_REDIRECTS) {
                    throw new IOException("Bad redirect from " + url);
                }
                // Resolving against the current URL keeps the host for a relative Location such as
                // "/feed".
                url = new URL(url, location);
                continue;
            }
            if (code < 200 || code >= 300) {
                http.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            return http;
        }
    }

    /** Whether the response's media type (parameters left out) is one of the given ones. */
    static boolean hasContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        // "text/xml; charset=UTF-8" becomes "text/xml" before the case-insensitive match; an empty
        // collection gives false.
        String mediaType = contentType.split(";", 2)[0].trim();
        for (String mimeType : mimeTypes) {
            if (mediaType.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the body into the file, reporting progress. A cancel stops the copy; a cancelled or
     * failed download deletes the partial file, so it is never taken for a complete one.
     */
    static void download(HttpURLConnection connection, File toFile, DownloadProgress progress) throws IOException {
        // getContentLength gives -1 when the server sends no length, and that -1 is passed to
        // onProgress as the total.
        long total = connection.getContentLength();
        boolean complete = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            // cancelled is tested before each read, so a cancel takes effect within one 8192-byte
            // chunk.
            while (!progress.cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                progress.onProgress(done, total);
            }
            // Stays false when an exception leaves the loop, so the finally block deletes the file
            // after a failure as well as after a cancel.
            complete = !progress.cancelled;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
            if (!complete) {
                toFile.delete();
            }
        }
    }
}
