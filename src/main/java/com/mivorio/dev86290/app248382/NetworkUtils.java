/*
 * Static network helpers. They resolve a link against a base URL, inspect the active network
 * through ConnectivityManager, check a permission and probe a URL with a HEAD request. Only
 * isUrlReachable does network I/O; the others read system state.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {

    static boolean reachable;
    static boolean connected;

    /**
     * Returns an absolute link for relativePath, resolving it against baseUrl when it is not
     * already absolute, or "" when that fails.
     */
    public static String resolveUrl(String relativePath, final String baseUrl) {
        // "" is the result for null input, a syntax error, or a resolved URL that URLUtil rejects.
        String absoluteUrl = "";
        if (relativePath != null) {
            boolean absUrl = false;
            // The length guards keep substring from throwing on short input such as "http".
            if (relativePath.length() > 4 && "http:".equalsIgnoreCase(relativePath.substring(0, 5))) {
                absUrl = true;
            } else if (relativePath.length() > 5 && "https:".equalsIgnoreCase(relativePath.substring(0, 6))) {
                absUrl = true;
            } else if (relativePath.length() > 4 && "rtsp:".equalsIgnoreCase(relativePath.substring(0, 5))) {
                absUrl = true;
            }

            // Only http, https and rtsp prefixes, in any letter case, are passed through as given,
            // and they skip the isValidUrl check that resolved links get.
            if (absUrl) {
                absoluteUrl = relativePath;
            }
            else {
                URI base;
                try {
                    base = new URI(baseUrl);
                    // resolve replaces the base's last path segment: "img/a.png" against
                    // ".../feed/rss.xml" gives ".../feed/img/a.png", and "/a.png" keeps only the
                    // base's scheme and host.
                    final URI resolve = base.resolve(new URI(relativePath));
                    if (resolve != null) {
                        absoluteUrl = resolve.toString();
                        if (!URLUtil.isValidUrl(absoluteUrl)) {
                            absoluteUrl = "";
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    absoluteUrl = "";
                }
            }
        }
        return absoluteUrl;
    }

    /**
     * True only for a connected, non-roaming Wi-Fi or Ethernet network; mobile data or no network
     * at all gives false.
     */
    public static boolean isNetworkUsable(final Context context) {
        final NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        final boolean homeWifiOrEthernet = activeNetworkInfo != null && !activeNetworkInfo.isRoaming() && ((activeNetworkInfo
                .getType() == ConnectivityManager.TYPE_ETHERNET) || (activeNetworkInfo.getType() ==
                ConnectivityManager.TYPE_WIFI));

        return homeWifiOrEthernet && isConnected(context);
    }

    /**
     * Checks the permission for the calling process, or for this app when not inside an IPC call.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Sends a HEAD request and counts only an exact 200 as reachable; other codes such as 204 give
     * false. It does network I/O, so Android forbids calling it on the main thread.
     */
    public static boolean isUrlReachable(final String urlAsString) {
        boolean isReachable = false;

        // Null or empty input skips the request and gives false.
        if (urlAsString != null && urlAsString.length() > 0) {
            try {
                // Going through URI first means characters URI rejects, such as a space, fail with
                // URISyntaxException, which is printed and gives false.
                final URL url = new URI(urlAsString).toURL();

                final HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                try {
                    // HEAD asks for headers only, so no body is downloaded.
                    urlc.setRequestMethod("HEAD");
                    isReachable = urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
                }
                finally {
                    // Disconnects in finally, so the connection is closed even when
                    // getResponseCode throws.
                    urlc.disconnect();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Errors are printed and the result stays false.
                e.printStackTrace();
            }
        }
        return isReachable;
    }

    public static boolean isConnected(final Context context) {
        boolean isConnected = false;

        final NetworkInfo net = getActiveNetworkInfo(context);
        // There is no active network when this is null, so the result is false.
        if (net != null) {
            // isConnected is false while the network is still connecting, so a network that is
            // only coming up counts as not connected.
            isConnected = net.isConnected();
        }
        return isConnected;
    }

    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        // getActiveNetworkInfo() returns null when no network is active; callers test for that.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
