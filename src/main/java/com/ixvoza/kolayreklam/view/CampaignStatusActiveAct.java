package com.ixvoza.kolayreklam.view;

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
 * Shows a running campaign. Task 5 refreshes its status, and task 6 stops it after the user
 * confirms.
 */
public class CampaignStatusActiveAct extends WSBaseActivity implements
		TaskListener {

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
			// -1 marks a missing id. In that case nothing is shown and neither button gets a
			// listener.
			campaignID = getIntent().getLongExtra("campaign_id", -1L);
			if (campaignID != -1L) {
				// burada bir önceki activity'den gelen verileri ws'ye
				// gitmeden ekrana basıyoruz.
				campName.setText(getIntent().getStringExtra("campaign_name"));
				// Values from the previous screen are shown at once, before any ws call.
				sentMsgCount.setText(""
						+ getIntent().getIntExtra("campaign_sent_msg_count", 0));
				remainingDate.setText(getIntent().getStringExtra(
						"campaign_stop_date")
						+ " "
						+ getIntent().getStringExtra("campaign_stop_hour"));

				// kampanya durumunu ws'den yenileyen blok.
				final Button refresh = (Button) findViewById(R.id.refresh);
				refresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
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
							intent.putExtra("campaign_id", campaignID);
							intent.putExtra(
									"dialog_title",
									getResources().getString(
											R.string.dialog_title_warning));
							intent.putExtra(
									"dialog_message",
									getResources()
											.getString(
													R.string.dialog_camp_stop_message));
							// Result 5226 is handled in onActivityResult; the stop task runs only
							// on 5335 with data.
							startActivityForResult(intent, 5226);
							overridePendingTransition(0, 0);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Counts and dates are saved as the displayed strings, not re-parsed.
		outState.putLong("campaignID", campaignID);
		outState.putString("campName", campName.getText().toString());
		outState.putString("remainingDate", remainingDate.getText().toString());
		outState.putString("sentMsgCount", sentMsgCount.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// All four keys are required, otherwise onCreate's values stay.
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

			// 9000 carries a JSON body, 9002 is a ws error, 9003 a timeout; any other code goes to
			// onError.
			switch (message.what) {

			case 9000: {
				final JSONObject resp = new JSONObject(message.obj.toString());
				switch (resp.getInt("status")) {
				case 200:
					// Task IDs match runCampStatusTask (5) and runCampStopTask (6).
					if (taskID == 5) {
						sentMsgCount.setText(""
								+ resp.getInt("sentMessageCount"));
						remainingDate.setText(resp
								.getString("stopDate")
								+ " "
								+ resp.getString("stopHour"));

					} else if (taskID == 6) {
						// 5335 tells the caller the campaign was stopped.
						setResult(5335);
						finish();
						overridePendingTransition(0, 0);
					}
					break;
				case 400:
					// Without a statusDescription key nothing is shown.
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
					// The login screen opens with or without the toast, and this activity is not
					// finished.
					startActivity(new Intent(this, LoginAct.class));
					
					break;
				default:
					onError();
					break;
				}
				break;
			}

			case 9002: {
				onWSError();
				break;
			}

			case 9003: {
				onWSTimeout();
				break;
			}

			default: {
				onError();
				break;
			}
			}

		} catch (Exception e) {
			// A malformed body or a missing key from getInt/getString lands here.
			onException();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5226:
			if (resultCode == 5335 && data != null) {
				runCampStopTask();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void runCampStatusTask() {
		final Task task = new Task(this, this, 5, true, false);
		// The URL is the ws_main base plus the formatted path holding the campaign id.
		task.execute(getString(R.string.ws_main)
				+ getString(R.string.ws_campaign_status,
						String.valueOf(campaignID)));
	}

	private void runCampStopTask() {
		final Task task = new Task(this, this, 6, true, false);
		task.execute(getString(R.string.ws_main)
				+ getString(R.string.ws_campaign_stop,
						String.valueOf(campaignID)));
	}

}
