/*
 * Sets up the application object. onCreate stores the singleton that all three getters return,
 * then creates four vault sub-folders under a hidden folder on external storage and publishes
 * their paths in static fields. onSetupFinished only raises the shared SessionState refresh flag.
 */
package com.personal.reliable.apps.applock.pstr;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppLockApp extends Application {
    private static AppLockApp instance;

    // The vault folders: one sub-folder each of a hidden folder on external storage
    public static String imageDir;
    public static String videoDir;
    public static String audioDir;
    public static String otherDir;

    @Override
    public void onCreate() {
        // Stored before super.onCreate, so getInstance already works inside it. Until onCreate
        // runs, all three getters return null.
        instance = this;
        super.onCreate();
        File vault = new File(Environment.getExternalStorageDirectory(), ".AppLock");
        imageDir = makeDir(vault, "images");
        videoDir = makeDir(vault, "videos");
        audioDir = makeDir(vault, "audios");
        otherDir = makeDir(vault, "others");
    }

    private static String makeDir(File parent, String name) {
        File dir = new File(parent, name);
        // The mkdirs result is not checked, so the path is returned whether or not the folder now
        // exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static AppLockApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static void onSetupFinished() {
        SessionState.menuRefreshNeeded = true;
    }
}
