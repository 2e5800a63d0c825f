/*
 * Shows a form for a new campaign and hands the input to a preview screen. Area and period are
 * picked from ListDialog lists: onActivityResult writes the chosen text into the field, and
 * setAreaRadius or setDurationHours turns the item position into a number. A shared TextWatcher
 * and onResume both call checkFieldsForEmptyValues, which enables the create button only while all
 * five fields hold text. On create, the SMS count is checked against SMS_COUNT_MIN..SMS_COUNT_MAX
 * and a CreateCampaignRequest goes to the preview. Form text and the mapped numbers are saved and
 * restored across recreation.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_PREV;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_CAMP_PERIOD;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_CAMP_RANGE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_INFO;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SELECTED_ITEM;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_CAMP_LIST;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_REQ;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_LIST_ITEMS;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_SELECTED_ITEM;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_SELECTED_ITEM_POSITION;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_LATITUDE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_LONGITUDE;
import static com.ixvoza.kolayreklam.common.Constant.SMS_COUNT_MAX;
import static com.ixvoza.kolayreklam.common.Constant.SMS_COUNT_MIN;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;
import com.ixvoza.kolayreklam.view.dialog.ListDialog;
import com.ixvoza.kolayreklam.ws.CreateCampaignRequest;

/**
 * Form for a new campaign. It checks the input, builds a CreateCampaignRequest and opens
 * CampaingPreviewAct. When the preview returns ACT_RES_CODE_OK, this activity passes
 * ACT_RES_CODE_SHOW_CAMP_LIST back to its own caller.
 */
public class CampaignCreateAct extends WSBaseActivity {

	private TextView campArea;
	private TextView campPeriod;
	private TextView campName;
	private TextView campMessage;
	private TextView smsCount;
	private Button create;
	/**
	 * Filled from the launching intent's extras in onCreate and from saved state; 0 when the extra
	 * is absent. Both are copied as they are into the request.
	 */
	private double latitude = 0D;
	private double longitude = 0D;
	/**
	 * Starts at 0 and changes only when setAreaRadius gets a known list position, so it stays 0
	 * until an area item is picked or restored.
	 */
	private int areaRadius;
	/**
	 * Starts at 0 and changes only through setDurationHours or saved state, in the same way as
	 * areaRadius.
	 */
	private int durationHours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_campaign_create);

		// The content layout takes the intrinsic pixel size of the edittext background drawable,
		// so the form box matches that image.
		final Drawable bgImg = getResources().getDrawable(
				R.drawable.edittext_bg);
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.lay_content);
		contentLayout.getLayoutParams().height = bgImg.getIntrinsicHeight();
		contentLayout.getLayoutParams().width = bgImg.getIntrinsicWidth();

		// Missing extras fall back to 0 for both coordinates.
		latitude = getIntent().getDoubleExtra(INTENT_KEY_LATITUDE, 0D);
		longitude = getIntent().getDoubleExtra(INTENT_KEY_LONGITUDE, 0D);

		campName = (TextView) findViewById(R.id.camp_name);
		campMessage = (TextView) findViewById(R.id.camp_message);
		smsCount = (TextView) findViewById(R.id.sms_count);

		campArea = (TextView) findViewById(R.id.camp_area);
		campArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampaignCreateAct.this,
						ListDialog.class);
				// burada listedeki item'ları gönderiyoruz.
				intent.putExtra(INTENT_KEY_DIALOG_TITLE, getResources()
						.getString(R.string.dialog_title_campaign_range));
				// setAreaRadius maps positions 0 to 3 by index, so the order of campaign_range
				// must stay in step with that switch.
				intent.putExtra(INTENT_KEY_DIALOG_LIST_ITEMS,
						getResources().getStringArray(R.array.campaign_range));
				// ACT_REQ_CODE_DIALOG_CAMP_RANGE is matched in onActivityResult to fill the area
				// text and areaRadius.
				startActivityForResult(intent, ACT_REQ_CODE_DIALOG_CAMP_RANGE);
				overridePendingTransition(0, 0);
			}
		});

		campPeriod = (TextView) findViewById(R.id.camp_period);
		campPeriod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampaignCreateAct.this,
						ListDialog.class);
				// burada listedeki item'ları gönderiyoruz.
				intent.putExtra(INTENT_KEY_DIALOG_TITLE, getResources()
						.getString(R.string.dialog_title_campaign_period));
				// setDurationHours maps positions 0 to 12 by index, so the order of
				// campaign_period must match that switch.
				intent.putExtra(INTENT_KEY_DIALOG_LIST_ITEMS,
						getResources().getStringArray(R.array.campaign_period));
				// ACT_REQ_CODE_DIALOG_CAMP_PERIOD is matched in onActivityResult to fill the period
				// text and durationHours.
				startActivityForResult(intent, ACT_REQ_CODE_DIALOG_CAMP_PERIOD);
				overridePendingTransition(0, 0);
			}
		});

		// mTextWatcher is a field initializer, so it already exists here. Every edit in any of the
		// five fields re-runs checkFieldsForEmptyValues.
		campArea.addTextChangedListener(mTextWatcher);
		campMessage.addTextChangedListener(mTextWatcher);
		campName.addTextChangedListener(mTextWatcher);
		campPeriod.addTextChangedListener(mTextWatcher);
		smsCount.addTextChangedListener(mTextWatcher);

		create = (Button) findViewById(R.id.create);
		// Starts disabled and dimmed to half opacity. The watcher and onResume switch it on once
		// every field has text.
		create.setEnabled(false);
		create.setAlpha(0.5f);
		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (campArea.getText().toString().trim().equals("")
							|| campName.getText().toString().trim().equals("")
							|| campPeriod.getText().toString().trim()
									.equals("")
							|| smsCount.getText().toString().trim().equals("")
							|| campMessage.getText().toString().trim()
									.equals("")) {

					} else {
						// parseInt reads the untrimmed text, so spaces or non-digits throw and
						// land in the catch below, which calls onError. For example, "12" with a
						// min of 10 and a max of 500 passes, while "5" opens the warning dialog.
						int smscount = Integer.parseInt(smsCount.getText()
								.toString());
						// The accepted range is SMS_COUNT_MIN to SMS_COUNT_MAX inclusive, and the
						// same bounds are formatted into the warning text.
						if (smscount < SMS_COUNT_MIN || smscount > SMS_COUNT_MAX) {
							Intent intent = new Intent(CampaignCreateAct.this,
									InfoDialog.class);
							intent.putExtra(
									INTENT_KEY_DIALOG_TITLE,
									getString(R.string.dialog_title_warning));
							intent.putExtra(
									INTENT_KEY_DIALOG_MESSAGE,
									getString(
											R.string.dialog_invalid_sms_count_message,
											SMS_COUNT_MIN, SMS_COUNT_MAX));
							startActivityForResult(intent, ACT_REQ_CODE_DIALOG_INFO);
							overridePendingTransition(0, 0);
						} else {
							final CreateCampaignRequest createCampReq = new CreateCampaignRequest();
							// The request is always built inactive. Radius and duration come from
							// the last dialog choice, and name and message are trimmed.
							createCampReq.setActive(false);
							createCampReq.setAreaRadius(areaRadius);
							createCampReq.setDurationHours(durationHours);
							createCampReq.setLatitude(latitude);
							createCampReq.setLongitude(longitude);
							createCampReq.setMaxSmsCount(smscount);
							createCampReq.setMessage(campMessage.getText()
									.toString().trim());
							createCampReq.setName(campName.getText().toString()
									.trim());

							Intent intent = new Intent(CampaignCreateAct.this,
									CampaingPreviewAct.class);
							intent.putExtra(INTENT_KEY_CAMPAIGN_REQ,
									createCampReq);
							// ACT_REQ_CODE_CAMPAIGN_PREV is matched in onActivityResult against
							// the preview's ACT_RES_CODE_OK result.
							startActivityForResult(intent, ACT_REQ_CODE_CAMPAIGN_PREV);
						}
					}
				} catch (Exception e) {
					// Any exception while validating or building the request, including a bad
					// number, ends in onError.
					onError();
				}
			}
		});

		final ImageView titleInfo = (ImageView) findViewById(R.id.title_info);
		titleInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showMessage comes from the base activity and shows the info text resource.
				showMessage(getString(R.string.dialog_title_info_message));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the fields on every resume, so the button state also fits text that was
		// restored or set while the activity was hidden.
		checkFieldsForEmptyValues();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Texts are saved trimmed. The key strings must match the ones read in
		// onRestoreInstanceState.
		outState.putString("campArea", campArea.getText().toString().trim());
		outState.putString("campPeriod", campPeriod.getText().toString()
				.trim());
		outState.putString("campName", campName.getText().toString().trim());
		outState.putString("campMessage",
				campMessage.getText().toString().trim());
		outState.putString("smsCount", smsCount.getText().toString().trim());

		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);
		outState.putInt("areaRadius", areaRadius);
		outState.putInt("durationHours", durationHours);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Restores only when all nine keys are present; otherwise nothing is restored. Each
		// setText fires mTextWatcher, so the create button state is refreshed too.
		if (savedInstanceState.containsKey("campArea")
				&& savedInstanceState.containsKey("campPeriod")
				&& savedInstanceState.containsKey("campName")
				&& savedInstanceState.containsKey("campMessage")
				&& savedInstanceState.containsKey("smsCount")
				&& savedInstanceState.containsKey("latitude")
				&& savedInstanceState.containsKey("longitude")
				&& savedInstanceState.containsKey("areaRadius")
				&& savedInstanceState.containsKey("durationHours")) {

			campArea.setText(savedInstanceState.getString("campArea"));
			campPeriod.setText(savedInstanceState.getString("campPeriod"));
			campName.setText(savedInstanceState.getString("campName"));
			campMessage.setText(savedInstanceState.getString("campMessage"));
			smsCount.setText(savedInstanceState.getString("smsCount"));

			latitude = savedInstanceState.getDouble("latitude");
			longitude = savedInstanceState.getDouble("longitude");
			areaRadius = savedInstanceState.getInt("areaRadius");
			durationHours = savedInstanceState.getInt("durationHours");
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACT_REQ_CODE_DIALOG_CAMP_PERIOD:
			// ACT_RES_CODE_SELECTED_ITEM means an item was picked. Any other result leaves the text
			// and the mapped value unchanged.
			if (resultCode == ACT_RES_CODE_SELECTED_ITEM) {
				campPeriod.setText(data
						.getStringExtra(INTENT_KEY_DIALOG_SELECTED_ITEM));
				// A missing position extra becomes -1, which setDurationHours ignores, so the old
				// duration stays while the text changes.
				setDurationHours(data.getIntExtra(
						INTENT_KEY_DIALOG_SELECTED_ITEM_POSITION, -1));
			}
			break;
		case ACT_REQ_CODE_DIALOG_CAMP_RANGE:
			if (resultCode == ACT_RES_CODE_SELECTED_ITEM) {
				campArea.setText(data
						.getStringExtra(INTENT_KEY_DIALOG_SELECTED_ITEM));
				setAreaRadius(data.getIntExtra(
						INTENT_KEY_DIALOG_SELECTED_ITEM_POSITION, -1));
			}
			break;
		case ACT_REQ_CODE_CAMPAIGN_PREV:
			if (resultCode == ACT_RES_CODE_OK) {
				// The preview's result data is forwarded unchanged to this activity's caller with
				// ACT_RES_CODE_SHOW_CAMP_LIST, and the form closes without animation.
				setResult(ACT_RES_CODE_SHOW_CAMP_LIST, data);
				finish();
				overridePendingTransition(0, 0);
			}

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Turns a range list position into a radius: 0 gives 300, 1 gives 500, 2 gives 750 and 3 gives
	 * 1000. A position of -1 or above 3 leaves the current value unchanged.
	 */
	private void setAreaRadius(int position) {
		if (position != -1) {
			switch (position) {
			case 0:
				areaRadius = 300;
				break;
			case 1:
				areaRadius = 500;
				break;
			case 2:
				areaRadius = 750;
				break;
			case 3:
				areaRadius = 1000;
				break;
			}
		}
	}

	/**
	 * Positions 0 to 5 give 1 to 6 hours, and 6 to 12 give whole days in hours (position 7 gives
	 * 48, position 12 gives 168). A position of -1 or above 12 keeps the previous value.
	 */
	private void setDurationHours(int position) {
		if (position != -1) {
			switch (position) {
			case 0:
				durationHours = 1;
				break;
			case 1:
				durationHours = 2;
				break;
			case 2:
				durationHours = 3;
				break;
			case 3:
				durationHours = 4;
				break;
			case 4:
				durationHours = 5;
				break;
			case 5:
				durationHours = 6;
				break;
			case 6:
				durationHours = 24;
				break;
			case 7:
				durationHours = 48;
				break;
			case 8:
				durationHours = 72;
				break;
			case 9:
				durationHours = 96;
				break;
			case 10:
				durationHours = 120;
				break;
			case 11:
				durationHours = 144;
				break;
			case 12:
				durationHours = 168;
				break;
			}
		}
	}

	/**
	 * Text is trimmed before the check, so a field with only spaces counts as empty. It uses
	 * create, which onCreate must already have assigned.
	 */
	private void checkFieldsForEmptyValues() {

		if (!campArea.getText().toString().trim().equals("")
				&& !campName.getText().toString().trim().equals("")
				&& !campPeriod.getText().toString().trim().equals("")
				&& !smsCount.getText().toString().trim().equals("")
				&& !campMessage.getText().toString().trim().equals("")) {
			create.setEnabled(true);
			create.setAlpha(1.0f);
		} else {
			create.setEnabled(false);
			create.setAlpha(0.5f);
		}
	}

	/**
	 * Only afterTextChanged acts; the other two callbacks are required by the interface and do
	 * nothing.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkFieldsForEmptyValues();
		}
	};

}
