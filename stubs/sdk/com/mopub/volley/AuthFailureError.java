// Stand-in for MoPub's bundled Volley auth error (com.mopub.volley.AuthFailureError): thrown while
// building a request's headers.
package com.mopub.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
