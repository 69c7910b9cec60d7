// Stands in for the Kakao SDK's UserManagement (not served here): answers with the open session's profile.
package com.kakao.usermgmt;

import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(MeV2ResponseCallback callback) {
        // Answers at once on the calling thread, whereas the SDK first asks its server.
        MeV2Response profile = Session.getCurrentSession().getProfile();
        if (profile == null) {
            callback.onSessionClosed(new ErrorResult(ErrorCode.INVALID_TOKEN_CODE.getErrorCode(), "session is closed"));
        } else {
            callback.onSuccess(profile);
        }
    }
}
