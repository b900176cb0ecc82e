// Stand-in for Facebook sign-in and sharing (com.facebook): no sign-in service is here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
