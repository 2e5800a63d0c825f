/*
 * Shows a title and message passed as intent extras in a dialog-styled activity that returns
 * nothing to its caller. onCreate sizes the panel on tablets, fills the two text views, and wires
 * the OK button and the background to closeActivity, which back also uses. No path calls
 * setResult, so a caller waiting for a result always gets the canceled code.
 */
package com.ixvoza.kolayreklam.view.dialog;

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

public class InfoDialog extends Activity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isTablet = SystemUtil.isTablet(this);	
		
		if(!isTablet)	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set this activity portrait mode
		
		setContentView(R.layout.dialog_info);
		
		if(getIntent() == null && getIntent().getExtras() == null) closeActivity(); //If extras data doesn't exist
				
		//We want to set activity content layout width for tablets
		if(isTablet) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);				
				
			LinearLayout content = (LinearLayout) findViewById(R.id.lay_content);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
				
			params.width = displaymetrics.widthPixels / 2;
			content.setLayoutParams(params);
		}
		
		// Empty strings pass the null check below and are shown as they are.
		String title = getIntent().getExtras().getString(INTENT_KEY_DIALOG_TITLE);
		String message = getIntent().getExtras().getString(INTENT_KEY_DIALOG_MESSAGE);
		
		// closeActivity only finishes the activity. onCreate keeps running, so the background
		// listener below is still attached.
		if(title == null || message == null) closeActivity(); //If data doesn't exist
		else {				
			((TextView)findViewById(R.id.title)).setText(title);	
			((TextView)findViewById(R.id.message)).setText(message);	
			
			((Button)findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});
		}
		
		((LinearLayout)findViewById(R.id.lay_main)).setOnClickListener(new OnClickListener() {				
			// This is attached in both branches, so a tap on the background layer dismisses the
			// dialog even when the text views were never filled.
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}	
	
	
	//Back key event
	@Override
	public void onBackPressed() {
		closeActivity();
	}
			
	//Close activity
	private void closeActivity() {
		finish();
		overridePendingTransition(0, 0); //Reset activity animation
	}
}
