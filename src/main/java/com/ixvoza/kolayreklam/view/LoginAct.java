/*
 * Login screen that collects a number and password and sends them with the device ID through a
 * Task. On a 200 reply with a session ID, it stores the session and the trimmed number in the auth
 * preferences and finishes, returning to whichever screen opened it, for example ChangePwdAct
 * after a 403. Back presses are swallowed, so the user cannot leave by going back. Error replies
 * follow the same rules as EntranceAct: a non-empty statusDescription is shown, and an empty one
 * calls onError. Field text survives recreation through the save and restore pair.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_ENTRANCE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_TERMS_OF_USE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_ACCEPT;
import static com.ixvoza.kolayreklam.common.Constant.SP_FILE_AUTH;
import static com.ixvoza.kolayreklam.common.Constant.SP_KEY_MSISDN;
import static com.ixvoza.kolayreklam.common.Constant.SP_KEY_SESSION_ID;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_LOGIN;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.StringUtil;
import com.ixvoza.kolayreklam.common.SystemUtil;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.ws.LoginRequest;

import org.json.JSONObject;

/**
 * A single onClick handles the login and remember-password views by view ID.
 */
public class LoginAct extends WSBaseActivity implements TaskListener,OnClickListener
{
	private EditText msisdn;
	private EditText pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		
		msisdn=(EditText)findViewById(R.id.msisdn);
		pwd=(EditText)findViewById(R.id.pwd);
		
		((Button)findViewById(R.id.login)).setOnClickListener(this);
		((TextView)findViewById(R.id.remember_pwd)).setOnClickListener(this);
	}
	
	/**
	 * The empty override swallows back presses, so the screen beneath cannot be reached this way.
	 */
	@Override
	public void onBackPressed(){}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Saved trimmed, like ChangePwdAct and unlike EntranceAct.
		savedInstanceState.putString("msisdn",msisdn.getText().toString().trim());
		savedInstanceState.putString("pwd",pwd.getText().toString().trim());
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Both keys must exist before either field is restored.
		if(savedInstanceState.containsKey("msisdn")&&savedInstanceState.containsKey("pwd"))
		{
			msisdn.setText(savedInstanceState.getString("msisdn"));
			pwd.setText(savedInstanceState.getString("pwd"));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		if(requestCode==ACT_REQ_CODE_DIALOG_ENTRANCE&&resultCode==ACT_RES_CODE_ACCEPT)
		{
			startActivity(new Intent(this,MainAct.class));
			finish();
		}
		else if(requestCode==ACT_REQ_CODE_TERMS_OF_USE&&resultCode==ACT_RES_CODE_ACCEPT)
		{
			startActivityForResult(new Intent(this,RegisterAct.class),ACT_REQ_CODE_TERMS_OF_USE);
			overridePendingTransition(0,0);
		}
		else
			super.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	public void onTaskFinished(int taskID,Message message)
	{
		try
		{
			switch(message.what)
			{
				case STATUS_CODE_OK:
					JSONObject resp=new JSONObject(message.obj.toString());
					
					switch(resp.getInt("status"))
					{
						case 200:
							// getString throws when sessionId is absent, which leads to
							// onException. A present but empty value goes to onError.
							String sessionID=resp.getString("sessionId");
							
							if(sessionID==null||sessionID.equals(""))
								onError();
							else
							{
								SharedPreferences sp=getSharedPreferences(SP_FILE_AUTH,Context.MODE_PRIVATE);
								// commit writes synchronously, so the new session is in the
								// preferences before finish() hands control back to the previous
								// screen.
								sp.edit().putString(SP_KEY_SESSION_ID,sessionID).putString(SP_KEY_MSISDN,msisdn.getText().toString().trim()).commit();
								
								// Unlike EntranceAct, no warning dialog or MainAct follows; the
								// screen simply closes.
								finish();
							}
							break;
						case 400:
							// A missing statusDescription shows nothing; 401 and 500 below follow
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
						case 500:
							if(resp.has("statusDescription"))
							{
								String statusDescription=resp.getString("statusDescription");
								if(statusDescription==null||statusDescription.equals(""))
									onError();
								else
									showMessage(statusDescription);
							}
							break;
						default:
							// 403 and any other unlisted status are treated as a generic error.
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
			// Covers JSON parse errors, a null message.obj and a missing status field.
			onException();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.login:
				try
				{
					// The number is formatted before the checks, and a null result counts as
					// invalid. Because the empty check comes first, an empty number shows the
					// empty-field message.
					String formattedMsisdn=StringUtil.getFormattedMsisdn(msisdn.getText().toString().trim());
					
					if(msisdn.getText().toString().trim().equals("")||pwd.getText().toString().trim().equals(""))
						showMessage(getString(R.string.dialog_empty_message));
					else if(formattedMsisdn==null)
						showMessage(getString(R.string.dialog_invalid_msisdn_message));
					else
					{
						LoginRequest loginReq=new LoginRequest();
						
						// Only the device ID, number and password are sent; this request carries
						// no model or OS version.
						loginReq.setImei(SystemUtil.getUniqueID(LoginAct.this));
						loginReq.setMsisdn(formattedMsisdn);
						loginReq.setPwd(pwd.getText().toString().trim());
						
						// Shares TASK_LOGIN with EntranceAct, and the result comes back to
						// onTaskFinished.
						Task task=new Task(LoginAct.this,LoginAct.this,TASK_LOGIN,true,false);
						task.execute(getString(R.string.ws_main)+getString(R.string.ws_client_login),loginReq.getReqData());
					}
				}
				catch(Exception ex)
				{
					// Exceptions from formatting, the device ID or building the request show the
					// generic error.
					onError();
				}
				break;
			case R.id.register:
				startActivityForResult(new Intent(this,TermsAndConditionsAct.class),ACT_REQ_CODE_TERMS_OF_USE);
				overridePendingTransition(0,0);
				break;
			case R.id.remember_pwd:
				// Password recovery opens without a result and leaves this screen beneath it.
				startActivity(new Intent(this,RememberPwdAct.class));
				overridePendingTransition(0,0);
				break;
		}
	}
}
