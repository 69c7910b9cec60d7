// Stands in for the Kakao SDK's AccessToken (not served here).
package com.kakao.auth;

public class AccessToken {
    private final String accessToken;

    AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
