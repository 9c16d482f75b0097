/*
 * Robolectric tests that drive the app from its unlocked home screen into the theme and settings
 * screens. They tap views and dialogs, then check what each tap wrote through PreferenceHelper,
 * which toasts and dialogs appeared, and what later screens read back. Each test starts with
 * openFromHome, which stores the started activity in the shared field that every helper searches
 * for views and strings. The dialog helpers idle the main looper before reading ShadowDialog's
 * latest dialog and after pressing a button, so work the app posts has run before the asserts.
 */
package com.personal.reliable.apps.applock.pstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.fragments.ChangeLogoFragment;
import com.personal.reliable.apps.applock.pstr.fragments.HomeFragment;
import com.personal.reliable.apps.applock.pstr.fragments.SettingFragment;
import com.personal.reliable.apps.applock.pstr.fragments.ThemeFragment;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.personal.reliable.apps.applock.pstr.services.LockService;
import com.threestar.applockadvance.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
    /**
     * Replaced by each openFromHome call and by the restart in the first test; every helper below
     * finds views and strings through it, so none may run before a test has set it.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, ahead of any activity start, so whatever soundsPlayable prepares
        // is in place when the screens create their sounds.
        TestSupport.soundsPlayable();
        PreferenceKeys.cachedApps = new ArrayList<>(); // no promo feed request from home
    }

    @Test
    public void themeChosenFromHomeIsStoredAndShownOnLockScreens() {
        // The tab at index 2 is the background tab, whose grid is the one that fits the knock lock
        // type in the next test.
        openFromHome(R.id.tv_theme);
        assertTrue(TestSupport.shown(activity) instanceof ThemeFragment);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.theme_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Background", tabs.getTabAt(2).getText().toString());
        // Tab 0 is the password tab, and with no lock type stored a password-grid tap is accepted:
        // grid position 2 is stored as theme_number 2.
        tapTheme(0, R.id.theme_password_grid, 2);
        assertEquals(str(R.string.theme_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, PreferenceHelper.getInt("theme_number", -1));
        click(R.id.img_back);
        assertTrue(TestSupport.shown(activity) instanceof HomeFragment);

        // A fresh start must read the stored number back: theme 2 gives the bg3 background on the
        // lock screen's bg_layout.
        activity = TestSupport.startApp();
        assertEquals(R.drawable.bg3, bgOf(activity.findViewById(R.id.bg_layout)));
        // Registers the binder AppLockService returns, so a bindService call for that component
        // made from LockService connects under Robolectric.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(activity, AppLockService.class),
                Robolectric.buildService(AppLockService.class).get().onBind(null)); // as Android binds it
        // Starts LockService with its show intent for another package; create and startCommand run
        // the lifecycle calls the system would make.
        Robolectric.buildService(LockService.class, LockService.createShowIntent(activity, "com.other.app")).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
        // The lock overlay is taken as the last view added to the window manager, so the test
        // expects LockService to add it after any other window.
        View lock = views.get(views.size() - 1);
        assertTrue(lock.findViewById(R.id.password_view).isShown());
        assertEquals(R.drawable.bg3, bgOf(lock.findViewById(R.id.bg_layout)));
    }

    @Test
    public void themeTabsWarnAndStoreNothingWhenLockTypeDoesNotFit() {
        // No lock type is stored here, so the password type applies: the pattern and background
        // tabs must refuse a tap, each with its own warning toast.
        openFromHome(R.id.tv_theme);
        tapTheme(1, R.id.theme_pattern_grid, 1);
        assertEquals(str(R.string.select_pattern_warning), ShadowToast.getTextOfLatestToast());
        tapTheme(2, R.id.theme_background_grid, 1);
        assertEquals(str(R.string.select_knock_warning), ShadowToast.getTextOfLatestToast());
        // A refused tap must leave theme_number unset, not merely unchanged.
        assertFalse(PreferenceHelper.contains("theme_number"));
        // In this test tab 0 fits type 1, tab 1 fits type 2 and tab 2 fits type 3, and any other
        // pairing warns; storing type 2 makes the password tab refuse and the pattern tab accept.
        PreferenceHelper.putInt("is_password_type_password", 2);
        tapTheme(0, R.id.theme_password_grid, 1);
        assertEquals(str(R.string.select_password_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.contains("theme_number"));
        tapTheme(1, R.id.theme_pattern_grid, 4);
        assertEquals(4, PreferenceHelper.getInt("theme_number", -1));
        PreferenceHelper.putInt("is_password_type_password", 3);
        tapTheme(2, R.id.theme_background_grid, 5);
        assertEquals(str(R.string.theme_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(5, PreferenceHelper.getInt("theme_number", -1));
    }

    @Test
    public void settingChangedFromHomeIsStoredAndReadBack() {
        openFromHome(R.id.tv_setting);
        assertTrue(TestSupport.shown(activity) instanceof SettingFragment);
        assertTrue(((Checkable) activity.findViewById(R.id.switch_compat_sound)).isChecked()); // on, as the keys sound
        // Each switch click writes the new state at once; the defaults passed to getBoolean are
        // the opposite of the expected value, so a missing key fails the assert.
        click(R.id.switch_compat_sound);
        assertFalse(PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true));
        click(R.id.switch_compat_sound);
        assertTrue(PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, false));
        // Stored choice 2 must show as the preselected row of the sound dialog; picking row 4 and
        // pressing the positive button stores 4.
        PreferenceHelper.putInt(PreferenceKeys.soundListPreferenceKey, 2);
        click(R.id.tv_change_sound);
        choose(latestDialog(), 2, 4);
        assertEquals(4, PreferenceHelper.getInt(PreferenceKeys.soundListPreferenceKey, -1));

        // Going back and reopening builds a new SettingFragment, whose switch must come back
        // checked from the stored value.
        click(R.id.img_back);
        assertTrue(TestSupport.shown(activity) instanceof HomeFragment);
        click(R.id.tv_setting);
        TestSupport.shown(activity);
        assertTrue(((Checkable) activity.findViewById(R.id.switch_compat_sound)).isChecked());
        click(R.id.switch_compat_sound);
        assertFalse(PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true));
    }

    @Test
    public void logoOptionEnablesOnlyItsLauncherAlias() {
        openFromHome(R.id.tv_setting);
        click(R.id.tv_changeLogo);
        assertTrue(TestSupport.shown(activity) instanceof ChangeLogoFragment);
        // Option views in screen order; option k is expected to enable the launcher alias named
        // with MainActivity's class name, a dash and k.
        int[] options = {R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5, R.id.ll6};
        // Walking from the last option back to the first means each click must disable the alias
        // the previous click enabled.
        for (int chosen = 5; chosen >= 0; chosen--) {
            click(options[chosen]);
            assertEquals("Logo changed Successfully..", ShadowToast.getTextOfLatestToast());
            // An alias never touched would report the default state 0, so expecting 2 for every
            // other index shows each click explicitly disables all five others.
            for (int i = 0; i < 6; i++) {
                ComponentName alias = new ComponentName(activity, MainActivity.class.getName() + "-" + i);
                assertEquals(i == chosen ? 1 : 2, activity.getPackageManager().getComponentEnabledSetting(alias)); // ENABLED / DISABLED
            }
        }
        click(R.id.img_back);
        assertTrue(TestSupport.shown(activity) instanceof SettingFragment);
    }

    @Test
    public void questionAnswerAndStoreLinksInSettings() {
        openFromHome(R.id.tv_setting);
        // a stored question in no item, as after a language change: Choose with nothing tapped keeps it
        ReflectionHelpers.setStaticField(SettingFragment.class, "questionChoice", -1); // as in a new process
        // The stored question "Question?" comes from the unlocked-home setup; confirming with no
        // row tapped must keep it as it is.
        click(R.id.tv_changeSecurityQue);
        positive(latestDialog());
        assertEquals("Question?", PreferenceHelper.getString(PreferenceKeys.securityQuestionListPreferenceKey, ""));

        // Storing question_03 makes row 2 preselected, so rows follow question_01 onward; choosing
        // row 4 stores question_05.
        PreferenceHelper.putString(PreferenceKeys.securityQuestionListPreferenceKey, str(R.string.question_03));
        click(R.id.tv_changeSecurityQue);
        choose(latestDialog(), 2, 4);
        assertEquals(str(R.string.question_05), PreferenceHelper.getString(PreferenceKeys.securityQuestionListPreferenceKey, ""));

        // The answer dialog shows the current question as its message and trims the typed text, so
        // " red " is stored as "red".
        AlertDialog dialog = answerDialog(" red ");
        assertEquals(str(R.string.question_05), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        positive(dialog);
        assertEquals("red", PreferenceHelper.getString(PreferenceKeys.answerPreferenceKey, ""));

        // Both the rate item and the more-apps item must open the same store details page with
        // ACTION_VIEW; getNextStartedActivity consumes each intent, so the second pass sees only
        // its own.
        for (int item : new int[] {R.id.tv_rate_us, R.id.tv_more_app}) {
            click(item);
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("http://play.google.com/store/apps/details?id=com.threestar.applockadvance", store.getDataString());
        }
    }

    @Test
    public void settingsRefuseSoundChoiceWhileOffAndEmptyAnswer() {
        // The sound switch is off before the screen opens, so the sound item must refuse with a
        // toast and open no dialog.
        PreferenceHelper.putBoolean(PreferenceKeys.soundOnOffKey, false);
        openFromHome(R.id.tv_setting);
        click(R.id.tv_change_sound);
        assertEquals("Please Enable Sound Switch", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A blank answer is refused with a toast, and the stored answer "blue", which the
        // unlocked-home setup provides, stays.
        positive(answerDialog("  "));
        assertEquals(str(R.string.enter_answer), ShadowToast.getTextOfLatestToast());
        assertEquals("blue", PreferenceHelper.getString(PreferenceKeys.answerPreferenceKey, ""));
    }

    @Test
    public void helpButtonOnlyOnNamedXiaomiModels() {
        // Only the maker in the test's name gets help: another maker hides it at SDK 22, and that
        // maker at SDK 19 with an unlisted model hides it too; SDK 22 gives the lollipop title,
        // and the two listed models at 19 give their kitkat titles.
        openFromHome(R.id.tv_setting);
        assertEquals(View.GONE, settingsOn("Google", "Pixel", 22).getVisibility());
        assertEquals(View.GONE, settingsOn("Xiaomi", "Redmi", 19).getVisibility());
        helpDialogTitle(settingsOn("Xiaomi", "Redmi", 22), R.string.lollipop_help_title);
        helpDialogTitle(settingsOn("Xiaomi", "2014818", 19), R.string.kitkat_2014818_help_title);
        helpDialogTitle(settingsOn("Xiaomi", "MI PAD", 19), R.string.kitkat_mi_pad_help_title);
    }

    /**
     * Sets the build fields, then leaves and re-enters settings, so the help button's visibility
     * comes from a SettingFragment created after the change; SDK_INT is final, hence the
     * reflective write.
     */
    private View settingsOn(String maker, String model, int sdk) {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setModel(model);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        click(R.id.tv_changeLogo);
        TestSupport.shown(activity);
        click(R.id.img_back); // a new SettingFragment
        TestSupport.shown(activity);
        return activity.findViewById(R.id.img_help);
    }

    /**
     * Checks that the button is visible and that tapping it opens a dialog whose AppCompat title
     * is the given string.
     */
    private void helpDialogTitle(View help, int title) {
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        TextView shown = (TextView) latestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(str(title), shown.getText().toString());
    }

    /**
     * Starts the app already past the lock, taps a home item and waits for its fragment.
     */
    private void openFromHome(int item) {
        activity = TestSupport.unlockedHome();
        click(item);
        TestSupport.shown(activity);
    }

    /**
     * Idling after selecting the tab lets the switch finish before the grid is looked up; every
     * grid holds six themes, and the click passes the position as both position and id.
     */
    private void tapTheme(int tab, int gridId, int position) {
        ((TabLayout) activity.findViewById(R.id.theme_tab_layout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(gridId);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Opens the answer dialog from settings and types the text without confirming, so callers can
     * check the dialog first.
     */
    private AlertDialog answerDialog(String answer) {
        click(R.id.tv_changeSAns);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.answer)).setText(answer);
        return dialog;
    }

    /**
     * Checks the six rows and the preselected row, taps the given row and confirms.
     */
    private void choose(AlertDialog dialog, int preselected, int item) {
        ListView list = dialog.getListView();
        assertEquals(6, list.getCount());
        assertEquals(preselected, list.getCheckedItemPosition());
        list.performItemClick(null, item, item);
        positive(dialog);
    }

    /**
     * Idles after the click so anything the button handler posts has run before the caller
     * asserts.
     */
    private void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because a dialog may be shown from a posted task; the cast expects the latest
     * dialog to be the AppCompat kind.
     */
    private AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the drawable resource id Robolectric recorded when the view's background was
     * created.
     */
    private int bgOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String str(int id) {
        return activity.getString(id);
    }
}
