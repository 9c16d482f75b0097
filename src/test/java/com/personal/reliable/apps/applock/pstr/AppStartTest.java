/*
 * Starts the app the way the launcher does on a fresh install and checks that MainActivity opens
 * the create-password screen with its keypad visible.
 */
package com.personal.reliable.apps.applock.pstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.personal.reliable.apps.applock.pstr.fragments.CreatePasswordFragment;
import com.personal.reliable.apps.applock.pstr.lockerviews.passwordview.PasswordView;
import com.threestar.applockadvance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void freshInstallFromLauncherShowsCreatePassword() throws Exception {
        // Confirms the manifest's application class was built, so AppLockApp.onCreate has run and
        // getInstance is set.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppLockApp);
        PackageManager pm = AppLockApp.getInstance().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.threestar.applockadvance");
        assertNotNull(launch);
        ActivityInfo info = pm.getActivityInfo(launch.getComponent(), 0);
        // The launcher entry is an activity-alias. Its name is checked here and its targetActivity
        // is the class that actually gets built.
        assertEquals("com.personal.reliable.apps.applock.pstr.MainActivity-0", info.name);
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(info.targetActivity);
        // setup runs create, start and resume, so the fragment transaction from onCreate is
        // already committed.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(target, launch).setup().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // With nothing stored under is_password_stored, MainActivity shows CreatePasswordFragment.
        assertTrue(shown instanceof CreatePasswordFragment);
        assertEquals(activity.getString(R.string.enter_password),
                ((TextView) activity.findViewById(R.id.instruction_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.password_view) instanceof PasswordView);
        assertTrue(activity.findViewById(R.id.password_view).isShown());
    }
}
