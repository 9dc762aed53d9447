// Stand-in for the Facebook SDK's login manager (com.facebook.login.LoginManager): a login answers
// on the main looper with an access token for the stand-in user holding the permissions asked, or
// with a cancel or a failure when a test or script has asked for that with setLoginOutcome.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String outcome = "success";
    private static int logins = 0;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: how the next logins end, "success" (the default), "cancel" or "fail". */
    public static void setLoginOutcome(String loginOutcome) {
        outcome = loginOutcome;
    }

    /**
     * The callback manager is ignored, because results come from a posted task rather than through
     * onActivityResult as in the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final String answer = outcome;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer.equals("cancel")) {
                callback.onCancel();
            } else if (answer.equals("fail")) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                AccessToken.setCurrentAccessToken(new AccessToken("standin-token-" + (++logins),
                        "100000000000001", new HashSet<>(permissions)));
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
