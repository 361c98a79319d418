// Stand-in for Google Play services (com.google.android.gms), which no package registry serves:
// UserRecoverableAuthException, an auth failure the user can resolve by starting getIntent().
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private static final long serialVersionUID = 1L;

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The activity to start so the user can resolve the failure (may be null). */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
