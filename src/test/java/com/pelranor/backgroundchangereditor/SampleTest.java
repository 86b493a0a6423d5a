/*
 * Runs the sample-background picker against a BackgroundServer that serves pictures from
 * stubs/backgrounds over loopback. The JVM proxy properties are set before each test and cleared
 * after, so the app's downloads reach that server. The tests check three paths: choosing a sample
 * returns its URI and colours the editor's background; a tap moves the tint, and the arrows scroll
 * the row; with no network the chooser stays open. Expected colours are decoded from the same
 * files the server sends and compared channel by channel with a tolerance.
 */
package com.pelranor.backgroundchangereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backgrounds.BackgroundServer;

public class SampleTest extends AppTest {
    /**
     * %02d pads the number to two digits, so 5 becomes bg_05.jpg, the name in the URI asserted for
     * the fifth thumbnail.
     */
    static final String BIG = "stubs/backgrounds/inhouse/mobileapp/android/cutpastephoto/bg_image/big/bg_%02d.jpg";
    BackgroundServer server;

    @Before
    public void startTheSampleServer() throws Exception {
        // Port 0 lets the system pick a free port; port() reports the one chosen, and that value
        // becomes the proxy port.
        server = new BackgroundServer(0, new File("stubs/backgrounds"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopTheSampleServer() {
        // Clearing the host is what stops later connections from going through the proxy; stop(0)
        // then closes the server without waiting.
        System.clearProperty("http.proxyHost");
        server.stop();
    }

    static int colourOf(int number) {
        // Reads pixel (10, 10) of the same file the server returns, so the expected colour is
        // whatever the app downloads for that number.
        return BitmapFactory.decodeFile(String.format(BIG, number)).getPixel(10, 10);
    }

    /** Glide decodes a JPEG in 16-bit colour, so each channel may be a few steps off. */
    static void assertNearColour(int expected, int actual) {
        // Shifts 0, 8 and 16 cover blue, green and red, so alpha is never compared. The delta is
        // inclusive: an expected red of 200 passes for any actual red from 192 to 208.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
        }
    }

    static ViewGroup thumbnails(CutPasteEditorSampleActivity picker) {
        // thumbnailList's first child is the scroll view, and its first child is the row with one
        // view per thumbnail; the scroll test reads the same two levels.
        return (ViewGroup) ((ViewGroup) picker.thumbnailList.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void choosingASamplePutsItsColourIntoTheEditorsBackground() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        editor.newBgButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sample_item).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        CutPasteEditorSampleActivity picker = start(request);
        finishLoads();
        // The picker opens on sample 1. Children are counted from 0 and files from 1, so tapping
        // child 4 should show bg_05.
        assertNearColour(colourOf(1), shown(picker.imageView));
        thumbnails(picker).getChildAt(4).performClick();
        finishLoads();
        assertNearColour(colourOf(5), shown(picker.imageView));

        picker.chooseButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("http://backgrounds.example/inhouse/mobileapp/android/cutpastephoto/bg_image/big/bg_05.jpg", chosen.getStringExtra("uri"));
        // Hands the picker's result back to the editor as if it had returned. The background is
        // then sampled at mid-width, two pixels from the top.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, chosen);
        finishLoads();
        Bitmap background = screenshot(editor.bgImageView);
        assertNearColour(colourOf(5), background.getPixel(background.getWidth() / 2, 2));
    }

    @Test
    public void aTapMovesTheSelectionAndItsTintAndTheArrowsScrollTheRow() throws Exception {
        CutPasteEditorSampleActivity picker = start(new Intent(app, CutPasteEditorSampleActivity.class));
        finishLoads();
        ViewGroup row = thumbnails(picker);
        // The row holds 32 thumbnails, so the last child, index 31, shows bg_32.
        assertEquals(32, row.getChildCount());
        assertNearColour(colourOf(32), shown(row.getChildAt(31)));
        // The selected tint and the cleared tint differ only in alpha (bb against 00). Both use
        // SRC_ATOP and are compared with equals.
        PorterDuffColorFilter selected = new PorterDuffColorFilter(Color.parseColor("#bb556677"), PorterDuff.Mode.SRC_ATOP);
        assertEquals(selected, ((ImageView) row.getChildAt(0)).getColorFilter());

        row.getChildAt(3).performClick();
        // currentIndex is static, so it outlives the picker instance; after the tap it must be 3.
        assertEquals(3, CutPasteEditorSampleActivity.currentIndex);
        assertEquals(selected, ((ImageView) row.getChildAt(3)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#00556677"), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.getChildAt(0)).getColorFilter());

        HorizontalScrollView scroller = (HorizontalScrollView) picker.thumbnailList.getChildAt(0);
        picker.rightButton.performClick();
        // The right arrow scrolls to the far end, which is the row's width minus the viewport's
        // width; the left arrow returns to 0.
        assertEquals(row.getWidth() - scroller.getWidth(), scroller.getScrollX());
        picker.leftButton.performClick();
        assertEquals(0, scroller.getScrollX());

        picker.backButton.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertFalse(shakesAfterLeaving(picker));
    }

    @Test
    public void offlineTheSampleChoiceKeepsTheChooserOpenWithItsToast() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        // A null active network is how this test makes the app see itself as offline. The sample
        // choice must then only toast and start nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        editor.newBgButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sample_item).performClick();
        assertEquals("INTERNET CONNECTION REQUIRED", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
