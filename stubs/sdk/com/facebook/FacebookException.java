// Stand-in for the Facebook SDK's exception (com.facebook.FacebookException): called members only.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
