// Stand-in for Facebook Audience Network (com.facebook.ads): no ad service here, ads never fill.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
