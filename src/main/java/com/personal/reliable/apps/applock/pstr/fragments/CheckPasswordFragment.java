/*
 * Shows the unlock screen for an already saved secret or, when launched with arguments, takes a
 * new secret in its place. onCreateView reads preferences to pick a key sound, a background and
 * one of three inputs: a four-character PIN in PasswordView, a drawn pattern in PatternView, or a
 * knock sequence from four tap areas. Each input path either compares the entry with the
 * "password" preference or, in change mode, overwrites it and its type code, and then swaps in
 * HomeFragment. The PIN path runs through CheckPasswordListener, the pattern path through
 * onPatternDetected, and the knock path through onClick and checkPassword. A forgotten-secret link
 * opens a chain of security question dialogs.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.lockerviews.passwordview.PasswordView;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.PatternView;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.threestar.applockadvance.R;

/**
 * The fragment itself listens for finished patterns and for clicks on the knock areas and the
 * forgotten-secret link. PIN events go through the inner CheckPasswordListener instead.
 */
public class CheckPasswordFragment extends Fragment implements View.OnClickListener, PatternView.PatternListener {

    PasswordView.PasswordListener passwordListener;
    private LinearLayout backgroundLayout;
    private PasswordView passwordView;
    private PatternView patternView;
    private LinearLayout passwordWithIndicator, knockWithIndicator;
    private TextView instructionText, passwordIndicatorText, forgetPassText;
    /**
     * Null means verify mode. Any non-null bundle given at creation means change mode, which
     * stores whatever is entered instead of checking it.
     */
    private Bundle launchArgs = null;
    /**
     * Static, so every instance of this class shares the knock sequence in progress. onCreateView
     * and each completed four-tap entry reset it to empty.
     */
    private static String typedInput = "";
    /**
     * Static, and reset only by a correct knock, so the count of wrong knock entries carries over
     * when the fragment is recreated. From the second miss on, wrongDisplay is shown.
     */
    private static int wrongAttempts = 0;
    /**
     * Created in onCreateView only when sound is on, and released in onDestroyView.
     */
    MediaPlayer mediaPlayer;
    LinearLayout knockA, knockB, knockC, knockD, wrongDisplay;


    /**
     * Must run after bindViews, because every listener target here is a view that bindViews looks
     * up. All four knock areas route to onClick.
     */
    private void bindListeners() {
        passwordListener = new CheckPasswordListener();
        passwordView.setListener(passwordListener);
        patternView.setOnPatternDetectedListener(this);
        forgetPassText.setOnClickListener(this);
        knockA.setOnClickListener(this);
        knockB.setOnClickListener(this);
        knockC.setOnClickListener(this);
        knockD.setOnClickListener(this);
    }


    /**
     * Clears any half-entered knock, then shows the stored security question with an answer field.
     * On Enter the dialog closes first, then the trimmed answer is compared exactly, with case,
     * against the stored answer. An empty answer shows a toast, a match opens
     * showRightAnswerDialog, and anything else opens showWrongAnswerDialog.
     */
    private void showAnswerDialog() {
        typedInput = "";
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.get_answer_dialog_layout, null);
        final EditText answerInput = (EditText) v.findViewById(R.id.answer);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.enter_answer))
                .setView(v, 60, 30, 60, 20)
                .setMessage(PreferenceHelper.getString(PreferenceKeys.securityQuestionListPreferenceKey, "Security question"))
                .setPositiveButton(getResources().getString(R.string.enter), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (answerInput.getText().toString().trim().isEmpty()) {
                            Toast.makeText(AppLockApp.getAppContext(), getResources().getText(R.string.enter_answer), Toast.LENGTH_SHORT).show();
                        } else if (answerInput.getText().toString().trim().equals(PreferenceHelper.getString(PreferenceKeys.answerPreferenceKey, "hello"))) {
                            showRightAnswerDialog();
                        } else {
                            showWrongAnswerDialog();
                        }
                    }
                });

        builder.create().show();
    }

    private void showWrongAnswerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.wrong_answer_dialog_title))
                .setMessage(getResources().getString(R.string.wrong_answer_dialog_desc))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Appends the stored "password" value to the description text. Whatever type was saved,
     * whether PIN digits, a pattern string or knock letters, appears as stored.
     */
    private void showRightAnswerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.right_answer_dialog_title))
                .setMessage(getResources().getString(R.string.right_answer_dialog_desc) + PreferenceHelper.getString("password", ""))
                .setPositiveButton(getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Looks up every view the other methods use. Anything that touches these fields before this
     * runs hits null references.
     */
    private void bindViews(View v) {
        backgroundLayout = (LinearLayout) v.findViewById(R.id.bg_layout);
        passwordView = (PasswordView) v.findViewById(R.id.password_view);
        patternView = (PatternView) v.findViewById(R.id.pattern_view);
        passwordWithIndicator = (LinearLayout) v.findViewById(R.id.password_with_indicator);
        knockWithIndicator = (LinearLayout) v.findViewById(R.id.knowck_with_indicator);
        instructionText = (TextView) v.findViewById(R.id.instruction_text);
        passwordIndicatorText = (TextView) v.findViewById(R.id.password_indicator_text);
        forgetPassText = (TextView) v.findViewById(R.id.forget_pass_text);
        knockA = (LinearLayout) v.findViewById(R.id.lla);
        knockB = (LinearLayout) v.findViewById(R.id.llb);
        knockC = (LinearLayout) v.findViewById(R.id.llc);
        knockD = (LinearLayout) v.findViewById(R.id.lld);
        wrongDisplay = (LinearLayout) v.findViewById(R.id.llwrongdisplay);
    }

    /**
     * Replaces this screen in the activity's container. The transaction commit is scheduled rather
     * than run at once, so code after the call still runs on this fragment.
     */
    private void replaceFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "")
                .commit();
    }

    /**
     * Renders one bullet per character of input, so the indicator shows only the length. For "12"
     * the text becomes two bullets, and an empty string clears it.
     */
    private synchronized void showMaskedInput(String input) {
        StringBuilder temp = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            temp.append("•");
        }
        passwordIndicatorText.setText(temp.toString());
    }

    /**
     * Handles a knock entry built up in onClick, playing the key sound if enabled. Input under
     * four taps does nothing, and only the first four letters count. For taps a, c, c, b the entry
     * is "accb". In change mode that is saved as the new secret with type code 3. Otherwise it
     * must equal the stored value exactly, or the miss counter goes up.
     */
    private void checkPassword(String entry) {
        if (PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true)) {
            // A tap while the sound is still playing does not start it again.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
        if (entry.length() >= 4) {
            String possiblePass = entry.substring(0, 4);
            if (launchArgs != null) {
                // Reset before leaving so the static buffer starts empty next time.
                typedInput = "";
                PreferenceHelper.putString("password", possiblePass);
                PreferenceHelper.putInt("is_password_type_password", 3);
                //Code For Fragment is here
                replaceFragment(new HomeFragment());
            } else {
                if (PreferenceHelper.getString("password", "").equals(possiblePass)) {
                    //Change Fragment
                    replaceFragment(new HomeFragment());
                    typedInput = "";
                    wrongAttempts = 0;

                } else {
                    // Every branch at four or more taps clears typedInput, so the next tap begins
                    // a new four-letter entry.
                    wrongAttempts++;
                    typedInput = "";
                    passwordView.clearPassword();
                    instructionText.setText(getResources().getString(R.string.wrong_knock));
                    // At 2 or more misses the extra wrong indicator is made visible. Nothing in
                    // this class hides it again.
                    if (wrongAttempts >= 2) {
                        wrongDisplay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.check_password_fragment, container, false);
        // The arguments fix the mode for this view's life: any non-null bundle means change mode.
        launchArgs = getArguments();
        // Clears a knock left in the static buffer by an earlier instance.
        typedInput = "";
        bindViews(v);
        bindListeners();
        //Select Music for Password Screen
        if (PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true)) {
            // Preference values 0 to 5 pick one of six sounds, and any other value falls back to
            // the first.
            switch (PreferenceHelper.getInt(PreferenceKeys.soundListPreferenceKey, 0)) {
                case 0: {
                    mediaPlayer = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound1);
                    break;
                }
                case 1: {
                    mediaPlayer = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound2);
                    break;
                }
                case 2: {
                    mediaPlayer = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound3);
                    break;
                }
                case 3: {
                    mediaPlayer = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound4);
                    break;
                }
                case 4: {
                    mediaPlayer = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound5);
                    break;
                }
                case 5: {
                    mediaPlayer = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound6);
                    break;
                }
                default:
                    mediaPlayer = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound1);
                    break;
            }
        }
        //Select Background for Password Screen
        switch (PreferenceHelper.getInt("theme_number", 0)) {
            case 0: {
                backgroundLayout.setBackgroundResource(R.drawable.bg1);
                break;
            }
            case 1: {
                backgroundLayout.setBackgroundResource(R.drawable.bg2);
                break;
            }
            case 2: {
                backgroundLayout.setBackgroundResource(R.drawable.bg3);
                break;
            }
            case 3: {
                backgroundLayout.setBackgroundResource(R.drawable.bg4);
                break;
            }
            case 4: {
                backgroundLayout.setBackgroundResource(R.drawable.bg5);
                break;
            }
            case 5: {
                backgroundLayout.setBackgroundResource(R.drawable.bg6);
                break;
            }
            default:
                backgroundLayout.setBackgroundResource(R.drawable.bg1);
                break;
        }
        // In change mode the "change_password_or_pattern" argument picks the input: 1 or absent
        // means PIN, 2 means pattern, 3 means knock. An absent key already matches the first test,
        // so the third test's default of 3 is never reached. Any other value leaves visibility as
        // inflated.
        if (launchArgs != null) {
            if (launchArgs.getInt("change_password_or_pattern", 1) == 1) {
                passwordWithIndicator.setVisibility(View.VISIBLE);
                patternView.setVisibility(View.GONE);
                instructionText.setText(getResources().getString(R.string.enter_change_password));
            } else if (launchArgs.getInt("change_password_or_pattern", 1) == 2) {
                passwordWithIndicator.setVisibility(View.GONE);
                patternView.setVisibility(View.VISIBLE);
                instructionText.setText(getResources().getString(R.string.enter_change_pattern));
            } else if (launchArgs.getInt("change_password_or_pattern", 3) == 3) {
                passwordWithIndicator.setVisibility(View.GONE);
                patternView.setVisibility(View.GONE);
                knockWithIndicator.setVisibility(View.VISIBLE);
                wrongDisplay.setVisibility(View.VISIBLE);
                instructionText.setText(getResources().getString(R.string.enter_change_knock));
            }
        } else {
            // In verify mode the stored type code picks the input: 1 or absent means PIN, 2 means
            // pattern, 3 means knock. The forgotten-secret link is shown for PIN and knock but
            // hidden for pattern.
            if (PreferenceHelper.getInt("is_password_type_password", 1) == 1) {
                instructionText.setText(getResources().getString(R.string.current_password));
                forgetPassText.setVisibility(View.VISIBLE);
                passwordWithIndicator.setVisibility(View.VISIBLE);
                knockWithIndicator.setVisibility(View.GONE);
                patternView.setVisibility(View.GONE);
            } else if (PreferenceHelper.getInt("is_password_type_password", 2) == 2) {
                passwordWithIndicator.setVisibility(View.GONE);
                knockWithIndicator.setVisibility(View.GONE);
                patternView.setVisibility(View.VISIBLE);
                forgetPassText.setVisibility(View.GONE);
                instructionText.setText(getResources().getString(R.string.draw_current_pattern));
            } else if (PreferenceHelper.getInt("is_password_type_password", 3) == 3) {
                patternView.setVisibility(View.GONE);
                passwordWithIndicator.setVisibility(View.GONE);
                knockWithIndicator.setVisibility(View.VISIBLE);
                forgetPassText.setVisibility(View.VISIBLE);
                instructionText.setText(getResources().getString(R.string.knock_pattern));
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The key sound player made with the view goes with it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Called when the user finishes a drawing. In change mode a pattern string of at least 31
     * characters is saved as the new secret with type code 2, and shorter ones are cleared with a
     * warning. In verify mode the drawing is compared with the stored value ignoring case, using
     * "1234" when nothing is stored, and a match goes home.
     */
    @Override
    public void onPatternDetected() {
        if (launchArgs != null) {
            if (patternView.getPatternString().length() >= 31) {
                PreferenceHelper.putString("password", patternView.getPatternString());
                PreferenceHelper.putInt("is_password_type_password", 2);
                //Change Fragment
                replaceFragment(new HomeFragment());
            } else {
                patternView.clearPattern();
                Toast.makeText(AppLockApp.getAppContext(), getResources().getString(R.string.pattern_4_dots_warning), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (PreferenceHelper.getString("password", "1234").equalsIgnoreCase(patternView.getPatternString())) {
                patternView.clearPattern();
                //Change Fragment
                replaceFragment(new HomeFragment());
            } else {
                patternView.clearPattern();
                instructionText.setText(getResources().getString(R.string.wrong_pattern));
            }
        }
    }

    /**
     * Each knock area appends its own letter, a to d, to the shared buffer and checks it at once,
     * so the buffer is tested after every tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lla: {
                typedInput += "a";
                checkPassword(typedInput);
                break;
            }
            case R.id.llb: {
                typedInput += "b";
                checkPassword(typedInput);
                break;
            }
            case R.id.llc: {
                typedInput += "c";
                checkPassword(typedInput);
                break;
            }
            case R.id.lld: {
                typedInput += "d";
                checkPassword(typedInput);
                break;
            }
            case R.id.forget_pass_text:
                // The security dialog opens only when both a question and an answer have been
                // saved. Otherwise the tap does nothing.
                if (PreferenceHelper.contains(PreferenceKeys.securityQuestionListPreferenceKey)
                        && PreferenceHelper.contains(PreferenceKeys.answerPreferenceKey)) {
                    showAnswerDialog();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Receives PIN events from PasswordView; only onInputChanged and onInputCleared do any work.
     */
    private class CheckPasswordListener implements PasswordView.PasswordListener {
        @Override
        public void onInputStart() {

        }

        /**
         * Called with the full entry after each change, and under four characters it only updates
         * the bullets. At four or more it uses the first four characters. Change mode saves them
         * with type code 1 and goes home. Verify mode goes home on an exact match, or else clears
         * the view and bullets and shows a wrong-password message. With "4821" stored, the entry
         * "4821" goes home and "4812" resets.
         */
        @Override
        public void onInputChanged(String entry) {
            // As in checkPassword, the sound is started only when it is not already playing.
            if (PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true)) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            if (entry.length() >= 4) {
                String possiblePass = entry.substring(0, 4);

                if (launchArgs != null) {
                    PreferenceHelper.putString("password", possiblePass);
                    PreferenceHelper.putInt("is_password_type_password", 1);
                    //Change Fragment To the Home Fragment
                    replaceFragment(new HomeFragment());
                } else {
                    if (PreferenceHelper.getString("password", "").equals(possiblePass)) {
                        //Change Fragment To the Home Fragment
                        replaceFragment(new HomeFragment());
                    } else {
                        showMaskedInput("");
                        passwordView.clearPassword();
                        instructionText.setText(getResources().getString(R.string.wrong_password));
                    }
                }
            } else {
                showMaskedInput(entry);
            }
        }

        @Override
        public void onInputCleared() {
            showMaskedInput("");
        }

        @Override
        public void onInputFinished() {

        }

        @Override
        public void onInputCancelled() {

        }
    }
}
