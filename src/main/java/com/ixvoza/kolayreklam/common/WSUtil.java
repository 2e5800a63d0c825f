/*
 * Builds the two credentials that Task attaches to requests: a Basic authorization header and the
 * stored session token.
 */
package com.ixvoza.kolayreklam.common;

import static com.ixvoza.kolayreklam.common.Constant.SP_FILE_AUTH;
import static com.ixvoza.kolayreklam.common.Constant.SP_KEY_SESSION_ID;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixvoza.kolayreklam.R;

public class WSUtil {
	public static String getEncodedCredentials(Context context) {
		String credentials = context.getString(R.string.a_user) + ":" + context.getString(R.string.a_pwd);
		
		// NO_WRAP keeps the Base64 text on one line, because a line break would corrupt the header
		// value.
		return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
	}
	public static String getSessionToken(Context context){
		SharedPreferences prf = context.getSharedPreferences(
                SP_FILE_AUTH, Context.MODE_PRIVATE);
		// Returns an empty string when no token has been saved yet.
		return prf.getString(SP_KEY_SESSION_ID, "");
	}
}
