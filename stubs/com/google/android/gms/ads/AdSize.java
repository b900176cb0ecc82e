// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad size in dp.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
