package com.ixvoza.kolayreklam.view;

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

/**
 * Main screen with a map for choosing a campaign point and buttons for profile, reports, campaigns
 * and logout. A latitude or longitude of exactly 0.0 is treated throughout as "no location yet".
 */
public class MainAct extends WSBaseActivity implements TaskListener, View.OnClickListener
{
	private GoogleMap						map;
	private double							latitude				= 0.0, longitude = 0.0;
	private Marker							mMarker;
	private boolean							isGooglePlayServicesAvailable;
	private LocationManager					locationManager			= null;
	private LocationListener				locationListener;
	private Handler							handler;
	private int								toastOfLocationCount	= 0;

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
		// Without Play services the method returns before the map is set up, leaving map null;
		// every later map use is guarded by isGooglePlayServicesAvailable.
		int mGooglePlayServiceIsConnected = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (mGooglePlayServiceIsConnected != ConnectionResult.SUCCESS)
		{
			isGooglePlayServicesAvailable = false;
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(GooglePlayServicesUtil.getErrorDialog(mGooglePlayServiceIsConnected, this, 5236));
			errorFragment.show(getSupportFragmentManager(), "play_services_error");
			return;
		} else
		{
			isGooglePlayServicesAvailable = true;
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			map.getUiSettings().setRotateGesturesEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.0475393, 29.0145828), 10));
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			map.setBuildingsEnabled(true);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.setMyLocationEnabled(true);
			// Tapping the map replaces the chosen point. The previous marker is removed first, so
			// at most one marker is ever on the map.
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
			{
				@Override
				public void onMapClick(LatLng point)
				{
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
					boolean isDone = false;
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					final boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					final boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					if (!isGPSEnabled && !isNetworkEnabled)
					{
						Intent intent = new Intent(MainAct.this, LocationSettingsDialog.class);
						intent.putExtra("dialog_title", getString(R.string.dialog_title_location_settings));
						intent.putExtra("dialog_message", getString(R.string.dialog_location_settings_message));
						startActivityForResult(intent, 5235);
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
		// Polling starts only when no coordinate is known yet; onStop removes the listener and
		// pending polls again.
		if (isGooglePlayServicesAvailable && (latitude == 0.0 || longitude == 0.0))
		{
			startLocTimer();
		}
	}

	@Override
	protected void onStop()
	{
		stopLocTimer();
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(this, ConfirmDialog.class);
		intent.putExtra("dialog_title", getString(R.string.dialog_title_warning));
		intent.putExtra("dialog_message", getString(R.string.dialog_exit_app_message));
		startActivityForResult(intent, 5232);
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
				startActivityForResult(intent, 5239);
			}
			break;
			case R.id.profile: // profil
			{
				Intent intent = new Intent(this, ProfileAct.class);
				startActivityForResult(intent, 5237);
			}
			break;
			case R.id.logout: // çıkış
			{
				Intent intent = new Intent(this, ConfirmDialog.class);
				intent.putExtra("dialog_title", getString(R.string.dialog_title_warning));
				intent.putExtra("dialog_message", getString(R.string.dialog_logout_message));
				startActivityForResult(intent, 5234);
				overridePendingTransition(0, 0);
			}
			break;
			case R.id.create_campaign:
			{
				// Only blocked when both values are 0.0; then the location settings dialog is
				// shown instead of opening the campaign screen.
				if (latitude == 0.0 && longitude == 0.0)
				{
					Intent intent = new Intent(this, LocationSettingsDialog.class);
					intent.putExtra("dialog_title", getString(R.string.dialog_title_location_settings));
					intent.putExtra("dialog_message", getString(R.string.dialog_location_settings_message));
					startActivityForResult(intent, 5235);
					overridePendingTransition(0, 0);
				} else
				{
					Intent intent = new Intent(this, CampaignCreateAct.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					startActivityForResult(intent, 5221);
				}
			}
			break;
			case R.id.list_campaign:
			{
				Intent intent = new Intent(this, CampaignsAct.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data)
	{
		switch (reqCode)
		{
			// Request code 5221 matches the one used when starting CampaignCreateAct. data must be
			// non-null when the result is 5338.
			case 5221: // kampanya oluşturma
			{
				if (resCode == 5338)
				{
					Intent intent = new Intent(this, CampaignsAct.class);
					intent.putExtra("campaign_id", data.getStringExtra("campaign_id"));
					startActivity(intent);
				}
			}
			break;
			case 5235: // konum dialogundan gelen
			{
				if (resCode == 5340)
				{
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			}
			break;
			case 5232: // çıkış alerti
			{
				if (resCode == 5335)
				{
					finish();
				}
			}
			break;
			case 5234: // oturum kapatma
			{
				// Only the server call starts here; the local session is cleared in onTaskFinished
				// once task 9 gets status 200.
				if (resCode == 5335)
				{
					Task profileTask = new Task(this, this, 9, true, false);
					profileTask.execute(getString(R.string.ws_main) + getString(R.string.ws_client_logout));
				}
			}
			break;
			case 5237: // profil ekranından gelen kullanıcı edit işlemi
			{
				// Unlike the logout button, this clears the session locally without calling the
				// server.
				if (resCode == 5334)
				{
					logout();
				}
			}
			break;
			case 5239: // rapor
			{
				if (resCode == 5339)
				{
					Intent intent = new Intent(this, ReportStatusAct.class);
					startActivityForResult(intent, 5240);
				}
			}
			break;
			case 5240: // rapor başlat
			{
				if (resCode == 5337)
				{
					Intent intent = new Intent(this, CampaignCreateAct.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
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

	@Override
	public void onTaskFinished(int taskResponseCode, Message respMsg)
	{
		try
		{
			// 9000 carries the server's JSON reply, and 9003 and 9002 go to the timeout and error
			// handlers. Any parse or cast failure ends in onException.
			switch (respMsg.what)
			{
				case 9000:
				{
					JSONObject serverResp = new JSONObject(respMsg.obj.toString());
					switch (serverResp.getInt("status"))
					{
						case 200: // Authentication :: ok
						{
							// Task code 9 is the logout task started from onActivityResult; a 200
							// for any other task code does nothing here.
							if (taskResponseCode == 9)
							{
								// çıkış işleminde sharedPrefrenceden session silinecek
								logout();
							}
						}
						break;
						case 400: // :: gerekli parametreler girilmemiş
						{
							// A 400 or 401 without statusDescription shows no message at all.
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
				case 9003:
				{
					onWSTimeout();
				}
				break;
				case 9002:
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
		SharedPreferences auth = getSharedPreferences("file_auth", 0);
		prefsEditor = auth.edit();
		// commit() writes synchronously, so the session is removed before the next screen is
		// started.
		prefsEditor.remove("session_id").commit();
		Intent intent = new Intent(this, EntranceAct.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	private void setLoc(Location loc)
	{
		try
		{
			if (isGooglePlayServicesAvailable)
			{
				// The sequence ends on the given point at zoom 14 with a 30 degree tilt, animated
				// over 2000 ms. Camera errors are ignored so they cannot crash the screen.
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
	 * Tries GPSTracker first. If that gives no coordinates, it registers a listener on GPS, or on
	 * the network provider when GPS is off, and starts polling after 100 ms.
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
			// The listener removes itself on the first fix, so the 0, 0 update interval below
			// delivers only that one fix.
			locationListener = new LocationListener()
			{
				@Override
				public void onLocationChanged(Location newLocData)
				{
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
			if (!isGPSEnabled && !isNetworkEnabled)
			{
				Intent intent = new Intent(this, LocationSettingsDialog.class);
				intent.putExtra("dialog_title", getString(R.string.dialog_title_location_settings));
				intent.putExtra("dialog_message", getString(R.string.dialog_location_settings_message));
				startActivityForResult(intent, 5235);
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
							// A last known fix fills the coordinates without moving the camera.
							// The first poll then sees a nonzero longitude and stops, while the
							// listener stays registered until a new fix arrives or onStop runs.
							Location location = locationManager
							        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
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
				handler = new Handler();
				handler.postDelayed(runnable, 100);
			}
		}
	}

	private void stopLocTimer()
	{
		try
		{
			// handler is null until startLocTimer has posted once; the catch absorbs that case.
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
		@Override
		public void run()
		{
			if (toastOfLocationCount == 10)
			{
				toast(getResources().getString(R.string.map_location_error));
				stopLocTimer();
				return;
			}
			// The wait toast repeats on counts 0, 3, 6 and 9 while latitude is still 0.0.
			if (toastOfLocationCount % 3 == 0 && latitude == 0.0)
			{
				toast(getResources().getString(R.string.map_location_wait_message));
			}
			// Rescheduling depends only on longitude; once it is nonzero the loop ends without any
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
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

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
			// Returns whatever setDialog stored, or null if it was never called.
			return mDialog;
		}
	}
}
