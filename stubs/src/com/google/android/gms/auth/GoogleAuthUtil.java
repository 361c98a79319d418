// Stand-in for Google Play services (com.google.android.gms), which no package registry serves:
// GoogleAuthUtil.getToken and invalidateToken, which google-api-client-android's
// GoogleAccountCredential calls. No Google server is contacted: the token just names the account.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public final class GoogleAuthUtil {

    private static final String TAG = "GoogleAuthUtil";

    /** Prefix of every token getToken hands out; the account name follows it. */
    public static final String TOKEN_PREFIX = "stub-token:";

    private GoogleAuthUtil() {
    }

    /**
     * Returns {@code "stub-token:" + accountName}; without an account name there is nobody to
     * sign in, so it fails with a GoogleAuthException.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        // Unlike Play services, this does not check that it runs off the main thread.
        if (accountName == null) {
            throw new GoogleAuthException("No account selected");
        }
        return TOKEN_PREFIX + accountName;
    }

    /** Nothing is cached, so there is nothing to forget; only logged. */
    public static void invalidateToken(Context context, String token) {
        Log.d(TAG, "invalidateToken " + token);
    }
}
