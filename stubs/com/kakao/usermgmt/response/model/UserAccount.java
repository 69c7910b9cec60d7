// Stands in for the Kakao SDK's UserAccount (not served here).
package com.kakao.usermgmt.response.model;

public class UserAccount {
    private final Profile profile;

    public UserAccount(String nickname, String profileImageUrl) {
        this.profile = new Profile(nickname, profileImageUrl);
    }

    public Profile getProfile() {
        return profile;
    }
}
