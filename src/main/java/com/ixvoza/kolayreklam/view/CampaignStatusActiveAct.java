/*
 * Shows a running campaign and lets the user refresh it or stop it. onCreate fills the name, sent
 * count and stop time from intent extras, and wires the buttons only when a campaign id is
 * present. Refresh runs a TASK_CAMPAIGN_STATUS task. Stop first opens ConfirmDialog, and
 * onActivityResult starts a TASK_CAMPAIGN_STOP task once it is confirmed. Both tasks report to
 * onTaskFinished, which updates the labels, or returns ACT_RES_CODE_OK and closes after a stop, or
 * handles error replies.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_STOP;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_ID;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_NAME;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_SENT_MSG_COUNT;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_STOP_DATE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_STOP_HOUR;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_STATUS;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_STOP;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.view.dialog.ConfirmDialog;

import org.json.JSONObject;

/**
 * Shows a running campaign. TASK_CAMPAIGN_STATUS refreshes its status, and TASK_CAMPAIGN_STOP stops
 * it after the user confirms.
 */
public class CampaignStatusActiveAct extends WSBaseActivity implements
		TaskListener {

	/**
	 * -1L means no id was passed. The value is placed into the status and stop URLs as a decimal
	 * string.
	 */
	private long campaignID;
	private TextView campName;
	private TextView sentMsgCount;
	private TextView remainingDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_campaign_status_active);

		campName = (TextView) findViewById(R.id.name);
		sentMsgCount = (TextView) findViewById(R.id.msg_count);
		remainingDate = (TextView) findViewById(R.id.remaining);

		if (getIntent().getExtras() != null) {
			// Without a valid id, the labels stay empty and neither button gets a listener.
			campaignID = getIntent().getLongExtra(INTENT_KEY_CAMPAIGN_ID, -1L);
			if (campaignID != -1L) {
				// burada bir önceki activity'den gelen verileri ws'ye
				// gitmeden ekrana basıyoruz.
				campName.setText(getIntent().getStringExtra(INTENT_KEY_CAMPAIGN_NAME));
				// Concatenation with "" turns the int into text; a missing count shows as 0.
				sentMsgCount.setText(""
						+ getIntent().getIntExtra(INTENT_KEY_CAMPAIGN_SENT_MSG_COUNT, 0));
				// Date and hour are joined with one space, the same format onTaskFinished writes
				// after a refresh.
				remainingDate.setText(getIntent().getStringExtra(
						INTENT_KEY_CAMPAIGN_STOP_DATE)
						+ " "
						+ getIntent().getStringExtra(INTENT_KEY_CAMPAIGN_STOP_HOUR));

				// kampanya durumunu ws'den yenileyen blok.
				final Button refresh = (Button) findViewById(R.id.refresh);
				refresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The reply comes back to onTaskFinished with TASK_CAMPAIGN_STATUS as its
						// task id.
						runCampStatusTask();
					}
				});

				// kampanya durdurulmak istendiğinde çalişacak blok.
				final Button stop = (Button) findViewById(R.id.stop);
				stop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (campaignID != -1L) {
							Intent intent = new Intent(
									CampaignStatusActiveAct.this,
									ConfirmDialog.class);
							// The id is sent along to the confirm dialog, but the stop task here
							// uses this activity's own campaignID field.
							intent.putExtra(INTENT_KEY_CAMPAIGN_ID, campaignID);
							intent.putExtra(
									INTENT_KEY_DIALOG_TITLE,
									getResources().getString(
											R.string.dialog_title_warning));
							intent.putExtra(
									INTENT_KEY_DIALOG_MESSAGE,
									getResources()
											.getString(
													R.string.dialog_camp_stop_message));
							// ACT_REQ_CODE_CAMPAIGN_STOP is handled in onActivityResult; the stop
							// task runs only on ACT_RES_CODE_OK with data.
							startActivityForResult(intent, ACT_REQ_CODE_CAMPAIGN_STOP);
							overridePendingTransition(0, 0);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Label texts are saved untrimmed, in the form they are shown, so a restore reproduces
		// them exactly.
		outState.putLong("campaignID", campaignID);
		outState.putString("campName", campName.getText().toString());
		outState.putString("remainingDate", remainingDate.getText().toString());
		outState.putString("sentMsgCount", sentMsgCount.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores only when all four keys exist, so a partial bundle leaves the values set by
		// onCreate.
		if (savedInstanceState.containsKey("campaignID")
				&& savedInstanceState.containsKey("campName")
				&& savedInstanceState.containsKey("remainingDate")
				&& savedInstanceState.containsKey("sentMsgCount")) {
			campaignID = savedInstanceState.getLong("campaignID");
			campName.setText(savedInstanceState.getString("campName"));
			remainingDate.setText(savedInstanceState
					.getString("remainingDate"));
			sentMsgCount
					.setText(savedInstanceState.getString("sentMsgCount"));
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onTaskFinished(int taskID, Message message) {
		try {

			// STATUS_CODE_OK carries a JSON body, STATUS_CODE_ERROR is a ws error,
			// STATUS_CODE_ERROR_IO a timeout; any other code goes to onError.
			switch (message.what) {

			case STATUS_CODE_OK: {
				// message.obj is turned into a string and parsed as one JSON object; a missing
				// status or data field throws and reaches onException.
				final JSONObject resp = new JSONObject(message.obj.toString());
				switch (resp.getInt("status")) {
				case 200:
										// One 200 branch serves both tasks, and taskID chooses
										// between updating the labels and closing after a stop.
										if (taskID == TASK_CAMPAIGN_STATUS) {
						sentMsgCount.setText(""
								+ resp.getInt("sentMessageCount"));
						remainingDate.setText(resp
								.getString("stopDate")
								+ " "
								+ resp.getString("stopHour"));

					} else if (taskID == TASK_CAMPAIGN_STOP) {
						// ACT_RES_CODE_OK tells the caller the campaign was stopped.
						setResult(ACT_RES_CODE_OK);
						finish();
						overridePendingTransition(0, 0);
					}
					break;
				// For 400 and 401, a non-empty statusDescription is shown to the user and an empty
				// one calls onError. If the key is absent, nothing is shown.
				case 400:
					if (resp.has("statusDescription")) {
						String statusDescription = resp
								.getString("statusDescription");
						if (statusDescription != null
								&& !statusDescription.equals("")) {
							showMessage(statusDescription);
						} else {
							onError();
						}
					}
					break;
				case 401:
					if (resp.has("statusDescription")) {
						String statusDescription = resp
								.getString("statusDescription");
						if (statusDescription != null
								&& !statusDescription.equals("")) {
							showMessage(statusDescription);
						} else {
							onError();
						}
					}
					break;
				case 403:
                    if (resp.has("message")) {
                        String errorMessage = resp.optString("message");
                        if (errorMessage != null && !errorMessage.equals("")) {
                            Toast.makeText(this, errorMessage,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
					// A 403 shows any non-empty message as a long toast and then opens LoginAct;
					// this activity is not finished.
					startActivity(new Intent(this, LoginAct.class));
					
					break;
				default:
					onError();
					break;
				}
				break;
			}

			case STATUS_CODE_ERROR: {
				onWSError();
				break;
			}

			case STATUS_CODE_ERROR_IO: {
				onWSTimeout();
				break;
			}

			default: {
				onError();
				break;
			}
			}

		} catch (Exception e) {
			// Any exception while parsing or reading fields, for example a missing stopDate, is
			// passed to onException.
			onException();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACT_REQ_CODE_CAMPAIGN_STOP:
			// The stop task runs only when the dialog returns ACT_RES_CODE_OK together with a data
			// intent; any other result does nothing.
			if (resultCode == ACT_RES_CODE_OK && data != null) {
				runCampStopTask();
			}
			break;
		}
		// Every result, whatever its request code, is also passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void runCampStatusTask() {
		// The URL is the ws_main base followed by the ws_campaign_status template filled with the
		// campaign id.
		final Task task = new Task(this, this, TASK_CAMPAIGN_STATUS, true, false);
		task.execute(getString(R.string.ws_main)
				+ getString(R.string.ws_campaign_status,
						String.valueOf(campaignID)));
	}

	private void runCampStopTask() {
		final Task task = new Task(this, this, TASK_CAMPAIGN_STOP, true, false);
		task.execute(getString(R.string.ws_main)
				+ getString(R.string.ws_campaign_stop,
						String.valueOf(campaignID)));
	}

}
