package com.ixvoza.kolayreklam.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.kolayreklam.R;

/**
 * getFormattedMsisdn yields the 12-char form 905XXXXXXXXX, and getRegisterFormattedMsisdn yields
 * the 11-char form 05XXXXXXXXX. Both return null for any other shape. They check only prefix and
 * length, not digits, and a null argument throws NullPointerException.
 */
public class StringUtil
{
	/**
	 * Normalizes the msisdn.
	 * Gets a msisdn as a parameter, returns null if it is not in correct format.
	 * 
	 * @return msisdn in normalized format
	 */
	public static String getFormattedMsisdn(String msisdn)
	{
		// length check
		if (msisdn.length() < 10 || msisdn.length() > 12)
		{
			// NOT in correct format
			return null;
		}
		
		// result msisdn
		String result = msisdn;
		
		// msisdn is correct
		if (result.startsWith("905") && result.length() == 12)
		{
			// leave as it is
		}
		// no "9" on the beginning
		else if (result.startsWith("05") && result.length() == 11)
		{
			// add "9" on the beginning
			result = "9" + result;
		}
		// no "90" on the beginning
		else if (result.startsWith("5") && result.length() == 10)
		{
			// add "90" on the beginning
			result = "90" + result;
		}
		else
		{
			// NOT in correct format
			result = null;
		}
		
		// return the result
		return result;
	}
	
	/**
	 * Normalizes the msisdn.
	 * Gets a msisdn as a parameter, returns null if it is not in correct format.
	 * 
	 * @return msisdn in normalized format to be sent to the service
	 */
	public static String getRegisterFormattedMsisdn(String msisdn)
	{
		// length check
		if (msisdn.length() < 10 || msisdn.length() > 11)
		{
			// NOT in correct format
			return null;
		}
		
		// result msisdn
		String result = msisdn;
		
		// msisdn is correct
		if (result.startsWith("05") && result.length() == 11)
		{
			// leave as it is
		}
		// no "0" on the beginning
		else if (result.startsWith("5") && result.length() == 10)
		{
			// add "0" on the beginning
			result = "0" + result;
		}
		else
		{
			// NOT in correct format
			result = null;
		}
		
		// return the result
		return result;
	}
	
	/**
	 * Normalizes the msisdn.
	 * Gets a msisdn as a parameter, returns it unchanged if it is not in a known format.
	 * 
	 * @return msisdn in normalized format to be shown on the list
	 */
	public static String getPreviewFormattedMsisdn(String msisdn)
	{
		// digits check
		if (TextUtils.isDigitsOnly(msisdn))
		{
			// result msisdn
			String result = msisdn;
			
			// no "0" on the beginning
			if (result.startsWith("5") && result.length() == 10)
			{
				// add "0" on the beginning
				result = "0" + msisdn;
			}
			// remove "9"
			else if (result.startsWith("905") && result.length() == 12)
			{
				// 905XXXXXXXXX becomes 05XXXXXXXXX by dropping the leading "9".
				result = msisdn.substring(1);
			}
			
			// return normalized msisdn
			return result;
		}
		else
		{
			// Input with any non-digit character comes back unchanged.
			return msisdn;
		}
	}
	
	/**
	 * Gets the duration of the campaign as hour or day differences.<br>
	 * If it is less than 24, shows in hours, otherwise in days.
	 * @param durationHours the duration in hours
	 * @return the String that contains duration information
	 */
	public static String getDuration(Context context, int durationHours)
	{
		// Integer division truncates: 23 gives "23 hour", 24 and 47 both give "1 day", and 48
		// gives "2 day".
		return (durationHours < 24 ? durationHours + " " + context.getResources().getString(R.string.measure_hour) :
			(durationHours/24) + " " + context.getResources().getString(R.string.measure_day));
	}
}
