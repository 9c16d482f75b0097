/*
 * A setup step where the user picks one of six fixed questions and types an answer. Each card
 * passes its question text to showAnswerDialog. A non-blank trimmed answer is saved together with
 * the question under the two PreferenceKeys, and the flow moves on to LockAppsFragment. A blank
 * answer shows a toast and leaves the user here. On first display a tap-target prompt highlights
 * the first question; the flag that suppresses it afterwards is written only when the prompt is
 * hidden.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.threestar.applockadvance.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class SecurityQuestionFragment extends Fragment implements View.OnClickListener {
    private TextView titleText, questionText;
    private CardView question1Card, question2Card, question3Card, question4Card, question5Card, question6Card;
    private RelativeLayout topBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.security_question_fragment, container, false);

        // bindViews must come first, because setListeners, the title text and the prompt target
        // all use the fields it assigns.
        bindViews(v);
        setListeners();

        titleText.setText(getResources().getString(R.string.step_security_question_fragment_title));
        topBar.setBackgroundResource(R.color.colorPrimary);

        // Show the hint prompt on the first question only once
        if (!PreferenceHelper.getBoolean("is_security_hint_displayed",false)) {
            // The prompt points at questionText, which is bound to R.id.question1, the first
            // question's label.
            new MaterialTapTargetPrompt.Builder(getActivity())
                    .setTarget(questionText)
                    .setBackgroundColour(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                    .setPrimaryText(R.string.security_question_hint_title)
                    .setSecondaryText(R.string.security_question_hint_description)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePromptComplete() {
                        }

                        @Override
                        public void onHidePrompt(MotionEvent e, boolean dismissedByUser) {
                            // The flag is set only from the hide callback. If the screen is left
                            // without the prompt being hidden, it shows again on the next visit.
                            PreferenceHelper.putBoolean("is_security_hint_displayed",true);
                        }
                    })
                    .show();
        }
        return v;
    }

    private void setListeners() {
        question1Card.setOnClickListener(this);
        question2Card.setOnClickListener(this);
        question3Card.setOnClickListener(this);
        question4Card.setOnClickListener(this);
        question5Card.setOnClickListener(this);
        question6Card.setOnClickListener(this);
    }

    private void bindViews(View v) {
        titleText = (TextView) v.findViewById(R.id.setup_title);
        questionText = (TextView) v.findViewById(R.id.question1);
        topBar = (RelativeLayout) v.findViewById(R.id.bar);
        question1Card = (CardView) v.findViewById(R.id.question1_card);
        question2Card = (CardView) v.findViewById(R.id.question2_card);
        question3Card = (CardView) v.findViewById(R.id.question3_card);
        question4Card = (CardView) v.findViewById(R.id.question4_card);
        question5Card = (CardView) v.findViewById(R.id.question5_card);
        question6Card = (CardView) v.findViewById(R.id.question6_card);
    }

    private void replaceFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showAnswerDialog(final String question) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog supplies its own container for the view.
        View dialogView = inflater.inflate(R.layout.get_answer_dialog_layout, null);
        final EditText answerInput = (EditText) dialogView.findViewById(R.id.answer);
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.enter_answer))
                .setView(dialogView, 60, 30, 60, 20)
                .setMessage(question)
                .setPositiveButton(getResources().getString(R.string.enter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The answer is trimmed, so whitespace alone counts as empty. The dialog
                        // is already dismissed, so the user has to tap a card again to retry.
                        if (answerInput.getText().toString().trim().isEmpty()) {
                            Toast.makeText(AppLockApp.getInstance(), getResources().getText(R.string.enter_answer), Toast.LENGTH_SHORT).show();
                        } else {
                            // The stored question is the localized string as resolved at click
                            // time, not its resource id.
                            PreferenceHelper.putString(PreferenceKeys.securityQuestionListPreferenceKey, question);
                            // The answer is stored trimmed, the same value that passed the
                            // emptiness check above.
                            PreferenceHelper.putString(PreferenceKeys.answerPreferenceKey, answerInput.getText().toString().trim());
                            replaceFragment(new LockAppsFragment());
                        }
                    }
                }).create().show();
    }

    @Override
    public void onClick(View v) {
        // Each card maps to its own question resource, question_01 to question_06; the dialog gets
        // only the resolved text.
        switch (v.getId()) {
            case R.id.question1_card:
                showAnswerDialog(getResources().getString(R.string.question_01));
                break;

            case R.id.question2_card:
                showAnswerDialog(getResources().getString(R.string.question_02));
                break;

            case R.id.question3_card:
                showAnswerDialog(getResources().getString(R.string.question_03));
                break;

            case R.id.question4_card:
                showAnswerDialog(getResources().getString(R.string.question_04));
                break;

            case R.id.question5_card:
                showAnswerDialog(getResources().getString(R.string.question_05));
                break;

            case R.id.question6_card:
                showAnswerDialog(getResources().getString(R.string.question_06));
                break;
        }
    }
}
