/*
 * Settings screen whose rows open dialogs or other screens, with every choice written through
 * PreferenceHelper. onCreateView binds the views, then bindListeners wires each row to onClick and
 * ties the sound switch to its stored flag; onClick then dispatches by view id. Three static
 * fields hold the current pick of the lock-type, sound and security-question dialogs. Each dialog
 * seeds its field from preferences, list taps overwrite it, and the positive button acts on it, so
 * every instance of this class shares these fields. onCreateView makes the help button visible
 * only for some device and version combinations, and the help handler repeats the version checks
 * to choose a dialog.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.threestar.applockadvance.R;

/**
 * This fragment shows the app settings
 * and extends Fragment class
 *
 * @see Fragment
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    TextView changePasswordView;
    TextView changeSecurityQuestionView;
    TextView changeAnswerView;
    TextView changeSoundView;
    TextView rateUsView;
    TextView moreAppsView;
    TextView changeLogoView;
    SwitchCompat soundSwitch;
    private TextView titleView;
    private ImageView backButton;
    private ImageView helpButton;
    /**
     * Static, so the value is shared by every instance of this screen and outlives a single
     * dialog. The Dismiss buttons reset it to -1.
     */
    private static int lockTypeChoice = -1;
    private static int soundChoice = -1;
    private static int questionChoice = -1;

    /**
     * This function binds listeners
     * on views
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        changeSecurityQuestionView.setOnClickListener(this);
        changeAnswerView.setOnClickListener(this);
        changeSoundView.setOnClickListener(this);
        rateUsView.setOnClickListener(this);
        moreAppsView.setOnClickListener(this);
        changeLogoView.setOnClickListener(this);

        /** sound is on by default, as the lock screens read it .. Change from setting */
        soundSwitch.setChecked(PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true));

        // Each toggle writes the new state straight to the sound flag. The sound row in onClick
        // reads the same key and refuses to open the sound dialog while it is false.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    soundSwitch.setChecked(true);
                    PreferenceHelper.putBoolean(PreferenceKeys.soundOnOffKey, true);
                } else {
                    soundSwitch.setChecked(false);
                    PreferenceHelper.putBoolean(PreferenceKeys.soundOnOffKey, false);
                }
            }
        });
    }

    /**
     * This function is used to show
     * Choose Lock Type Dialog
     */
    private void showLockTypeDialog() {
        // Item positions are one less than the stored lock type: stored types 1, 2 and 3 map to
        // positions 0, 1 and 2.
        final CharSequence[] items = {"Password", "Pattern", "Knock Lock"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose lock type..");
        builder.setIcon(R.mipmap.ic_launcher);
        // the preselected item counts as chosen until another one is tapped
        lockTypeChoice = PreferenceHelper.getInt("is_password_type_password", -1) - 1;
        // Example: a stored type of 2 gives lockTypeChoice 1, so Pattern is preselected. With no
        // stored type the value becomes -1 - 1 = -2.
        builder.setSingleChoiceItems(items, lockTypeChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedType) {
                lockTypeChoice = selectedType;
            }
        });
        builder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Converts the position back into a stored type number, so position 1 becomes 2. A
                // start of -2 with no tap becomes -1, which matches no branch, so Choose then does
                // nothing.
                lockTypeChoice += 1;
                // Each branch opens CheckPasswordFragment with the chosen type in
                // change_password_or_pattern. This dialog saves no lock type itself.
                if (lockTypeChoice == 1) {
                    Fragment changeLockFragment = new CheckPasswordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("change_password_or_pattern", 1);
                    changeLockFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, changeLockFragment).commit();
                } else if (lockTypeChoice == 2) {
                    Fragment changeLockFragment = new CheckPasswordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("change_password_or_pattern", 2);
                    changeLockFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, changeLockFragment).commit();
                } else if (lockTypeChoice == 3) {
                    Fragment changeLockFragment = new CheckPasswordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("change_password_or_pattern", 3);
                    changeLockFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, changeLockFragment).commit();
                }
            }
        });
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lockTypeChoice = -1;
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This function shows Dialog
     * To Change Sound
     */
    private void showSoundDialog() {
        // Six sound names. The stored sound value is a position in this list, and it defaults to
        // 0, the first entry.
        final CharSequence[] items = {
                getResources().getString(R.string.sound_1),
                getResources().getString(R.string.sound_2),
                getResources().getString(R.string.sound_3),
                getResources().getString(R.string.sound_4),
                getResources().getString(R.string.sound_5),
                getResources().getString(R.string.sound_6)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_sound);
        builder.setIcon(R.mipmap.ic_launcher);
        // the preselected item counts as chosen until another one is tapped
        soundChoice = PreferenceHelper.getInt(PreferenceKeys.soundListPreferenceKey, 0);
        builder.setSingleChoiceItems(items, soundChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedType) {
                soundChoice = selectedType;
            }
        });
        builder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the position as tapped or, without a tap, as seeded, so pressing Choose
                // without touching the list writes back the same value.
                PreferenceHelper.putInt(PreferenceKeys.soundListPreferenceKey, soundChoice);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                soundChoice = -1;
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This function shows Dialog
     * To Change security question.
     * Show default security question.
     */
    private void showSecurityQuestionDialog() {
        // Unlike the other two dialogs, the question is stored as its text, not its position, so
        // the preselected item has to be found by comparing text.
        final CharSequence[] items = {
                getResources().getString(R.string.question_01),
                getResources().getString(R.string.question_02),
                getResources().getString(R.string.question_03),
                getResources().getString(R.string.question_04),
                getResources().getString(R.string.question_05),
                getResources().getString(R.string.question_06)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_security_question);
        builder.setIcon(R.mipmap.ic_launcher);
        String question = PreferenceHelper.getString(PreferenceKeys.securityQuestionListPreferenceKey, "");

        /** default question show according to selection */
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(question)) {
                questionChoice = i;
            }
        }

        builder.setSingleChoiceItems(items, questionChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedType) {
                questionChoice = selectedType;
            }
        });

        // Stores the chosen item's text under the question key. The answer key is not touched, so
        // the answer saved for an earlier question stays as it is.
        builder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // questionChoice is -1 when the stored question is in no item and none was tapped:
                // the stored question then stays.
                if (questionChoice >= 0)
                    PreferenceHelper.putString(PreferenceKeys.securityQuestionListPreferenceKey, (String) items[questionChoice]);
            }
        });
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                questionChoice = -1;
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This function binds views to
     * initialize view elements
     * of SettingFragment
     *
     * @param view binds view elements
     */
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        backButton = (ImageView) view.findViewById(R.id.img_back);
        helpButton = (ImageView) view.findViewById(R.id.img_help);
        changePasswordView = (TextView) view.findViewById(R.id.tv_changePassword);
        changeSecurityQuestionView = (TextView) view.findViewById(R.id.tv_changeSecurityQue);
        changeAnswerView = (TextView) view.findViewById(R.id.tv_changeSAns);
        changeSoundView = (TextView) view.findViewById(R.id.tv_change_sound);
        rateUsView = (TextView) view.findViewById(R.id.tv_rate_us);
        moreAppsView = (TextView) view.findViewById(R.id.tv_more_app);
        changeLogoView = (TextView) view.findViewById(R.id.tv_changeLogo);
        soundSwitch = (SwitchCompat) view.findViewById(R.id.switch_compat_sound);
    }

    /**
     * This function replace current fragment
     * with desired fragment
     */
    private void replaceFragment(Fragment fragment) {
        // The transaction adds no back-stack entry, so the system back action will not return to
        // this screen; the back button handles that by opening HomeFragment.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * This function shows Dialog
     * where user can change answer
     * of the given security question.
     * If user don't fill any value
     * a toast asks for an answer
     * and nothing is saved.
     */
    private void showAnswerDialog(final String answer) {
        // The input field comes from its own layout, so the dialog can show the question as its
        // message with the field below it.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inflatedLayout = layoutInflater.inflate(R.layout.get_answer_dialog_layout, null);
        final EditText answerInput = (EditText) inflatedLayout.findViewById(R.id.answer);

        // The passed text, the stored question, is shown as the message. The four numbers are
        // spacing around the inflated input view.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.enter_answer))
                .setView(inflatedLayout, 60, 30, 60, 20)
                .setMessage(answer)
                .setPositiveButton(getResources().getString(R.string.enter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the check, so a blank entry cannot be retried
                        // in place; the row must be tapped again.
                        dialog.dismiss();
                        // Whitespace-only input counts as blank. A non-blank entry is saved
                        // trimmed, and the question text is written back under its key along with
                        // it.
                        if (answerInput.getText().toString().trim().isEmpty()) {
                            Toast.makeText(AppLockApp.getContext(), getResources().getText(R.string.enter_answer), Toast.LENGTH_SHORT).show();
                        } else {
                            PreferenceHelper.putString(PreferenceKeys.securityQuestionListPreferenceKey, answer);
                            PreferenceHelper.putString(PreferenceKeys.answerPreferenceKey, answerInput.getText().toString().trim());
                        }
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        bindViews(view);
        bindListeners();
        titleView.setText(getResources().getString(R.string.setting_fragment_title));
        // The help button changes only when the manufacturer matches. It is then shown on the
        // KitKat-to-Marshmallow range, or on KitKat or below only for the two model strings
        // checked here.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            if (FileUtils.isKitKatToMarshmallow()) {
                helpButton.setVisibility(View.VISIBLE);
            } else if (FileUtils.isKitKatOrBelow()) {
                if (Build.MODEL.equals("2014818")) {
                    helpButton.setVisibility(View.VISIBLE);
                } else if (Build.MODEL.equals("MI PAD")) {
                    helpButton.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_changePassword:
                // A missing flag counts as on, so on a fresh install the lock-type dialog opens.
                // When the flag is off, a toast asks the user to enable the lock switch instead.
                boolean isOnPassword = PreferenceHelper.getBoolean(PreferenceKeys.passwordOnOffKey, true);
                if (isOnPassword) {
                    showLockTypeDialog();
                } else {
                    Toast.makeText(getActivity(), "Please Enable Applock Switch", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_changeSecurityQue:
                // Without a stored question this row does nothing and shows no message; the answer
                // row below is gated by the same key.
                boolean hasQuestion = PreferenceHelper.contains(PreferenceKeys.securityQuestionListPreferenceKey);
                if (hasQuestion) {
                    showSecurityQuestionDialog();
                }
                break;
            case R.id.tv_changeSAns:
                /** checks for security question */
                boolean questionStored = PreferenceHelper.contains(PreferenceKeys.securityQuestionListPreferenceKey);
                if (questionStored) {
                    // The stored question text is passed in, so the answer dialog can show it and
                    // save it again together with the new answer.
                    String userQuestion = PreferenceHelper.getString(PreferenceKeys.securityQuestionListPreferenceKey, "");
                    showAnswerDialog(userQuestion);
                }
                break;
            case R.id.tv_changeLogo:
                replaceFragment(new ChangeLogoFragment());
                break;
            case R.id.tv_change_sound:
                // A missing sound value counts as on, here as on the switch.
                boolean isOnSound = PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true);
                if (isOnSound) {
                    showSoundDialog();
                } else {
                    Toast.makeText(getActivity(), "Please Enable Sound Switch", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_rate_us:
                try {
                    // A missing store app is ignored silently here, while the next row shows a
                    // toast. Both rows open the same store page, built from this app's package
                    // name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppLockApp.getContext().getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            case R.id.tv_more_app:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppLockApp.getContext().getPackageName())));
                } catch (android.content.ActivityNotFoundException ignored) {
                    Toast.makeText(getActivity().getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_back:
                replaceFragment(new HomeFragment());
                break;
            case R.id.img_help:
                // There is no manufacturer check here, because the button is only visible in the
                // cases onCreateView allows. Other KitKat-or-below models match no branch, and
                // nothing opens.
                if (FileUtils.isKitKatOrBelow()) {
                    if (Build.MODEL.equals("2014818")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                                .setTitle(getResources().getText(R.string.kitkat_2014818_help_title))
                                .setMessage(getResources().getText(R.string.kitkat_2014818_help_description))
                                .setPositiveButton(getResources().getString(R.string.enable), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Opens this app's own details page in system settings,
                                        // addressed by a package URI built from its package name.
                                        getActivity().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", AppLockApp.getContext().getPackageName(), null)));
                                    }
                                }).setNegativeButton(getResources().getString(R.string.no_thanks), null).create();
                        alertDialog.show();
                    } else if (Build.MODEL.equals("MI PAD")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                                .setTitle(getResources().getString(R.string.kitkat_mi_pad_help_title))
                                .setMessage(getResources().getText(R.string.kitkat_mi_pad_help_description))
                                .setPositiveButton(getResources().getString(R.string.enable), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", AppLockApp.getContext().getPackageName(), null)));
                                        // Right after the details page is started, a second dialog
                                        // opens that points to the general settings screen for a
                                        // further step.
                                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                                                .setTitle(getResources().getString(R.string.kitkat_mi_pad_help_title))
                                                .setMessage(getResources().getText(R.string.kitkat_mi_pad_help_description1))
                                                .setPositiveButton(getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
                                                    }
                                                }).create();
                                        alertDialog.show();
                                    }
                                }).create();
                        alertDialog.show();
                    }
                } else if (FileUtils.isKitKatToMarshmallow()) {
                    // On the KitKat-to-Marshmallow range the dialog leads to the general settings
                    // screen; cancel only closes it.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                            .setTitle(getResources().getString(R.string.lollipop_help_title))
                            .setMessage(getResources().getText(R.string.lollipop_help_description))
                            .setPositiveButton(getResources().getText(R.string.setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), null).create();
                    alertDialog.show();
                }
                break;
            default:
                break;
        }
    }
}
