/*
 * Identical to ThemeAdapter, which does all of the work.
 */
package com.personal.reliable.apps.applock.pstr.pager;

import java.util.ArrayList;

public class PatternThemeAdapter extends ThemeAdapter {
    public PatternThemeAdapter(ArrayList<Integer> images) {
        super(images);
    }
}
