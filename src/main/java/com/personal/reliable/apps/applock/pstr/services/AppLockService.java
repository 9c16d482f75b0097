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

    private String lastPackage2 = null;

    /**
     * The service is restarted only if its watcher is already running.
     */
    public static void reloadLockedApps()
    {
        if (isWatcherRunning(AppLockApp.getInstance(), AppLockService.class))
        {
            Intent x = new Intent(AppLockApp.getInstance(), AppLockService.class);
            x.setAction("com.example.locker.intent.action.restart_lock_service");
            AppLockApp.getInstance().startService(x);

        }
    }

    public class LocalBinder extends Binder
    {
        public AppLockService getService()
        {
            return AppLockService.this;
        }
    }

    private void showLocker2(final String str)
    {
        Log.d("Buggy", "Locking " + str);
        // The target package is sent with the compare action so the lock screen knows which app to
        // guard.
        Intent showIntent = LockService.createShowIntent(this, str);
        showIntent.setAction(LockService.ACTION_COMPARE);
        showIntent.putExtra(LockService.EXTRA_TARGET_PACKAGE, str);
        startService(showIntent);
    }

    private void hideLockerIfNeeded(String str, String str2)
    {
        String packageName = getPackageName();
        // The locker is hidden only if neither app is this one and the new app is not locked.
        // Switching between two locked apps keeps it up.
        if (!packageName.equals(str) && !packageName.equals(str2) && !this.lockStates.containsKey(str2))
        {
            Log.d("Buggy", "Unlocking" + str);
            LockService.requestHide(this, str);
        }
    }

    private void showLockerIfLocked(String str, String str2)
    {
        // Callers check containsKey first, so the unboxed value is never null here.
        if (this.lockStates.get(str2))
        {
            Log.d("AppLockService", "Buggy showLocker() " + str2);
            showLocker2(str2);
        }

    }

    /**
     * The maps are rebuilt on every call, so any pending state from an earlier start is dropped.
     */
    private boolean init()
    {
        Log.d("AppLockService", "init");
        this.handler = new Handler();
        this.pendingRunnables = new HashMap();
        this.lockStates = new HashMap();

        // Every stored key counts as a locked package.
        for (String str : PreferenceHelper.getAllKeys())
        {
            this.lockStates.put(str, true);
        }

        this.schedulePoll();
        return true;
    }

    @Override
    protected void onForegroundChanged(String str,String currentPkg)
    {
        String packageName = this.getPackageName();

        // Remember the app that was left when our own screen came to the front
        if (currentPkg.equals(packageName))
        {
            lastPackage2 = str;
            return;
        }

        // When leaving our own lock screen, treat the app shown before it as the previous app.
        if(getPackageName().equals(str)){
            str = lastPackage2;

            // Coming back from our own screen to the same app
            if(currentPkg.equals(str)){
                return;
            }
        }

        Log.d("AppLockService", "Buggy " + str + " > " + currentPkg);



        if (this.lockStates.containsKey(str))
        {
            hideLockerIfNeeded(str, currentPkg);
        }

        if (this.lockStates.containsKey(currentPkg))
        {
            this.showLockerIfLocked(str, currentPkg);
        }

    }

    @Override
    public IBinder onBind(Intent paramIntent)
    {
        return new AppLockService.LocalBinder();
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
        // The value 1 is START_STICKY, so the system recreates the service after killing it.
        return 1;
    }
}
