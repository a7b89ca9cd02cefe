/*
 * Short-lived activity that starts the logcat service and applies the locale setting if it has not
 * been initialized. It then either opens system settings in a fresh task, when the launch intent
 * asks for the "l_settings" node, or forwards its launch intent. Either way it finishes itself at
 * once.
 */
package com.dramerix.lm1.launcher;

import android.content.Intent;
import android.os.Bundle;

import com.dramerix.lm1.R;
import com.dramerix.lm1.logcatservice.LogcatService;
import com.dramerix.lm1.utils.SystemUtils;

import e.d;

public class LMUHandler extends d {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, LogcatService.class));
		setContentView(R.layout.activity_lmu_handler);

		if (!SystemUtils.initialized) {
			SystemUtils.applyLocaleSetting();
		}

		if (getIntent().hasExtra("navigate_node") && getIntent().getStringExtra("navigate_node").equals("l_settings")) {
			try {
				startActivity(new Intent("android.settings.SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			} catch (Exception e) {
				SystemUtils.launchIntent(getIntent());
			}
		} else {
			SystemUtils.launchIntent(getIntent());
		}

		finish();
	}
}
