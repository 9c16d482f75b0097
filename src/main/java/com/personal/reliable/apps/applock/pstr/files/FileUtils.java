/*
 * Static helpers. They cover Android version-range checks, grant checks for usage access, overlays
 * and storage, a network check, stream copying, resolving a file or content URI to a readable
 * local path, and showing or hiding views. The grant checks take their context from
 * AppLockApp.getInstance, so the application's onCreate must have run first. copyFile and getPath
 * share the private copy loop.
 */
package com.personal.reliable.apps.applock.pstr.files;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.personal.reliable.apps.applock.pstr.AppLockApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The three range checks split API levels into below 21, 21 to 22, and 23 or above, so exactly
     * one of them is true on any device.
     */
    public static boolean isKitKatOrBelow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isKitKatToMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasUsageStatsPermission() {
        // Usage-access app ops exist only from Lollipop, so older devices count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        Context context = AppLockApp.getInstance();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts. MODE_DEFAULT and MODE_IGNORED both give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean canDrawOverlays() {
        // Before M the overlay right comes with installation, so the Settings check is made only
        // from M on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppLockApp.getInstance());
    }

    public static boolean hasStoragePermission() {
        // Before M, runtime permissions are granted at install time, so the check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(AppLockApp.getInstance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False both when there is no active network at all and when one exists but is not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * Returns false when the copy fails.
     */
    public static boolean copyFile(File src, File dst) {
        try {
            // A missing or unreadable source makes the FileInputStream constructor throw
            // FileNotFoundException, an IOException, so that case also returns false.
            copy(new FileInputStream(src), dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes over the given input stream and closes it along with the output when the loop ends or
     * fails. An existing dst is truncated and overwritten.
     */
    private static void copy(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);
        try {
            // Copies in 8 KB chunks. A 20,000-byte file takes reads of 8192, 8192 and 3616 bytes,
            // then read returns -1 and the loop ends.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The path of a readable file for a file or content URI. A content URI without a DATA column
     * is copied into the cache folder under its display name.
     */
    public static String getPath(Context context, Uri uri) {
        // File URIs already carry a path, so no query or copy is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A non-null DATA column is returned directly, with no copy.
                    if (data >= 0 && cursor.getString(data) != null) {
                        return cursor.getString(data);
                    }
                    // Without DATA, the display name is kept to name the cache copy.
                    int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (display >= 0) {
                        name = cursor.getString(display);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        File file = new File(context.getCacheDir(), name != null ? name : uri.getLastPathSegment());
        try {
            copy(context.getContentResolver().openInputStream(uri), file);
        } catch (IOException e) {
            e.printStackTrace();
            // Callers must handle a null result when the stream cannot be read or written.
            return null;
        }
        return file.getAbsolutePath();
    }

    public static void hide(View view) {
        // GONE also frees the view's layout space, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
