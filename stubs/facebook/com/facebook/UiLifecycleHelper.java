/*
 * Stand-in for the Facebook SDK 3 (a sign-in service that cannot be reached here, and needs an
 * application id the project does not hold). Only the members that the app calls; see README.md.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * The stand-in's session lives in memory and reports to the callback given to openActiveSession,
 * so the lifecycle calls have nothing to track.
 */
public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
