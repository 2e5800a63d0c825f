/*
 * Shows a read-only preview of a CreateCampaignRequest taken from the launching intent: the
 * campaign area on a map, the message, radius, name, SMS count and duration. initLayout fills the
 * views, wires the send and edit buttons, and requests the client profile. The profile response
 * sets the sender and, when the sender number differs from the stored user number, appends a line
 * naming the user's number to the message. The request is saved in instance state, so a recreated
 * screen rebuilds the same preview from it.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_ID;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_REQ;
import static com.ixvoza.kolayreklam.common.Constant.SP_FILE_AUTH;
import static com.ixvoza.kolayreklam.common.Constant.SP_KEY_MSISDN;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_CREATE;
import static com.ixvoza.kolayreklam.common.Constant.TASK_PROFILE;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.MapUtil;
import com.ixvoza.kolayreklam.common.StringUtil;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.view.widget.CustomMapFragment;
import com.ixvoza.kolayreklam.ws.CreateCampaignRequest;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Previews a campaign request before it is sent. Send creates it (TASK_CAMPAIGN_CREATE) and returns
 * its id with ACT_RES_CODE_OK; edit closes the screen without a result.
 */
public class CampaingPreviewAct extends WSBaseActivity implements TaskListener {

	private GoogleMap map;
	
	private TextView sender;
	private TextView content;
	
	private CreateCampaignRequest campaignReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_campaign_preview);

		// The content box is given the background drawable's intrinsic width and height, so the
		// box matches the image's own size.
		Drawable bgImg = getResources().getDrawable(R.drawable.textview_bg_b);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.lay_content);
		contentLayout.getLayoutParams().height = bgImg.getIntrinsicHeight();
		contentLayout.getLayoutParams().width = bgImg.getIntrinsicWidth();

		// When the extra is missing, campaignReq is null, initLayout does nothing, and neither
		// button gets a listener.
		campaignReq = getIntent().getParcelableExtra(INTENT_KEY_CAMPAIGN_REQ);
		
		// A recreated screen builds its layout once, in onRestoreInstanceState.
		if (savedInstanceState == null) initLayout();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The request is stored under the same key that onRestoreInstanceState checks.
		outState.putParcelable("campaignReq", campaignReq);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// On recreation initLayout runs here only, which also sends the client profile request.
		if (savedInstanceState.containsKey("campaignReq")) {
			campaignReq = (CreateCampaignRequest) savedInstanceState.getParcelable("campaignReq");
			initLayout();
        }
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onTaskFinished(int taskID, Message message) {
		try {
			switch (message.what) {
			case STATUS_CODE_OK: // web service response
				JSONObject resp = new JSONObject(message.obj.toString());
				
				switch (resp.getInt("status")) {
				case HttpURLConnection.HTTP_OK:
					if (taskID == TASK_CAMPAIGN_CREATE) { // on camp created
						Intent intent = new Intent();
						// The id is read as a string; a missing campaignId throws, so no result is
						// set and the screen stays open.
						intent.putExtra(INTENT_KEY_CAMPAIGN_ID, resp.getString("campaignId"));
						setResult(ACT_RES_CODE_OK, intent);
						
						finish();
						overridePendingTransition(0, 0);
					} else if (taskID == TASK_PROFILE) { // on client profile loaded
						// getJSONObject throws when clientProfile is absent, which ends in the
						// exception handler.
						JSONObject clientProfile = resp.getJSONObject("clientProfile");
						if (clientProfile != null) {
							sender.setText(clientProfile.getString("lastSmsOriginator"));
							
							// Both numbers go through the same preview formatting before they are
							// compared; a missing stored number becomes an empty string first.
							String userMsisdn = StringUtil.getPreviewFormattedMsisdn(getSharedPreferences(SP_FILE_AUTH, MODE_PRIVATE).getString(SP_KEY_MSISDN, ""));
							String senderMsisdn = StringUtil.getPreviewFormattedMsisdn(sender.getText().toString());
							
							if (!senderMsisdn.equals(userMsisdn)) {
								content.setText(content.getText().toString() + "\n" + getString(R.string.camp_prev_message_append, userMsisdn));
							}
						}
					}
					break;
				// This screen has no 404 branch, so a 404 falls to the default generic error.
				case HttpURLConnection.HTTP_BAD_REQUEST:
					if (resp.has("statusDescription")) {
						String description = resp.getString("statusDescription");
						if (description != null && !description.equals("")) {
							showMessage(description);
						} else {
							onError();
						}
					}
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					if (resp.has("statusDescription")) {
						String description = resp.getString("statusDescription");
						if (description != null && !description.equals("")) {
							showMessage(description);
						} else {
							onError();
						}
					}
					break;
				// As in the other branches, the message is optional, but the login screen always
				// opens and this activity is not finished.
				case HttpURLConnection.HTTP_FORBIDDEN:
					if (resp.has("message")) {
						String description = resp.optString("message");
						if (description != null && !description.equals("")) {
							Toast.makeText(CampaingPreviewAct.this, description, Toast.LENGTH_LONG).show();
						}
					}
					startActivity(new Intent(CampaingPreviewAct.this, LoginAct.class));
					break;
				default:
					onError();
					break;
				}
				break;
			case STATUS_CODE_ERROR: // web service error
				onWSError();
				break;
			case STATUS_CODE_ERROR_IO: // web service timeout
				onWSTimeout();
				break;
			default:
				onError();
				break;
			}
		} catch (Exception e) {
			onException();
		}
	}
	
	private void initLayout() {
		if (campaignReq != null) {
			final LatLng latLng = new LatLng(campaignReq.getLatitude(), campaignReq.getLongitude());
			
			final ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollview);
			
			// Without Play services the map is never fetched, map stays null, and the delayed area
			// drawing is not scheduled; the text fields are still filled.
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(CampaingPreviewAct.this);
	        if (result == ConnectionResult.SUCCESS) {
	        	map = ((CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
				map.getUiSettings().setRotateGesturesEnabled(false);
				
				try {
                	// A fixed starting view at zoom 10 is shown until the delayed move to the
                	// campaign location.
                	map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.0475393,29.0145828), 10));
                	
                	((CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).setListener(new CustomMapFragment.OnTouchListener() {
                		@Override
                		public void onTouch() {
                			// Stops the enclosing ScrollView from taking the touch stream, so
                			// dragging on the map pans the map instead of scrolling the page.
                			mScrollView.requestDisallowInterceptTouchEvent(true);
                		}
                	});
				} catch (Exception e) {
				}
				
				// draws the campaign area after a short delay
        		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {						
						try {
			        		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
			        		// The circle's radius is the request's area radius, centred on the
			        		// request's coordinates.
			        		map.addCircle(MapUtil.getCircleOptions(new LatLng(campaignReq.getLatitude(), campaignReq.getLongitude()), campaignReq.getAreaRadius()));
			        		
			        		map.addMarker(new MarkerOptions().position(latLng));
		
			                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).tilt(90).zoom(14).build();
		
			                // Animates over 2000 ms from zoom 12 to zoom 14 with the tilt set on
			                // the position.
			                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
						} catch (Exception e) { }
                	}
                }, 1000);
	        }
	        
	        // Assigned only when campaignReq is present; the profile response (TASK_PROFILE) writes
	        // into both.
	        sender = ((TextView) findViewById(R.id.sender));
			content = ((TextView) findViewById(R.id.content));
			content.setText(campaignReq.getMessage());
			
			((TextView) findViewById(R.id.area)).setText(campaignReq.getAreaRadius() + " m");
			((TextView) findViewById(R.id.title)).setText(campaignReq.getName());
			((TextView) findViewById(R.id.sms_count)).setText(String.valueOf(campaignReq.getMaxSmsCount()));
			((TextView) findViewById(R.id.period)).setText(StringUtil.getDuration(CampaingPreviewAct.this, campaignReq.getDurationHours()));

			// Send posts the request's JSON body; if building that body throws JSONException,
			// nothing is sent and the generic error shows.
			findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Task task = new Task(CampaingPreviewAct.this, CampaingPreviewAct.this, TASK_CAMPAIGN_CREATE, true, false);
						task.execute(getString(R.string.ws_main) + getString(R.string.ws_campaign_create), campaignReq.getReqData());
					} catch (JSONException je) {
						onError();
					}
				}
			});
			findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			// The profile request runs after sender and content are assigned, so its response
			// always has both views to write into.
			Task task = new Task(CampaingPreviewAct.this, CampaingPreviewAct.this, TASK_PROFILE, true, true);
			task.execute(getString(R.string.ws_main) + getString(R.string.ws_client_profile));
		}
	}
}
