// Stands in for the Kakao SDK's KakaoLinkService (not served here): hands the message to KakaoTalk, or fails when KakaoTalk is not installed.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;

import com.kakao.auth.ErrorCode;
import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/**
 * Sends the template as plain text through ACTION_SEND and reports success on launch, unlike the
 * SDK, which builds a KakaoLink message through Kakao's servers.
 */
public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.kakao.talk").setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, template.toText()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (send.resolveActivity(context.getPackageManager()) == null) {
            callback.onFailure(new ErrorResult(ErrorCode.CLIENT_ERROR_CODE.getErrorCode(), "KakaoTalk is not installed."));
            return;
        }
        context.startActivity(send);
        callback.onSuccess(new KakaoLinkResponse());
    }
}
