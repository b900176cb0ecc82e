// Stand-in for Facebook sign-in and sharing (com.facebook): no sign-in service is here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
