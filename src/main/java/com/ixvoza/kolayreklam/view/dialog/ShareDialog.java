/*
 * Offers to share a message from the intent through a Facebook feed dialog or a messaging app. The
 * UiLifecycleHelper receives every lifecycle call so the SDK can track the active session. Tapping
 * Facebook sets canPublish and then either opens the feed dialog at once or opens a session. That
 * session's opened state comes back through callback to onSessionStateChange and then to
 * publishFeedDialog. Login results come back through onActivityResult to the active session.
 * Background taps and back close the activity without a result.
 */
package com.ixvoza.kolayreklam.view.dialog;

import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_ID;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_SHARE_MSG;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.SystemUtil;

public class ShareDialog extends Activity implements OnClickListener{
	 
	private long campID;
	private String shareText;
	private UiLifecycleHelper uiHelper;
	/**
	 * Gates publishFeedDialog, so session callbacks that report an opened state before the user
	 * taps Facebook do not show the feed dialog.
	 */
	private boolean canPublish = false;
    /**
     * Given both to the helper and to openActiveSession, so every session state change goes into
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session,SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		boolean isTablet = SystemUtil.isTablet(this);	
		
		if(!isTablet)	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set his activity portrait mode
		
        // Created before setContentView and fed savedInstanceState so the SDK can restore session
        // state. The onResume, onPause, onDestroy and onSaveInstanceState overrides below pass
        // through to it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_share);		
		
		if(getIntent() == null && getIntent().getExtras() == null) closeActivity(false); //If extras data doesn't exist
				
		//We want to set activity content layout width for tablets
		if(isTablet) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);				
			
			LinearLayout content = (LinearLayout) findViewById(R.id.lay_content);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
				
			params.width = displaymetrics.widthPixels / 2;
			content.setLayoutParams(params);
		}
				
		// Only the share text is read. When it is null or empty the activity finishes with every
		// button left unwired.
		shareText = getIntent().getStringExtra(INTENT_KEY_SHARE_MSG);		
		
		//If data doesn't exist
		if(shareText == null || shareText.equals(""))	finish();
		else {				
			((LinearLayout) findViewById(R.id.lay_main)).setOnClickListener(this);
			((ImageButton)findViewById(R.id.ib_facebook)).setOnClickListener(this);
			((ImageButton)findViewById(R.id.ib_message)).setOnClickListener(this);
			
			((TextView) findViewById(R.id.tv_msg)).setText(shareText);
		}			
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	}	
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}	

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}	
	
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Any opened state, including a reopened one, tries the feed dialog, and canPublish
        // decides whether it appears.
        if (state.isOpened())  publishFeedDialog();
    }	

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Passes login results to the session so a session started by openActiveSession can finish
        // opening and fire callback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }	
	
	//Back key event
	@Override
	public void onBackPressed() {
		closeActivity(false);
	}
	
	//OnClick event
	@Override
	public void onClick(View v) {
	    Session session;
		switch(v.getId()) {
			case R.id.ib_facebook:
				canPublish = true;
				session  = Session.getActiveSession();
				// An open session goes straight to the feed dialog. Otherwise openActiveSession
				// may show the login UI (the true argument), and publishing waits for the
				// callback.
				if (session != null && session.isOpened())
					publishFeedDialog();				
				else					
					Session.openActiveSession(this, true, callback);
				break;
			case R.id.ib_message:
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// This MIME type with the sms_body extra opens a messaging app with shareText
				// filled in. The dialog stays open behind it.
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.putExtra("sms_body", shareText);
				startActivity(sendIntent);				
				break;
			default:
				// Reached by taps on the background layer. No result is set, so the caller sees
				// the canceled code.
				closeActivity(false);
				break;
		}
	}
	
	//Close activity
	private void closeActivity(boolean isAccepted) {
		if(isAccepted) {
			if (campID != -1) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(INTENT_KEY_CAMPAIGN_ID, campID);
				setResult(ACT_RES_CODE_OK, returnIntent);
			} else
				setResult(ACT_RES_CODE_OK);
		}
		finish();
		overridePendingTransition(0, 0); //Reset activity animation
	}
	
	private void publishFeedDialog() {

		// isFinishing skips the web dialog while the activity is closing, so nothing is shown on a
		// window that is going away.
		if (canPublish && !isFinishing()) {
		    Bundle params = new Bundle();
		    
		    params.putString("picture", "https://lh5.ggpht.com/-y2gde9KDa9qYIe7u92zbvOxJnTfzXuQ3dCUq72jFKXpS3mdWb4jS1fTERmalvISNg=w300");
		    // shareText becomes the story name, next to a fixed picture.
		    params.putString("name", shareText);
		 	
		    WebDialog feedDialog = (
		        new WebDialog.FeedDialogBuilder(this,
		            Session.getActiveSession(),
		            params))
		        .setOnCompleteListener(new OnCompleteListener() {

		            @Override
		            public void onComplete(Bundle values,
		                FacebookException error) {
		                // A null error with a post_id means the story was posted. A cancel
		                // exception is ignored silently, and any other error shows the failure
		                // toast.
		                if (error == null) {
		                    // When the story is posted, show a success message
		                    final String postId = values.getString("post_id");
		                    if (postId != null) {
		                        Toast.makeText(ShareDialog.this,
		                            getString(R.string.share_success_message),
		                            Toast.LENGTH_LONG).show();
		                    }
		                } else if (error instanceof FacebookOperationCanceledException) {		                    
		                } else {
		                	Toast.makeText(ShareDialog.this,
		                			getString(R.string.share_fail_message),
		                            Toast.LENGTH_LONG).show();		                    
		                }
		            }

		        })
		        .build();
		    feedDialog.show();
		}
	}
}
