// Stand-in for Google Mobile Ads' AdMob adapter (no ad service here): names the network of an ad request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
