// Stands in for the Kakao SDK's MeV2Response (not served here): the user's id and account.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {
    private final long id;
    private final UserAccount kakaoAccount;

    public MeV2Response(long id, String nickname, String profileImageUrl) {
        this.id = id;
        this.kakaoAccount = new UserAccount(nickname, profileImageUrl);
    }

    public long getId() {
        return id;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }

    @Override
    public String toString() {
        return "MeV2Response{id=" + id + ", nickname=" + kakaoAccount.getProfile().getNickname() + "}";
    }
}
