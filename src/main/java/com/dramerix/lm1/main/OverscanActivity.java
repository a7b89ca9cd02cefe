/*
 * Lets the user adjust the screen overscan inset with the D-pad up and down keys, and writes each
 * change straight to the global overscan settings. The offset read in onCreate is kept so that
 * Cancel, pausing or leaving the screen without acceptance writes it back. Accept and Reset mark
 * the current value as kept.
 */
package com.dramerix.lm1.main;

import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dramerix.lm1.R;
import com.dramerix.lm1.utils.SystemUtils;

import e.a_2;
import e.d;

import java.util.Objects;

public class OverscanActivity extends d {
    public int originalOverscan;
    public boolean accepted = false;

    public void Accept(View view) {
        accepted = true;
        onBackPressed();
    }

    public void Cancel(View view) {
        accepted = false;
        // Reverts now; onBackPressed then pauses the activity, and onPause reverts once more to
        // the same value because accepted is false.
        applyOverscan("CANCEL");
        onBackPressed();
    }

    public void Reset(View view) {
        applyOverscan("RESET");
        accepted = true;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overcan);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        a_2 actionBar = q();
        Objects.requireNonNull(actionBar);
        actionBar.b();
        originalOverscan = SystemUtils.getOverscanOffset();
        accepted = false;
    }

    @Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) applyOverscan("DECREASE");
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) applyOverscan("INCREASE");
        return super.onKeyDown(keyCode, event);
    }

    @Override public final void onPause() {
        if (!accepted) applyOverscan("CANCEL");
        super.onPause();
    }

    @Override public final void onUserLeaveHint() {
        if (!accepted) applyOverscan("CANCEL");
        super.onUserLeaveHint();
    }

    public final void applyOverscan(String action) {
        int offset = SystemUtils.getOverscanOffset();
        // The offset stays in 0..100: INCREASE at 100, DECREASE at 0 or an unknown action falls
        // through and rewrites the current value unchanged.
        if (action.equals("INCREASE") && offset >= 0 && offset < 100) offset += 1;
        else if (action.equals("DECREASE") && offset > 0 && offset <= 100) offset -= 1;
        else if (action.equals("RESET")) offset = 0;
        else if (action.equals("CANCEL")) offset = originalOverscan;

        // Each step is 1250 millionths, so offset 3 gives 3750 and offset 100 gives 125000.
        int value = offset * 1250; // WE MULTIPLY TO CONVERT TO REAL VALUE...
        // Zero-padded to six digits after "0.": 3750 becomes "0.003750" and 125000 becomes
        // "0.125000".
        String inset = String.format("0.%06d", value);
        String overscanValues = inset+" "+inset+" "+inset+" "+inset;

        Settings.Global.putString(this.getContentResolver(), "overscan_values", overscanValues);
        // Overscan is flagged off when the offset is 0 and on for any other value.
        if (offset == 0) Settings.Global.putInt(this.getContentResolver(), "overscan_enabled", 0);
        else Settings.Global.putInt(this.getContentResolver(), "overscan_enabled", 1);
    }
}
