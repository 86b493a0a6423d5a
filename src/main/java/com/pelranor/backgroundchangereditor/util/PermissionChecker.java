package com.pelranor.backgroundchangereditor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The storage and camera permissions that picking, taking and saving photos need.
 */
public class PermissionChecker {
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * True when the app holds all of them; otherwise, given an Activity, asks for them and
     * answers false.
     */
    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (context instanceof Activity) {
                    ((Activity) context).requestPermissions(PERMISSIONS, 1);
                }
                return false;
            }
        }
        return true;
    }
}
