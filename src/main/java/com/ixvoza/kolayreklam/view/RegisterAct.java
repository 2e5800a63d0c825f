/*
 * Collects a new client's name, surname, phone number, email, address and SMS sender, checks them,
 * and sends them as a RegisterRequest through a background Task whose result comes back to
 * onTaskFinished. The profile photo is either taken with the camera or picked from the gallery,
 * then passed through ProfilePhotoCropActivity, and the cropped result is masked into the
 * profilePhoto view; onActivityResult links these steps by request code. A success response opens
 * InfoDialog for a result, and closing that dialog ends this activity. The text fields survive
 * recreation through the saved-instance bundle, using the same keys for saving and restoring.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMERA;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CROP_PHOTO;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_INFO;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_SELECT_FILE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.PROFILE_PHOTO_FILE_NAME;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_REGISTER;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.ImageUtil;
import com.ixvoza.kolayreklam.common.StringUtil;
import com.ixvoza.kolayreklam.common.SystemUtil;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;
import com.ixvoza.kolayreklam.ws.RegisterRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * The activity is the TaskListener for its own register Task, so the server response is handled by
 * onTaskFinished on this same instance.
 */
public class RegisterAct extends WSBaseActivity implements TaskListener{
	private EditText email;
	private EditText name;
	private EditText surname;
	private EditText msisdn;
	private EditText smsOriginator;
	private EditText address;
	/**
	 * The same view is the tap target that opens the photo source dialog and the view that
	 * makeMaskImage draws the cropped photo into.
	 */
	private ImageView profilePhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.act_register);
			
			address	= (EditText)findViewById(R.id.address);
			email	= (EditText)findViewById(R.id.email);
			name	= (EditText)findViewById(R.id.name);
			surname	= (EditText)findViewById(R.id.surname);
			RelativeLayout originatorLayout = (RelativeLayout)findViewById(R.id.lay_originator);
			
			Drawable bFrameImg = getResources().getDrawable(R.drawable.edittext_bg);
			// Sets the originator row to the intrinsic pixel size of the edittext_bg drawable, so
			// that the row takes the size of that background image.
			originatorLayout.getLayoutParams().height 	= bFrameImg.getIntrinsicHeight();
			originatorLayout.getLayoutParams().width 	= bFrameImg.getIntrinsicWidth();
			
			msisdn			= (EditText)findViewById(R.id.msisdn);
			
			smsOriginator	= (EditText)findViewById(R.id.sms_originator);
			// Tapping an empty SMS originator field fills it with the trimmed phone number. A
			// value that is already there is left as typed.
			smsOriginator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					if(smsOriginator.getText().toString().trim().equals(""))
						smsOriginator.setText(msisdn.getText().toString().trim());
				}
			});
			// Repeats the same prefill when the field gains focus. The first tap on an unfocused
			// EditText usually only gives it focus and fires no click, so both listeners are
			// needed.
			smsOriginator.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View paramView, boolean paramBoolean) {
					if (paramBoolean){
						if(smsOriginator.getText().toString().trim().equals(""))
							smsOriginator.setText(msisdn.getText().toString().trim());
					} 
				}
			});
			
			
			
			ImageView originatorInfo = (ImageView)findViewById(R.id.originator_info);
			originatorInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					showMessage(getString(R.string.dialog_originator_info_message));
				}
			});
			
			
			Button submit = (Button)findViewById(R.id.submit);
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					try{
						// A null result from getFormattedMsisdn is treated as an invalid number.
						// The checks run in the order name, surname, phone, email, and only the
						// first failure is shown.
						String formattedMsisdn = StringUtil.getFormattedMsisdn(msisdn.getText().toString().trim());
						if(name.getText().toString().trim().equals("")){
							showMessage(getString(R.string.dialog_invalid_name_message));
						}
						else if(surname.getText().toString().trim().equals("")){
							showMessage(getString(R.string.dialog_invalid_surname_message));
						}
						else if(formattedMsisdn == null){
							showMessage(getString(R.string.dialog_invalid_msisdn_message));
						}
						else if(email.getText().toString().trim().equals("") ||
								!(Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches())){
							showMessage(getString(R.string.dialog_invalid_email_message));
						}
						else{
							// An empty originator takes the raw trimmed msisdn, not the formatted
							// one. onTaskFinished compares these same raw strings to choose the
							// success message.
							if(smsOriginator.getText().toString().trim().equals(""))
								smsOriginator.setText(msisdn.getText().toString().trim());
							
							RegisterRequest registerReq = new RegisterRequest();
							registerReq.setAddress(address.getText().toString().trim());
							// The device model is sent as the client platform and the OS version
							// as the client version.
							registerReq.setClientPlatform(SystemUtil.getModel());
							registerReq.setClientVersion(SystemUtil.getOSVersion());
							registerReq.setEmail(email.getText().toString().trim());
							registerReq.setImei(SystemUtil.getUniqueID(RegisterAct.this));
							registerReq.setMsisdn(formattedMsisdn);
							registerReq.setName(name.getText().toString().trim());
							registerReq.setSmsOriginator(smsOriginator.getText().toString().trim());
							registerReq.setSurname(surname.getText().toString().trim());
							
							// This activity is passed as both the context and the listener, and
							// TASK_REGISTER is the id the result is reported under.
							Task task = new Task(RegisterAct.this, RegisterAct.this, TASK_REGISTER, true, false);
							// The endpoint is built from the ws_main base followed by the
							// ws_client_register path. The request body comes from getReqData.
							task.execute(getString(R.string.ws_main) + getString(R.string.ws_client_register),
									 	 registerReq.getReqData());
						}
						
					} catch (Exception e) {
						// Any exception while building or starting the request is reported through
						// the general error handler rather than reaching the framework.
						onError();
					}
				}
			});
			
			profilePhoto = (ImageView)findViewById(R.id.profile_photo);
			profilePhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					// The dialog entries are matched by index below: 0 opens the camera, 1 opens
					// the gallery, and any other entry only closes the dialog.
					String profilePhotoDialog[] = getResources().getStringArray(R.array.profile_photo_dialog);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(RegisterAct.this);
					builder.setTitle(getResources().getString(R.string.profile_dialog_title));
					builder.setItems(profilePhotoDialog, new DialogInterface.OnClickListener() {
					    
					    @Override
					    public void onClick(DialogInterface dialog, int item) { // item is the index of the selected entry
					    	if (item == 0) {
					    		// The camera writes straight to this fixed cache file, so each
					    		// capture replaces the previous one. The ACT_REQ_CODE_CAMERA result
					    		// is handled without reading the returned intent.
					    		File photo = new File(getExternalCacheDir(), PROFILE_PHOTO_FILE_NAME);
					    		
					    		if (photo!=null) {
						            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
					            	startActivityForResult(intent, ACT_REQ_CODE_CAMERA);
					        	}
					    	}
					    	else if(item == 1){
					    		// Picks from external image media, limited to image types, shown
					    		// through a chooser with its own title.
					    		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							    intent.setType("image/*");
							    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.profile_dialog_choose_file)), 
							    						ACT_REQ_CODE_SELECT_FILE);
					    	}
					    	else
					    		dialog.dismiss();
					    }
					});
					builder.show();
				}
			});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Values are trimmed before saving, so restoring them also drops any surrounding spaces
		// that were typed.
		savedInstanceState.putString("msisdn", msisdn.getText().toString().trim());
		savedInstanceState.putString("smsOriginator", smsOriginator.getText().toString().trim());
		savedInstanceState.putString("address", address.getText().toString().trim());
		savedInstanceState.putString("email", email.getText().toString().trim());
		savedInstanceState.putString("name", name.getText().toString().trim());
		savedInstanceState.putString("surname", surname.getText().toString().trim());
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the fields only when all six keys are present. A bundle that lacks any one of
		// them leaves every field untouched.
		if(savedInstanceState.containsKey("msisdn") &&
			savedInstanceState.containsKey("smsOriginator") &&
			savedInstanceState.containsKey("address") &&
			savedInstanceState.containsKey("email") &&
			savedInstanceState.containsKey("name") &&
			savedInstanceState.containsKey("surname"))
		{
			msisdn.setText(savedInstanceState.getString("msisdn"));
			smsOriginator.setText(savedInstanceState.getString("smsOriginator"));
			address.setText(savedInstanceState.getString("address"));
			email.setText(savedInstanceState.getString("email"));
			name.setText(savedInstanceState.getString("name"));
			surname.setText(savedInstanceState.getString("surname"));
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// ACT_REQ_CODE_DIALOG_INFO is tested before resultCode, so closing the success dialog
		// finishes registration whatever result it returns. The photo codes act only on RESULT_OK;
		// a cancelled camera, gallery or crop falls through to super.
		if(requestCode == ACT_REQ_CODE_DIALOG_INFO)
			finish();
		else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACT_REQ_CODE_CAMERA) {
	        	// The camera has already written the image to the cache file given as
	        	// EXTRA_OUTPUT, so cropping can start at once.
	        	startPhotoCropActivity();
            }
            else if (requestCode == ACT_REQ_CODE_SELECT_FILE) {
            	// The picked content URI is resolved to a file path by ImageUtil.getPath and
            	// decoded with default options. The bitmap is passed to saveImage before the same
            	// crop step that the camera path uses.
            	Uri selectedImageUri = data.getData();

            	String tempPath = ImageUtil.getPath(selectedImageUri, this);
    	    	
            	BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
 
            	Bitmap bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
            	ImageUtil.saveImage(this, bm);
            	
	        	startPhotoCropActivity();
            }
            else if (requestCode == ACT_REQ_CODE_CROP_PHOTO) {
	        	// After a successful crop, the border and mask drawables are applied to the photo
	        	// and the result is shown in profilePhoto.
	        	ImageUtil.makeMaskImage(this, profilePhoto, 
	        			R.drawable.profile_photo_border, 
	        			R.drawable.profile_photo_mask);
            }
        }
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onTaskFinished(int taskID, Message msg) {
		try{
			// Only STATUS_CODE_OK carries a JSON body in msg.obj. STATUS_CODE_ERROR and
			// STATUS_CODE_ERROR_IO go to the web-service error and timeout handlers, and anything
			// else goes to onError.
			switch (msg.what) {
			case STATUS_CODE_OK:
				// The response body must hold an integer "status". A missing key or text that is
				// not JSON throws, which is handled by onException.
				JSONObject resp = new JSONObject(msg.obj.toString());

				switch (resp.getInt("status")) {
				case 200:
					Intent intent = new Intent(RegisterAct.this, InfoDialog.class);
					intent.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_register_success));
					// Compares the trimmed phone number with the trimmed originator. For example,
					// "5321234567" against a default-filled "5321234567" gives the plain success
					// message, while "5321234567" against "SHOP" gives the originator variant.
					if(msisdn.getText().toString().trim().equals(smsOriginator.getText().toString().trim()))
						intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_register_success_message));
					else
						intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_register_success_originator_message));
					
					// ACT_REQ_CODE_DIALOG_INFO makes onActivityResult finish this activity once the
					// dialog closes.
					startActivityForResult(intent, ACT_REQ_CODE_DIALOG_INFO);
					// Passing 0, 0 turns off the transition animation, so the dialog appears in
					// place.
					overridePendingTransition(0, 0);
					break;
				case 400:
				case 401:
					// For 400 and 401, a non-empty statusDescription from the server is shown as
					// it is, and an empty one falls back to the general error.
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
			// A JSON parse failure or a missing field in the response is routed to onException.
			onException();
		}
	}
	
	/**
	 * Used by both the camera path and the gallery path, so both sources end in the same crop and
	 * mask step.
	 */
	private void startPhotoCropActivity(){
		Intent intent = new Intent(this, ProfilePhotoCropActivity.class);
		// ACT_REQ_CODE_CROP_PHOTO marks the crop result in onActivityResult.
		startActivityForResult(intent, ACT_REQ_CODE_CROP_PHOTO);
	}
}
