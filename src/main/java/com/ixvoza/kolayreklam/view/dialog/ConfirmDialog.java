package com.ixvoza.kolayreklam.view.dialog;

import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_ID;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.SystemUtil;

/**
 * Activity styled as a yes/no dialog. The caller reads the answer from the result code set in
 * closeActivity.
 */
public class ConfirmDialog extends Activity implements OnClickListener{

	/**
	 * Read from the "campaign_id" extra, or -1 when it is absent. With -1 an accepted result
	 * carries no data.
	 */
	private long campID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		boolean isTablet = SystemUtil.isTablet(this);	
		
		if(!isTablet)	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set his activity portrait mode
		
		setContentView(R.layout.dialog_confirm);		
		
		if(getIntent() == null && getIntent().getExtras() == null) closeActivity(false); //If extras data doesn't exist
				
		//We want to set activity content layout width for tablets
		if(isTablet) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);				
			
			LinearLayout content = (LinearLayout) findViewById(R.id.lay_content);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
				
			// On tablets the content panel takes half the screen width, e.g. 1280 px wide gives
			// 640 px.
			params.width = displaymetrics.widthPixels / 2;
			content.setLayoutParams(params);
		}
		
		// A missing or empty title or message finishes before listeners are set, so no result is
		// returned.
		String title = getIntent().getStringExtra(INTENT_KEY_DIALOG_TITLE);
		String message = getIntent().getStringExtra(INTENT_KEY_DIALOG_MESSAGE);		
		campID = getIntent().getLongExtra(INTENT_KEY_CAMPAIGN_ID, -1);
		
		//If data doesn't exist
		if(title == null || title.equals("") || message == null || message.equals(""))	finish();
		else {				
			((LinearLayout) findViewById(R.id.lay_main)).setOnClickListener(this);
			((Button)findViewById(R.id.yes)).setOnClickListener(this);
			((Button)findViewById(R.id.no)).setOnClickListener(this);
			
			((TextView) findViewById(R.id.title)).setText(title);
			((TextView) findViewById(R.id.content)).setText(message);
		}			
	}	
	
	//Back key event
	@Override
	public void onBackPressed() {
		closeActivity(false);
	}
	
	//OnClick event
	@Override
	public void onClick(View v) {
		// Taps outside "yes" (background, "no") fall through to a close without a result. "yes"
		// closes twice, but the second call sets nothing, so ACT_RES_CODE_OK stands.
		switch(v.getId()) {
			case R.id.yes:
				closeActivity(true);
				break;
		}
		closeActivity(false);
	}
	
	//Close activity
	private void closeActivity(boolean isAccepted) {
		// ACT_RES_CODE_OK means accepted. A declined close never calls setResult, so the caller
		// gets the default canceled code.
		if(isAccepted) {
			if (campID != -1) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(INTENT_KEY_CAMPAIGN_ID, campID);
				setResult(ACT_RES_CODE_OK, returnIntent);
			} else
				setResult(ACT_RES_CODE_OK);
		}
		finish();
		// Passing 0, 0 after finish drops the exit animation so the dialog vanishes at once.
		overridePendingTransition(0, 0); //Reset activity animation
	}
}
