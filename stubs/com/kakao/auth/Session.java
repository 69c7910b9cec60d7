// Stands in for the Kakao SDK's login Session (not served here): closed until open(...) signs a profile in, as a finished Kakao login would.
package com.kakao.auth;

import android.content.Intent;

import com.kakao.usermgmt.response.MeV2Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final Session current = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private AccessToken tokenInfo;
    private MeV2Response profile;

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** This stand-in starts no Kakao login screen, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public AccessToken getTokenInfo() {
        return tokenInfo;
    }


    /** The signed-in user's profile, or null when the session is closed. */
    public MeV2Response getProfile() {
        return profile;
    }

    /** Opens the session for this user with a new access token and tells the callbacks. */
    public void open(long id, String nickname, String profileImageUrl) {
        profile = new MeV2Response(id, nickname, profileImageUrl);
        tokenInfo = new AccessToken(UUID.randomUUID().toString());
        for (ISessionCallback callback : new ArrayList<>(callbacks)) callback.onSessionOpened();
    }

    public void close() {
        profile = null;
        tokenInfo = null;
    }
}
