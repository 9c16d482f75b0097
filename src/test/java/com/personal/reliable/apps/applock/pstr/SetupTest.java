/*
 * Robolectric tests of first-run setup in MainActivity: a password, pattern or knock code entered
 * twice, the security question, the choice of apps to lock, and a permission step that depends on
 * the SDK level and the device, ending at home with AppLockService started. Each test builds the
 * activity with startApp, drives the keypad, pattern pad and dialogs through TestSupport and the
 * helpers here, then checks the shown fragment, the latest toast and the stored preferences after
 * idling the main looper. setUp clears the lock screens' static entries and installs four
 * packages. Tests that lower SDK_INT through reflection rely on tearDown to restore it.
 */
package com.personal.reliable.apps.applock.pstr;

import static com.personal.reliable.apps.applock.pstr.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.personal.reliable.apps.applock.pstr.applist.AppInfo;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.fragments.*;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.PatternView;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.threestar.applockadvance.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private final AppLockApp app = AppLockApp.getInstance();
    /**
     * The real SDK level, saved so tearDown can restore it.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * The current test's activity; the helpers read it, so startApp's result must be assigned
     * before they run.
     */
    private AppCompatActivity a;

    @Before
    public void setUp() {
        soundsPlayable();
        clearEntries();
        // org.example.notes is installed too, yet the lock step is expected to list only the other
        // three.
        install("com.whatsapp", "WhatsApp");
        install("com.android.settings", "Settings");
        install("com.facebook.katana", "Facebook");
        install("org.example.notes", "Notes");
    }

    @After
    public void tearDown() {
        // SDK_INT is a static field that outlives a test, so it is put back here.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Unlike the home tests, no launcher activity is added; the setup list does not need one.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void instruction(int id) {
        // Compares the instruction line with the text of the given string resource.
        assertEquals(app.getString(id), ((TextView) a.findViewById(R.id.instruction_text)).getText().toString());
    }

    private void toast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private String password() {
        // Null until a lock has been entered and confirmed.
        return PreferenceHelper.getString("password", null);
    }

    private int lockType() {
        // 1 password, 2 pattern, 3 knock; 0 when nothing is stored.
        return PreferenceHelper.getInt("is_password_type_password", 0);
    }

    private void at(Class<?> screen) {
        // Exact class equality, not instanceof.
        assertEquals(screen, shown(a).getClass());
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets work the click posts, such as a fragment swap, run before
        // the next check.
        idle();
    }

    // Clicks a view, types into the dialog it opens (if asked) and presses its button
    private void viaDialog(int id, String answer) {
        click(id);
        // The dialog the click just opened; a null answer is for dialogs with no text field.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (answer != null) {
            ((EditText) d.findViewById(R.id.answer)).setText(answer);
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String settingsVia(int id) {
        viaDialog(id, null);
        // The action of the settings intent started by the dialog's positive button.
        return shadowOf(a).getNextStartedActivity().getAction();
    }

    // A fresh start up to the apps step (password 1234, answer "blue")
    private void toLockApps() {
        a = startApp();
        // Eight keys: 1234 entered, then 1234 to confirm.
        type(a.findViewById(R.id.password_view), "12341234");
        // Idling lets the move to the question screen happen.
        idle();
        viaDialog(R.id.question1_card, "blue");
        at(LockAppsFragment.class);
    }

    // ... then one app chosen and "next"
    private void toPermissions() {
        toLockApps();
        ((ListView) a.findViewById(R.id.step_apps_list)).getChildAt(0).performClick();
        // Row 0 is chosen before "next".
        click(R.id.img_next_done);
    }

    private void usageAccess(int mode) {
        // Sets this app's usage-stats operation mode for its own uid.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void assertSetupDone() {
        at(HomeFragment.class);
        assertTrue(PreferenceHelper.getBoolean("is_password_stored", false));
        // Setup ends by starting AppLockService, the first service recorded.
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void setupWithPasswordFromMainActivityEndsAtHome() {
        // Permissions are granted before start, so the permission screen lets "next" finish at
        // once.
        grantPermissions();
        a = startApp();
        at(CreatePasswordFragment.class);
        type(a.findViewById(R.id.password_view), "1234");
        // After four digits the screen asks for the confirmation.
        instruction(R.string.confirm_password);
        type(a.findViewById(R.id.password_view), "1234");
        idle();
        at(SecurityQuestionFragment.class);
        assertEquals("1234", password());
        assertEquals(1, lockType());
        // Players are recorded in creation order; the first one, made by the create screen, has
        // been released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // the create screen's key sound went with it

        // the one-time hint over the first question, in the app's colour; a tap dismisses it
        View prompt = a.findViewById(R.id.material_target_prompt_view);
        // The prompt's private background paint is read by reflection; the mask drops alpha, so
        // only RGB is compared with the app colour.
        Paint background = ReflectionHelpers.getField(prompt, "mPaintBackground");
        assertEquals(app.getResources().getColor(R.color.colorPrimary) & 0xFFFFFF, background.getColor() & 0xFFFFFF);
        assertFalse(PreferenceHelper.getBoolean("is_security_hint_displayed", false));
        long t = SystemClock.uptimeMillis();
        // A press at (1, 1) on the prompt, which must be enough to dismiss it.
        prompt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        assertTrue(PreferenceHelper.getBoolean("is_security_hint_displayed", false));

        // The answer is stored trimmed: " blue " becomes "blue".
        viaDialog(R.id.question1_card, " blue ");
        assertEquals(app.getString(R.string.question_01), PreferenceHelper.getString(PreferenceKeys.securityQuestionListPreferenceKey, null));
        assertEquals("blue", PreferenceHelper.getString(PreferenceKeys.answerPreferenceKey, null));
        at(LockAppsFragment.class);

        // only the known apps that are installed, sorted by label
        ListView list = (ListView) a.findViewById(R.id.step_apps_list);
        // Notes is installed but not listed; the other three come sorted by label.
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"Facebook", "Settings", "WhatsApp"}[i], ((AppInfo) list.getItemAtPosition(i)).getLabel());
        }
        list.getChildAt(0).performClick();
        // Choosing an app stores true under its package name.
        assertTrue(PreferenceHelper.getBoolean("com.facebook.katana", false));
        click(R.id.img_next_done);
        at(MarshmallowPermissionFragment.class);
        click(R.id.img_next_done);
        assertSetupDone();

        // A second start with the lock stored shows the check screen instead of setup.
        assertTrue(shown(startApp()) instanceof CheckPasswordFragment);
    }

    @Test
    public void passwordMismatchWarnsAndStartsOver() {
        a = startApp();
        // 1234 is entered, then 5678 as confirmation, which differs, so nothing is stored and
        // entry starts over.
        type(a.findViewById(R.id.password_view), "12345678");
        toast(R.string.password_not_match_warning);
        instruction(R.string.enter_password);
        assertNull(password());
        // 5678 twice is accepted.
        type(a.findViewById(R.id.password_view), "56785678");
        idle();
        assertEquals("5678", password());
        at(SecurityQuestionFragment.class);
    }

    @Test
    public void patternUnderFourDotsOrDifferentIsRefusedThenStored() {
        a = startApp();
        // One tap on the switch text shows the pattern pad in place of the keypad.
        click(R.id.pass_pattern_text);
        PatternView pad = (PatternView) a.findViewById(R.id.pattern_view);
        assertTrue(pad.isShown());
        assertFalse(a.findViewById(R.id.password_view).isShown());
        // Three dots of the top row, cells 0 to 2, are too few.
        draw(pad, 0, 1, 2);
        toast(R.string.pattern_4_dots_warning);
        instruction(R.string.draw_pattern);
        // Four dots move on to confirmation; the next stroke differs in its last cell (4 instead
        // of 5), so it is refused.
        draw(pad, 0, 1, 2, 5);
        instruction(R.string.confirm_pattern);
        draw(pad, 0, 1, 2, 4);
        toast(R.string.pattern_not_match_warning);
        instruction(R.string.draw_pattern);
        assertNull(password());
        draw(pad, 0, 1, 2, 5);
        draw(pad, 0, 1, 2, 5);
        idle();
        // Cells are stored as row-column pairs joined by "&": cell 5 is row 1, column 2, giving
        // "001-002".
        assertEquals("000-000&000-001&000-002&001-002", password());
        assertEquals(2, lockType());
        at(SecurityQuestionFragment.class);
    }

    @Test
    public void knockCodeTwiceIsStored() {
        a = startApp();
        click(R.id.pass_pattern_text);
        // A second tap moves on from the pattern to the knock pads.
        click(R.id.pass_pattern_text);
        assertTrue(a.findViewById(R.id.lla).isShown());
        assertFalse(a.findViewById(R.id.pattern_view).isShown());
        int[] abcd = {R.id.lla, R.id.llb, R.id.llc, R.id.lld}, dcba = {R.id.lld, R.id.llc, R.id.llb, R.id.lla};
        // Four rounds of four taps: abcd, then dcba which does not match and restarts entry, then
        // abcd twice, which is stored.
        for (int[] taps : new int[][]{abcd, dcba, abcd, abcd}) {
            for (int id : taps) {
                click(id);
            }
            // Reference comparison picks out the mismatched round.
            if (taps == dcba) {
                toast(R.string.knock_not_match_warning);
                instruction(R.string.knock_pattern);
            }
        }
        assertEquals("abcd", password());
        assertEquals(3, lockType());
        at(SecurityQuestionFragment.class);
    }

    @Test
    public void emptyAnswerIsRefused() {
        a = startApp();
        type(a.findViewById(R.id.password_view), "12341234");
        idle();
        // An answer of only spaces counts as empty.
        viaDialog(R.id.question1_card, "  ");
        toast(R.string.enter_answer);
        at(SecurityQuestionFragment.class);
        assertNull(PreferenceHelper.getString(PreferenceKeys.answerPreferenceKey, null));
    }

    @Test
    public void nextWithNoAppChosenWarns() {
        toLockApps();
        click(R.id.img_next_done);
        toast(R.string.select_app_next_warning);
        at(LockAppsFragment.class);

        // an app chosen, the list drawn again, the app unchosen: still none chosen
        ListView list = (ListView) a.findViewById(R.id.step_apps_list);
        list.getChildAt(0).performClick();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        idle();
        list.getChildAt(0).performClick();
        // Earlier toasts are cleared so the check sees a new warning.
        ShadowToast.reset();
        click(R.id.img_next_done);
        toast(R.string.select_app_next_warning);
        at(LockAppsFragment.class);
    }

    @Test
    public void eachMissingPermissionOpensItsDialogAndSettings() {
        // Usage access is refused; overlays and storage are not granted either, since
        // grantPermissions is not called.
        usageAccess(AppOpsManager.MODE_IGNORED);
        toPermissions();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settingsVia(R.id.permission_app_usage_card));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settingsVia(R.id.permission_draw_over_other_card));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsVia(R.id.permission_other_card));
        // "done" asks for the first one still missing
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settingsVia(R.id.img_next_done));
        // "Done" goes through the missing permissions in order: usage access, drawing over apps,
        // then app details.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settingsVia(R.id.img_next_done));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsVia(R.id.img_next_done));
        // Nothing is marked stored while any permission is missing.
        assertFalse(PreferenceHelper.getBoolean("is_password_stored", false));
        at(MarshmallowPermissionFragment.class);
        grantPermissions();
        click(R.id.img_next_done);
        assertSetupDone();
    }

    @Test
    public void lollipopSetupGoesThroughUsageAccess() {
        // SDK 22 takes the usage access screen instead of the three-permission screen.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        usageAccess(AppOpsManager.MODE_IGNORED);
        toPermissions();
        at(UsageAccessPermissionFragment.class);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settingsVia(R.id.img_next_done));
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // With usage access allowed, "next" finishes setup.
        click(R.id.img_next_done);
        assertSetupDone();
    }

    @Test
    public void miPadKitKatSetupGoesThroughFloatingWindow() {
        // SDK 19 on this manufacturer and model takes the floating window step.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI PAD");
        toPermissions();
        at(SetupFloatingWindowFragment.class);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsVia(R.id.permission_app_usage_card));
        // "next" finishes here with nothing granted.
        click(R.id.img_next_done);
        assertSetupDone();
    }
}
