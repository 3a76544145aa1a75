// Stand-in for the AdMob mediation adapter (the SDK is not served here): only the key of the
// network extras in an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
