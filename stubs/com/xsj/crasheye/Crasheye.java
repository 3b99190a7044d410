package com.xsj.crasheye;

import android.content.Context;

/**
 * Stand-in for the Crasheye crash-report SDK (not served by any registry):
 * init and extra data only, nothing is reported.
 */
public class Crasheye {
    public static void init(Context context, String appKey) {
    }

    public static void addExtraData(String key, String value) {
    }
}
