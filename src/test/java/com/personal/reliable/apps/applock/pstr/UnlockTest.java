/*
 * Robolectric tests of the lock screen a returning user sees and of changing the lock from
 * settings. Each test stores a finished setup through TestSupport, with lock type 1 for a
 * password, 2 for a pattern and 3 for knocks. It then starts the app and enters codes through the
 * statically imported type and draw helpers. The assertions read the shown fragment, the
 * instruction text, the dialogs and toasts, and what PreferenceHelper holds afterwards.
 */
package com.personal.reliable.apps.applock.pstr;

import static com.personal.reliable.apps.applock.pstr.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.fragments.CheckPasswordFragment;
import com.personal.reliable.apps.applock.pstr.fragments.HomeFragment;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.PatternView;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.threestar.applockadvance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    /**
     * Set by each startApp call; the helpers below look views up through whichever activity was
     * started last.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        soundsPlayable();
        clearEntries();
    }

    /**
     * Every lookup first calls shown, as the tests do before asserting on a fragment, so the view
     * is searched only once the current fragment is in place.
     */
    private View v(int id) {
        shown(activity);
        return activity.findViewById(id);
    }

    private String instruction() {
        return ((TextView) v(R.id.instruction_text)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so a follow-up dialog or fragment change posted by the handler is in
     * place for the next assert.
     */
    private void press(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returningUserUnlocksWithPasswordAndHomeReplacesTheLock() {
        finishedSetup(1, "1234");
        // Theme 2 is stored before the start, so the lock screen must already show bg3.
        PreferenceHelper.putInt("theme_number", 2);
        activity = startApp();
        assertTrue(shown(activity) instanceof CheckPasswordFragment);
        assertTrue(v(R.id.password_view).isShown());
        assertFalse(v(R.id.pattern_view).isShown());
        assertFalse(v(R.id.knowck_with_indicator).isShown());
        assertEquals(R.drawable.bg3, shadowOf(v(R.id.bg_layout).getBackground()).getCreatedFromResId());
        // The right password must swap fragments rather than stack them: afterwards home is the
        // only fragment the manager holds.
        type(v(R.id.password_view), "1234");
        Fragment home = shown(activity);
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.getView().isShown());
        assertEquals(Collections.singletonList(home), activity.getSupportFragmentManager().getFragments());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // the lock screen's key sound went with it
    }

    @Test
    public void wrongEntriesAreRefusedForEachLockKind() {
        finishedSetup(1, "1234");
        activity = startApp();
        // Two swapped digits are refused with the wrong-password instruction, and the lock stays.
        type(v(R.id.password_view), "1243");
        assertEquals(activity.getString(R.string.wrong_password), instruction());
        assertTrue(shown(activity) instanceof CheckPasswordFragment);

        // A pattern code stores each dot as a zero-padded row and column joined by "&"; on the
        // 3-wide grid dot 5 is row 1, column 2, so this code is the dot sequence 0, 1, 2, 5.
        finishedSetup(2, "000-000&000-001&000-002&001-002");
        activity = startApp();
        PatternView pad = (PatternView) v(R.id.pattern_view);
        assertTrue(pad.isShown());
        assertFalse(v(R.id.password_view).isShown());
        // The pattern lock hides the forgot-password link.
        assertFalse(v(R.id.forget_pass_text).isShown());
        // Ending at dot 4 instead of dot 5 is refused; the exact sequence then unlocks.
        draw(pad, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.wrong_pattern), instruction());
        assertTrue(shown(activity) instanceof CheckPasswordFragment);
        draw(pad, 0, 1, 2, 5);
        assertTrue(shown(activity) instanceof HomeFragment);

        // Knock code "abcd" is the tap order of the pads lla, llb, llc and lld.
        finishedSetup(3, "abcd");
        activity = startApp();
        assertTrue(v(R.id.knowck_with_indicator).isShown());
        assertFalse(v(R.id.password_view).isShown());
        v(R.id.lla).performClick();
        v(R.id.llb).performClick();
        v(R.id.lld).performClick();
        v(R.id.llc).performClick();
        // The first wrong sequence sets the instruction but keeps llwrongdisplay hidden; the
        // second wrong sequence shows it, and the lock still stays.
        assertEquals(activity.getString(R.string.wrong_knock), instruction());
        assertFalse(v(R.id.llwrongdisplay).isShown());
        for (int id : new int[]{R.id.lld, R.id.llc, R.id.llb, R.id.lla}) {
            v(id).performClick();
        }
        assertTrue(v(R.id.llwrongdisplay).isShown());
        assertTrue(shown(activity) instanceof CheckPasswordFragment);
        for (int id : new int[]{R.id.lla, R.id.llb, R.id.llc, R.id.lld}) {
            v(id).performClick();
        }
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    /**
     * Opens forgot-password from the lock, checks that the dialog shows the stored question, types
     * the text and confirms; it returns the answer dialog so callers can check what became of it.
     */
    private AlertDialog answer(String text) {
        v(R.id.forget_pass_text).performClick();
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        assertEquals("Question?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((EditText) d.findViewById(R.id.answer)).setText(text);
        press(d);
        return d;
    }

    @Test
    public void forgotPasswordRevealsPasswordOnlyForTheRightAnswer() {
        finishedSetup(1, "1234");
        activity = startApp();
        // The answer is trimmed before comparing, so " blue " matches; the next dialog shows the
        // right-answer text followed by the stored password.
        answer(" blue ");
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.right_answer_dialog_desc) + "1234",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        press(d);

        // A wrong answer gives a dialog with the wrong-answer text and no password.
        answer("red");
        d = dialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.wrong_answer_dialog_desc),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        press(d);

        // A blank answer closes the answer dialog, opens no new one and only shows a toast.
        d = answer("  ");
        assertSame(d, dialog());
        assertFalse(d.isShowing());
        assertEquals(activity.getString(R.string.enter_answer), ShadowToast.getTextOfLatestToast());
    }

    // Home > Settings > change password, picking the item at index (-1: keep the preselected one)
    private void openChange(int index) {
        v(R.id.tv_setting).performClick();
        shown(activity);
        v(R.id.tv_changePassword).performClick();
        AlertDialog d = dialog();
        ListView list = d.getListView();
        // The list preselects the stored type minus one, so type 1 marks row 0, type 2 row 1 and
        // type 3 row 2.
        assertEquals(PreferenceHelper.getInt("is_password_type_password", 0) - 1, list.getCheckedItemPosition());
        if (index >= 0) {
            // Row 1 is the pattern lock, row 2 knock and row 0 password, as the type stored
            // afterwards in the test below shows.
            list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        }
        press(d);
        // Confirming opens the check screen to enter the new code; the stored code changes only
        // once a new one is accepted.
        assertTrue(shown(activity) instanceof CheckPasswordFragment);
    }

    @Test
    public void changingLockTypeStoresTheNewCodeAndItsType() {
        finishedSetup(1, "1234");
        activity = startApp();
        type(v(R.id.password_view), "1234");
        openChange(1);
        assertEquals(activity.getString(R.string.enter_change_pattern), instruction());
        PatternView pad = (PatternView) v(R.id.pattern_view);
        assertTrue(pad.isShown());
        // A three-dot pattern is refused with a toast, and the old password is kept.
        draw(pad, 0, 1, 2);
        assertEquals(activity.getString(R.string.pattern_4_dots_warning), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", PreferenceHelper.getString("password", ""));
        // Dots 6, 3, 0, 1 give rows 2, 1, 0, 0 and columns 0, 0, 0, 1, which is the code asserted
        // below together with type 2.
        draw(pad, 6, 3, 0, 1);
        assertEquals(2, PreferenceHelper.getInt("is_password_type_password", 0));
        assertEquals("002-000&001-000&000-000&000-001", PreferenceHelper.getString("password", ""));
        assertTrue(shown(activity) instanceof HomeFragment);

        openChange(2);
        assertTrue(v(R.id.knowck_with_indicator).isShown());
        // Pads tapped d, d, a, b store as "ddab"; repeats are allowed, and four taps complete the
        // code.
        for (int id : new int[]{R.id.lld, R.id.lld, R.id.lla, R.id.llb}) {
            v(id).performClick();
        }
        assertEquals(3, PreferenceHelper.getInt("is_password_type_password", 0));
        assertEquals("ddab", PreferenceHelper.getString("password", ""));
        assertTrue(shown(activity) instanceof HomeFragment);

        // Back to the password type, where the new digits replace the knock code.
        openChange(0);
        assertTrue(v(R.id.password_view).isShown());
        type(v(R.id.password_view), "9876");
        assertEquals(1, PreferenceHelper.getInt("is_password_type_password", 0));
        assertTrue(shown(activity) instanceof HomeFragment);

        // a restart accepts only the new code
        activity = startApp();
        // After the restart the old digits fail, which shows the change was saved, and the new
        // ones unlock.
        type(v(R.id.password_view), "1234");
        assertEquals(activity.getString(R.string.wrong_password), instruction());
        type(v(R.id.password_view), "9876");
        assertTrue(shown(activity) instanceof HomeFragment);

        // with the lock switch off the item only shows its toast
        PreferenceHelper.putBoolean(PreferenceKeys.passwordOnOffKey, false);
        v(R.id.tv_setting).performClick();
        shown(activity);
        // Kept so the assert below can show that no new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        v(R.id.tv_changePassword).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Please Enable Applock Switch", ShadowToast.getTextOfLatestToast());
    }
}
