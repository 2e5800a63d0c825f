/*
 * Loads the terms text from the web service when the screen opens and shows its lines joined by
 * newlines. Every failure path, whether a transport error, a non-200 status or an exception, sets
 * hasErrorOccured, and most also open the connection error dialog, whose dismissal closes this
 * screen through onActivityResult. The accept button returns ACT_RES_CODE_ACCEPT only if no error
 * was recorded, while cancel finishes with no result set.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_INFO;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_ACCEPT;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_TERMS_AND_CONDITIONS;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the terms and returns ACT_RES_CODE_ACCEPT only when they loaded and the user accepted.
 */
public class TermsAndConditionsAct extends WSBaseActivity implements TaskListener {

	private TextView termsAndConditions;
	/**
	 * Set on any failure so that Accept finishes without ACT_RES_CODE_ACCEPT and the caller does
	 * not treat the terms as accepted.
	 */
	private boolean hasErrorOccured = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_terms_and_conditions);
		termsAndConditions = (TextView) findViewById(R.id.tv_terms_conditions);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// No setResult call is made, so the caller receives Android's default
				// RESULT_CANCELED.
				finish();
			}
		});
		Button accept = (Button) findViewById(R.id.accept);
		accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!hasErrorOccured) {
					setResult(ACT_RES_CODE_ACCEPT);
				}
				finish();
				overridePendingTransition(0, 0);
			}
		});
		// The request is sent after both buttons are wired, and its reply arrives in
		// onTaskFinished on this activity.
		Task task = new Task(this, this, TASK_TERMS_AND_CONDITIONS, true,
				false);
		task.execute(getString(R.string.ws_main)
				+ getString(R.string.ws_application_terms_conditions));
	}
	
	@Override
	public void onTaskFinished(final int taskID, final Message message) {
		try {
			switch (message.what) {
			case STATUS_CODE_OK:
				final JSONObject resp = new JSONObject(message.obj.toString());
				switch (resp.getInt("status")) {
				case 200:
					// getJSONArray throws when the key is missing, and that exception lands in the
					// catch below, which raises the error flag.
					JSONArray result = resp.getJSONArray("termsAndConditions");
					if (result != null) {
						StringBuilder text = new StringBuilder();
						// Lines are joined with a newline between each pair and none after the
						// last, so three entries give two newlines, and an empty array leaves the
						// text empty without an error.
						for (int i = 0; i < result.length(); i++) {
							text.append(result.getString(i));
							if (i != result.length() - 1) {
								text.append("\n");
							}
						}
						termsAndConditions.setText(text.toString());
					} else {
						hasErrorOccured = true;
						showConnectionError();
					}
					break;
				case 400:
					hasErrorOccured = true;
					// Without a statusDescription key the flag is still set but no dialog opens,
					// so the screen stays until Accept or Cancel, and both return without
					// acceptance.
					if (resp.has("statusDescription")) {
						final String errorMessage = resp.getString("statusDescription");
						if (errorMessage == null || errorMessage.equals("")) {
							showConnectionError();
						} else {
							showMessage(errorMessage);
						}
					}
					break;
				case 401:
					hasErrorOccured = true;
					if (resp.has("statusDescription")) {
						final String errorMessage = resp.getString("statusDescription");
						if (errorMessage == null || errorMessage.equals("")) {
							showConnectionError();
						} else {
							showMessage(errorMessage);
						}
					}
					break;
				default:
					hasErrorOccured = true;
					showConnectionError();
				}
				break;
			case STATUS_CODE_ERROR:
				hasErrorOccured = true;
				showConnectionError();
				break;
			case STATUS_CODE_ERROR_IO:
				hasErrorOccured = true;
				showConnectionError();
				break;
			default:
				hasErrorOccured = true;
				showConnectionError();
			}
		} catch (final Exception e) {
			// Covers JSON parsing failures, including a body without a status field.
			hasErrorOccured = true;
			showConnectionError();
		}
	}

	/**
	 * Opened for result so that dismissing the dialog (ACT_REQ_CODE_DIALOG_INFO) closes this
	 * screen. The terms cannot be accepted after an error.
	 */
	private void showConnectionError() {
		Intent i = new Intent(this, InfoDialog.class);
		i.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_warning));
		i.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_connection_error_message));
		// startActivityForResult is used here instead of the base showInfoDialog, which uses plain
		// startActivity and so would never call onActivityResult.
		startActivityForResult(i, ACT_REQ_CODE_DIALOG_INFO);
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result under ACT_REQ_CODE_DIALOG_INFO finishes this screen, whatever the result code.
		if (requestCode == ACT_REQ_CODE_DIALOG_INFO) {
			finish();
			overridePendingTransition(0, 0);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
