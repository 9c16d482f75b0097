package com.personal.reliable.apps.applock.pstr;

public class SessionState {
    public static boolean menuRefreshNeeded = false;

    // LockService asks for a refresh when its unlock counter reaches threshold or computeLimit(base, threshold)
    public static int threshold = 5;
    public static int base = 2;

    /**
     * With the default fields this gives 2 * 5 = 10.
     */
    public static int computeLimit(int base, int threshold) {
        return base * threshold;
    }
}
