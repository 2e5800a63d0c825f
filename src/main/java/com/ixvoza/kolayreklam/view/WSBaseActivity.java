/*
 * Base for the web-service screens: it locks phones to portrait and turns each kind of failure
 * into a title and message shown in InfoDialog. Subclasses call these handlers from their task
 * callbacks. Web-service errors and timeouts share the connection warning, while errors and
 * exceptions share the generic error text.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.SystemUtil;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;

public class WSBaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!SystemUtil.isTablet(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	protected void onResultSuccess() {

	}

	protected void onResultError() {

	}

	protected void onWSError() {
		showInfoDialog(getString(R.string.dialog_title_warning),
				getString(R.string.dialog_connection_error_message));
	}

	protected void onWSTimeout() {
		showInfoDialog(getString(R.string.dialog_title_warning),
				getString(R.string.dialog_connection_error_message));
	}

	protected void onError() {
		showInfoDialog(getString(R.string.dialog_title_error),
				getString(R.string.dialog_error_message));
	}

	protected void onException() {
		showInfoDialog(getString(R.string.dialog_title_error),
				getString(R.string.dialog_error_message));
	}

	protected void showMessage(final String message) {
		showInfoDialog(getString(R.string.dialog_title_warning), message);
	}

	protected void showInfoDialog(final String title, final String message) {
		// Shows nothing once the activity is finishing, so a reply that arrives after finish()
		// opens no dialog.
		if (!isFinishing()) {
			Intent i = new Intent(this, InfoDialog.class);
			i.putExtra(INTENT_KEY_DIALOG_TITLE, title);
			i.putExtra(INTENT_KEY_DIALOG_MESSAGE, message);
			// The dialog is started without a request code, so dismissing it reports nothing back
			// to this activity.
			startActivity(i);
			overridePendingTransition(0, 0);
		}
	}
}
