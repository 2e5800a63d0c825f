/*
 * Lets a signed-in user change their password. The click handler checks that all three trimmed
 * fields are filled and that the two new entries match, then sends the old and new passwords with
 * the device ID through a Task. The Task's result comes back to onTaskFinished, which parses the
 * JSON reply. On 200 it shows a success dialog, and onActivityResult closes the screen when that
 * dialog returns; on 400 or 401 it shows the server's statusDescription; on 403 it opens LoginAct.
 * The save and restore pair keeps the field text across recreation, storing trimmed values.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_INFO;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CHANGE_PWD;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.SystemUtil;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;
import com.ixvoza.kolayreklam.ws.ChangePwdRequest;

import org.json.JSONObject;

public class ChangePwdAct extends WSBaseActivity implements TaskListener
{
	/**
	 * Holds the current password; its trimmed text is sent as the request's password.
	 */
	private EditText oldPwd;
	/**
	 * New password and its repeat must be equal after trimming before anything is sent.
	 */
	private EditText newPwd;
	private EditText newRepeatPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_change_pwd);
		
		oldPwd = (EditText)findViewById(R.id.old_pwd);
		newPwd = (EditText)findViewById(R.id.new_pwd);
		newRepeatPwd = (EditText)findViewById(R.id.new_pwd_repeat);
		
		((Button)findViewById(R.id.change)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// trim() makes whitespace-only input count as empty, so "   " in any field shows
				// the empty-field message and nothing is sent.
				if(!oldPwd.getText().toString().trim().equals("")
					&& !newPwd.getText().toString().trim().equals("")
					&& !newRepeatPwd.getText().toString().trim().equals(""))
				{
					// The comparison uses trimmed text, so "abc " and "abc" match, and the trimmed
					// value is what goes into the request.
					if(!newPwd.getText().toString().trim().equals(newRepeatPwd.getText().toString().trim()))
					{
						showMessage(getString(R.string.dialog_change_pwd_dif_message));
					}
					else
					{
						try
						{
							ChangePwdRequest changePwdRequest=new ChangePwdRequest();
							
							// The device ID goes into the request's IMEI field alongside both
							// passwords.
							changePwdRequest.setImei(SystemUtil.getUniqueID(ChangePwdAct.this));
							changePwdRequest.setNewPassword(newPwd.getText().toString().trim());
							changePwdRequest.setPassword(oldPwd.getText().toString().trim());
							
							// onTaskFinished never branches on taskID.
							Task task=new Task(ChangePwdAct.this,ChangePwdAct.this,TASK_CHANGE_PWD,true,false);
							// The request runs asynchronously, and its outcome reaches
							// onTaskFinished rather than this method.
							task.execute(getString(R.string.ws_main)+getString(R.string.ws_client_change_pwd),changePwdRequest.getReqData());
						}
						catch(Exception ex)
						{
							// Any exception while building or starting the request, for example
							// from getReqData, shows the generic error instead of escaping the
							// click handler.
							onError();
						}
					}
				}
				else
					showMessage(getString(R.string.dialog_change_pwd_empty_message));
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Values are stored trimmed, so any leading or trailing spaces are lost when the screen is
		// recreated.
		savedInstanceState.putString("oldPwd",oldPwd.getText().toString().trim());
		savedInstanceState.putString("newPwd",newPwd.getText().toString().trim());
		savedInstanceState.putString("newRepeatPwd",newRepeatPwd.getText().toString().trim());
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restores only when all three keys exist, so the fields are either all restored or all
		// left as they are.
		if(savedInstanceState.containsKey("oldPwd")&&savedInstanceState.containsKey("newPwd")&&savedInstanceState.containsKey("newRepeatPwd"))
		{
			oldPwd.setText(savedInstanceState.getString("oldPwd"));
			newPwd.setText(savedInstanceState.getString("newPwd"));
			newRepeatPwd.setText(savedInstanceState.getString("newRepeatPwd"));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onTaskFinished(int taskID,Message message)
	{
		try
		{
			// message.what carries the transport outcome, and only STATUS_CODE_OK is expected to
			// have a JSON body in message.obj.
			switch(message.what)
			{
				case STATUS_CODE_OK:
					JSONObject resp=new JSONObject(message.obj.toString());
					
					// getInt throws if "status" is missing or not a number, which lands in the
					// catch below and calls onException.
					switch(resp.getInt("status"))
					{
						case 200:
							Intent intent=new Intent(this,InfoDialog.class);
							intent.putExtra(INTENT_KEY_DIALOG_TITLE,getString(R.string.dialog_title_success));
							intent.putExtra(INTENT_KEY_DIALOG_MESSAGE,getString(R.string.dialog_change_pwd_success_message));
							// ACT_REQ_CODE_DIALOG_INFO is matched in onActivityResult, which
							// finishes this screen whatever result the dialog returns.
							startActivityForResult(intent,ACT_REQ_CODE_DIALOG_INFO);
							overridePendingTransition(0,0);
							break;
						case 400:
							// If the statusDescription key is absent, nothing is shown at all. If
							// it is present but empty, onError is used instead; 401 below follows
							// the same rule.
							if(resp.has("statusDescription"))
							{
								String statusDescription=resp.getString("statusDescription");
								if(statusDescription==null||statusDescription.equals(""))
									onError();
								else
									showMessage(statusDescription);
							}
							break;
						case 401:
							if(resp.has("statusDescription"))
							{
								String statusDescription=resp.getString("statusDescription");
								if(statusDescription==null||statusDescription.equals(""))
									onError();
								else
									showMessage(statusDescription);
							}
							break;
						case 403:
							if(resp.has("message"))
							{
								// optString gives an empty string for a missing value, so only a
								// non-empty message is shown as a toast before the login screen
								// opens.
								String errorMessage=resp.optString("message");
								if(errorMessage!=null&&!errorMessage.equals(""))
									Toast.makeText(this,errorMessage,Toast.LENGTH_LONG).show();
							}
							// This screen is not finished, so it stays beneath LoginAct. That
							// screen ignores back presses and finishes itself after a successful
							// login, which returns control here.
							startActivity(new Intent(this,LoginAct.class));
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
					break;
			}
		}
		catch(Exception ex)
		{
			// Catches JSON parse errors, a null message.obj and a missing status, all of which go
			// to onException rather than onError.
			onException();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Only the success dialog's request code is handled here; every other code is passed to
		// the superclass.
		if(requestCode==ACT_REQ_CODE_DIALOG_INFO)
		{
			finish();
			overridePendingTransition(0,0);
		}
		else
			super.onActivityResult(requestCode,resultCode,data);
	}
}
