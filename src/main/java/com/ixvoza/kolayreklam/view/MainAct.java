/*
 * Runs the home screen: a map where a tap picks a point, plus buttons that open the report,
 * profile, logout confirmation, campaign creation and campaign list screens. The chosen position
 * lives in the latitude and longitude fields, with 0.0 used as the not-yet-known value. Map taps,
 * the my-location layer, GPSTracker, a LocationListener and last-known fixes all write these
 * fields, and campaign creation reads them. onStart begins a location search that registers a
 * provider listener and posts a polling Runnable through a Handler, and onStop removes both.
 * Screen results come back through onActivityResult, and the logout web call returns through
 * onTaskFinished, which clears the stored session and goes to the entrance screen.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_CREATE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_EXIT;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_LOGOUT;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_SETTINGS;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_GOOGLE_PLAY_SERVICE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_PROFILE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_REPORT;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_REPORT_STATUS;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_LOGOUT;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_CAMP;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_CAMP_LIST;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_REPORT_STATUS;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_SETTINGS;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_ID;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_LATITUDE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_LONGITUDE;
import static com.ixvoza.kolayreklam.common.Constant.SP_FILE_AUTH;
import static com.ixvoza.kolayreklam.common.Constant.SP_KEY_SESSION_ID;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_LOGOUT;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.GPSTracker;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.view.dialog.ConfirmDialog;
import com.ixvoza.kolayreklam.view.dialog.LocationSettingsDialog;

import org.json.JSONObject;

public class MainAct extends WSBaseActivity implements TaskListener, View.OnClickListener
{
	/**
	 * Stays null when Play services are missing; setLoc checks isGooglePlayServicesAvailable
	 * first, and the listeners that use it are registered only after it is set.
	 */
	private GoogleMap						map;
	/**
	 * Current coordinates for campaign creation; a zero here is read as no location yet, though
	 * some checks below need one coordinate at zero and the create_campaign check needs both.
	 */
	private double							latitude				= 0.0, longitude = 0.0;
	/**
	 * The single tap marker; it is removed before a new one is added, so at most one marker is on
	 * the map.
	 */
	private Marker							mMarker;
	/**
	 * Set once in onCreate; when false, onStart skips the location search and both setLoc
	 * overloads do nothing.
	 */
	private boolean							isGooglePlayServicesAvailable;
	/**
	 * Assigned from the system service in the my-location click handler and in startLocTimer;
	 * stopLocTimer uses it together with locationListener to unregister updates.
	 */
	private LocationManager					locationManager			= null;
	private LocationListener				locationListener;
	/**
	 * Created in startLocTimer only on the path that registers a provider, and used by runnable to
	 * repost itself every 3000 ms.
	 */
	private Handler							handler;
	/**
	 * Counts the 3-second polls made by runnable; startLocTimer resets it to 0 and reaching 10
	 * ends polling with an error toast.
	 */
	private int								toastOfLocationCount	= 0;

	/**
	 * Wires the five buttons to onClick, then checks Play services; on failure it shows the Play
	 * services error dialog through ErrorDialogFragment and returns before any map setup, leaving
	 * map null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		((ImageButton) findViewById(R.id.logout)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.profile)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.report)).setOnClickListener(this);
		((Button) findViewById(R.id.create_campaign)).setOnClickListener(this);
		((Button) findViewById(R.id.list_campaign)).setOnClickListener(this);
		int playServicesResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (playServicesResult != ConnectionResult.SUCCESS)
		{
			isGooglePlayServicesAvailable = false;
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(GooglePlayServicesUtil.getErrorDialog(playServicesResult, this, ACT_REQ_CODE_GOOGLE_PLAY_SERVICE));
			errorFragment.show(getSupportFragmentManager(), "play_services_error");
			return;
		} else
		{
			isGooglePlayServicesAvailable = true;
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			map.getUiSettings().setRotateGesturesEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			// Places the camera on a fixed point at zoom 10 before any location is known; setLoc
			// moves it once a fix arrives.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.0475393, 29.0145828), 10));
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			map.setBuildingsEnabled(true);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Shows the my-location layer and its button, whose click and location-change events
			// are handled just below.
			map.setMyLocationEnabled(true);
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
			{
				@Override
				public void onMapClick(LatLng point)
				{
					// Removing the old marker first keeps only the latest tap on the map, and that
					// tap's coordinates become the ones create_campaign passes on.
					if (mMarker != null)
					{
						mMarker.remove();
					}
					MarkerOptions marker = new MarkerOptions().position(new LatLng(point.latitude, point.longitude));
					mMarker = map.addMarker(marker);
					latitude = point.latitude;
					longitude = point.longitude;
				}
			});
			map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
			{
				@Override
				public boolean onMyLocationButtonClick()
				{
					// Returning true consumes the click so the map skips its own centering; this
					// happens only when GPS and network providers are both off, after the location
					// settings dialog is opened. Otherwise false lets the default behavior run.
					boolean isDone = false;
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					final boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					final boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					if (!isGPSEnabled && !isNetworkEnabled)
					{
						Intent intent = new Intent(MainAct.this, LocationSettingsDialog.class);
						intent.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_location_settings));
						intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_location_settings_message));
						startActivityForResult(intent, ACT_REQ_CODE_DIALOG_SETTINGS);
						overridePendingTransition(0, 0);
						isDone = true;
					}
					return isDone;
				}
			});
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
			{
				@Override
				public void onMyLocationChange(Location location)
				{
					// Fills the pair only while one coordinate is still zero, so a point already
					// set by a tap or an earlier fix is not replaced by later changes.
					if (latitude == 0.0 || longitude == 0.0)
					{
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				}
			});
			return;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs each time the activity becomes visible and no location is known yet; skipped when
		// Play services are missing, since setLoc could not use the map.
		if (isGooglePlayServicesAvailable && (latitude == 0.0 || longitude == 0.0))
		{
			startLocTimer();
		}
	}

	@Override
	protected void onStop()
	{
		// Unregisters the provider listener and drops the pending poll before stopping, so neither
		// fires while the screen is hidden.
		stopLocTimer();
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// Back does not finish directly; ConfirmDialog's result under ACT_REQ_CODE_DIALOG_EXIT
		// decides in onActivityResult whether finish runs.
		Intent intent = new Intent(this, ConfirmDialog.class);
		intent.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_warning));
		intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_exit_app_message));
		startActivityForResult(intent, ACT_REQ_CODE_DIALOG_EXIT);
		// Passing 0, 0 turns off the transition animation so the dialog activity appears in place.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.report: // rapor
			{
				Intent intent = new Intent(this, ReportAct.class);
				startActivityForResult(intent, ACT_REQ_CODE_REPORT);
			}
			break;
			case R.id.profile: // profil
			{
				Intent intent = new Intent(this, ProfileAct.class);
				startActivityForResult(intent, ACT_REQ_CODE_PROFILE);
			}
			break;
			case R.id.logout: // çıkış
			{
				Intent intent = new Intent(this, ConfirmDialog.class);
				intent.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_warning));
				intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_logout_message));
				startActivityForResult(intent, ACT_REQ_CODE_DIALOG_LOGOUT);
				overridePendingTransition(0, 0);
			}
			break;
			case R.id.create_campaign:
			{
				// Here both coordinates must be zero to count as unknown: (0.0, 0.0) opens the
				// location settings dialog, while any other pair goes to CampaignCreateAct.
				if (latitude == 0.0 && longitude == 0.0)
				{
					Intent intent = new Intent(this, LocationSettingsDialog.class);
					intent.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_location_settings));
					intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_location_settings_message));
					startActivityForResult(intent, ACT_REQ_CODE_DIALOG_SETTINGS);
					overridePendingTransition(0, 0);
				} else
				{
					Intent intent = new Intent(this, CampaignCreateAct.class);
					intent.putExtra(INTENT_KEY_LATITUDE, latitude);
					intent.putExtra(INTENT_KEY_LONGITUDE, longitude);
					startActivityForResult(intent, ACT_REQ_CODE_CAMPAIGN_CREATE);
				}
			}
			break;
			case R.id.list_campaign:
			{
				Intent intent = new Intent(this, CampaignsAct.class);
				// Started without a request code, so it has no case in onActivityResult.
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data)
	{
		// Each request code reacts to one result code and ignores all others; unknown request
		// codes go to the base class.
		switch (reqCode)
		{
			// data must be non-null when the result is ACT_RES_CODE_SHOW_CAMP_LIST.
			case ACT_REQ_CODE_CAMPAIGN_CREATE: // kampanya oluşturma
			{
				if (resCode == ACT_RES_CODE_SHOW_CAMP_LIST)
				{
					Intent intent = new Intent(this, CampaignsAct.class);
					intent.putExtra(INTENT_KEY_CAMPAIGN_ID, data.getStringExtra(INTENT_KEY_CAMPAIGN_ID));
					startActivity(intent);
				}
			}
			break;
			case ACT_REQ_CODE_DIALOG_SETTINGS: // konum dialogundan gelen
			{
				if (resCode == ACT_RES_CODE_SHOW_SETTINGS)
				{
					// Opens the system location-source settings screen so the user can turn on a
					// provider.
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			}
			break;
			case ACT_REQ_CODE_DIALOG_EXIT: // çıkış alerti
			{
				if (resCode == ACT_RES_CODE_OK)
				{
					finish();
				}
			}
			break;
			case ACT_REQ_CODE_DIALOG_LOGOUT: // oturum kapatma
			{
				// Only the server call starts here; the local session is cleared in onTaskFinished
				// once TASK_LOGOUT gets status 200.
				if (resCode == ACT_RES_CODE_OK)
				{
					Task logoutTask = new Task(this, this, TASK_LOGOUT, true, false);
					// The endpoint URL is the concatenation of two string resources.
					logoutTask.execute(getString(R.string.ws_main) + getString(R.string.ws_client_logout));
				}
			}
			break;
			case ACT_REQ_CODE_PROFILE: // profil ekranından gelen kullanıcı edit işlemi
			{
				if (resCode == ACT_RES_CODE_LOGOUT)
				{
					// The profile screen asks for logout, and here the session is cleared locally
					// at once without the server logout call.
					logout();
				}
			}
			break;
			case ACT_REQ_CODE_REPORT: // rapor
			{
				if (resCode == ACT_RES_CODE_SHOW_REPORT_STATUS)
				{
					Intent intent = new Intent(this, ReportStatusAct.class);
					startActivityForResult(intent, ACT_REQ_CODE_REPORT_STATUS);
				}
			}
			break;
			case ACT_REQ_CODE_REPORT_STATUS: // rapor başlat
			{
				if (resCode == ACT_RES_CODE_SHOW_CAMP)
				{
					// Passes the current coordinates as they stand, including 0.0 values when no
					// location has been found.
					Intent intent = new Intent(this, CampaignCreateAct.class);
					intent.putExtra(INTENT_KEY_LATITUDE, latitude);
					intent.putExtra(INTENT_KEY_LONGITUDE, longitude);
					startActivity(intent);
				}
			}
			break;
			default:
			{
				super.onActivityResult(reqCode, resCode, data);
			}
			break;
		}
	}

	/**
	 * respMsg.what gives the transport outcome, and for a received reply the JSON "status" field
	 * then chooses the server outcome.
	 */
	@Override
	public void onTaskFinished(int taskResponseCode, Message respMsg)
	{
		try
		{
			// STATUS_CODE_OK carries the server's JSON reply, and STATUS_CODE_ERROR_IO and
			// STATUS_CODE_ERROR go to the timeout and error handlers. Any parse or cast failure
			// ends in onException.
			switch (respMsg.what)
			{
				case STATUS_CODE_OK:
				{
					// respMsg.obj must hold JSON text; a missing "status" field makes getInt
					// throw, which ends in onException.
					JSONObject serverResp = new JSONObject(respMsg.obj.toString());
					switch (serverResp.getInt("status"))
					{
						case 200: // Authentication :: ok
						{
							// TASK_LOGOUT is started from onActivityResult; a 200 for any other
							// task does nothing here.
							if (taskResponseCode == TASK_LOGOUT)
							{
								// çıkış işleminde sharedPrefrenceden session silinecek
								logout();
							}
						}
						break;
						case 400: // :: gerekli parametreler girilmemiş
						{
							// A 400 reply with a non-empty statusDescription shows that text, an
							// empty one falls back to onError, and a reply without the field shows
							// nothing.
							if (serverResp.has("statusDescription"))
							{
								String err = serverResp.getString("statusDescription");
								if (err == null || err.equals(""))
								{
									onError();
								} else
								{
									showMessage(err);
								}
							}
						}
						break;
						case 401: // Authentication :: giriş işlemi hatalı
						{
							// Same handling as 400: the server's description is shown when present
							// and non-empty.
							if (serverResp.has("statusDescription"))
							{
								String err = serverResp.getString("statusDescription");
								if (err == null || err.equals(""))
								{
									onError();
								} else
								{
									showMessage(err);
								}
							}
						}
						break;
						default:
						{
							onError();
						}
					}
				}
				break;
				case STATUS_CODE_ERROR_IO:
				{
					onWSTimeout();
				}
				break;
				case STATUS_CODE_ERROR:
				{
					onWSError();
				}
				break;
				default:
				{
					onError();
				}
			}
		} catch (Exception e)
		{
			onException();
		}
	}

	private void logout()
	{
		SharedPreferences.Editor prefsEditor;
		// Removes only the session id from the auth preferences file, and commit writes it
		// synchronously before the screen changes.
		SharedPreferences auth = getSharedPreferences(SP_FILE_AUTH, MODE_PRIVATE);
		prefsEditor = auth.edit();
		prefsEditor.remove(SP_KEY_SESSION_ID).commit();
		Intent intent = new Intent(this, EntranceAct.class);
		startActivity(intent);
		// Finishing after starting EntranceAct keeps Back from returning to this screen once
		// logged out.
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Starts a zoom-out animation to 8, then jumps straight to the point at zoom 14 and animates
	 * over 2000 ms to the same point with a 30 degree tilt. Each later camera change interrupts
	 * the one before, so the tilted view is what remains. Any exception is ignored.
	 */
	private void setLoc(Location loc)
	{
		try
		{
			if (isGooglePlayServicesAvailable)
			{
				map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc
				        .getLongitude()), 14));
				LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
				CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).tilt(30)
				        .zoom(14).build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Same camera sequence as setLoc(Location), for raw coordinates; startLocTimer calls it when
	 * GPSTracker already gave a fix.
	 */
	private void setLoc(Double lat, Double lon)
	{
		try
		{
			if (isGooglePlayServicesAvailable)
			{
				map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 14));
				LatLng latLng = new LatLng(lat, lon);
				CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).tilt(30)
				        .zoom(14).build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Shows the waiting toast and asks GPSTracker first; if that gives two non-zero coordinates it
	 * stops and centres the map. Otherwise it registers a listener on one provider, takes that
	 * provider's last known fix if there is one, and starts polling after 100 ms.
	 */
	protected void startLocTimer()
	{
		toastOfLocationCount = 0;
		toast(getResources().getString(R.string.map_location_wait_message));
		GPSTracker mGps = new GPSTracker(this);
		if (mGps.canGetLocation())
		{
			latitude = mGps.getLatitude();
			longitude = mGps.getLongitude();
			mGps.stopUsingGPS();
		}
		if (latitude != 0.0 && longitude != 0.0)
		{
			stopLocTimer();
			setLoc(latitude, longitude);
		} else
		{
			locationListener = new LocationListener()
			{
				@Override
				public void onLocationChanged(Location newLocData)
				{
					// The first update wins: stopLocTimer unregisters the listener and the poll,
					// so one fix is used per start.
					latitude = newLocData.getLatitude();
					longitude = newLocData.getLongitude();
					stopLocTimer();
					setLoc(newLocData);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras)
				{
				}

				@Override
				public void onProviderEnabled(String s)
				{
				}

				@Override
				public void onProviderDisabled(String provider)
				{
				}
			};
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			final boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			final boolean isNetworkEnabled = locationManager
			        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			int attempt = 0;
			// With both providers off nothing is registered and no polling starts; the user gets
			// the settings dialog instead.
			if (!isGPSEnabled && !isNetworkEnabled)
			{
				Intent intent = new Intent(this, LocationSettingsDialog.class);
				intent.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_location_settings));
				intent.putExtra(INTENT_KEY_DIALOG_MESSAGE, getString(R.string.dialog_location_settings_message));
				startActivityForResult(intent, ACT_REQ_CODE_DIALOG_SETTINGS);
				overridePendingTransition(0, 0);
			} else
			{
				// Prefer the GPS provider, fall back to the network provider
				if (isGPSEnabled)
				{
					if (attempt == 0)
					{
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						        locationListener);
						if (locationManager != null)
						{
							Location location = locationManager
							        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
							// A last known fix fills the coordinates at once, yet polling still
							// starts; runnable then stops reposting because longitude is no longer
							// zero.
							if (location != null)
							{
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				} else if (isNetworkEnabled)
				{
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					        locationListener);
					if (locationManager != null)
					{
						Location location = locationManager
						        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null)
						{
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
				// A new Handler is created for each start and bound to the calling thread's
				// looper, which is the main thread when called from onStart.
				handler = new Handler();
				handler.postDelayed(runnable, 100);
			}
		}
	}

	/**
	 * Unregisters the listener and removes any pending poll; exceptions are swallowed, including
	 * the one removeCallbacks throws when handler is still null because polling never started.
	 */
	private void stopLocTimer()
	{
		try
		{
			if (locationManager != null && locationListener != null)
			{
				locationManager.removeUpdates(locationListener);
			}
			handler.removeCallbacks(runnable);
		} catch (Exception e)
		{
		}
	}

	/* Polls every 3 seconds until a location is known, showing progress toasts */
	Runnable runnable = new Runnable()
	{
		// First run comes 100 ms after startLocTimer with the count at 0; each repost adds 3000 ms
		// and one to the count, so the count reaches 10 at about 30.1 s, when the error toast
		// shows and polling ends. Waiting toasts appear on counts 0, 3, 6 and 9.
		@Override
		public void run()
		{
			if (toastOfLocationCount == 10)
			{
				toast(getResources().getString(R.string.map_location_error));
				stopLocTimer();
				return;
			}
			if (toastOfLocationCount % 3 == 0 && latitude == 0.0)
			{
				toast(getResources().getString(R.string.map_location_wait_message));
			}
			// Once longitude is non-zero the poll is not reposted, so polling ends without a
			// toast.
			if (longitude == 0.0)
			{
				toastOfLocationCount++;
				handler.postDelayed(this, 3000);
			}
		}
	};

	protected void toast(String message)
	{
		// The application context lets the toast outlive this activity, and LENGTH_LONG keeps it
		// visible through most of a 3-second poll.
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Wraps a Dialog so the support FragmentManager can show it; setDialog must be called before
	 * show, or onCreateDialog returns null.
	 */
	public static class ErrorDialogFragment extends DialogFragment
	{
		// Field to contain the error dialog
		private Dialog	mDialog	= null;

		// Set the dialog to display
		public void setDialog(Dialog dialog)
		{
			mDialog = dialog;
		}

		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			return mDialog;
		}
	}
}
