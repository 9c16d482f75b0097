/*
 * Fills itself with Button keys and accumulates the typed digits in entry, reporting each change
 * to one listener. The listener alone decides when an entry is complete, since no length limit
 * exists here.
 */
package com.personal.reliable.apps.applock.pstr.lockerviews.passwordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A digit keypad built in code: rows of three keys "1".."9", then "C" (clear) and "0".
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {
    /**
     * Eleven keys at three per row give rows of 3, 3, 3 and 2. The last row keeps weight sum 3, so
     * C and 0 take two thirds of its width.
     */
    private static final String KEYS = "123456789C0";

    public interface PasswordListener {
        void onInputStart();

        void onInputChanged(String entry);

        void onInputCleared();

        void onInputFinished();

        void onInputCancelled();
    }

    private PasswordListener listener;
    private String entry = "";

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            // Starts a new row at indexes 0, 3, 6 and 9. Row heights share the pad equally by
            // weight.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setWeightSum(3);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            Button key = new Button(context);
            key.setText(String.valueOf(KEYS.charAt(i)));
            key.setOnClickListener(this);
            // Zero width with weight 1 makes each key a third of its row.
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        // Resets without notifying the listener. The next digit counts as a new first digit and
        // fires onInputStart again.
        entry = "";
    }

    @Override
    public void onClick(View v) {
        // Keys are told apart by their label, so changing a label changes what the key does.
        String key = ((Button) v).getText().toString();
        if (key.equals("C")) {
            // Clearing does not fire onInputStart. That waits for the next digit.
            entry = "";
            if (listener != null) {
                listener.onInputCleared();
            }
            return;
        }
        entry += key;
        if (listener != null) {
            // True for the first digit after construction, a C, or clearPassword.
            if (entry.length() == 1) {
                listener.onInputStart();
            }
            listener.onInputChanged(entry);
        }
    }
}
