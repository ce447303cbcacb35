/*
 * Wraps a feed error message as a Runnable that shows it as a long toast.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a feed error to the user; RssService posts it to the main thread.
 */
final class ErrorPostTask implements Runnable {

    private final Context context;
    private final String error;

    ErrorPostTask(Context context, String error) {
        this.context = context;
        this.error = error;
    }

    @Override
    public void run() {
        // A toast must be shown from the main thread, so this runs there.
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }
}
