/*
 * Stand-in for the Facebook SDK 3 (a sign-in service that cannot be reached here, and needs an
 * application id the project does not hold). Only the members that the app calls; see README.md.
 */
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens through a plain sign-in dialog: "Log in" opens the session, "Cancel" or back fails it.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session();
        activeSession = session;
        if (allowLoginUI) {
            new AlertDialog.Builder(activity)
                    .setTitle("Facebook")
                    .setMessage("Log in to Facebook to share?")
                    .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            session.setState(SessionState.OPENED, null, callback);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            session.setState(SessionState.CLOSED_LOGIN_FAILED,
                                    new FacebookOperationCanceledException("Log in was canceled"), callback);
                        }
                    })
                    .show();
        }
        return session;
    }

    private void setState(SessionState newState, Exception exception, StatusCallback callback) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }

    /** The sign-in here is a dialog, so no activity result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
