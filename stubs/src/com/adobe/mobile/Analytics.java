// Stand-in for the Adobe Mobile analytics SDK: tracked states and actions go to android.util.Log.
package com.adobe.mobile;

import android.util.Log;
import java.util.Map;

public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        Log.d(TAG, "trackState " + state + " " + contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        Log.d(TAG, "trackAction " + action + " " + contextData);
    }
}
