// Stand-in for Facebook Audience Network (com.facebook.ads): no ad service here, ads never fill.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
