// Stand-in for the Google Mobile Ads interstitial: no ad is ever served, so it is never
// ready, a load reports a failure to the listener, and the app goes straight on.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    // Sets the ad unit id.
    public void a(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(3);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Whether an ad is ready to show: never.
    public boolean a() {
        return false;
    }

    // Shows the ready ad; there is none.
    public void b() {
    }
}
