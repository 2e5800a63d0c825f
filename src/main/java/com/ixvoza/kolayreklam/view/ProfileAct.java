/*
 * Shows and edits the signed-in client's profile. On creation it fetches the profile with a Task,
 * unless a saved state already holds one, and fills the text fields from the reply. Edits go back
 * as an update task, and the fetch, update and logout tasks all report to onTaskFinished, which
 * branches on the task id and the reply's "status" number. A new photo comes from the camera or
 * the gallery, passes through ProfilePhotoCropActivity, and is redrawn masked when the crop
 * returns. Leaving with unsaved edits opens a confirm dialog, and forceCloseActivity then closes
 * the screen once the resulting update task reports back.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMERA;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CROP_PHOTO;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_CONFIRMATION;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_INFO;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_LOGOUT;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_SELECT_FILE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_LOGOUT;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.PROFILE_PHOTO_FILE_NAME;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_LOGOUT;
import static com.ixvoza.kolayreklam.common.Constant.TASK_PROFILE;
import static com.ixvoza.kolayreklam.common.Constant.TASK_UPDATE;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.ImageUtil;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.view.dialog.ConfirmDialog;
import com.ixvoza.kolayreklam.ws.ProfileUpdateRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAct extends WSBaseActivity implements TaskListener {

	private EditText addressEditText;
	/**
	 * Set from the fetched profile and sent unchanged in each update. runUpdateTask refuses to
	 * send while it is null or empty, and after an update it is compared with the typed originator
	 * to pick the message shown.
	 */
	private String approvedSmsOriginator;
	/**
	 * Server copy of the profile, with empty or JSON-null address, name, surname and email
	 * rewritten as "", so onBackPressed can compare the trimmed fields against it. It stays null
	 * until a fetch succeeds, and while null no save prompt appears.
	 */
	private JSONObject clientProfile;
	private EditText emailEditText;
	/**
	 * Set when a back press opens the save-changes dialog. From then on every finished TASK_UPDATE
	 * closes the screen, whether the update succeeded or not.
	 */
	private boolean forceCloseActivity = false;
	/**
	 * Set after any successful update; once true, back press no longer compares fields or asks to
	 * save.
	 */
	private boolean hasUpdated = false;
	private EditText nameEditText;
	private EditText originatorEditText;
	private ImageView profilePhoto;
	private EditText surnameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_profile);

		addressEditText = (EditText) findViewById(R.id.address);
		emailEditText = (EditText) findViewById(R.id.email);
		nameEditText = (EditText) findViewById(R.id.name);
		originatorEditText = (EditText) findViewById(R.id.originator);
		surnameEditText = (EditText) findViewById(R.id.surname);
		profilePhoto = (ImageView) findViewById(R.id.profile_photo);

		profilePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = getResources().getStringArray(R.array.profile_photo_dialog);
				AlertDialog.Builder builder = new AlertDialog.Builder(ProfileAct.this);
				builder.setTitle(getResources().getString(R.string.profile_dialog_title));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// Item 0 asks the camera app to write the full-size picture to
							// PROFILE_PHOTO_FILE_NAME in the external cache directory. Its result
							// comes back under ACT_REQ_CODE_CAMERA.
							File photo = new File(getExternalCacheDir(), PROFILE_PHOTO_FILE_NAME);
							if (photo != null) {
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
								startActivityForResult(cameraIntent, ACT_REQ_CODE_CAMERA);
							}
						} else if (item == 1) {
							// Item 1 opens a chooser for a gallery image, returned under
							// ACT_REQ_CODE_SELECT_FILE. Any other item only closes the dialog.
							Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							pickPhoto.setType("image/*");
							startActivityForResult(Intent.createChooser(pickPhoto, getResources().getString(R.string.profile_dialog_choose_file)), ACT_REQ_CODE_SELECT_FILE);
						} else {
							dialog.dismiss();
						}
					}
				});
				builder.show();
			}
		});

		((Button) findViewById(R.id.change_pass)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileAct.this, ChangePwdAct.class));
			}
		});

		((Button) findViewById(R.id.update)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runUpdateTask();
			}
		});

		((Button) findViewById(R.id.logout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout only asks for confirmation here; the logout task starts in
				// onActivityResult once the dialog returns.
				Intent data = new Intent(ProfileAct.this, ConfirmDialog.class);
				data.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_warning));
				data.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_logout_message));
				startActivityForResult(data, ACT_REQ_CODE_DIALOG_LOGOUT);
				overridePendingTransition(0, 0);
			}
		});

		// Task ids route results in onTaskFinished. A recreated screen that had the profile keeps
		// its restored fields.
		if (savedInstanceState == null || savedInstanceState.getString("clientProfile", "").equals("")) {
			Task task = new Task(this, this, TASK_PROFILE, true, false);
			task.execute(getString(R.string.ws_main) + getString(R.string.ws_client_profile));
		}

		// The masked photo is drawn on every creation, whether or not the profile fetch runs.
		ImageUtil.makeMaskImage(this, profilePhoto, R.drawable.profile_photo_border, R.drawable.profile_photo_mask);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Values are stored trimmed, and null fields become "" because onRestoreInstanceState
		// turns "" back into null. An originator that really was "" therefore comes back as null.
		outState.putString("addressEditText", addressEditText.getText().toString().trim());
		outState.putString("emailEditText", emailEditText.getText().toString().trim());
		outState.putString("nameEditText", nameEditText.getText().toString().trim());
		outState.putString("originatorEditText", originatorEditText.getText().toString().trim());
		outState.putString("surnameEditText", surnameEditText.getText().toString().trim());
		outState.putString("approvedSmsOriginator", approvedSmsOriginator == null ? "" : approvedSmsOriginator);
		outState.putString("clientProfile", clientProfile == null ? "" : clientProfile.toString());
		outState.putBoolean("forceCloseActivity", forceCloseActivity);
		outState.putBoolean("hasUpdated", hasUpdated);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores only when all nine keys from onSaveInstanceState are present, so the key
		// strings in both methods must match. A partial bundle leaves every field as it was.
		if (savedInstanceState.containsKey("addressEditText") && savedInstanceState.containsKey("emailEditText") && savedInstanceState.containsKey("nameEditText") && savedInstanceState.containsKey("originatorEditText") && savedInstanceState.containsKey("surnameEditText") && savedInstanceState.containsKey("approvedSmsOriginator") && savedInstanceState.containsKey("clientProfile") && savedInstanceState.containsKey("forceCloseActivity") && savedInstanceState.containsKey("hasUpdated")) {
			addressEditText.setText(savedInstanceState.getString("addressEditText"));
			emailEditText.setText(savedInstanceState.getString("emailEditText"));
			nameEditText.setText(savedInstanceState.getString("nameEditText"));
			originatorEditText.setText(savedInstanceState.getString("originatorEditText"));
			surnameEditText.setText(savedInstanceState.getString("surnameEditText"));
			approvedSmsOriginator = savedInstanceState.getString("approvedSmsOriginator").equals("") ? null : savedInstanceState.getString("approvedSmsOriginator");
			try {
				// Unparseable JSON leaves clientProfile null, which turns off the save prompt on
				// back press.
				clientProfile = savedInstanceState.getString("clientProfile").equals("") ? null : new JSONObject(savedInstanceState.getString("clientProfile"));
			} catch (JSONException e) {
				clientProfile = null;
			}
			forceCloseActivity = savedInstanceState.getBoolean("forceCloseActivity");
			hasUpdated = savedInstanceState.getBoolean("hasUpdated");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onTaskFinished(int taskID, Message message) {
		try {
			// message.what is the transport result; the inner switch reads the server's own
			// "status" from the JSON body.
			switch (message.what) {
			// Task basarili ise
			case STATUS_CODE_OK:
				JSONObject resp = new JSONObject(message.obj.toString());
				switch (resp.getInt("status")) {
				case 200:
					if (taskID == TASK_PROFILE) {
						clientProfile = resp.getJSONObject("clientProfile");
						if (clientProfile != null) {

							// getString throws JSONException for a missing key, and the outer
							// catch turns that into onException. A JSON null reads as the text
							// "null", which is why the checks below treat "null" as empty.
							// Example: "email": null is stored back as "" and the field stays
							// blank, so a later back press compares "" with "" and does not
							// prompt.
							approvedSmsOriginator = clientProfile.getString("approvedSmsOriginator");

							String address = clientProfile.optString("address");
							if (address == null || address.equals("") || address.equals("null")) {
								clientProfile.put("address", "");
							} else {
								addressEditText.setText(address);
							}

							String name = clientProfile.getString("name");
							if (name == null || name.equals("") || name.equals("null")) {
								clientProfile.put("name", "");
							} else {
								nameEditText.setText(name);
							}

							String surname = clientProfile.getString("surname");
							if (surname == null || surname.equals("") || surname.equals("null")) {
								clientProfile.put("surname", "");
							} else {
								surnameEditText.setText(surname);
							}

							String email = clientProfile.getString("email");
							if (email == null || email.equals("") || email.equals("null")) {
								clientProfile.put("email", "");
							} else {
								emailEditText.setText(email);
							}

							originatorEditText.setText(approvedSmsOriginator);
						}
					} else if (taskID == TASK_LOGOUT) {
						setResult(ACT_RES_CODE_LOGOUT);
						finish();
						overridePendingTransition(0, 0);
					} else if (taskID == TASK_UPDATE) {
						// The update succeeded, but the typed originator differs from the approved
						// one, so a separate message replaces the success dialog. hasUpdated is
						// set in both cases.
						if (!approvedSmsOriginator.equals(originatorEditText.getText().toString().trim())) {
							showMessage(getString(R.string.dialog_originator_update_message));
						} else {
							showInfoDialog(getString(R.string.dialog_title_success), getString(R.string.dialog_profile_update_success_message));
						}
						hasUpdated = true;
					}
					break;
				// 400 and 401 are handled alike. A non-empty statusDescription is shown, an empty
				// one calls onError, and a reply without that key shows nothing.
				case 400:
					if (resp.has("statusDescription")) {
						String statusDescription = resp.getString("statusDescription");
						if (statusDescription == null || statusDescription.equals("")) {
							onError();
						} else {
							showMessage(statusDescription);
						}
					}
					break;
				case 401:
					if (resp.has("statusDescription")) {
						String statusDescription = resp.getString("statusDescription");
						if (statusDescription == null || statusDescription.equals("")) {
							onError();
						} else {
							showMessage(statusDescription);
						}
					}
					break;
				case 403:
					// A 403 shows the server's message, if any, then opens LoginAct without
					// finishing this screen.
					if (resp.has("message")) {
						String errorMessage = resp.optString("message");
						if (errorMessage != null && !errorMessage.equals("")) {
							Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
						}
					}
					startActivity(new Intent(this, LoginAct.class));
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
			onException();
		}
		// This runs after the try, so a pending close happens even when the update failed.
		// Example: back press with edits, confirm OK, update replies 400; the message is shown and
		// the screen finishes anyway. If runUpdateTask calls onError without starting a task,
		// nothing arrives here and the screen stays open.
		if (forceCloseActivity && taskID == TASK_UPDATE) {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dialog request codes are matched before the result code; the photo request codes below
		// act only on RESULT_OK.
		if (requestCode == ACT_REQ_CODE_DIALOG_LOGOUT) {
			// Only ACT_RES_CODE_OK from the confirm screen proceeds; any other result leaves the
			// user logged in.
			if (resultCode == ACT_RES_CODE_OK) {
				Task task = new Task(this, this, TASK_LOGOUT, true, false);
				task.execute(getString(R.string.ws_main) + getString(R.string.ws_client_logout));
			}
		} else if (requestCode == ACT_REQ_CODE_DIALOG_CONFIRMATION) {
			// In the save-changes dialog, OK sends the update and onTaskFinished closes the
			// screen. Any other result drops the edits and closes at once.
			if (resultCode == ACT_RES_CODE_OK) {
				runUpdateTask();
			} else {
				finish();
				overridePendingTransition(0, 0);
			}
		} else if (requestCode == ACT_REQ_CODE_DIALOG_INFO) {
			// Closing the info dialog closes this screen, whatever its result.
			finish();
		} else if (resultCode == RESULT_OK) {
			if (requestCode == ACT_REQ_CODE_CAMERA) {
				startPhotoCropActivity();
			} else if (requestCode == ACT_REQ_CODE_SELECT_FILE) {
				// A gallery image is decoded from its file path and stored with
				// ImageUtil.saveImage, the same call the crop screen uses for its output, before
				// cropping starts. The camera path skips this step.
				Uri selectedImageUri = data.getData();
				String tempPath = ImageUtil.getPath(selectedImageUri, this);
				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
				ImageUtil.saveImage(this, BitmapFactory.decodeFile(tempPath, btmapOptions));
				startPhotoCropActivity();
			} else if (requestCode == ACT_REQ_CODE_CROP_PHOTO) {
				System.gc();
				// The crop screen saved a new image, so the masked photo is redrawn.
				ImageUtil.makeMaskImage(this, profilePhoto, R.drawable.profile_photo_border, R.drawable.profile_photo_mask);
			}
		} else {
			// Camera, gallery or crop results other than RESULT_OK reach this branch and change
			// nothing here.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startPhotoCropActivity() {
		startActivityForResult(new Intent(this, ProfilePhotoCropActivity.class), ACT_REQ_CODE_CROP_PHOTO);
	}

	@Override
	public void onBackPressed() {
		try {
			// Prompts only when the profile has loaded, no update has succeeded yet, and at least
			// one trimmed field differs from clientProfile. The originator field is checked
			// against the profile's approvedSmsOriginator. A missing key throws JSONException,
			// which skips the prompt and lets back behave normally.
			if (!hasUpdated && clientProfile != null && (!nameEditText.getText().toString().trim().equals(clientProfile.getString("name")) || !surnameEditText.getText().toString().trim().equals(clientProfile.getString("surname")) || !originatorEditText.getText().toString().trim().equals(clientProfile.getString("approvedSmsOriginator")) || !emailEditText.getText().toString().trim().equals(clientProfile.getString("email")) || !addressEditText.getText().toString().trim().equals(clientProfile.getString("address")))) {
				forceCloseActivity = true;
				Intent intent = new Intent(this, ConfirmDialog.class);
				intent.putExtra(INTENT_KEY_DIALOG_TITLE, getResources().getString(R.string.dialog_title_warning));
				intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getResources().getString(R.string.dialog_save_changes_message));
				startActivityForResult(intent, ACT_REQ_CODE_DIALOG_CONFIRMATION);
				overridePendingTransition(0, 0);
				return;
			}
		} catch (JSONException e) {

		}
		super.onBackPressed();
	}

	/**
	 * Sends the edited profile as TASK_UPDATE. A null approvedSmsOriginator throws
	 * NullPointerException, and both that and an empty one end in onError.
	 */
	private void runUpdateTask() {
		try {
			if (!approvedSmsOriginator.equals("")) {
				ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest();
				profileUpdateRequest.setAddress(addressEditText.getText().toString().trim());
				profileUpdateRequest.setApprovedSmsOriginator(approvedSmsOriginator);
				profileUpdateRequest.setEmail(emailEditText.getText().toString().trim());
				profileUpdateRequest.setLastSmsOriginator(originatorEditText.getText().toString().trim());
				profileUpdateRequest.setName(nameEditText.getText().toString().trim());
				profileUpdateRequest.setSurname(surnameEditText.getText().toString().trim());

				Task task = new Task(this, this, TASK_UPDATE, true, false);
				task.execute(getString(R.string.ws_main) + getString(R.string.ws_client_update), profileUpdateRequest.getReqData());
			} else {
				onError();
			}
		} catch (Exception e) {
			onError();
		}
	}
}
