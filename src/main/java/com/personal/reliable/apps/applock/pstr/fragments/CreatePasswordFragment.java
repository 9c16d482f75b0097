/*
 * Runs first-time setup of the unlock secret, asking for it twice and saving it only when both
 * entries match. Three input modes share one confirmation state, firstEntry: a PIN from
 * PasswordView, a drawn pattern from PatternView, or four taps on knock areas lettered a to d. A
 * toggle text cycles the modes from PIN to pattern to knock and back. On a match the value goes to
 * the "password" preference with type code 1, 2 or 3, and SecurityQuestionFragment takes over. On
 * a mismatch firstEntry is cleared, so the user starts again from the first entry.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.lockerviews.passwordview.PasswordView;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.PatternView;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.threestar.applockadvance.R;

public class CreatePasswordFragment extends Fragment implements View.OnClickListener, PatternView.PatternListener {

    PasswordView.PasswordListener passwordListener;
    private PasswordView passwordView;
    private PatternView patternView;
    private LinearLayout passwordWithIndicator, knockWithIndicator;
    private TextView setupTitle, passwordIndicatorText, instructionText, passPatternText;
    /**
     * Holds the first of the two entries, and null means the next complete entry is the first.
     * Every mode switch resets it, so an entry from one mode is never compared with one from
     * another.
     */
    private String firstEntry = null;
    /**
     * Static, so all instances share it. It holds the knock letters tapped so far and is cleared
     * after each four-tap entry and on switching into knock mode.
     */
    private static String typedInput = "";
    private static String spareInput = "";
    MediaPlayer mediaPlayer;
    LinearLayout knockA, knockB, knockC, knockD;

    private void bindListeners() {
        passwordListener = new CreatePasswordListener();
        passwordView.setListener(passwordListener);
        patternView.setOnPatternDetectedListener(this);
        passPatternText.setOnClickListener(this);
        knockA.setOnClickListener(this);
        knockB.setOnClickListener(this);
        knockC.setOnClickListener(this);
        knockD.setOnClickListener(this);
    }

    /**
     * Cycles the visible input from PIN to pattern to knock and back to PIN, testing which
     * container is visible in that order. The toggle label is set to the mode that comes next.
     * Each step drops firstEntry so a half-done confirmation does not carry over. Leaving PIN mode
     * also clears the typed digits and bullets, and entering knock mode empties the tap buffer.
     */
    private void switchInputMode() {
        if (passwordWithIndicator.getVisibility() == View.VISIBLE) {
            passwordWithIndicator.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            passPatternText.setText(getResources().getString(R.string.lbl_knock));
            firstEntry = null;
            instructionText.setText(getResources().getString(R.string.draw_pattern));
            passwordView.clearPassword();
            showMaskedInput("");
        } else if (patternView.getVisibility() == View.VISIBLE) {
            patternView.setVisibility(View.GONE);
            knockWithIndicator.setVisibility(View.VISIBLE);
            passPatternText.setText(getResources().getString(R.string.lbl_password));
            firstEntry = null;
            typedInput = "";
            instructionText.setText(getResources().getString(R.string.knock_pattern));
        } else if (knockWithIndicator.getVisibility() == View.VISIBLE) {
            knockWithIndicator.setVisibility(View.GONE);
            passwordWithIndicator.setVisibility(View.VISIBLE);
            passPatternText.setText(getResources().getString(R.string.lbl_pattern));
            firstEntry = null;
            instructionText.setText(getResources().getString(R.string.enter_password));
        }
    }

    /**
     * Must run before bindListeners and before anything else that uses these fields.
     */
    private void bindViews(View v) {
        setupTitle = (TextView) v.findViewById(R.id.setup_title);
        passwordView = (PasswordView) v.findViewById(R.id.password_view);
        patternView = (PatternView) v.findViewById(R.id.pattern_view);
        passwordWithIndicator = (LinearLayout) v.findViewById(R.id.password_with_indicator);
        knockWithIndicator = (LinearLayout) v.findViewById(R.id.knowck_with_indicator);
        instructionText = (TextView) v.findViewById(R.id.instruction_text);
        passwordIndicatorText = (TextView) v.findViewById(R.id.password_indicator_text);
        passPatternText = (TextView) v.findViewById(R.id.pass_pattern_text);
        knockA = (LinearLayout) v.findViewById(R.id.lla);
        knockB = (LinearLayout) v.findViewById(R.id.llb);
        knockC = (LinearLayout) v.findViewById(R.id.llc);
        knockD = (LinearLayout) v.findViewById(R.id.lld);
    }


    private void replaceFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * One bullet per character of input, so an empty string empties the indicator.
     */
    private synchronized void showMaskedInput(String input) {
        StringBuilder temp = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            temp.append("•");
        }
        passwordIndicatorText.setText(temp.toString());
    }

    /**
     * Knock counterpart of the PIN listener: it plays the key sound if enabled, ignores entries
     * under four taps and uses the first four letters. The first entry is kept in firstEntry with
     * a confirm prompt. The same letters again are saved with type code 3, and security question
     * setup opens. Different letters start over with a toast. For example, "abcd" then "abcd"
     * saves, while "abcd" then "abdc" resets.
     */
    private void checkKnockEntry(String entry) {
        if (PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true)) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
        if (entry.length() >= 4) {
            String possiblePass = entry.substring(0, 4);
            if (firstEntry == null) {
                firstEntry = possiblePass;
                passwordView.clearPassword();
                typedInput = "";
                instructionText.setText(getResources().getString(R.string.confirm_knock));

            } else if (firstEntry.equals(possiblePass)) {
                PreferenceHelper.putString("password", possiblePass);
                PreferenceHelper.putInt("is_password_type_password", 3);
                typedInput = "";
                replaceFragment(new SecurityQuestionFragment());
            } else if (!firstEntry.equals(possiblePass)) {
                passwordView.clearPassword();
                firstEntry = null;
                typedInput = "";
                instructionText.setText(getResources().getString(R.string.knock_pattern));
                Toast.makeText(AppLockApp.getAppContext(), getResources().getString(R.string.knock_not_match_warning), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.create_password_fragment, container, false);
        // Views are bound before listeners because the listeners are attached to those views.
        bindViews(v);
        bindListeners();
        //Select Music for Password Screen
        if (PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true)) {
            // Values 0 to 5 choose one of six key sounds, and anything else uses the first. The
            // player exists only if sound was on when the view was made.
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
        setupTitle.setText(getResources().getString(R.string.create_fragment_title));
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
     * A drawing whose pattern string is under 31 characters is cleared with a warning and leaves
     * firstEntry untouched. Longer ones follow the two-entry rule: the first is kept, and an
     * exactly equal second is saved with type code 2 before security question setup opens. A
     * different second resets to the start.
     */
    @Override
    public void onPatternDetected() {
        if (patternView.getPatternString().length() >= 31) {
            if (firstEntry == null) {
                firstEntry = patternView.getPatternString();
                patternView.clearPattern();
                instructionText.setText(getResources().getString(R.string.confirm_pattern));
            } else if (firstEntry.equals(patternView.getPatternString())) {
                PreferenceHelper.putString("password", patternView.getPatternString());
                PreferenceHelper.putInt("is_password_type_password", 2);
                patternView.clearPattern();
                replaceFragment(new SecurityQuestionFragment());
            } else if (!firstEntry.equals(patternView.getPatternString())) {
                patternView.clearPattern();
                firstEntry = null;
                instructionText.setText(getResources().getString(R.string.draw_pattern));
                Toast.makeText(AppLockApp.getAppContext(), getResources().getString(R.string.pattern_not_match_warning), Toast.LENGTH_SHORT).show();
            }
        } else {
            patternView.clearPattern();
            Toast.makeText(AppLockApp.getAppContext(), getResources().getString(R.string.pattern_4_dots_warning), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each knock area adds its letter to the buffer, and the entry is checked after every tap.
        // The toggle text switches the input mode instead.
        switch (v.getId()) {
            case R.id.lla: {
                typedInput += "a";
                checkKnockEntry(typedInput);
                break;
            }
            case R.id.llb: {
                typedInput += "b";
                checkKnockEntry(typedInput);
                break;
            }
            case R.id.llc: {
                typedInput += "c";
                checkKnockEntry(typedInput);
                break;
            }
            case R.id.lld: {
                typedInput += "d";
                checkKnockEntry(typedInput);
                break;
            }
            case R.id.pass_pattern_text:
                switchInputMode();
                break;
            default:
                break;

        }
    }


    /**
     * Receives PIN events from PasswordView; only change and clear events do anything.
     */
    private class CreatePasswordListener implements PasswordView.PasswordListener {
        @Override
        public void onInputStart() {

        }

        /**
         * Called with the whole entry after every change, and fewer than four characters only
         * updates the bullets. At four, the first four characters follow the two-entry rule. The
         * first is stored in firstEntry with a confirm prompt. An exact repeat is saved with type
         * code 1 before moving to security question setup, and a different one resets with a
         * mismatch toast. Each branch empties the bullets and the view for the next entry.
         */
        @Override
        public void onInputChanged(String entry) {
            // The sound is started only when it is not already playing, so fast typing does not
            // restart it.
            if (PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true)) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            if (entry.length() >= 4) {
                String possiblePass = entry.substring(0, 4);
                if (firstEntry == null) {
                    firstEntry = possiblePass;
                    showMaskedInput("");
                    passwordView.clearPassword();
                    instructionText.setText(getResources().getString(R.string.confirm_password));
                } else if (firstEntry.equals(possiblePass)) {
                    showMaskedInput("");
                    PreferenceHelper.putString("password", possiblePass);
                    PreferenceHelper.putInt("is_password_type_password", 1);
                    passwordView.clearPassword();
                    replaceFragment(new SecurityQuestionFragment());
                } else if (!firstEntry.equals(possiblePass)) {
                    showMaskedInput("");
                    passwordView.clearPassword();
                    firstEntry = null;
                    instructionText.setText(getResources().getString(R.string.enter_password));
                    Toast.makeText(AppLockApp.getAppContext(), getResources().getString(R.string.password_not_match_warning), Toast.LENGTH_SHORT).show();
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
