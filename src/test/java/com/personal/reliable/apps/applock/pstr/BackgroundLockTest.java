/*
 * Drives the watcher service and LockService end to end under Robolectric. Usage stats are faked
 * to bring packages to the front and the main looper is advanced past the polling delay. Each
 * intent the watcher starts is delivered to a single LockService controller. The test then checks
 * the overlay window that LockService adds or removes, and covers password, pattern and knock
 * locks, key sounds, the forgot-password dialog, boot start, the unlock counter and locking from
 * the apps list.
 */
package com.personal.reliable.apps.applock.pstr;

import static com.personal.reliable.apps.applock.pstr.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.widget.*;

import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.PatternView;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.personal.reliable.apps.applock.pstr.services.LockService;
import com.threestar.applockadvance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLockTest {
    /**
     * Only LOCKED is marked locked in setUp. The others act as unlocked apps.
     */
    private static final String LOCKED = "com.example.chat", NOTES = "com.example.notes", MAIL = "com.example.mail";
    private Application app;
    private ServiceController<LockService> lock;
    private ServiceController<AppLockService> watcher;
    /**
     * Raised on every front call, so the newest package always has the latest last-used time.
     */
    private long used;
    /**
     * Every data source given to a media player, in order, one per played key sound.
     */
    private final List<DataSource> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        soundsPlayable();
        // Each sound lasts 100 ms with no preparation delay, so idling 200 ms lets every sound
        // finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        grantPermissions();
        // A static flag outlives a test, so it is reset to keep one test from affecting the next.
        SessionState.menuRefreshNeeded = false;
        clearEntries();
        // Setup left one app locked and started the watcher; LockService binds to it
        PreferenceHelper.putBoolean(LOCKED, true);
        AppLockService.startWatcher(app, AppLockService.class);
        // Takes the intent that startWatcher queued and checks that it targets the watcher.
        Intent start = started();
        assertEquals(AppLockService.class.getName(), start.getComponent().getClassName());
        // Creates the watcher and gives it its first start command, with flags 0 and start id 1.
        watcher = Robolectric.buildService(AppLockService.class, start).create().startCommand(0, 1);
        // Makes a bindService to the watcher's component receive this watcher's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(start.getComponent(), watcher.get().onBind(start));
    }

    // Another app comes to the front; the watcher polls every 250 ms
    private void front(String pkg) {
        // Each call adds a daily usage record whose last-used time beats all earlier ones.
        shadowOf((UsageStatsManager) app.getSystemService(Application.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(0)
                        .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(++used).build());
        // 300 ms passes the 250 ms poll at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Null when nothing was started, which is how the tests assert that no lock was requested.
        return shadowOf(app).getNextStartedService();
    }

    private List<View> windows() {
        // Views added through the WindowManager, which is where the lock overlay appears.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Application.WINDOW_SERVICE))).getViews();
    }

    // Android hands the started intent to the one LockService; returns the lock view on screen
    private View deliver(Intent intent) {
        // One controller is reused, so later intents reach the same LockService instance, as
        // Android would deliver them.
        lock = lock == null ? Robolectric.buildService(LockService.class, intent).create() : lock;
        lock.withIntent(intent).startCommand(0, 1);
        idle();
        shadowOf(app).clearStartedServices(); // Robolectric lists LockService's bind to the watcher
        // The last view added is the topmost, so it is taken as the lock on screen.
        return windows().isEmpty() ? null : windows().get(windows().size() - 1);
    }

    private View lockFor(int type, String password) {
        finishedSetup(type, password);
        return deliver(LockService.createShowIntent(app, LOCKED));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void lockedAppComingToFrontIsCoveredUntilRightPassword() {
        finishedSetup(1, "1234");
        PreferenceHelper.putInt("theme_number", 2);
        // An unlocked app coming to the front starts nothing.
        front(NOTES);
        assertNull(started());
        front(LOCKED);
        Intent show = started();
        // A locked app coming to the front makes the watcher start LockService with ACTION_COMPARE
        // and the package as its target.
        assertEquals(LockService.ACTION_COMPARE, show.getAction());
        assertEquals(LOCKED, show.getStringExtra(LockService.EXTRA_TARGET_PACKAGE));
        View view = deliver(show);
        assertTrue(view.findViewById(R.id.password_view).isShown());
        assertFalse(view.findViewById(R.id.pattern_view).isShown());
        // theme_number 2 picks bg3, the third background in BackgroundThemeFragment's order.
        assertEquals(R.drawable.bg3, shadowOf(view.findViewById(R.id.bg_layout).getBackground()).getCreatedFromResId());
        type(view.findViewById(R.id.password_view), "1234");
        // The right password removes the overlay.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void watcherHidesOnUnlockedAppAndOwnScreenDoesNotRelock() {
        front(LOCKED);
        assertNotNull(deliver(started()));
        // The app's own package is in front; the next check shows that LOCKED coming back after it
        // does not relock.
        front(app.getPackageName());
        front(LOCKED);
        assertNull(started());
        front(NOTES);
        // An unlocked app in front makes the watcher send a start that removes the overlay.
        deliver(started());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void wrongPasswordSaysSoKeepsLockAndKeysPlayChosenSound() {
        // Stored sound 2 plays raw sound3, so the stored index counts from 0.
        PreferenceHelper.putInt(PreferenceKeys.soundListPreferenceKey, 2);
        View view = lockFor(1, "1234");
        type(view.findViewById(R.id.password_view), "9999");
        assertEquals(app.getString(R.string.wrong_password), text(view, R.id.instruction_text));
        assertEquals(Collections.singletonList(view), windows());
        // One sound per typed key.
        assertEquals(4, sounds.size());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound3), sounds.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the sounds play out and their players are freed
        for (ShadowMediaPlayer player : players) {
            // Each player has reached END once its sound has played.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        // With sounds off, the right password below adds no data sources.
        PreferenceHelper.putBoolean(PreferenceKeys.soundOnOffKey, false);
        type(view.findViewById(R.id.password_view), "1234");
        assertEquals(4, sounds.size());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void patternLockRefusesWrongPatternAndOpensOnRightOne() {
        View view = lockFor(2, "000-000&000-001&000-002&001-002");
        PatternView pad = (PatternView) view.findViewById(R.id.pattern_view);
        assertTrue(pad.isShown());
        // The forgot-password link is hidden on the pattern lock.
        assertFalse(view.findViewById(R.id.forget_pass_text).isShown());
        draw(pad, 0, 3, 6, 7);
        assertEquals(app.getString(R.string.wrong_pattern), text(view, R.id.instruction_text));
        // A wrong pattern leaves the overlay up.
        assertFalse(windows().isEmpty());
        draw(pad, 0, 1, 2, 5);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void knockLockShowsWrongKnockDisplayAfterTwoMisses() {
        View view = lockFor(3, "abcd");
        assertTrue(view.findViewById(R.id.knowck_with_indicator).isShown());
        // The first sequence is wrong; one miss only changes the instruction text.
        knock(view, R.id.lla, R.id.llb, R.id.llc, R.id.lla);
        assertEquals(app.getString(R.string.wrong_knock), text(view, R.id.instruction_text));
        assertFalse(view.findViewById(R.id.llwrongdisplay).isShown());
        knock(view, R.id.lld, R.id.lld, R.id.lld, R.id.lld);
        // The second miss shows the wrong-knock display, and the lock stays.
        assertTrue(view.findViewById(R.id.llwrongdisplay).isShown());
        assertFalse(windows().isEmpty());
        // The right knock order removes the overlay.
        knock(view, R.id.lla, R.id.llb, R.id.llc, R.id.lld);
        assertTrue(windows().isEmpty());
    }

    private void knock(View view, int... pads) {
        for (int pad : pads) {
            // Clicks the pads in the order given, one click per entry.
            view.findViewById(pad).performClick();
        }
    }

    // Forgot password, then the answer; returns the message of the dialog that follows
    private String answer(View view, String answer) {
        view.findViewById(R.id.forget_pass_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must show the stored question before the answer is typed.
        assertEquals("Question?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        ((EditText) dialog.findViewById(R.id.answer)).setText(answer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog that follows the answer be shown before its message is read.
        idle();
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void forgotPasswordAsksQuestionAndShowsPasswordOnRightAnswer() {
        View view = lockFor(1, "1234");
        // A right answer shows the password appended to the message.
        assertEquals(app.getString(R.string.right_answer_dialog_desc) + "1234", answer(view, "blue"));
        assertEquals(app.getString(R.string.wrong_answer_dialog_desc), answer(view, "red"));
        // A blank answer shows a toast asking for an answer instead of the wrong-answer dialog.
        answer(view, " ");
        assertEquals(app.getString(R.string.enter_answer), ShadowToast.getTextOfLatestToast());
        // No answer dismisses the lock.
        assertFalse(windows().isEmpty());
    }

    @Test
    public void bootStartsWatcherOnlyWhenLockingIsOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        idle();
        // The boot broadcast starts the watcher while locking is on.
        assertEquals(new ComponentName(app, AppLockService.class), started().getComponent());
        PreferenceHelper.putBoolean(PreferenceKeys.passwordOnOffKey, false);
        app.sendBroadcast(boot);
        idle();
        // With locking turned off, the boot broadcast starts nothing.
        assertNull(started());
    }

    @Test
    public void everyFifthShowResetsCounterAndHomeTakesTheRefresh() {
        finishedSetup(1, "1234");
        for (int i = 1; i <= 5; i++) {
            // The flag stays down for the first four unlocks.
            assertFalse(SessionState.menuRefreshNeeded);
            type(deliver(LockService.createShowIntent(app, LOCKED)).findViewById(R.id.password_view), "1234");
            // The counter is stored in the prefs file and key both named 3ssALAd. It reads 1, 2,
            // 3, 4 and then 0, resetting on the fifth show.
            assertEquals(i % 5, app.getSharedPreferences("3ssALAd", 0).getInt("3ssALAd", -1));
        }
        // The fifth show raised the refresh flag.
        assertTrue(SessionState.menuRefreshNeeded);
        home();
        // Opening the apps screen from home takes the refresh and lowers the flag.
        assertFalse(SessionState.menuRefreshNeeded);
    }

    // Unlocks the app and opens Apps from home
    private View home() {
        AppCompatActivity activity = startApp();
        // The app's own lock screen must be unlocked before home appears.
        type(activity.findViewById(R.id.password_view), "1234");
        shown(activity);
        activity.findViewById(R.id.tv_apps).performClick();
        shown(activity);
        // Lets the apps list finish loading before it is returned.
        idle();
        return activity.findViewById(R.id.apps_list);
    }

    @Test
    public void lockToggledInAppsListReachesRunningWatcher() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, AppLockService.class);
        // Reports the watcher as running, so the apps list treats it as live.
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        ComponentName main = new ComponentName(MAIL, MAIL + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity for MAIL makes it appear in the apps list.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        front(MAIL);
        // MAIL is not locked yet, so bringing it to the front starts nothing.
        assertNull(started());
        finishedSetup(1, "1234");
        ViewGroup list = (ViewGroup) home();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by their listName text, and only MAIL's row is clicked.
            if (text(list.getChildAt(i), R.id.listName).equals(MAIL)) {
                list.getChildAt(i).performClick();
            }
        }
        // Hands the start made by the click to the running watcher as its second command, with
        // start id 2.
        watcher.withIntent(started()).startCommand(0, 2);
        // Switching to NOTES first makes MAIL a new foreground change.
        front(NOTES);
        front(MAIL);
        // The lock added from the list now reaches the running watcher.
        assertEquals(MAIL, started().getStringExtra(LockService.EXTRA_TARGET_PACKAGE));
    }
}
