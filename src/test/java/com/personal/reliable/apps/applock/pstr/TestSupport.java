package com.personal.reliable.apps.applock.pstr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.fragments.CheckPasswordFragment;
import com.personal.reliable.apps.applock.pstr.fragments.CreatePasswordFragment;
import com.personal.reliable.apps.applock.pstr.fragments.HomeFragment;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.PatternView;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.personal.reliable.apps.applock.pstr.services.LockService;
import com.threestar.applockadvance.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the job tests: the phone's state, starting the app, and a user's taps and strokes. */
public final class TestSupport {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestSupport() {
    }

    /** The app's media players, in the order it made them since soundsPlayable(). */
    public static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Robolectric's MediaPlayer knows no media by itself: every sound becomes a short playable one. */
    public static void soundsPlayable() {
        // Each data source reports a 100 ms length and no preparation delay, so prepare and play
        // run without real media.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The list is static and outlives a test: clear it before new players are recorded, so
        // players.get(0) is the first player made in this test.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Grants drawing over apps and storage; usage access is allowed by default. */
    public static void grantPermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        // Granted on the application's shadow, so every activity and service in the test sees the
        // permission.
        shadowOf(AppLockApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The state a finished setup leaves: the lock of the given type (1 password, 2 pattern, 3 knock) and the question. */
    public static void finishedSetup(int type, String password) {
        // The question "Question?" and the answer "blue" are what the forgot-password and settings
        // tests compare against.
        PreferenceHelper.putString("password", password);
        PreferenceHelper.putInt("is_password_type_password", type);
        PreferenceHelper.putString(PreferenceKeys.securityQuestionListPreferenceKey, "Question?");
        PreferenceHelper.putString(PreferenceKeys.answerPreferenceKey, "blue");
        PreferenceHelper.putBoolean("is_password_stored", true);
    }

    /** The lock screens keep the entry so far and the wrong tries in static fields, which outlive a test: start them anew. */
    public static void clearEntries() {
        // Fields are set by name through reflection: renaming one breaks these tests at run time,
        // not at compile time.
        ReflectionHelpers.setStaticField(CreatePasswordFragment.class, "typedInput", "");
        ReflectionHelpers.setStaticField(CheckPasswordFragment.class, "typedInput", "");
        ReflectionHelpers.setStaticField(CheckPasswordFragment.class, "wrongAttempts", 0);
        ReflectionHelpers.setStaticField(LockService.class, "enteredKeys", "");
        ReflectionHelpers.setStaticField(LockService.class, "wrongKnockCount", 0);
    }

    public static AppCompatActivity startApp() {
        // setup() runs create, start, post-create, resume and visible, so the first fragment is
        // already attached.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A returning user with the password 1234 starts the app and unlocks it: home shows. */
    public static AppCompatActivity unlockedHome() {
        finishedSetup(1, "1234");
        AppCompatActivity activity = startApp();
        type(activity.findViewById(R.id.password_view), "1234");
        // Failing here with a message keeps every later step of a caller from failing in an
        // unclear way.
        if (!(shown(activity) instanceof HomeFragment)) {
            throw new AssertionError("the right password did not open home");
        }
        return activity;
    }

    public static Fragment shown(AppCompatActivity activity) {
        // Fragment commits are posted. Running them first makes the container hold the latest
        // fragment, not the one before it.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the keys with these texts (digits, "C") on a keypad. */
    public static void type(View keypad, String keys) {
        for (char key : keys.toCharArray()) {
            click(keypad, String.valueOf(key));
        }
    }

    /** Clicks the first view under root whose text is the given text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // getText() returns a CharSequence that may be spanned, so contentEquals compares the
        // characters where equals would not. The search is depth first and returns the first match
        // in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws one stroke over the given cells (row * 3 + column) of a pattern pad. */
    public static void draw(PatternView pad, int... cells) {
        // An unlaid pad has width 0, which would put every point at (0, 0). A 300 by 300 layout
        // gives cells 100 px square.
        if (pad.getWidth() == 0) {
            pad.layout(0, 0, 300, 300);
        }
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // A cell's centre lies at (2 * column + 1) / 6 of the width. Cell 5 (row 1, column 2)
            // on a 300 px pad is at x = 250, y = 150.
            float x = pad.getWidth() * ((cells[i] % 3) * 2 + 1) / 6f;
            float y = pad.getHeight() * ((cells[i] / 3) * 2 + 1) / 6f;
            // All events share one time. The first point starts the stroke and the others extend
            // it.
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event ends the stroke. Its position is not used to pick a cell here.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
