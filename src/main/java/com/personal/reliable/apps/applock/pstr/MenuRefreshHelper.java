/*
 * refresh only raises the shared flag for a later check and ignores its context. refreshMenu
 * invalidates the activity's options menu at once.
 */
package com.personal.reliable.apps.applock.pstr;

import android.app.Activity;
import android.content.Context;

public class MenuRefreshHelper {
    public static void refresh(Context context) {
        SessionState.menuRefreshNeeded = true;
    }

    public static void refreshMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
