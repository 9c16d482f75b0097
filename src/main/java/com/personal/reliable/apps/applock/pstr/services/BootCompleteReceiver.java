/*
 * Starts the app lock watcher after the device boots unless the preference under passwordOnOffKey
 * is false; a missing value counts as on.
 */
package com.personal.reliable.apps.applock.pstr.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;

public class BootCompleteReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(PreferenceHelper.getBoolean(PreferenceKeys.passwordOnOffKey,true))
        {
            AppLockService.startWatcher(context, AppLockService.class);
        }
    }
}
