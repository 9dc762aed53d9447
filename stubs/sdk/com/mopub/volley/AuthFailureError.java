// Stand-in for MoPub's bundled Volley auth error (com.mopub.volley.AuthFailureError): the error a
// stack's performRequest declares.
package com.mopub.volley;

public class AuthFailureError extends Exception {
}
