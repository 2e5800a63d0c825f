package com.ixvoza.kolayreklam.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Reads the device's location from the GPS provider, or from the network provider when GPS is
 * off, and keeps it up to date until stopUsingGPS is called.
 */
public class GPSTracker implements LocationListener
{
	private LocationManager locationManager;
	private Location location;
	private boolean canGetLocation = false;

	public GPSTracker(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			provider = LocationManager.GPS_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			provider = LocationManager.NETWORK_PROVIDER;
		}
		if (provider != null)
		{
			canGetLocation = true;
			// Updates at most once a minute or every 10 metres.
			locationManager.requestLocationUpdates(provider, 60000, 10, this);
			location = locationManager.getLastKnownLocation(provider);
		}
	}

	public boolean canGetLocation()
	{
		return canGetLocation;
	}

	/**
	 * 0.0 while no location is known.
	 */
	public double getLatitude()
	{
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude()
	{
		return location != null ? location.getLongitude() : 0.0;
	}

	public void stopUsingGPS()
	{
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location newLocation)
	{
		location = newLocation;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
