// Stand-in for the Facebook SDK's FacebookAuthorizationException (Facebook's servers cannot be
// reached here); the app tells this kind of login error apart from others.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
