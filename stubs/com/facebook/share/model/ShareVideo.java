// Stand-in for Facebook sign-in and sharing (com.facebook): no sign-in service is here.
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
    public static class Builder {
        public Builder setLocalUrl(Uri localUrl) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
