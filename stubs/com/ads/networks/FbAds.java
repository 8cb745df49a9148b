// Stand-in for the ads module's Facebook part; it holds the interstitial id and shows no ads.
package com.ads.networks;

public class FbAds {

    public static String interstitialFacebook;
}
