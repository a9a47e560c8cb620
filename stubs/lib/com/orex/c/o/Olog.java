package com.orex.c.o;

import android.util.Log;

/**
 * Stand-in for the ad aggregator's log: writes to the Android log.
 */
public class Olog {
    public static void openLog(String msg) {
        Log.d("Olog", msg);
    }
}
