/*
 * Stand-in for the Facebook SDK 3 (a sign-in service that cannot be reached here, and needs an
 * application id the project does not hold). Only the members that the app calls; see README.md.
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
