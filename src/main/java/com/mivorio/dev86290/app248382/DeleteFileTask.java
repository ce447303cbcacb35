/*
 * Runs file deletion on AsyncTask's background thread and passes a single success flag to
 * DeleteCallback on the main thread.
 */
package com.mivorio.dev86290.app248382;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then hands the result to its DeleteCallback on the
 * main thread.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    final DeleteCallback onFinish;

    DeleteFileTask(DeleteCallback onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // With no paths given, the result is true.
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A missing file counts as deleted, and &= keeps going after a failure. For example, a
            // gone file and a file that fails give true && false, which is false.
            deleted &= !file.exists() || file.delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        onFinish.onDeleted(deleted);
    }
}
