// Stand-in for the Google Mobile Ads request: nothing is ever sent, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        // Adds a test device id.
        public Builder b(String deviceId) {
            return this;
        }

        // Builds the request.
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
