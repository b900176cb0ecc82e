// Stand-in for Facebook sign-in and sharing (com.facebook): no sign-in service is here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
