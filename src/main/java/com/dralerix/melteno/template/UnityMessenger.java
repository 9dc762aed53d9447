/*
 * Sends native events to the game through UnityPlayer.UnitySendMessage, each addressed to the
 * object named by messenger, with a method name and one string argument. Most Facebook results are
 * sent as JSON, with an empty object or array, or an "err" field, in place of failures. Ad
 * callbacks pass a banner id or an empty string, and purchase callbacks pass SKUs.
 */
package com.dralerix.melteno.template;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessenger {

    /**
     * Name of the receiving GameObject on the Unity side; every method here passes it, so renaming
     * that object means changing this value too.
     */
    public static final String messenger = "UnityMessenger";

    //___________________Tapjoy___________________//
    public static void tapjoyContentIsReady() {
        UnityPlayer.UnitySendMessage(messenger, "tapjoyContentIsReady", "");
    }

    public static void addTapjoyCurrency(int value) {
        // Unity messages carry one string, so the int is sent as decimal text; for example, 25 is
        // sent as "25".
        UnityPlayer.UnitySendMessage(messenger, "addTapjoyCurrency", Integer.toString(value));
    }

    //___________________Application___________________//
    public static void onAppQuit() {
        UnityPlayer.UnitySendMessage(messenger, "onAppQuit", "");
    }

    //___________________Facebook___________________//
    public static void onFBLogin(String token, FacebookException e) {
        // A null token, whether from a failure or a cancel, is sent as "{}"; the exception itself
        // is not passed on.
        if (token != null) {
            UnityPlayer.UnitySendMessage(messenger, "onFBLogin", token);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "onFBLogin", "{}");
        }
    }

    public static void onFBGraphRequest(String path, JSONObject result, FacebookRequestError error) {
        // The result is included only when there is no error
        JSONObject results = new JSONObject();
        try {
            results.put("path", path);
            if (error == null && result != null) {
                results.put("result", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(messenger, "onFBGraphRequest", results.toString());
    }

    public static void onFBFetchFriends(JSONArray friends, FacebookRequestError error) {
        // An error and a null list both send "[]", the same text as an empty friend list.
        if (error == null && friends != null) {
            //send callback friends list
            UnityPlayer.UnitySendMessage(messenger, "onFBFriends", friends.toString());
        } else {
            //send callback friends null/error
            UnityPlayer.UnitySendMessage(messenger, "onFBFriends", "[]");
        }
    }

    public static void onFBGameRequest(JSONObject result, FacebookException error) {
        if (error == null && result != null) {
            //send callback game request
            UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", result.toString());
        } else {
            // With no exception, the failure is treated as a cancel, so a null result and null
            // error send {"err":"Cancel"}. Otherwise the exception's toString text is sent.
            String err = "Cancel";
            if (error != null) err = error.toString();
            JSONObject results = new JSONObject();
            try {
                results.put("err", err);
                UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", results.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // This fallback literal is sent if building the JSON fails, so the game still gets
                // a reply.
                UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", "{\"err\":null}");
            }
        }
    }

    public static void onFBShare(JSONObject result, FacebookException error) {
        if (error == null && result != null) {
            //send callback share
            UnityPlayer.UnitySendMessage(messenger, "onFBShare", result.toString());
        } else {
            // Same scheme as onFBGameRequest: {"err":"Cancel"} when no exception is given,
            // otherwise the exception text.
            String err = "Cancel";
            if (error != null) err = error.toString();
            JSONObject results = new JSONObject();
            try {
                results.put("err", err);
                UnityPlayer.UnitySendMessage(messenger, "onFBShare", results.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                UnityPlayer.UnitySendMessage(messenger, "onFBShare", "{\"err\":null}");
            }
        }
    }

    public static void onFBPromotion(String code) {
        // The raw code is sent, not JSON; UnityFB.getPromotionCodes returns the full stored list.
        UnityPlayer.UnitySendMessage(messenger, "onFBPromotionCode", code);
    }

    //___________________IAP-Products___________________//
    public static void onProductRestoreSucceeded(String[] skus) {
        // Null or empty input sends "[]". Otherwise each sku is appended in order; for example,
        // {a, b} becomes ["a","b"].
        if (skus != null && skus.length > 0) {
            JSONArray jsonArray = new JSONArray();
            for (String sku : skus) {
                jsonArray.put(sku);
            }
            UnityPlayer.UnitySendMessage(messenger, "productRestoreSucceeded", jsonArray.toString());
        } else {
            UnityPlayer.UnitySendMessage(messenger, "productRestoreSucceeded", "[]");
        }
    }

    public static void onProductPurchaseSucceeded(String productIdentifier) {
        // Sent as plain text, not JSON.
        UnityPlayer.UnitySendMessage(messenger, "productPurchaseSucceeded", productIdentifier);
    }

    public static void onProductPurchaseFailed(String error) {
        // UnityIap passes the failed sku as this argument.
        UnityPlayer.UnitySendMessage(messenger, "productPurchaseFailed", error);
    }

    //___________________Advertise___________________//
    public static void onAdDidShow(String bannerID) {
        // Null ids and ids of two characters or fewer are sent as an empty string; for example,
        // "ab" becomes "" while "abc" is passed through. Every banner-id method below applies the
        // same rule.
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "adDidShow", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "adDidShow", "");
        }
    }

    public static void onAdDidClick(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "adDidClick", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "adDidClick", "");
        }
    }

    public static void onAdDidLoad(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "adDidLoad", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "adDidLoad", "");
        }
    }

    public static void videoDismiss(int pointAward) {
        // Sent as decimal text, and unlike the banner methods, zero and negative values are passed
        // on unchanged.
        UnityPlayer.UnitySendMessage(messenger, "videoDismiss", Integer.toString(pointAward));
    }

    public static void onInterstitialDismissed(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "onInterstitialDismissed", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "onInterstitialDismissed", "");
        }
    }

    public static void startInterstitialDidClose() {
        // Carries no id; the argument is always empty.
        UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClose", "");
    }

    public static void startInterstitialDidShow(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidShow", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidShow", "");
        }
    }

    public static void startInterstitialDidClick(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClick", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClick", "");
        }
    }


    public static void interstitialDidShow(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "interstitialDidShow", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "interstitialDidShow", "");
        }
    }

    public static void interstitialDidClick(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "interstitialDidClick", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "interstitialDidClick", "");
        }
    }

    public static void stickeeDidShow(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "stickeeDidShow", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "stickeeDidShow", "");
        }
    }

    public static void stickeeDidClick(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "stickeeDidClick", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "stickeeDidClick", "");
        }
    }

    //___________________Advertise-MoreGame___________________//

    public static void moreDidShow(String bannerID) {
        if (bannerID != null && bannerID.length() > 2) {
            // The Unity method name matches this Java method's name, so the game side needs a
            // handler with exactly that name.
            UnityPlayer.UnitySendMessage(messenger, "moreDidShow", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "moreDidShow", "");
        }
    }

    public static void moreDidClick(String bannerID) {
        // Same length rule as above; a null id is never passed to UnitySendMessage.
        if (bannerID != null && bannerID.length() > 2) {
            UnityPlayer.UnitySendMessage(messenger, "moreDidClick", bannerID);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "moreDidClick", "");
        }
    }

}
