/*
 * Adds nothing to ThemeAdapter and shows its drawable ids the same way.
 */
package com.personal.reliable.apps.applock.pstr.pager;

import java.util.ArrayList;

public class PasswordThemeAdapter extends ThemeAdapter {
    public PasswordThemeAdapter(ArrayList<Integer> images) {
        super(images);
    }
}
