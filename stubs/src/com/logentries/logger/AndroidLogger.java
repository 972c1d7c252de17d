// Stand-in for the Logentries Android logger (le_android): entries go to android.util.Log.
package com.logentries.logger;

import android.content.Context;
import android.util.Log;

public final class AndroidLogger {
    private static final String TAG = "LogEntries";

    private AndroidLogger() {
    }

    /**
     * Every argument is ignored, so nothing reaches Logentries.
     */
    public static synchronized AndroidLogger createInstance(Context context, boolean useHttpPost, boolean useSsl,
            boolean isUsingDataHub, String dataHubAddress, int dataHubPort, String token, boolean logHostName) {
        return new AndroidLogger();
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
