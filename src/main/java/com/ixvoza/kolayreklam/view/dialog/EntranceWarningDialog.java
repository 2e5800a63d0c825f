/*
 * Shows a fixed warning as a dialog-styled activity and reports only whether the user accepted.
 * onCreate locks phones to portrait, narrows the content panel on tablets, and sends taps on the
 * background, accept and cancel to onClick. onClick and onBackPressed both end in closeActivity,
 * which is the only place a result is set.
 */
package com.ixvoza.kolayreklam.view.dialog;

import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_ACCEPT;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.SystemUtil;

/**
 * Warning dialog whose acceptance reaches the caller as ACT_RES_CODE_ACCEPT with no data.
 */
public class EntranceWarningDialog extends Activity implements OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isTablet = SystemUtil.isTablet(this);	
		
		if(!isTablet)	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set this activity portrait mode
		
		setContentView(R.layout.dialog_entrance_warning);
		
		//We want to set activity content layout width for tablets
		if(isTablet) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);				
			
			LinearLayout content = (LinearLayout) findViewById(R.id.lay_content);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
				
			// The content panel takes half the display width, so a 1536 px wide screen gives 768
			// px. The cast needs lay_content's parent to be a LinearLayout.
			params.width = displaymetrics.widthPixels / 2;
			content.setLayoutParams(params);
		}
		
		((LinearLayout) findViewById(R.id.lay_main)).setOnClickListener(this);
		((Button)findViewById(R.id.accept)).setOnClickListener(this);
		((Button)findViewById(R.id.cancel)).setOnClickListener(this);
	}	
	
	//Back key event
	@Override
	public void onBackPressed() {
		closeActivity(false);
	}
	
	//OnClick event
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.accept:
				closeActivity(true);
				break;
		}
		// Accept runs both calls. The second call sets no result, so ACT_RES_CODE_ACCEPT stays.
		// Cancel and background taps reach only this line.
		closeActivity(false);
	}
	
	//Close activity
	private void closeActivity(boolean isAccepted) {
		// A decline never calls setResult, so the caller sees the default canceled code.
		if(isAccepted) setResult(ACT_RES_CODE_ACCEPT);
		finish();
		overridePendingTransition(0, 0); //Reset activity animation
	}
	
}
