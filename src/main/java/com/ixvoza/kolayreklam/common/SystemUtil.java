/*
 * Reports facts about the device: a screen-size class as a string or a boolean, the OS release and
 * model from Build, and the app's version name. It also builds an identifier from the Android ID,
 * mixed with the telephony device id and SIM serial when both exist. Every method is static and
 * keeps no state.
 */
package com.ixvoza.kolayreklam.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class SystemUtil
{
	public static String getDeviceType(Context mContext)
	{
		int sizeLarge = Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		// Masking keeps only the size bits of screenLayout, so large and xlarge both compare at or
		// above SCREENLAYOUT_SIZE_LARGE.
		int screenLayout = mContext.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		
		if (screenLayout >= sizeLarge)
		{
			return "tablet";
		}
		else
		{
			return "android";
		}
	}
	
	public static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getModel()
	{
		return Build.MODEL;
	}
	
	public static String getApplicationVersionName(Context mContext)
	{
		// Returned unchanged if the package lookup throws.
		String version = "1.0";
		
		try
		{
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			
			version = info.versionName;
		}
		catch (Exception e)
		{
		}
		
		return version;
	}
	
	public static boolean isTablet(Context mContext)
	{
		int sizeLarge = Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		int screenLayout = mContext.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		
		if (screenLayout >= sizeLarge)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static String getUniqueID(Context context)
	{
	    // Both telephony values stay null when the service is missing, which leaves the plain
	    // Android ID as the result.
	    TelephonyManager mTelephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String deviceId = null;
	    String simSerial = null;
	    if (mTelephony != null)
	    {
	        deviceId = mTelephony.getDeviceId();
	        simSerial = mTelephony.getSimSerialNumber();
	    }
	    
	    String uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    
	    // combine the android id with the device id and SIM serial when both are available
	    if (deviceId != null && simSerial != null)
	    {
	        // The Android ID hash fills the UUID's high 64 bits. In the low 64 bits, the device id
	        // hash takes the upper 32 and the SIM serial hash takes the lower 32, masked so its
	        // sign bit does not spread upward.
	        uniqueId = new UUID(uniqueId.hashCode(),
	                ((long)deviceId.hashCode() << 32) | (simSerial.hashCode() & 0xffffffffL)).toString();
	    }

	    return uniqueId;
	}
}
