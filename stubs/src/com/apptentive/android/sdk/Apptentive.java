// Stand-in for the Apptentive SDK: engaged events and message-center requests go to android.util.Log.
package com.apptentive.android.sdk;

import android.content.Context;
import android.util.Log;

public final class Apptentive {
    private static final String TAG = "Apptentive";

    private Apptentive() {
    }

    public static void engage(Context context, String event) {
        Log.d(TAG, "engage " + event);
    }

    public static void showMessageCenter(Context context) {
        Log.d(TAG, "showMessageCenter");
    }
}
