// Stand-in for the Facebook SDK's Graph request error (com.facebook.FacebookRequestError).
package com.facebook;

public class FacebookRequestError {
    public FacebookRequestError(int errorCode, String errorMessage) {
    }
}
