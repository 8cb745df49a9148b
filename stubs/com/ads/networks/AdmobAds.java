// Stand-in for the ads module's AdMob part; it holds the interstitial id and shows no ads.
package com.ads.networks;

public class AdmobAds {

    public static String interstitialAdmob;
}
