package com.pelranor.backgroundchangereditor.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows a two-finger turn and reports each step to its listener. The delta is in degrees,
 * positive when the fingers turn counter-clockwise on screen.
 */
public class RotationDetector {
    private final SimpleRotationListener listener;
    private boolean rotating;
    private float previousAngle;
    private float rotationDelta;

    public RotationDetector(Context context, SimpleRotationListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                rotating = event.getPointerCount() == 2;
                previousAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating) {
                    float angle = angle(event);
                    // Kept within a half turn, so crossing the -180/180 line is a small step.
                    rotationDelta = (angle - previousAngle + 540) % 360 - 180;
                    previousAngle = angle;
                    listener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    /**
     * The change in degrees since the previous move.
     */
    public float getRotationDelta() {
        return rotationDelta;
    }

    /**
     * The angle of the line from the first finger to the second; screen y grows downwards, so
     * it is turned over to count counter-clockwise.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
    }

    /**
     * The do-nothing listener to extend.
     */
    public static class SimpleRotationListener {
        public boolean onRotation(RotationDetector detector) {
            return false;
        }
    }
}
