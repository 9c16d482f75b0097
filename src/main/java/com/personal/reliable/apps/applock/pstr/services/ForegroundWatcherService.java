/*
 * Detects which app is in the foreground and reports each change to a subclass through
 * onForegroundChanged. A poll on the main-thread handler asks foregroundPackage for the current
 * package, compares it with lastPackage, and reposts itself every 250 ms. A ScreenReceiver
 * registered in onCreate starts that loop on SCREEN_ON and removes it on SCREEN_OFF. In this class
 * polling begins only through onScreenOn or a subclass call to schedulePoll. Static helpers start,
 * stop and look up the service by its concrete subclass.
 */
package com.personal.reliable.apps.applock.pstr.services;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class ForegroundWatcherService extends Service {
    /**
     * Created in onCreate with no looper argument, so it binds to the service's main thread and
     * every poll and onForegroundChanged call runs there.
     */
    private Handler handler;
    private ForegroundPoller poller;
    /**
     * Null until the first poll, so the first poll always reports a change, with null as the
     * previous package.
     */
    private String lastPackage = null;
    private ActivityManager activityManager;
    private ScreenReceiver screenReceiver;

    protected abstract void onForegroundChanged(String lastPackage, String newPackage);

    /**
     * Before Lollipop this takes the top activity of the most recent task. From Lollipop on it
     * uses usage statistics and returns "" when no entry is found.
     */
    private String foregroundPackage() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                return taskInfo.get(0).topActivity.getPackageName();

            } else {

                String currentApp = "NULL";

                List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : appList) {

                    if (appProcess.pkgList.length == 1) {
                        currentApp = appProcess.pkgList[0];
                        return currentApp;
                    }
                }
                return "";
            }
        } else {
            String topPackageName = "";

            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // The window reaches back 1000 * 1000 = 1,000,000 ms, about 16.7 minutes. Apps not
            // used within it are not candidates, and without usage access the list comes back
            // empty, giving "".
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (stats != null && stats.size() > 0) {
                // Keyed by last-use time, so lastKey() is the most recently used package. When two
                // entries share a timestamp, the one later in the list overwrites the earlier.
                SortedMap<Long, UsageStats> statsByLastUse = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    statsByLastUse.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (statsByLastUse != null && !statsByLastUse.isEmpty()) {
                    topPackageName = statsByLastUse.get(statsByLastUse.lastKey()).getPackageName();
                    return topPackageName;

                }
            }
            return "";
        }
    }

    public static void startWatcher(Context ctx,
                                    Class<? extends ForegroundWatcherService> cls) {
        ctx.startService(new Intent(ctx, cls));
    }

    public static void stopWatcher(Context ctx,
                                   Class<? extends ForegroundWatcherService> cls) {
        ctx.stopService(new Intent(ctx, cls));
    }

    /**
     * Matches the subclass's fully qualified class name against every running service's component
     * class name.
     */
    public static boolean isWatcherRunning(Context context,
                                           Class<? extends ForegroundWatcherService> cls) {
        ActivityManager manager = (ActivityManager)
                context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        poller = new ForegroundPoller();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * The pending poll is removed before the receiver is unregistered, so no further poll is left
     * queued on the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPoll();
        unregisterReceiver(screenReceiver);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. onCreate then
     * registers the screen receiver again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("onStartCommand", "onStartCommand");
        return START_STICKY;
    }

    private class ForegroundPoller implements Runnable {
        @Override
        public void run() {
            String currentPackage = foregroundPackage();
            // String.equals returns false for a null lastPackage, which is how the first poll
            // always counts as a change.
            if (!currentPackage.equals(lastPackage)) {

                Log.e("pkg " + lastPackage + " > " + currentPackage,
                        "pkg " + lastPackage + " > " + currentPackage);
                onForegroundChanged(lastPackage, currentPackage);
            }
            lastPackage = currentPackage;
            // Reposting at the end of every run keeps a 250 ms loop alive until cancelPoll removes
            // the runnable from the handler.
            handler.postDelayed(poller, 250);
        }
    }

    protected void onScreenOn() {

        schedulePoll();
    }

    protected void onScreenOff() {

        cancelPoll();
    }


    private final class ScreenReceiver extends
            BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    Intent.ACTION_SCREEN_ON)) {
                onScreenOn();
            }

            if (intent.getAction().equals(
                    Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            }

        }

    }

    protected final void schedulePoll() {
        handler.post(poller);
    }

    protected final void cancelPoll() {
        handler.removeCallbacks(poller);
    }
}
