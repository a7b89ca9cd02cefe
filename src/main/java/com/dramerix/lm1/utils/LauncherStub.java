/*
 * Calls SystemUtils.ensureLogcatServiceRunning, then finishes itself and every activity below it
 * sharing its task affinity.
 */
package com.dramerix.lm1.utils;

import android.app.Activity;
import android.os.Bundle;

public class LauncherStub extends Activity {
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.ensureLogcatServiceRunning();
        finishAffinity();
    }
}
