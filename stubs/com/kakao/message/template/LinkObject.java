// Stands in for the Kakao SDK's LinkObject (not served here): where a tap on a shared message goes.
package com.kakao.message.template;

public class LinkObject {
    final String webUrl;
    final String mobileWebUrl;

    private LinkObject(Builder builder) {
        webUrl = builder.webUrl;
        mobileWebUrl = builder.mobileWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String webUrl;
        private String mobileWebUrl;

        public Builder setWebUrl(String url) {
            webUrl = url;
            return this;
        }

        public Builder setMobileWebUrl(String url) {
            mobileWebUrl = url;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
