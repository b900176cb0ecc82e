// Stand-in for Facebook sign-in and sharing (com.facebook): no sign-in service is here.
package com.facebook.share.model;

public class ShareVideoContent {
    public static class Builder {
        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent();
        }
    }
}
