// Stands in for the Kakao SDK's KakaoLinkResponse (not served here); nothing reads it.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
