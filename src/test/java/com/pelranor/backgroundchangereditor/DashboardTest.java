package com.pelranor.backgroundchangereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class DashboardTest extends AppTest {

    @Test
    public void startOpensTheDashboardAndLogsTheStart() throws Exception {
        CutPasteEditorDashbordActivity dashboard = startApp();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.img_btn_start).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.img_btn_my_work).getVisibility());
        assertEquals(dashboard, CutPasteEditorDashbordActivity.appContext);
        // get(0) is the first line logged under that tag. TrackingHelper writes "event <n> from
        // <activity>", so this checks that the first event logged had code 1.
        assertTrue(ShadowLog.getLogsForTag("TrackingHelper").get(0).msg.startsWith("event 1"));
        // The screen as the phone shows it, for a person to look at.
        View screen = dashboard.getWindow().getDecorView();
        // The file is only written; no assertion reads it back.
        try (FileOutputStream png = new FileOutputStream("target/dashboard.png")) {
            screenshot(screen).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void startAsksForPermissionsThenOffersGalleryAndCamera() throws Exception {
        // Only one of the three permissions is denied, yet start must still ask for permissions
        // rather than open the source dialog.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CutPasteEditorDashbordActivity dashboard = startApp();
        dashboard.startButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(dashboard).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        dashboard.startButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_item).performClick();
        // The gallery item starts a chooser, and the actual request is carried inside it under
        // EXTRA_INTENT.
        Intent picker = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        Intent gallery = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // Choosing an item must also dismiss the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        dashboard.startButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_item).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(dashboard).getNextStartedActivity().getAction());
    }

    @Test
    public void myWorkAndRemoveBannerOpenTheSavedWork() throws Exception {
        CutPasteEditorDashbordActivity dashboard = startApp();
        for (int button : new int[]{R.id.img_btn_my_work, R.id.btn_remove_banner}) {
            dashboard.findViewById(button).performClick();
            assertEquals(CutPasteEditorMyWork.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rateOpensTheStoreOnlyOnlineAndPrivacyNeedsAnApp() throws Exception {
        CutPasteEditorDashbordActivity dashboard = startApp();
        dashboard.rateButton.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.pelranor.backgroundchangereditor",
                shadowOf(dashboard).getNextStartedActivity().getDataString());

        // With no active network, the rate button must start nothing and show a toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dashboard.rateButton.performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("Please Connect to the Internet", ShadowToast.getTextOfLatestToast());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // that no activity resolves, so the privacy button must catch it and show the toast.
        shadowOf(app).checkActivities(true);
        dashboard.privacyButton.performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // Turned back off, so the policy intent is simply recorded instead of being resolved.
        shadowOf(app).checkActivities(false);
        dashboard.policyContainer.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(dashboard).getNextStartedActivity().getAction());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        CutPasteEditorDashbordActivity dashboard = startApp();
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        // 2001 ms puts the next press just past the two-second window, so it counts as a first
        // press again: it only shows the toast and does not finish.
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        assertEquals("Back again to exit..", ShadowToast.getTextOfLatestToast());
        // This press comes within the window opened by the previous one, so the dashboard
        // finishes.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
