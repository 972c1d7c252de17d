// Stand-in for the Qualtrics SDK: displaying the survey writes the request to android.util.Log.
package com.qualtrics.digital;

import android.app.Activity;
import android.util.Log;

public final class Qualtrics {
    private static final Qualtrics INSTANCE = new Qualtrics();

    private Qualtrics() {
    }

    public static Qualtrics instance() {
        return INSTANCE;
    }

    public boolean display(Activity activity) {
        Log.d("Qualtrics", "display survey");
        return true;
    }
}
