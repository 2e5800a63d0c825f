/*
 * Asks for a phone number and an email, checks them, and sends a password reset request through a
 * background Task, with this activity as the listener. onTaskFinished turns the response into a
 * success dialog or one of the error handlers, and onActivityResult finishes the activity once
 * that dialog closes. The two fields survive recreation through the saved-instance bundle.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_INFO;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_RESET;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.StringUtil;
import com.ixvoza.kolayreklam.common.SystemUtil;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;
import com.ixvoza.kolayreklam.ws.ResetPwdRequest;

import org.json.JSONObject;

/**
 * The activity is the TaskListener for its own reset Task, so the response is handled by
 * onTaskFinished on this instance.
 */
public class RememberPwdAct extends WSBaseActivity implements TaskListener{
	private EditText msisdn;
	private EditText email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.act_remember_pwd);
			
			msisdn	= (EditText)findViewById(R.id.msisdn);
			email	= (EditText)findViewById(R.id.email);
			
			Button send = (Button)findViewById(R.id.send);
			send.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View paramView) {
						// An empty field on either side shows one general message before any
						// format check. After that, a null formatted number means an invalid
						// phone, and the email must match the platform email pattern.
						String formattedMsisdn = StringUtil.getFormattedMsisdn(msisdn.getText().toString().trim());
						
						if(msisdn.getText().toString().trim().equals("") || email.getText().toString().trim().equals("")){
							showMessage(getString(R.string.dialog_empty_message));
						}
						else if(formattedMsisdn == null){
							showMessage(getString(R.string.dialog_invalid_msisdn_message));
						}
						else if(email.getText().toString().trim().equals("") ||
								!(Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches())){
							showMessage(getString(R.string.dialog_invalid_email_message));
						}
						else{
							// Only building and starting the request is guarded. Any exception
							// there, for example from getReqData, is reported through onError.
							try{
								ResetPwdRequest resetPwdRequest = new ResetPwdRequest();
								resetPwdRequest.setEmail(email.getText().toString().trim());
								resetPwdRequest.setImei(SystemUtil.getUniqueID(RememberPwdAct.this));
								resetPwdRequest.setMsisdn(formattedMsisdn);
								
								// TASK_RESET is the id the result is reported under. The endpoint
								// is the ws_main base followed by ws_client_reset.
								Task task = new Task(RememberPwdAct.this, RememberPwdAct.this, TASK_RESET, true, false);
								task.execute(getString(R.string.ws_main) + getString(R.string.ws_client_reset),
										 	 resetPwdRequest.getReqData());
							} catch (Exception e) {
								onError();
							}
						}
					}
			});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("msisdn", msisdn.getText().toString().trim());
		savedInstanceState.putString("email", email.getText().toString().trim());
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Both keys must be present before either field is restored.
		if(savedInstanceState.containsKey("msisdn") &&
			savedInstanceState.containsKey("email"))
		{
			msisdn.setText(savedInstanceState.getString("msisdn"));
			email.setText(savedInstanceState.getString("email"));
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onTaskFinished(int taskID, Message msg) {
		try{
			switch (msg.what) {
			case STATUS_CODE_OK:
				JSONObject resp = new JSONObject(msg.obj.toString());

				// Uses the same status mapping as registration: 200 opens InfoDialog with a fixed
				// success message, 400 and 401 show a non-empty statusDescription, and any other
				// value goes to onError.
				switch (resp.getInt("status")) {
				case 200:
					Intent intent = new Intent(RememberPwdAct.this, InfoDialog.class);
					intent.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_success));
					intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_remember_pwd_success_message));
					startActivityForResult(intent, ACT_REQ_CODE_DIALOG_INFO);
					overridePendingTransition(0, 0);
					break;
				case 400:
				case 401:
					if(resp.has("statusDescription")){
						String statusDescription = resp.getString("statusDescription");
						if(statusDescription != null && !statusDescription.equals(""))
					          showMessage(statusDescription);
						else
							onError();
					}
					
					break;
				default:
					onError();
					break;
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
				break;
			}
		} catch (Exception e) {
			// Text that is not JSON or a missing "status" key ends here.
			onException();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result from the success dialog closes this screen. The transition is turned off here
		// as well as when the dialog opened, so neither change animates.
		if(requestCode == ACT_REQ_CODE_DIALOG_INFO){
			finish();
			overridePendingTransition(0, 0);
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
