// Stand-in for the OneSignal push-notification SDK's start-up chain: there is no push
// service here, so the settings are taken and starting it does nothing.
package com.onesignal;

import android.content.Context;

public class ah {

    public enum l {
        Notification
    }

    public static ah b(Context context) {
        return new ah();
    }

    public ah a(l displayOption) {
        return this;
    }

    public ah a(boolean setting) {
        return this;
    }

    // Starts the push service.
    public void a() {
    }
}
