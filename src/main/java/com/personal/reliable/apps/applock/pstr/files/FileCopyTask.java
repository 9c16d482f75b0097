package com.personal.reliable.apps.applock.pstr.files;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

/**
 * Unhides vault files: moves each given path out to a visible folder on external storage, then
 * reports that folder's path on the main thread.
 */
public class FileCopyTask extends AsyncTask<String, Void, String> {

    public interface FileCopyCallback {
        void onCopyFinished(String destPath);
    }

    private final FileCopyCallback callback;

    public FileCopyTask(FileCopyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... paths) {
        // An existing folder is reused.
        File destDir = new File(Environment.getExternalStorageDirectory(), "AppLock Unhidden");
        destDir.mkdirs();
        // An empty call moves nothing and still reports the folder.
        for (String path : paths) {
            File src = new File(path);
            File dst = new File(destDir, src.getName());
            // A rename fails across file systems; then copy and delete the vault copy
            if (!src.renameTo(dst) && FileUtils.copyFile(src, dst)) {
                src.delete();
            }
        }
        // The folder path is returned even when some files could not be moved and stayed in the
        // vault.
        return destDir.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String destPath) {
        callback.onCopyFinished(destPath);
    }
}
