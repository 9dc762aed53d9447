/*
 * Wraps the Facebook SDK for one hosting activity: login and access-token queries, Graph API
 * requests, link sharing, game requests, app invites, and deferred app-link promotion codes. One
 * shared instance comes from getInstance. onCreate must run first with the activity, because it
 * sets the activity and the CallbackManager that login and the lazily built dialogs register on.
 * The host must also pass its onActivityResult calls through so that manager can deliver dialog
 * and login results. Each SDK outcome arrives asynchronously and is forwarded to the public
 * callback field, if set, as a (result, error) pair where both null means the user cancelled.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBCore {
    /**
     * Set by onCreate and used as the host for login, dialogs, app-link lookup and invites.
     */
    Activity currentActivity = null;
    /**
     * Replaced on every onCreate; login and both dialogs register on whichever manager is current
     * when they are built.
     */
    CallbackManager callbackManager = null;
    ShareDialog shareDialog = null;
    GameRequestDialog gameRequestDialog = null;
    /**
     * Receiver for every forwarded result; when it is null, all outcomes are silently dropped.
     */
    public FBCoreCallback callback = null;

    private FBCore() {}

    /**
     * Holder-class idiom: the JVM creates INSTANCE only when getInstance first touches this class,
     * and class initialisation makes that creation thread-safe.
     */
    private static class SingletonFBCore {
        private static final FBCore INSTANCE = new FBCore();
    }

    public static final FBCore getInstance() {
        return SingletonFBCore.INSTANCE;
    }

    /**
     * Created lazily so the dialog binds to currentActivity and callbackManager, both set in
     * onCreate. Calling this before onCreate would build a dialog with a null activity. Once
     * created, the dialog stays tied to that activity until the next onCreate.
     */
    private ShareDialog getShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(currentActivity);

            // Success, cancel and error all map to onShare, so a listener tells them apart by
            // which of its two arguments is non-null.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (callback != null) {
                        callback.onShare(result, null);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onShare(null, null);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (callback != null) {
                        callback.onShare(null, error);
                    }
                }
            });
        }

        return shareDialog;
    }

    /**
     * Built lazily on the same pattern as getShareDialog, so it also needs onCreate to have run
     * first. Success, cancel and error all map to onGameRequest with the same null conventions.
     */
    private GameRequestDialog getGameRequestDialog() {
        if (gameRequestDialog == null) {
            gameRequestDialog = new GameRequestDialog(currentActivity);

            gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    if (callback != null) {
                        callback.onGameRequest(result, null);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onGameRequest(null, null);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (callback != null) {
                        callback.onGameRequest(null, error);
                    }
                }
            });
        }

        return gameRequestDialog;
    }

    /**
     * Rebinds this singleton to a new activity. It registers the login callback on the new manager
     * and, when the app was not opened through an app link, starts a deferred app-link lookup.
     */
    public void onCreate(Activity activity){
        currentActivity = activity;

        // A fresh manager per onCreate. Dialogs already cached are bound to the old activity and
        // manager, so they are dropped and built again on the new ones.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = null;
        gameRequestDialog = null;

        // Login Manager
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (callback != null) {
                            callback.onLogin(loginResult, null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onLogin(null, null);
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (callback != null) {
                            callback.onLogin(null, exception);
                        }
                    }
                });

        // A non-null target means the launching intent already carried an app link, so the
        // deferred lookup is skipped.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(currentActivity,
                currentActivity.getIntent());
        if (targetUrl == null) {
            AppLinkData.fetchDeferredAppLinkData(currentActivity,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            // Nothing is forwarded when there is no deferred link or the link
                            // carries no promotion code; only a present code reaches
                            // onPromotionCode.
                            if (appLinkData != null) {
                                String promoCode = appLinkData.getPromotionCode();
                                if (promoCode != null) {
                                    if (callback != null) {
                                        callback.onPromotionCode(promoCode);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * callbackManager is only assigned in onCreate, so this relies on onCreate having run on the
     * current activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login(List<String> permissions) {
        // A null list requests a default set of three read permissions; a non-null list, even an
        // empty one, is passed through unchanged.
        if (permissions == null) {
            permissions = Arrays.asList("public_profile", "email", "user_friends");
        }
        LoginManager.getInstance().logInWithReadPermissions(currentActivity, permissions);
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token with an empty permission set counts as logged out, not just a missing token.
        return (accessToken != null) && !accessToken.getPermissions().isEmpty();
    }

    /**
     * Returns null when no access token is cached, for example before login or after logout.
     */
    public String getUserId() {
        String userId = null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            userId = accessToken.getUserId();
        }

        return userId;
    }

    public String getToken() {
        String token = null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            token = accessToken.getToken();
        }

        return token;
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Asks the Graph API for the current user's id, name, email and picture. The parsed JSON
     * object is ignored, so the listener reads the data from the response, tagged with the path
     * "me".
     */
    public void getMe() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // 建立一个GraphRequest
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (callback != null) {
                            callback.onGraphRequest("me", response);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The caller's path is echoed back to onGraphRequest so several concurrent requests can be
     * told apart.
     */
    public void graphRequest(String path, Bundle parameters) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // 建立一个GraphRequest
        GraphRequest request = GraphRequest.newGraphPathRequest(
            accessToken,
            path,
            new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (callback != null) {
                        callback.onGraphRequest(path, response);
                    }
                }
            });
        // The caller's bundle replaces the request's parameters, so field selection is entirely up
        // to the caller.
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Results arrive as the parsed JSON array plus the raw response; the caller's bundle replaces
     * the request's parameters.
     */
    public void fetchFriends(Bundle parameters) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // 建立一个GraphRequest
        GraphRequest request = GraphRequest.newMyFriendsRequest(
            accessToken,
            new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray objects, GraphResponse response) {
                    if (callback != null) {
                        callback.onFetchFriends(objects, response);
                    }
                }
            });
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void share(String quote, String link) {
        // When the share dialog cannot present link content, the method returns without showing
        // anything or invoking the callback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setQuote(quote)
                    .build();
            getShareDialog().show(linkContent);
        }
    }

    public void sendRequest(String title, String message, List<String> recipients) {
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setRecipients(recipients)
                .build();
        getGameRequestDialog().show(content);
    }

    /**
     * filter 0 sends the request without filters, 1 limits recipients to app users, and any other
     * value, such as 2 or -1, limits them to non-users.
     */
    public void sendRequest(String title, String message, int filter) {
        GameRequestContent content;
        if (0 != filter) {
            GameRequestContent.Filters filters;
            if (1 == filter) {
                filters = GameRequestContent.Filters.APP_USERS;
            } else {
                filters = GameRequestContent.Filters.APP_NON_USERS;
            }

            content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setFilters(filters)
                .build();
        } else {
            content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .build();
        }
        getGameRequestDialog().show(content);
    }

    /** For deferred deeplink **/
    public void invite(String appLinkURL, String previewImageURL, String promotionCode, String promotionText) {
        // When invite dialogs cannot be shown, nothing happens and no callback fires.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkURL)
                    .setPreviewImageUrl(previewImageURL)
                    .setPromotionDetails(promotionText, promotionCode)
                    .build();
            // Shown through the static helper on the current activity and not registered with
            // callbackManager, so no outcome reaches the callback.
            AppInviteDialog.show(currentActivity, content);
        }
    }
}
