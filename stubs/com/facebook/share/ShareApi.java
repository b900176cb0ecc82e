// Stand-in for Facebook sign-in and sharing (com.facebook): no sign-in service is here.
// A share reaches no service, so it reports an error.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareVideoContent;

public class ShareApi {
    public static void share(ShareVideoContent content, FacebookCallback<Sharer.Result> callback) {
        callback.onError(new FacebookException("No share service"));
    }
}
