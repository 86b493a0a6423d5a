// Stand-in for the OneSignal push-notification SDK's start-up chain: there is no push
// service here, so the settings are taken and starting it does nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static OneSignal startInit(Context context) {
        return new OneSignal();
    }

    public OneSignal inFocusDisplaying(OSInFocusDisplayOption displayOption) {
        return this;
    }

    public OneSignal unsubscribeWhenNotificationsAreDisabled(boolean set) {
        return this;
    }

    // Starts the push service.
    public void init() {
    }
}
