/*
 * Shows a caller-supplied title and message about location settings with settings and cancel
 * buttons, and reports whether the user chose settings. onCreate needs both extras to be
 * non-empty; otherwise it finishes without wiring any button. Taps on the background, on either
 * button and on back all end in closeActivity, which is the only place the result is set.
 */
package com.ixvoza.kolayreklam.view.dialog;

import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_SETTINGS;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;

import android.app.Activity;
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
 * Asks the user about location settings. Choosing "settings" returns ACT_RES_CODE_SHOW_SETTINGS
 * with no data.
 */
public class LocationSettingsDialog extends Activity implements OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isTablet = SystemUtil.isTablet(this);	
		
		if(!isTablet)	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set his activity portrait mode
		
		setContentView(R.layout.dialog_settings);		
		
		if(getIntent() == null && getIntent().getExtras() == null) closeActivity(false); //If extras data doesn't exist
				
		//We want to set activity content layout width for tablets
		if(isTablet) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);				
			
			LinearLayout content = (LinearLayout) findViewById(R.id.lay_content);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
				
			// On tablets the panel is half the screen width, so 1200 px gives 600 px.
			params.width = displaymetrics.widthPixels / 2;
			content.setLayoutParams(params);
		}
		
		String title = getIntent().getStringExtra(INTENT_KEY_DIALOG_TITLE);
		String message = getIntent().getStringExtra(INTENT_KEY_DIALOG_MESSAGE);		
		
		//If data doesn't exist
		if(title == null || title.equals("") || message == null || message.equals(""))	finish();
		else {				
			((LinearLayout) findViewById(R.id.lay_main)).setOnClickListener(this);
			((Button)findViewById(R.id.settings)).setOnClickListener(this);
			((Button)findViewById(R.id.cancel)).setOnClickListener(this);
			
			((TextView) findViewById(R.id.title)).setText(title);
			((TextView) findViewById(R.id.content)).setText(message);
		}			
	}	
		
	//Back key event
	@Override
	public void onBackPressed() {
		// Back sets no result, so the caller gets the default canceled code.
		closeActivity(false);
	}
	
	//OnClick event
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.settings:
				closeActivity(true);
				break;
		}
		// Settings reaches this line too, after it has closed with its result. This second call
		// sets nothing, so ACT_RES_CODE_SHOW_SETTINGS stays. Cancel and the background reach only
		// this line.
		closeActivity(false);
	}
	
	//Close activity
	private void closeActivity(boolean isAccepted) {
		// finish is called after setResult so the result travels with the closing activity.
		if(isAccepted) setResult(ACT_RES_CODE_SHOW_SETTINGS);
		finish();
		overridePendingTransition(0, 0); //Reset activity animation
	}
}
