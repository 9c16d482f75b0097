package com.personal.reliable.apps.applock.pstr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.fragments.CheckPasswordFragment;
import com.personal.reliable.apps.applock.pstr.fragments.CreatePasswordFragment;
import com.personal.reliable.apps.applock.pstr.fragments.MoreAppsFragment;
import com.threestar.applockadvance.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the shown fragment, so a fragment is added
        // only on a first start.
        if (savedInstanceState == null) {
            // A missing flag reads as false, so a fresh install opens the create-password screen.
            if (PreferenceHelper.getBoolean("is_password_stored", false)) {
                showFragment(new CheckPasswordFragment());
            } else {
                showFragment(new CreatePasswordFragment());
            }
        }
    }

    /**
     * Replace keeps one fragment in the container. Nothing goes on the back stack, so back is
     * handled only by onBackPressed.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back leaves from the exit screen, as its yes button does, and from the unlock screen, so that the
        // exit screen's "no" can't pass the lock; elsewhere it opens the exit screen
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof MoreAppsFragment || shown instanceof CheckPasswordFragment) {
            finish();
        } else {
            showFragment(new MoreAppsFragment());
        }
    }
}
