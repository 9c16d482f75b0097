/*
 * Reacts to foreground app changes reported by its ForegroundWatcherService parent. It asks
 * LockService to show a lock screen when a protected package comes to the front, and to hide it
 * when the user leaves one. init loads the protected packages from PreferenceHelper's keys into
 * lockStates, resets the handler and pending runnables, and calls schedulePoll; it runs on create
 * and on every start command. This app's own screen is handled specially: the package it covered
 * is remembered and used as the previous package when that screen goes away.
 */
package com.personal.reliable.apps.applock.pstr.services;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class AppLockService extends ForegroundWatcherService
{
    private Handler handler;
    private Map<String, Boolean> lockStates;
    private Map<String, Runnable> pendingRunnables;

    private String packageBeforeOwnScreen = null;

    /**
     * Acts only if the watcher is already running; the restart intent reaches onStartCommand,
     * which reruns init and so reloads the locked package list.
     */
    public static void reloadLockedApps()
    {
        if (isWatcherRunning(AppLockApp.getInstance(), AppLockService.class))
        {
            Intent intent = new Intent(AppLockApp.getInstance(), AppLockService.class);
            intent.setAction("com.example.locker.intent.action.restart_lock_service");
            AppLockApp.getInstance().startService(intent);

        }
    }

    public class LocalBinder extends Binder
    {
        public AppLockService getService()
        {
            return AppLockService.this;
        }
    }

    private void showLocker(final String packageName)
    {
        Log.d("Buggy", "Locking " + packageName);
        Intent showIntent = LockService.createShowIntent(this, packageName);
        showIntent.setAction(LockService.ACTION_COMPARE);
        showIntent.putExtra(LockService.EXTRA_TARGET_PACKAGE, packageName);
        startService(showIntent);
    }

    private void hideLockerIfNeeded(String lastPackage, String newPackage)
    {
        String packageName = getPackageName();
        // Hides only when neither package is this app and the new package is not protected, so
        // switching directly between two locked apps keeps the locker up.
        if (!packageName.equals(lastPackage) && !packageName.equals(newPackage) && !this.lockStates.containsKey(newPackage))
        {
            Log.d("Buggy", "Unlocking" + lastPackage);
            LockService.requestHide(this, lastPackage);
        }
    }

    private void showLockerIfLocked(String lastPackage, String newPackage)
    {
        // The caller checks containsKey first, so get never returns null here, and init stores
        // only true.
        if (this.lockStates.get(newPackage))
        {
            Log.d("AppLockService", "Buggy showLocker() " + newPackage);
            showLocker(newPackage);
        }

    }

    private boolean init()
    {
        Log.d("AppLockService", "init");
        this.handler = new Handler();
        this.pendingRunnables = new HashMap<>();
        this.lockStates = new HashMap<>();

        for (String packageName : PreferenceHelper.getAllKeys())
        {
            this.lockStates.put(packageName, true);
        }

        this.schedulePoll();
        return true;
    }

    @Override
    protected void onForegroundChanged(String lastPackage, String newPackage)
    {
        String packageName = this.getPackageName();

        // Remember the app that was left when our own screen came to the front
        if (newPackage.equals(packageName))
        {
            packageBeforeOwnScreen = lastPackage;
            return;
        }

        // On leaving our own screen, the remembered package takes the place of lastPackage;
        // returning to that same package needs no lock action.
        if(getPackageName().equals(lastPackage)){
            lastPackage = packageBeforeOwnScreen;

            // Coming back from our own screen to the same app
            if(newPackage.equals(lastPackage)){
                return;
            }
        }

        Log.d("AppLockService", "Buggy " + lastPackage + " > " + newPackage);



        if (this.lockStates.containsKey(lastPackage))
        {
            hideLockerIfNeeded(lastPackage, newPackage);
        }

        if (this.lockStates.containsKey(newPackage))
        {
            this.showLockerIfLocked(lastPackage, newPackage);
        }

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        this.init();
        return START_STICKY;
    }
}
