// Stand-in for the AdMob SDK, which no registry here serves: the app only names this class.
package com.google.ads.mediation.admob;

/** The AdMob network, the key for its extras in an ad request. */
public class AdMobAdapter {
}
