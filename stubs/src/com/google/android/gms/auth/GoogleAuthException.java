// Stand-in for Google Play services (com.google.android.gms), which no package registry serves:
// GoogleAuthException, the checked failure of GoogleAuthUtil.getToken.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public GoogleAuthException() {
        super();
    }

    public GoogleAuthException(String message) {
        super(message);
    }

    public GoogleAuthException(String message, Throwable cause) {
        super(message, cause);
    }

    public GoogleAuthException(Throwable cause) {
        super(cause);
    }
}
