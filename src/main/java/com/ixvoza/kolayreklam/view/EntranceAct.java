/*
 * Entry screen that handles login and routes to registration, password recovery and help. The
 * login click trims and formats the number, then sends it with the password, device ID, model and
 * OS version through a Task. onTaskFinished stores the returned session ID and the number in the
 * auth preferences and opens EntranceWarningDialog. onActivityResult chains the follow-up screens:
 * accepting the warning opens MainAct, and accepting the terms opens RegisterAct. Error replies
 * with a non-empty statusDescription are shown to the user, and the rest go to the base class's
 * error handlers.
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
import com.ixvoza.kolayreklam.view.dialog.EntranceWarningDialog;
import com.ixvoza.kolayreklam.ws.LoginRequest;

import org.json.JSONObject;

/**
 * One onClick serves the login, register, remember-password and help views, dispatching on the
 * view ID.
 */
public class EntranceAct extends WSBaseActivity implements TaskListener,OnClickListener
{
	private EditText msisdn;
	private EditText pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_entrance);
		
		msisdn = (EditText)findViewById(R.id.msisdn);
		pwd = (EditText)findViewById(R.id.pwd);
		
		((Button)findViewById(R.id.login)).setOnClickListener(this);
		((Button)findViewById(R.id.register)).setOnClickListener(this);
		((TextView)findViewById(R.id.remember_pwd)).setOnClickListener(this);
		((TextView)findViewById(R.id.help)).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Only ACT_RES_CODE_ACCEPT on ACT_REQ_CODE_DIALOG_ENTRANCE opens MainAct. This screen then
		// finishes, so back does not return here.
		if(requestCode==ACT_REQ_CODE_DIALOG_ENTRANCE&&resultCode==ACT_RES_CODE_ACCEPT)
		{
			startActivity(new Intent(this,MainAct.class));
			finish();
		}
		else if(requestCode==ACT_REQ_CODE_TERMS_OF_USE&&resultCode==ACT_RES_CODE_ACCEPT)
		{
			// RegisterAct is started under ACT_REQ_CODE_TERMS_OF_USE as well, so an
			// ACT_RES_CODE_ACCEPT it returns is routed through this same branch.
			startActivityForResult(new Intent(this,RegisterAct.class),ACT_REQ_CODE_TERMS_OF_USE);
			overridePendingTransition(0,0);
		}
		else
			super.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Unlike LoginAct and ChangePwdAct, the text is saved untrimmed, so surrounding spaces
		// survive recreation.
		savedInstanceState.putString("msisdn",msisdn.getText().toString());
		savedInstanceState.putString("pwd",pwd.getText().toString());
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
							// getString throws when sessionId is absent, sending control to
							// onException. A present but empty value goes to onError instead.
							String sessionID = resp.getString("sessionId");
							
							if(sessionID==null||sessionID.equals(""))
								onError();
							else
							{
								SharedPreferences sp = getSharedPreferences(SP_FILE_AUTH,Context.MODE_PRIVATE);
								// commit writes synchronously, so the session is stored before
								// the warning opens. The msisdn stored is the trimmed input, not
								// the formatted number.
								sp.edit().putString(SP_KEY_SESSION_ID,sessionID).putString(SP_KEY_MSISDN,msisdn.getText().toString().trim()).commit();
								
								// Accepting the warning opens MainAct in onActivityResult.
								startActivityForResult(new Intent(this,EntranceWarningDialog.class),ACT_REQ_CODE_DIALOG_ENTRANCE);
							}
							break;
						case 400:
							// 400, 401 and 500 share one rule. A non-empty statusDescription is
							// shown, an empty one calls onError, and a missing key shows nothing.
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
						// Any other status, 403 included, counts as a generic error here, whereas
						// ChangePwdAct sends 403 to LoginAct.
						default:
							onError();
					}
					break;
				// Transport failures map to the base class's web-service error handler, and IO
				// failures map to its timeout handler.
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
					// The number is formatted before the checks. A null result is treated as an
					// invalid number and blocks the request.
					String formattedMsisdn=StringUtil.getFormattedMsisdn(msisdn.getText().toString().trim());
					
					// The empty check comes first, so an empty number shows the empty-field
					// message rather than the invalid-number one.
					if(msisdn.getText().toString().trim().equals("")||pwd.getText().toString().trim().equals(""))
					{
						showMessage(getString(R.string.dialog_empty_message));
					}
					else if(formattedMsisdn==null)
						showMessage(getString(R.string.dialog_invalid_msisdn_message));
					else
					{
						LoginRequest loginReq=new LoginRequest();
						
						loginReq.setImei(SystemUtil.getUniqueID(EntranceAct.this));
						loginReq.setMsisdn(formattedMsisdn);
						// The device model and OS version are sent here but not by LoginAct's
						// request.
						loginReq.setClientPlatform(SystemUtil.getModel());
						loginReq.setClientVersion(SystemUtil.getOSVersion());
						loginReq.setPwd(pwd.getText().toString().trim());
						
						// LoginAct uses the same TASK_LOGIN for its login task.
						Task task=new Task(EntranceAct.this,EntranceAct.this,TASK_LOGIN,true,false);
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
				// Registration goes through the terms screen first. Its accept result opens
				// RegisterAct in onActivityResult.
				startActivityForResult(new Intent(this,TermsAndConditionsAct.class),ACT_REQ_CODE_TERMS_OF_USE);
				overridePendingTransition(0,0);
				break;
			case R.id.remember_pwd:
				// Password recovery and help are started without a result, so nothing here reacts
				// when they close. Help also keeps the default transition.
				startActivity(new Intent(this,RememberPwdAct.class));
				overridePendingTransition(0,0);
				break;
			case R.id.help:
				startActivity(new Intent(this,HelpAct.class));
				break;
		}
	}
}
