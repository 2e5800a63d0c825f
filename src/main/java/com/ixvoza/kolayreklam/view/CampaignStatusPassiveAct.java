/*
 * Shows a campaign's name, sent-message count and stop time from intent extras, with no buttons
 * wired. The labels are saved and restored across recreation when all four keys are present.
 * onTaskFinished handles status and stop replies the same way as the active-campaign screen.
 * onActivityResult starts a TASK_CAMPAIGN_STOP request when a stop confirmation returns
 * ACT_RES_CODE_OK with data.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_STOP;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_ID;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_NAME;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_SENT_MSG_COUNT;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_STOP_DATE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_STOP_HOUR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_STATUS;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_STOP;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;

import org.json.JSONObject;

public class CampaignStatusPassiveAct extends WSBaseActivity implements
		TaskListener {

	/**
	 * -1L marks a missing id. The value is placed into the stop URL in runCampStopTask.
	 */
	private long campaignID;
	private TextView campName;
	private TextView sentMsgCount;
	private TextView remainingDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_campaign_status_passive);

		campName = (TextView) findViewById(R.id.name);
		sentMsgCount = (TextView) findViewById(R.id.msg_count);
		remainingDate = (TextView) findViewById(R.id.remaining);

		// The labels are filled only when extras exist and hold a valid id; otherwise they keep
		// their layout defaults.
		if (getIntent().getExtras() != null) {
			campaignID = getIntent().getLongExtra(INTENT_KEY_CAMPAIGN_ID, -1L);
			if (campaignID != -1L) {
				// burada bir önceki activity'den gelen verileri ws'ye
				// gitmeden ekrana basıyoruz.
				campName.setText(getIntent().getStringExtra(INTENT_KEY_CAMPAIGN_NAME));
				// A missing sent count shows as 0; date and hour are joined with a single space.
				sentMsgCount.setText(""
						+ getIntent().getIntExtra(INTENT_KEY_CAMPAIGN_SENT_MSG_COUNT, 0));
				remainingDate.setText(getIntent().getStringExtra(
						INTENT_KEY_CAMPAIGN_STOP_DATE)
						+ " "
						+ getIntent().getStringExtra(INTENT_KEY_CAMPAIGN_STOP_HOUR));

			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("campaignID", campaignID);
		outState.putString("campName", campName.getText().toString());
		outState.putString("remainingDate", remainingDate.getText().toString());
		outState.putString("sentMsgCount", sentMsgCount.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores only when all four keys are present; saved texts are the untrimmed label
		// contents.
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
			// STATUS_CODE_ERROR_IO a timeout; anything else goes to onError.
			switch (message.what) {

			case STATUS_CODE_OK: {
				// The task's raw reply is parsed as JSON, and its inner status field picks the
				// branch below.
				final JSONObject resp = new JSONObject(message.obj.toString());
				switch (resp.getInt("status")) {
				case 200:
					// TASK_CAMPAIGN_STATUS updates the two labels, and TASK_CAMPAIGN_STOP returns
					// ACT_RES_CODE_OK and closes this screen.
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
				// For 400 and 401, a non-empty statusDescription is shown and an empty one calls
				// onError. An absent key shows nothing.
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
					// After the optional toast, LoginAct is opened on top and this activity stays
					// open.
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
			// JSON parse failures, missing fields or a null message.obj all end here.
			onException();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACT_REQ_CODE_CAMPAIGN_STOP:
			// The stop request is sent only when the result is ACT_RES_CODE_OK and data is
			// non-null.
			if (resultCode == ACT_RES_CODE_OK && data != null) {
				runCampStopTask();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void runCampStopTask() {
		// The stop URL is the ws_main base joined with ws_campaign_stop filled with the campaign
		// id.
		final Task task = new Task(this, this, TASK_CAMPAIGN_STOP, true, false);
		task.execute(getString(R.string.ws_main)
				+ getString(R.string.ws_campaign_stop,
						String.valueOf(campaignID)));
	}

}
