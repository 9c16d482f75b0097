/*
 * Shows a full-screen overlay window that must be passed before a locked app can be used, and
 * removes it when the entered secret matches or a hide request arrives. Callers start it with a
 * show intent from createShowIntent or a hide intent from requestHide. onStartCommand routes these
 * to showView or dismiss, and viewState records whether the overlay is attached so
 * removeWindowView detaches it at most once per display. The overlay uses one of three input modes
 * chosen from preferences: a PIN pad, a pattern view or four knock pads. Each is checked against
 * the stored "password" preference, and a security-question dialog can reveal that stored value.
 */
package com.personal.reliable.apps.applock.pstr.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.SessionState;
import com.personal.reliable.apps.applock.pstr.MenuRefreshHelper;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.lockerviews.passwordview.PasswordView;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.PatternView;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.threestar.applockadvance.R;

/**
 * Implementing PatternView.PatternListener lets the pattern view report a finished pattern to
 * onPatternDetected below.
 */
public class LockService extends Service implements PatternView.PatternListener {

    private static final String logTag = LockService.class.getSimpleName();
    private static final String className = LockService.class.getName();
    /**
     * Carries the locked app's package in both show and hide intents. onStartCommand only logs a
     * warning when it is missing and carries on.
     */
    public static final String EXTRA_TARGET_PACKAGE = className + ".extra.target_packagename";
    /**
     * Private, so hide intents come only from requestHide, which also attaches EXTRA_TIME for
     * ordering.
     */
    private static final String ACTION_HIDE = className + ".action.hide";
    public static final String EXTRA_TIME = LockService.class.getName() + "extra_time";
    /**
     * Set by createShowIntent. onStartCommand treats every action other than ACTION_HIDE as a show
     * request, and dismiss opens the home screen only when the current action is this one.
     */
    public static final String ACTION_COMPARE =
            className + ".action.compare";
    /**
     * Tracks the binding to AppLockService. It is NOT_BOUND until prepareWindow binds, BINDING
     * until onServiceConnected, then BOUND, and UNBINDING after a disconnect.
     */
    private ServiceState serviceState = ServiceState.NOT_BOUND;
    /**
     * Timestamp of the newest hide request accepted. A hide intent stamped earlier than this is
     * ignored.
     */
    private long lastHideTime = 0;

    /**
     * Only SHOWING, HIDING and HIDDEN are assigned in this class. HIDDEN means no overlay is
     * attached to the window manager.
     */
    private ViewState viewState = ViewState.HIDDEN;
    private AppLockService appService;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowLayoutParams;
    /**
     * Package from the latest show intent. While it is set, a hide request for a different package
     * is refused.
     */
    private String targetPackage;
    PasswordView.PasswordListener passwordListener;
    private PatternView patternView;
    private TextView instructionText;
    private TextView forgetPassText;
    private TextView passwordIndicatorText;
    private LinearLayout passwordWithIndicator;
    private LinearLayout knockWithIndicator;
    private View rootView;
    private String currentAction;
    /**
     * Latest show intent, read by prepareWindow to set currentAction.
     */
    private Intent pendingIntent;
    LinearLayout knockPadA;
    LinearLayout knockPadB;
    LinearLayout knockPadC;
    LinearLayout knockPadD;
    LinearLayout wrongKnockLayout;
    /**
     * Static, together with wrongKnockCount, so both belong to the process rather than to one
     * service instance. showView clears enteredKeys, but wrongKnockCount resets only after a
     * correct knock.
     */
    private static String enteredKeys = "";
    private static int wrongKnockCount = 0;
    private Handler handler;
    private LinearLayout bgLayout;
    private PasswordView passwordView;
    /**
     * onServiceConnected casts the binder to AppLockService.LocalBinder, so this connection only
     * works with that service's in-process binder.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(logTag,
                    "Unbound service (mServiceState=" + serviceState + ")");
            serviceState = ServiceState.UNBINDING;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.v(logTag, "Service bound (mServiceState="
                    + serviceState + ")");
            appService = ((AppLockService.LocalBinder) binder).getService();
            serviceState = ServiceState.BOUND;
        }
    };

    /**
     * Only builds the intent, and the caller must pass it to startService. Example:
     * createShowIntent(ctx, "com.example.mail") yields action ACTION_COMPARE with that package in
     * EXTRA_TARGET_PACKAGE.
     */
    public static Intent createShowIntent(Context context,
                                          String packageName) {
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(ACTION_COMPARE);
        intent.putExtra(EXTRA_TARGET_PACKAGE, packageName);
        return intent;
    }
    /**
     * Writes into the same private preference file that readIntPref reads. commit() writes
     * synchronously before returning.
     */
    private void savePref(String key, int value) {

        SharedPreferences sp = this.getSharedPreferences("3ssALAd", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * With immediate false and a compare action, the home screen is launched first so the locked
     * app goes to the background before the overlay is removed. onStartCommand passes true, so a
     * hide request only removes the overlay.
     */
    private void dismiss(boolean immediate) {
        if (!immediate && ACTION_COMPARE.equals(currentAction)) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        hideView();
    }

    /**
     * The current time in EXTRA_TIME lets onStartCommand drop hide requests that arrive out of
     * order.
     */
    public static void requestHide(Context context, String packageName) {
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(ACTION_HIDE);
        intent.putExtra(EXTRA_TIME, System.currentTimeMillis());
        intent.putExtra(EXTRA_TARGET_PACKAGE, packageName);
        context.startService(intent);
    }

    private class PasswordCallback implements PasswordView.PasswordListener {

        @Override
        public void onInputChanged(String password) {
            // Every keystroke plays the key sound before the length check.
            playKeySound();

            // Only the first four characters are compared, and the stored "password" defaults to
            // "1234" here. Example: with nothing stored, "1234" unlocks, while "1299" clears the
            // pad and shows the wrong-password text. Input shorter than four only updates the
            // mask.
            if(password.length()>=4){
                String enteredPassword = password.substring(0, 4);
                if (PreferenceHelper.getString("password", "1234").equals(enteredPassword)) {
                    // Removes the overlay directly rather than through dismiss, so the unlocked
                    // app stays in front.
                    removeWindowView();
                } else {
                    // The mask and the pad are both cleared so the next attempt starts from empty
                    // input.
                    updatePasswordMask("");
                    passwordView.clearPassword();
                    instructionText.setText(getResources().getString(R.string.wrong_password));
                }
            }else{
                updatePasswordMask(password);

            }


        }

        @Override
        public void onInputStart() {
        }

        @Override
        public void onInputCleared() {
            updatePasswordMask("");
        }

        @Override
        public void onInputCancelled() {
        }

        @Override
        public void onInputFinished() {
        }
    }

    /**
     * Shows one bullet per character, so "123" becomes "•••" and the digits themselves never
     * appear.
     */
    private synchronized void updatePasswordMask(String passwordPinCode) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < passwordPinCode.length(); i++) {
            stringBuilder.append("•");
        }

        passwordIndicatorText.setText(stringBuilder.toString());
    }

    private enum ViewState {
        SHOWING,
        SHOWN,
        HIDING,
        HIDDEN
    }

    private enum ServiceState {
        NOT_BOUND,
        BINDING,
        BOUND,
        UNBINDING
    }


    /**
     * Returning null means this service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        Log.v(logTag, "onDestroy (mServiceState=" + serviceState + ")");
        // unbindService is called only after a bind was issued, because unbinding a connection
        // that was never bound throws IllegalArgumentException.
        if (serviceState != ServiceState.NOT_BOUND) {
            Log.v(logTag, "onDestroy unbinding");
            unbindService(connection);
            serviceState = ServiceState.NOT_BOUND;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, and in that case nothing is shown or
        // hidden.
        if (intent != null) {
            if (!intent.hasExtra(EXTRA_TARGET_PACKAGE)) {
                Log.w(logTag, "No packageName provided!");
            }
            if (ACTION_HIDE.equals(intent.getAction())) {
                String requestPackage =
                        intent.getStringExtra(EXTRA_TARGET_PACKAGE);
                if (targetPackage == null) {
                    Log.w(logTag, "mPackageName == null");
                }
                // A hide is refused only when a target is set and differs from the request. With
                // targetPackage null, any hide goes ahead. Example: shown for A, a hide for B is
                // logged and ignored.
                if (targetPackage != null &&
                        !targetPackage.equals(requestPackage)) {
                    Log.w(logTag,
                            "Buggy onStartCommand HIDE: Was shown for " +
                                    targetPackage + ", not hiding for" +
                                    requestPackage);
                } else {
                    Log.d(logTag,
                            "Buggy onStartCommand, HIDE: " + targetPackage
                                    + "(current:" + targetPackage + ")");
                    // Hide intents without EXTRA_TIME skip the ordering check. Example: a hide
                    // stamped 1000 is accepted and sets lastHideTime to 1000, so a later-delivered
                    // hide stamped 900 is ignored.
                    if (intent.hasExtra(EXTRA_TIME)) {
                        long time = intent.getLongExtra(EXTRA_TIME, 0);
                        if (time < lastHideTime) {
                            Log.w(logTag,
                                    "Buggy Ignoring unordered HIDE command at " +
                                            time + ", last command was " +
                                            lastHideTime);
                            return START_STICKY;
                        }
                        lastHideTime = time;
                    }
                    dismiss(true);
                }
            } else {
                Log.d(logTag,
                        "Buggy onStartCommand, SHOW: " +
                                intent.getStringExtra(EXTRA_TARGET_PACKAGE));
                // The intent and package are stored before the branch, so even when the overlay is
                // kept the target changes to the new package.
                pendingIntent = intent;
                targetPackage = intent.getStringExtra(EXTRA_TARGET_PACKAGE);
                if (viewState == ViewState.HIDING) {
                    Log.w(logTag, "Buggy SHOW called but ViewState was " +
                            "HIDING, canceling HIDE");
                }
                // A new overlay is built only when none is attached or one is being hidden.
                // Otherwise the existing window stays and only refreshForAction runs.
                if (viewState == ViewState.HIDDEN ||
                        viewState == ViewState.HIDING) {
                    showView();
                } else {
                    refreshForAction();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Builds a fresh view tree on every call and re-fetches all child views into fields, so those
     * fields always refer to the overlay about to be added.
     */
    private View inflateRootView() {
        Log.v(logTag, "Buggy inflateRootView (mViewState=" +
                viewState + ")");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The theme is set before inflation so the layout resolves its themed attributes from
        // AppTheme.
        this.setTheme(R.style.AppTheme);
        final View rootView = layoutInflater.inflate(R.layout.check_password_fragment, null);
        bgLayout = (LinearLayout) rootView.findViewById(R.id.bg_layout);

        passwordView = (PasswordView) rootView.findViewById(R.id.password_view);
        patternView = (PatternView) rootView.findViewById(R.id.pattern_view);

        passwordWithIndicator = (LinearLayout) rootView.findViewById(R.id.password_with_indicator);
        knockWithIndicator = (LinearLayout) rootView.findViewById(R.id.knowck_with_indicator);
        instructionText = (TextView) rootView.findViewById(R.id.instruction_text);
        forgetPassText = (TextView) rootView.findViewById(R.id.forget_pass_text);
        passwordIndicatorText = (TextView) rootView.findViewById(R.id.password_indicator_text);

        knockPadA = (LinearLayout) rootView.findViewById(R.id.lla);
        knockPadB = (LinearLayout) rootView.findViewById(R.id.llb);
        knockPadC = (LinearLayout) rootView.findViewById(R.id.llc);
        knockPadD = (LinearLayout) rootView.findViewById(R.id.lld);
        wrongKnockLayout = (LinearLayout) rootView.findViewById(R.id.llwrongdisplay);
        // Values 0 through 5 select bg1 through bg6. Any other value, including the default 0 when
        // nothing is stored, gives bg1.
        int bgType = PreferenceHelper.getInt("theme_number", 0);
        switch (bgType) {
            case 0:
                bgLayout.setBackgroundResource(R.drawable.bg1);
                break;
            case 1:

                bgLayout.setBackgroundResource(R.drawable.bg2);
                break;
            case 2:

                bgLayout.setBackgroundResource(R.drawable.bg3);
                break;
            case 3:

                bgLayout.setBackgroundResource(R.drawable.bg4);
                break;
            case 4:

                bgLayout.setBackgroundResource(R.drawable.bg5);
                break;
            case 5:

                bgLayout.setBackgroundResource(R.drawable.bg6);
                break;
            default:

                bgLayout.setBackgroundResource(R.drawable.bg1);
                break;
        }

                passwordListener = new PasswordCallback();
        passwordView.setListener(passwordListener);

        patternView.setOnPatternDetectedListener(this);


        // Each check passes its own default, so an absent key reads as 1 and selects the PIN pad.
        // A stored 2 fails the first check and matches the second, selecting the pattern. A stored
        // 3 selects the knock pads, and any other value changes no visibility.
        if (PreferenceHelper.getInt("is_password_type_password", 1) == 1) {

            instructionText.setText(getResources().getString(R.string.current_password));
            forgetPassText.setVisibility(View.VISIBLE);
            passwordWithIndicator.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            knockWithIndicator.setVisibility(View.GONE);
        } else if (PreferenceHelper.getInt("is_password_type_password", 2) == 2) {
            passwordWithIndicator.setVisibility(View.GONE);
            knockWithIndicator.setVisibility(View.GONE);
            forgetPassText.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);

            instructionText.setText(getResources().getString(R.string.draw_current_pattern));
        } else if (PreferenceHelper.getInt("is_password_type_password", 3) == 3) {
            passwordWithIndicator.setVisibility(View.GONE);
            patternView.setVisibility(View.GONE);
            knockWithIndicator.setVisibility(View.VISIBLE);
            instructionText.setText(getResources().getString(R.string.current_knock));
            forgetPassText.setVisibility(View.VISIBLE);
        }


        // Tapping the forgot-password text opens the security-question dialog.
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerDialog();
            }
        });
        // Each pad appends its own letter (a to d) to the shared enteredKeys and re-checks.
        // Example: tapping A, B, C, D builds "abcd", which is compared once it reaches four
        // characters.
        knockPadA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredKeys = enteredKeys + "a";
                checkPassword(enteredKeys);
            }
        });
        knockPadB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredKeys = enteredKeys + "b";
                checkPassword(enteredKeys);
            }
        });
        knockPadC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredKeys = enteredKeys + "c";
                checkPassword(enteredKeys);
            }
        });
        knockPadD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredKeys = enteredKeys + "d";
                checkPassword(enteredKeys);
            }
        });


        return rootView;
    }

    /**
     * A Service has no activity window token, so the dialog window is given TYPE_SYSTEM_ALERT
     * before show().
     */
    private void showAnswerDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.get_answer_dialog_layout, null);
        final EditText answerField = (EditText) view.findViewById(R.id.answer);
        android.support.v7.app.AlertDialog dialogAnswer = new android.support.v7.app.AlertDialog.Builder(LockService.this, R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.enter_answer))

                .setView(view, 60, 30, 60, 20)
                .setCancelable(false)
                .setMessage(PreferenceHelper.getString(PreferenceKeys.securityQuestionListPreferenceKey, "Security question"))
                .setPositiveButton(getResources().getString(R.string.enter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // setCancelable(false) leaves Enter as the only way out. An empty answer
                        // just shows a toast, and the question must be reopened to try again.
                        if (answerField.getText().toString().trim().isEmpty()) {
                            Toast.makeText(AppLockApp.getAppContext(), LockService.this.getResources().getText(R.string.enter_answer), Toast.LENGTH_SHORT).show();
                        } else {
                            // The trimmed answer is compared with the stored answer, which
                            // defaults to "hello" when none is stored.
                            if (answerField.getText().toString().trim().equals(PreferenceHelper.getString(PreferenceKeys.answerPreferenceKey, "hello"))) {
                                showRightAnswerDialog();
                            } else {
                                showWrongAnswerDialog();
                            }
                        }

                    }
                })
                .create();
        dialogAnswer.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialogAnswer.show();
    }

    private void showWrongAnswerDialog() {
        // Built on the application context with the same system-alert window type, so it can
        // appear over the overlay from this service.
        android.support.v7.app.AlertDialog wrongAnswerDialog = new android.support.v7.app.AlertDialog.Builder(AppLockApp.getAppContext(), R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.wrong_answer_dialog_title))

                .setMessage(getResources().getString(R.string.wrong_answer_dialog_desc))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                })
                .create();
        wrongAnswerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        wrongAnswerDialog.show();
    }

    private void showRightAnswerDialog() {
        android.support.v7.app.AlertDialog rightAnswerDialog = new android.support.v7.app.AlertDialog.Builder(AppLockApp.getAppContext(), R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.right_answer_dialog_title))

                .setMessage(getResources().getString(R.string.right_answer_dialog_desc) + PreferenceHelper.getString("password", "14"))
                .setPositiveButton(getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();
        rightAnswerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        rightAnswerDialog.show();
    }

    /**
     * Plays the key sound, then acts once four or more keys are entered, comparing only the first
     * four with the stored "password" (default ""). Example: stored "abcd" and input "abca" count
     * as one wrong attempt and clear the keys.
     */
    private void checkPassword(String enteredKey) {
        playKeySound();
        if (enteredKey.length() >= 4) {
            String enteredPassword = enteredKey.substring(0, 4);
            if (PreferenceHelper.getString("password", "").equals(enteredPassword)) {

                removeWindowView();
                enteredKeys = "";
                wrongKnockCount = 0;
            } else {
                wrongKnockCount = wrongKnockCount + 1;
                enteredKeys = "";

                passwordView.clearPassword();
                instructionText.setText(getResources().getString(R.string.wrong_knock));
                // From the second wrong attempt on, wrongKnockLayout is shown. It stays visible
                // until a new overlay is inflated.
                if (wrongKnockCount >= 2) {
                    wrongKnockLayout.setVisibility(View.VISIBLE);

                }


            }
        }
    }
   /**
    * Reads from the same preference file as savePref and returns 0 when the key is absent.
    */
   private int readIntPref(String name) {
        SharedPreferences sp = this.getSharedPreferences("3ssALAd", MODE_PRIVATE);
        return sp.getInt(name, 0);
    }
    private void showView() {
        Log.v(logTag, "Buggy showView (mViewState=" + viewState + ")");
        if (viewState == ViewState.HIDING) {

        } else if (viewState == ViewState.SHOWING) {

        }
        // A window left over from an earlier show is removed first, so two overlays are never
        // stacked.
        if (viewState != ViewState.HIDDEN) {
            Log.w(logTag, "Buggy showView but was not hidden");
            windowManager.removeView(rootView);
        }
        // Must run before addView, because it sets currentAction and the windowLayoutParams that
        // addView uses.
        prepareWindow();
        rootView = inflateRootView();
        enteredKeys = "";
        windowManager.addView(rootView, windowLayoutParams);
        // Runs once per overlay shown, so the stored counter grows by one on each display.
        updateCounter();
        refreshForAction();
        viewState = ViewState.SHOWING;
    }

    /**
     * Returns false, without touching windowLayoutParams, when there is no pending intent or it
     * has no action.
     */
    private boolean prepareWindow() {
        if (pendingIntent != null) {
            currentAction = pendingIntent.getAction();
            if (currentAction == null) {
                Log.w(logTag, "Finishing: No action specified");
                return false;
            }

            // AppLockService is bound only when the target is some other app, and only from
            // NOT_BOUND, so repeated shows do not bind again.
            if (!getPackageName().equals(targetPackage)) {
                Intent intent =
                        new Intent(this, AppLockService.class);
                if (serviceState == ServiceState.NOT_BOUND) {
                    Log.v(logTag, "Binding service (mServiceState=" +
                            serviceState + ")");
                    serviceState = ServiceState.BINDING;
                    bindService(intent, connection, 0);
                } else {
                    Log.v(logTag, "Not binding service in afterInflate " +
                            "(mServiceState=" + serviceState + ")");
                }
            }


            // A TYPE_PHONE overlay covering the whole screen. FLAG_NOT_TOUCH_MODAL passes touches
            // outside the window to windows behind it, and TRANSLUCENT keeps the pixel format's
            // alpha channel.
            windowLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            return true;
        }

        return false;
    }

    private void refreshForAction() {
        if (ACTION_COMPARE.equals(currentAction)) {


        }
    }

    private void hideView() {
        Log.v(logTag, "Buggy hideView (mViewState=" + viewState + ")");

        // Both branches end in removeWindowView. When the overlay is already hidden, that call
        // does nothing.
        if (viewState == ViewState.HIDING || viewState == ViewState.HIDDEN) {
            Log.w(logTag,
                    "Buggy hideView not hiding (mViewState=" + viewState + ")");
            removeWindowView();
        } else {
            if (viewState == ViewState.SHOWING) {

            }
            viewState = ViewState.HIDING;
            removeWindowView();
        }
    }

    private void removeWindowView() {
        Log.v(logTag, "Buggy onViewHidden (mViewState=" + viewState + ")");
        // The guard makes repeated calls harmless: removeView runs only while a view is attached,
        // and the state becomes HIDDEN first.
        if (viewState != ViewState.HIDDEN) {
            viewState = ViewState.HIDDEN;
            windowManager.removeView(rootView);
        }
    }

    /**
     * Adds one to the stored count and resets it to 0 when it equals SessionState.threshold or
     * computeLimit(base, threshold), then calls MenuRefreshHelper.refresh. Example: with a
     * threshold of 5 and 4 stored, 5 is saved, then reset to 0.
     */
    private void incrementCounter() {

        int open_count = readIntPref("3ssALAd" )+ 1;
        savePref("3ssALAd", open_count);
        if (open_count  == SessionState.threshold || open_count  == SessionState.computeLimit(SessionState.base, SessionState.threshold)){
            savePref("3ssALAd",0);
            MenuRefreshHelper.refresh( getApplicationContext());

        }
    }

    @Override
    public void onPatternDetected() {

        // The comparison ignores case. A match and a miss both clear the drawn pattern, and only a
        // match removes the overlay.
        if (PreferenceHelper.getString("password", "").equalsIgnoreCase(patternView.getPatternString())) {
            patternView.clearPattern();
            removeWindowView();
        } else {
            patternView.clearPattern();
            instructionText.setText(getResources().getString(R.string.wrong_pattern));
        }
    }

    // Each key sound gets its own player, which is freed once it has played.
    private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    public void playKeySound() {
        // Sound is on when nothing is stored. Index 0 through 5 picks sound1 through sound6, and
        // any other value picks sound1.
        if (PreferenceHelper.getBoolean(PreferenceKeys.soundOnOffKey, true)) {
            int soundList = PreferenceHelper.getInt(PreferenceKeys.soundListPreferenceKey, 0);
            switch (soundList) {
                case 0:
                    //Play Sound One

                    MediaPlayer mp1 = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound1);
                    mp1.setOnCompletionListener(releaseWhenDone);
                    if (!mp1.isPlaying()) {
                        mp1.start();
                    }

                    break;

                case 1:
                    //Play Sound Two
                    MediaPlayer mp2 = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound2);
                    mp2.setOnCompletionListener(releaseWhenDone);
                    if (!mp2.isPlaying()) {
                        mp2.start();
                    }

                    break;

                case 2:
                    //Play Sound Three
                    MediaPlayer mp3 = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound3);
                    mp3.setOnCompletionListener(releaseWhenDone);
                    if (!mp3.isPlaying()) {
                        mp3.start();
                    }

                    break;

                case 3:
                    //Play Sound Four
                    MediaPlayer mp4 = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound4);
                    mp4.setOnCompletionListener(releaseWhenDone);
                    if (!mp4.isPlaying()) {
                        mp4.start();
                    }

                    break;

                case 4:
                    //Play Sound Five
                    MediaPlayer mp5 = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound5);
                    mp5.setOnCompletionListener(releaseWhenDone);
                    if (!mp5.isPlaying()) {
                        mp5.start();
                    }

                    break;

                case 5:
                    //Play Sound Six
                    MediaPlayer mp6 = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound6);
                    mp6.setOnCompletionListener(releaseWhenDone);
                    if (!mp6.isPlaying()) {
                        mp6.start();
                    }

                    break;

                default:
                    //PlaySoundOne
                    MediaPlayer mp = MediaPlayer.create(AppLockApp.getAppContext(), R.raw.sound1);
                    mp.setOnCompletionListener(releaseWhenDone);
                    if (!mp.isPlaying()) {
                        mp.start();
                    }

                    break;


            }
        }

    }

    /**
     * Both branches write back the value just read, so the stored count is unchanged before
     * incrementCounter adds one.
     */
    public void updateCounter() {
        int open_count = readIntPref("3ssALAd" );
        if (open_count == 0) {
          savePref("3ssALAd", 0);

        } else {
           savePref("3ssALAd", open_count);
        }

        incrementCounter();
    }
}
