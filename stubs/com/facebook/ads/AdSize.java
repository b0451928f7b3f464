// Stand-in for the ad network's AdSize: only the size that the app asks for. No ad network is
// reached from this build.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
