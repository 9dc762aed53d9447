/*
 * Passes game-side Facebook requests to FBCore and sends FBCore results back through
 * UnityMessenger. Requests arrive as JSON strings and are parsed into lists or Bundles. They run
 * inside Runnables handed to the game handler's loadHandlerPostMethod. onCreate installs the
 * FBCoreCallback on the FBCore singleton, and that callback forwards login, graph, friends, share,
 * game-request and promotion results. Promotion codes received there are kept in this singleton's
 * list, which getPromotionCodes turns into JSON on demand.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityFB {
    /**
     * Holds codes in arrival order without duplicates. getPromotions returns this list itself
     * rather than a copy, so callers can change it.
     */
    List<String> promotions = new ArrayList<String>();

    private UnityFB() {
    }

    /**
     * INSTANCE is created when SingletonUnityFB is first loaded, which happens on the first call
     * here.
     */
    public static final UnityFB getInstance() {
        return SingletonUnityFB.INSTANCE;
    }

    public List<String> getPromotions() {
        return promotions;
    }

    public void addPromotionCode(String code) {
        // contains compares with equals, so a repeated code is ignored; for example, receiving A,
        // B, A leaves [A, B].
        if (!promotions.contains(code)) {
            promotions.add(code);
        }
    }

    public void onCreate(Activity activity) {
        // Replaces any callback already set on the FBCore singleton. Calling onCreate again
        // therefore rebinds FBCore to a new callback.
        FBCore.getInstance().callback = new FBCoreCallback() {
            @Override
            public void onLogin(LoginResult loginResult, FacebookException exception) {
                // A missing result and a null token both count as failure and send the empty login
                // message. Otherwise the JSON from getToken, holding the user id and token, is
                // sent.
                if (loginResult == null || FBCore.getInstance().getToken() == null) {
                    UnityMessenger.onFBLogin(null, exception);
                } else {
                    UnityMessenger.onFBLogin(UnityFB.getToken(), null);
                }
            }

            @Override
            public void onGraphRequest(String path, GraphResponse response) {
                // The response JSON and error are forwarded as they are; UnityMessenger leaves out
                // the result when an error is present.
                JSONObject result = response.getJSONObject();
                UnityMessenger.onFBGraphRequest(path, result, response.getError());
            }

            @Override
            public void onFetchFriends(JSONArray friends, GraphResponse response) {
                UnityMessenger.onFBFetchFriends(friends, response.getError());
            }

            @Override
            public void onShare(Sharer.Result result, FacebookException error) {
                // Success needs both no error and a result. The post id is added only when
                // present, so a share without one sends "{}" as a success.
                if (error == null && result != null) {
                    JSONObject results = new JSONObject();
                    if (result.getPostId() != null) {
                        try {
                            results.put("id", result.getPostId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    UnityMessenger.onFBShare(results, error);
                } else {
                    UnityMessenger.onFBShare(null, error);
                }
            }

            @Override
            public void onGameRequest(GameRequestDialog.Result result, FacebookException error) {
                if (error == null && result != null) {
                    JSONObject results = new JSONObject();
                    try {
                        // Recipients become a JSON array under "to". If a put throws, the partly
                        // filled object is still sent as a success.
                        JSONArray to = new JSONArray(result.getRequestRecipients());
                        results.put("to", to);
                        results.put("requestId", result.getRequestId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityMessenger.onFBGameRequest(results, error);
                } else {
                    UnityMessenger.onFBGameRequest(null, error);
                }
            }

            @Override
            public void onPromotionCode(String code) {
                // The code is stored before the game is notified, so getPromotionCodes already
                // includes it when the message is handled.
                addPromotionCode(code);
                UnityMessenger.onFBPromotion(code);
            }

        };
        FBCore.getInstance().onCreate(activity);
    }

    /**
     * Passes every activity result to FBCore without filtering on requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FBCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads each element with getString. An element that throws is logged and skipped, so the list
     * can be shorter than the array.
     */
    public static List<String> toList(JSONArray json) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < json.length(); i++) {
            try {
                String value = json.getString(i);
                list.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Converts recursively: nested objects become nested Bundles, arrays become lists of Bundles,
     * and JSON null becomes a null string entry. A value of any other type matches no branch and
     * is left out of the Bundle.
     */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // isNull is checked first because opt would return the JSONObject.NULL sentinel, which
            // matches none of the type branches.
            if (json.isNull(key)) {
                bundle.putString(key, null);
            } else {
                Object value = json.opt(key);
                if (value instanceof JSONObject) {
                    bundle.putBundle(key, toBundle((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    bundle.putParcelableArrayList(key, toBundle((JSONArray) value));
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }
            }
        }
        return bundle;
    }

    /**
     * Arrays become lists of bundles; an element that is not an object (optJSONObject returns
     * null) has no bundle and is left out.
     */
    public static ArrayList<Bundle> toBundle(JSONArray array) {
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            if (array.optJSONObject(i) != null) {
                bundles.add(toBundle(array.optJSONObject(i)));
            }
        }
        return bundles;
    }

    public static boolean isLogin() {
        return FBCore.getInstance().isLoggedIn();
    }

    /**
     * When logged in, builds {"userID":…,"tokenString":…} from FBCore. When not logged in, or if a
     * put throws, returns "{}", the same text UnityMessenger sends for a failed login.
     */
    public static String getToken() {
        if (UnityFB.isLogin()) {
            JSONObject token = new JSONObject();
            try {
                token.put("userID", FBCore.getInstance().getUserId());
                token.put("tokenString", FBCore.getInstance().getToken());
                return token.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "{}";
    }

    public static String getPromotionCodes() {
        // An empty list gives "[]". Otherwise the codes are serialised in arrival order; for
        // example, [A, B] becomes ["A","B"].
        String result = "[]";
        if (!getInstance().getPromotions().isEmpty()) {
            JSONArray array = new JSONArray(getInstance().getPromotions());
            result = array.toString();
        }
        return result;
    }

    /**
     * permissions must be a JSON array string such as ["a","b"]. Parsing happens inside the
     * Runnable, so a bad string is reported through onFBLogin with an empty token instead of being
     * thrown to the caller.
     */
    public static void login(final String permissions) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        Runnable r = new Runnable() {
            public void run() {
                try {
                    JSONArray array = new JSONArray(permissions);
                    FBCore.getInstance().login(toList(array));
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityMessenger.onFBLogin(null, new FacebookException(e.getMessage()));
                }
            }
        };
        act.loadHandlerPostMethod(r);
    }

    public static void logout() {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        Runnable r = new Runnable() {
            public void run() {
                FBCore.getInstance().logout();
            }
        };
        act.loadHandlerPostMethod(r);
    }


    /**
     * param must be a JSON object string and is converted with toBundle. If parsing fails,
     * onFBGraphRequest is still sent, carrying only the path.
     */
    public static void graphRequest(final String path, final String param) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        Runnable r = new Runnable() {
            public void run() {
                try {
                    JSONObject json = new JSONObject(param);
                    FBCore.getInstance().graphRequest(path, UnityFB.toBundle(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityMessenger.onFBGraphRequest(path, null, null);
                }
            }
        };
        act.loadHandlerPostMethod(r);
    }

    /**
     * param is parsed into a Bundle for FBCore.fetchFriends. If parsing fails, an empty friend
     * list "[]" is reported through UnityMessenger.
     */
    public static void fetchFriends(final int limits, final String param) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        Runnable r = new Runnable() {
            public void run() {
                try {
                    JSONObject json = new JSONObject(param);
                    FBCore.getInstance().fetchFriends(UnityFB.toBundle(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityMessenger.onFBFetchFriends(null, null);
                }
            }
        };
        act.loadHandlerPostMethod(r);
    }

    public static void sendRequest(final String title, final String message, final String recipients, final int filter) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        // A recipients string longer than two characters is read as a JSON id array and the
        // request goes to those ids. Null, empty or "[]" falls back to the filter-based request. A
        // recipients string that fails to parse is reported as a failed game request.
        if (recipients != null && recipients.length() > 2) {
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        JSONArray array = new JSONArray(recipients);
                        FBCore.getInstance().sendRequest(title, message, toList(array));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UnityMessenger.onFBGameRequest(null, new FacebookException(e.getMessage()));
                    }
                }
            };
            act.loadHandlerPostMethod(r);
        } else {
            Runnable r = new Runnable() {
                public void run() {
                    FBCore.getInstance().sendRequest(title, message, filter);
                }
            };
            act.loadHandlerPostMethod(r);
        }
    }

    /**
     * All four arguments are passed to FBCore unchanged inside the posted Runnable.
     */
    public static void invite(final String appLink, final String imageURL, final String promotionCode, final String promotionText) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        Runnable r = new Runnable() {
            public void run() {
                FBCore.getInstance().invite(appLink, imageURL, promotionCode, promotionText);
            }
        };
        act.loadHandlerPostMethod(r);
    }

    /**
     * quote and link are passed to FBCore unchanged when the handler runs the Runnable.
     */
    public static void share(final String quote, final String link) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        Runnable r = new Runnable() {
            public void run() {
                FBCore.getInstance().share(quote, link);
            }
        };
        act.loadHandlerPostMethod(r);
    }

    /**
     * The JVM initialises this holder once, on first access, so getInstance needs no locking.
     */
    private static class SingletonUnityFB {
        private static final UnityFB INSTANCE = new UnityFB();
    }
}
