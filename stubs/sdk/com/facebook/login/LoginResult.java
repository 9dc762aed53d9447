// Stand-in for the Facebook SDK's login result (com.facebook.login.LoginResult): no member is called.
package com.facebook.login;

public class LoginResult {
}
