// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): called members only.
package com.facebook;

import java.util.Set;

public class AccessToken {
    /**
     * Kept in memory only, unlike the Facebook SDK, which stores the current token across app
     * launches.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
