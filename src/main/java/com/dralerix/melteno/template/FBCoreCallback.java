/*
 * Callback contract for the Facebook results FBCore produces: login, graph requests, the friends
 * list, sharing, game requests and promotion codes. Each result comes with the Facebook response
 * or error behind it, except the promotion code.
 */
package com.dralerix.melteno.template;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONArray;

/**
 * The results FBCore forwards; UnityFB implements it and sends each result to Unity.
 */
public interface FBCoreCallback {
    void onLogin(LoginResult loginResult, FacebookException exception);

    void onGraphRequest(String path, GraphResponse response);

    void onFetchFriends(JSONArray friends, GraphResponse response);

    void onShare(Sharer.Result result, FacebookException error);

    void onGameRequest(GameRequestDialog.Result result, FacebookException error);

    void onPromotionCode(String code);
}
