/*
 * Startup screen that asks the settings web service for the current application version before
 * letting the user in. In onTaskFinished, a first settings entry whose value differs from the
 * installed version name shows a non-cancelable update dialog, while a match or a null settings
 * array opens EntranceAct and closes this screen. The update prompt tries the store app first,
 * then the store's web page, and if both fail a last dialog finishes the activity when dismissed.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_SETTINGS;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.SystemUtil;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAct extends WSBaseActivity implements TaskListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		// Uses the three-argument Task constructor and sends no request body.
		final Task task = new Task(this, this, TASK_SETTINGS);
		task.execute(getString(R.string.ws_main)
				+ getString(R.string.ws_application_settings));
	}

	@Override
	public void onTaskFinished(final int taskID, final Message message) {
		try {
			switch (message.what) {
			case STATUS_CODE_OK:
				final JSONObject resp = new JSONObject(message.obj.toString());
				switch (resp.getInt("status")) {
				case 200:
					if (resp.has("settings")) {
						JSONArray settings = resp.optJSONArray("settings");
						if (settings != null) {
							// Only the first settings entry is read; an empty array makes
							// getJSONObject(0) throw, which ends in onException.
							String version = settings.getJSONObject(0).getString("value");
							// The comparison is exact string equality with the installed version
							// name, so any difference, older or newer, asks for an update.
							if (!version.equals(SystemUtil.getApplicationVersionName(this))) {
								showVersionControlDialog();
							} else {
								openApp();
							}
						} else {
							openApp();
						}
						break;
					}
					// without settings the status description is shown like an error
				case 400:
				case 401:
					if (resp.has("statusDescription")) {
						final String errorMessage = resp.getString("statusDescription");
						if (errorMessage == null || errorMessage.equals("")) {
							onError();
						} else {
							showMessage(errorMessage);
						}
					}
					break;
				default:
					onError();
				}
				break;
			case STATUS_CODE_ERROR:
				onWSError();
				break;
			case STATUS_CODE_ERROR_IO:
				onWSTimeout();
				break;
			default:
				onError();
			}
		} catch (final Exception e) {
			onException();
		}
	}

	private void openApp() {
		startActivity(new Intent(SplashAct.this, EntranceAct.class));
		// Finishing here keeps the splash screen out of the back stack, so Back from EntranceAct
		// does not return to it.
		finish();
	}

	private void showVersionControlDialog() {
		// This keeps a late web-service reply from opening a dialog on a closing screen.
		if (!isFinishing()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) leaves the OK button as the only way out, so the user cannot
			// reach the app with a mismatched version.
			builder.setMessage(R.string.dialog_update_message).setCancelable(false)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
								finish();
							} catch (final ActivityNotFoundException anfe) {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ getPackageName())));
									finish();
								} catch (final Exception e) {
									// Unlike the update prompt, this dialog can be cancelled, and
									// both its close button and a cancel finish the activity.
									AlertDialog.Builder builderFailedToOpenStore = new AlertDialog.Builder(SplashAct.this);
									builderFailedToOpenStore
											.setCancelable(true)
											.setMessage(R.string.dialog_no_app_found_message)
											.setNegativeButton(R.string.dialog_close,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													}).setOnCancelListener(new DialogInterface.OnCancelListener() {

														public void onCancel(
																DialogInterface dialog) {
															finish();
														}
													});
									final AlertDialog alertFailedToOpenStore = builderFailedToOpenStore.create();
									alertFailedToOpenStore.show();
								}
							}
						}
					});
			final AlertDialog alert = builder.create();
			alert.setTitle(R.string.dialog_title_info);
			alert.setIcon(R.drawable.ic_app);
			alert.show();
		}
	}
}
