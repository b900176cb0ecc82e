// Stand-in for Facebook Audience Network (com.facebook.ads): no ad service here, ads never fill.
package com.facebook.ads;

public interface Ad {
}
