/*
 * Collects a report date range through one shared date picker and sends it to the report web
 * service through a Task, with this activity as the listener. Both date fields open the same
 * dialog instance, and isStart records which field opened it so onDateSet knows where to write.
 * Each date is kept twice: as dd.MM.yyyy text on screen and as the dd/MM/yyyy string that is sent.
 * The send button submits only once both strings are non-empty, and onTaskFinished routes the
 * reply to finishing, a message or the login screen.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_REPORT_STATUS;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_CAMP;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_REPORT_STATUS;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_REPORT_SEND;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.ws.ReportRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a start and an end date and posts them as a report request. On status 200 it
 * finishes with ACT_RES_CODE_SHOW_REPORT_STATUS.
 */
public class ReportAct extends WSBaseActivity implements TaskListener, OnDateSetListener{

	private static final String DATEPICKER_TAG = "datepicker";
	private TextView endDateTextView;
	private TextView startDateTextView;
	/**
	 * The field click handlers set this just before the picker opens, and onDateSet reads it to
	 * choose between start and end.
	 */
	private boolean isStart = true;
	/**
	 * An empty string means no date has been chosen, both for the send button and for the range
	 * check in onDateSet.
	 */
	private String endDate = "";
	private String startDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_report);

		final Calendar calendar = Calendar.getInstance();
		// The picker opens on today's date, and this one instance is reused for both fields.
		final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH), false);

		endDateTextView = (TextView) findViewById(R.id.end_date);
		endDateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				isStart = false;
				datePickerDialog.setCloseOnSingleTapDay(false);
				datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});

		startDateTextView = (TextView) findViewById(R.id.start_date);
		startDateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				isStart = true;
				datePickerDialog.setCloseOnSingleTapDay(false);
				datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});

		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					// The check uses the sent strings, not the text views, so a field cleared by
					// the range check in onDateSet also blocks sending.
					if (startDate.equals("") || endDate.equals("")) {
						showMessage(getString(R.string.dialog_invalid_date_message));
					} else {
						ReportRequest request = new ReportRequest();
						request.setEndDate(endDate);
						request.setStartDate(startDate);

						Task task = new Task(ReportAct.this, ReportAct.this,
								TASK_REPORT_SEND, true, false);
						// The URL is the base service string plus the report path, and the body
						// comes from getReqData, whose JSONException is caught below.
						task.execute(getString(R.string.ws_main)
								+ getString(R.string.ws_report_send), request.getReqData());
					}
				} catch (final JSONException e) {
					onError();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// All four values are saved because the text views hold the display form and the fields
		// hold the sent form, and both must be restored together.
		outState.putString("startDateTextView", startDateTextView.getText().toString().trim());
		outState.putString("endDateTextView", endDateTextView.getText().toString().trim());
		outState.putString("endDate", endDate);
		outState.putString("startDate", startDate);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Restores only when all four keys are present; otherwise the screen keeps its freshly
		// created empty state.
		if (savedInstanceState.containsKey("startDateTextView")
				&& savedInstanceState.containsKey("endDateTextView")
				&& savedInstanceState.containsKey("startDate")
				&& savedInstanceState.containsKey("endDate")) {
			startDateTextView.setText(savedInstanceState.getString("startDateTextView"));
			endDateTextView.setText(savedInstanceState.getString("endDateTextView"));
			endDate = savedInstanceState.getString("endDate");
			startDate = savedInstanceState.getString("startDate");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onTaskFinished(final int taskID, final Message message) {
		try {
			// message.what carries the transport outcome, and only STATUS_CODE_OK brings a body
			// whose own "status" field is then checked.
			switch (message.what) {
			case STATUS_CODE_OK:
				final JSONObject resp = new JSONObject(message.obj.toString());
				switch (resp.getInt("status")) {
				case 200:
					// ACT_RES_CODE_SHOW_REPORT_STATUS tells the caller the report was accepted.
					setResult(ACT_RES_CODE_SHOW_REPORT_STATUS);
					finish();
					overridePendingTransition(0, 0);
					break;
				case 400:
					// A 400 reply without a statusDescription key shows nothing and leaves the
					// screen unchanged.
					if (resp.has("statusDescription")) {
						final String errorMessage = resp.getString("statusDescription");
						if (errorMessage == null || errorMessage.equals("")) {
							onError();
						} else {
							showMessage(errorMessage);
						}
					}
					break;
				case 401:
					if (resp.has("statusDescription")) {
						final String msg = resp.getString("statusDescription");
						if (msg == null || msg.equals("")) {
							onError();
						} else {
							showMessage(msg);
						}
					}
					break;
				case 403:
					if (resp.has("message")) {
						String errorMessage = resp.optString("message");
						if (errorMessage != null && !errorMessage.equals("")) {
							Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
						}
					}
					// LoginAct is started on top, and this screen is not finished, so it stays
					// beneath the login screen.
					startActivity(new Intent(this, LoginAct.class));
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
			// Reached for any parse failure, such as a body that is not JSON or one without a
			// "status" key.
			onException();
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

		if (isStart) {
			// month is zero-based, hence month + 1, and single digits get a leading zero, so day 5
			// with month index 2 becomes "05.03." followed by the year.
			startDateTextView.setText(new StringBuilder().append(day < 10 ? "0" + day : day)
					.append(".").append(month + 1 < 10 ? "0" + (month + 1) : month + 1)
					.append(".").append(year).toString());
			// Builds the same values with slashes, which matches the dd/MM/yyyy pattern parsed
			// below.
			startDate = new StringBuilder().append(day < 10 ? "0" + day : day).append("/")
					.append(month + 1 < 10 ? "0" + (month + 1) : month + 1).append("/")
					.append(year).toString();
		} else {
			endDateTextView.setText(new StringBuilder().append(day < 10 ? "0" + day : day)
					.append(".").append(month + 1 < 10 ? "0" + (month + 1) : month + 1)
					.append(".").append(year).toString());
			endDate = new StringBuilder().append(day < 10 ? "0" + day : day).append("/")
					.append(month + 1 < 10 ? "0" + (month + 1) : month + 1).append("/")
					.append(year).toString();
		}

		try {
			if (startDate != null && !startDate.equals("") && endDate != null
					&& !endDate.equals("")) {
				SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
				Date startD = curFormater.parse(startDate);
				Date endD = curFormater.parse(endDate);
				// before is strict, so equal start and end dates pass; on a reversed range only
				// the date just picked is cleared and the other is kept.
				if (endD.before(startD)) {
					showMessage(getString(R.string.dialog_report_date_warning_message));
					if (isStart) {
						startDate = "";
						startDateTextView.setText("");
					} else {
						endDate = "";
						endDateTextView.setText("");
					}
				}
			}
		} catch (ParseException e) {
			// Reached only if a stored string does not parse as dd/MM/yyyy.
			onError();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACT_REQ_CODE_REPORT_STATUS:
				// ACT_RES_CODE_SHOW_CAMP returned under ACT_REQ_CODE_REPORT_STATUS is passed up
				// unchanged, and this screen closes as well.
				if (resultCode == ACT_RES_CODE_SHOW_CAMP) {
					setResult(ACT_RES_CODE_SHOW_CAMP);
					finish();
					overridePendingTransition(0, 0);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
