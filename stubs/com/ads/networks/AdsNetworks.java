// Stand-in for the ads module's network switches; it holds the settings and shows no ads.
package com.ads.networks;

public class AdsNetworks {

    public static boolean admobState;
    public static boolean facebookState;
}
