/*
 * Holds preference key strings read from app resources, plus two shared static fields. Every final
 * string is read once, when the class is first loaded, through AppLockApp.getInstance(). That
 * instance must therefore already exist before any member here is touched.
 */
package com.personal.reliable.apps.applock.pstr.prefs;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.files.FileItem;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class PreferenceKeys {
    public static final String passwordOnOffKey = AppLockApp.getInstance().getResources().getString(R.string.password_on_off_key);
    public static final String soundOnOffKey = AppLockApp.getInstance().getResources().getString(R.string.sound_on_off_key);

    public static final String soundListPreferenceKey = AppLockApp.getInstance().getResources().getString(R.string.sound_list_preference_key);
    public static final String securityQuestionListPreferenceKey = AppLockApp.getInstance().getResources().getString(R.string.security_question_list_preference_key);

    public static final String answerPreferenceKey = AppLockApp.getInstance().getResources().getString(R.string.answer_preference_key);

    /**
     * Null until some code assigns it. A single list is shared across the whole process.
     */
    public static ArrayList<FileItem> cachedApps = null;

    /**
     * Starts true and lives only as long as the process, so a new process starts it at true again.
     */
    public static boolean moreAppsLoadPending = true;
}
