/*
 * Inflates the help layout when the activity is created; the activity does nothing else.
 */
package com.ixvoza.kolayreklam.view;

import android.app.Activity;
import android.os.Bundle;

import com.ixvoza.kolayreklam.R;

/**
 * Shows how the application is used.
 */
public class HelpAct extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);
	}
}
