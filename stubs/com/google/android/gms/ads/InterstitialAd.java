// Stand-in for the Google Mobile Ads interstitial: no ad is ever served, so it is never
// ready, a load reports a failure to the listener, and the app goes straight on.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(3);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Never: there is no ad to show.
    public boolean isLoaded() {
        return false;
    }

    // There is no ad to show.
    public void show() {
    }
}
