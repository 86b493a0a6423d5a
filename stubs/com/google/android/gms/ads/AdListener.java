// Stand-in for the Google Mobile Ads listener: the callbacks the app overrides, each doing
// nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    // An ad was loaded.
    public void a() {
    }

    // A full-screen ad was closed.
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
