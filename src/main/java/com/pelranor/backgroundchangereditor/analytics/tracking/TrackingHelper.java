package com.pelranor.backgroundchangereditor.analytics.tracking;

import android.app.Activity;
import android.util.Log;

/**
 * There is no analytics service here: an event is only written to the log.
 */
public class TrackingHelper {

    public static void track(Activity activity, int event) {
        Log.i("TrackingHelper", "event " + event + " from " + activity.getClass().getSimpleName());
    }
}
