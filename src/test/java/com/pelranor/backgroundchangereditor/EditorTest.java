/*
 * Drives the editor screen that openEditor reaches, checking each feature in turn. It covers
 * backgrounds loaded from the gallery and the camera, including after recreation and after a
 * failed load. It also covers the foreground and background tabs with their trays, one- and
 * two-finger gestures on the cut-out and the background, the opacity and blur bars, both save
 * buttons and back. Gestures are built as MotionEvents and sent to the foreground view. The tests
 * expect them to move the cut-out in foreground mode and the background once a background is
 * loaded. MediaStoreProvider records media-scan paths so that the save test can wait for them.
 */
package com.pelranor.backgroundchangereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class EditorTest extends AppTest {

    /** The phone's media store: it takes the scan requests. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The save test reads this list while it polls, and the recorded calls may arrive from
         * another thread, so a copy-on-write list is used.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        /**
         * Every call is taken as a scan request; its path argument is recorded and nothing is
         * returned.
         */
        @Override
        public Bundle call(String authority, String method, String path, Bundle extras) {
            scanned.add(path);
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be set up. The other methods answer null or 0,
            // since nothing queries them.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }

    /** Loads this picture as the background through the chooser's gallery item. */
    void loadBackground(CutPasteEditorMainActivity editor, Bitmap picture) throws Exception {
        editor.newBgButton.performClick();
        pick(editor, R.id.gallery_item, galleryPicture("background", picture));
        finishLoads();
    }

    /**
     * The colour drawn at the middle of the view, taken from a full screenshot.
     */
    static int centre(View view) {
        return screenshot(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Two fingers: the first stays, the second moves along these points. */
    static void twoFingers(View view, float x0, float y0, float... xy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Puts pointer index 1 into the action bits, so that POINTER_DOWN and POINTER_UP refer to
        // the second finger.
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int i = 0; i < xy.length; i += 2) {
            // The first point puts the second finger down and each later point moves it, while the
            // first finger stays at (x0, y0).
            view.dispatchTouchEvent(twoPointers(time, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | secondFinger : MotionEvent.ACTION_MOVE, x0, y0, xy[i], xy[i + 1]));
        }
        view.dispatchTouchEvent(twoPointers(time, MotionEvent.ACTION_POINTER_UP | secondFinger, x0, y0, xy[xy.length - 2], xy[xy.length - 1]));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x0, y0, 0));
    }

    static MotionEvent twoPointers(long time, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backgroundsFromGalleryAndCameraShowOnTheBackgroundTab() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        loadBackground(editor, solid(100, 100, Color.GREEN));
        assertEquals(Color.GREEN, centre(editor.bgImageView));
        // Loading a background leaves the editor on the background tab, with its tray shown.
        assertFalse(CutPasteEditorMainActivity.isForegroundMode);
        assertEquals(View.VISIBLE, editor.bgOpacityTray.getVisibility());

        editor.newBgButton.performClick();
        capture(editor, solid(100, 100, Color.YELLOW));
        finishLoads();
        assertEquals(Color.YELLOW, centre(editor.bgImageView));

        // The phone may recreate the editor while the camera is open.
        editor.newBgButton.performClick();
        Intent camera = openCamera(editor, solid(100, 100, Color.BLUE));
        // The camera result reaches the recreated editor, so the output location has to survive
        // through saved state for the blue picture to show.
        editor = recreate(editor);
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        finishLoads();
        assertEquals(Color.BLUE, centre(editor.bgImageView));
    }

    @Test
    public void aBackgroundThatFailsToLoadIsReportedAndTheOldOneStays() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        loadBackground(editor, solid(100, 100, Color.GREEN));
        editor.newBgButton.performClick();
        // No stream is registered for this uri, so the load fails.
        pick(editor, R.id.gallery_item, Uri.parse("content://media/external/images/media/missing"));
        finishLoads();
        assertEquals("The image could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, centre(editor.bgImageView));
    }

    @Test
    public void tabsSwitchTraysAndTheBackgroundTabWithoutBackgroundOpensTheChooser() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        // With no background yet, the background tab opens the chooser. Cancelling the chooser
        // returns to foreground mode and its tray.
        editor.bgButton.performClick();
        assertEquals(View.VISIBLE, editor.bgOpacityTray.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(CutPasteEditorMainActivity.isForegroundMode);
        assertEquals(View.VISIBLE, editor.fgOpacityTray.getVisibility());
        assertEquals(View.INVISIBLE, editor.bgOpacityTray.getVisibility());

        loadBackground(editor, solid(100, 100, Color.GREEN));
        editor.fgViewButton.performClick();
        assertTrue(CutPasteEditorMainActivity.isForegroundMode);
        assertEquals(View.INVISIBLE, editor.bgOpacityTray.getVisibility());
        // Cleared so that the null check below proves the background tab opens no chooser once a
        // background exists.
        ShadowDialog.reset();
        editor.bgViewButton.performClick();
        assertFalse(CutPasteEditorMainActivity.isForegroundMode);
        assertEquals(View.INVISIBLE, editor.fgOpacityTray.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void foregroundGesturesMoveScaleAndTurnTheCutOut() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        TopImageView foreground = editor.fgImageView;
        float x = foreground.translateX;
        float y = foreground.translateY;
        // One finger moves from (100, 100) to (130, 120), and the cut-out must follow by the same
        // 30 and 20.
        drag(foreground, 100, 100, 110, 105, 130, 120);
        assertEquals(x + 30, foreground.translateX, 0.01);
        assertEquals(y + 20, foreground.translateY, 0.01);

        // The expected 1.5 is 360 / 240: the span at the last move (420 - 60) over the span at the
        // first move (300 - 60). The step from 200 at touch-down to 240 is not counted.
        twoFingers(foreground, 60, 150, 260, 150, 300, 150, 420, 150);
        assertEquals(1.5, foreground.scale, 0.01);

        // A turn of 30 degrees counter-clockwise on screen turns the cut-out with it.
        twoFingers(foreground, 100, 150, 220, 150, 100 + 103.92f, 150 - 60);
        // The second finger starts 120 to the right (angle 0) and moves to (103.92, -60) relative
        // to the first, which is 120 at 30 degrees counter-clockwise. RotationDetector reports
        // +30, and the test expects the cut-out's rotation to hold -30. The length stays 120, so
        // the scale does not change.
        assertEquals(-30, foreground.rotation, 0.1);
        Bitmap turned = screenshot(foreground);
        assertEquals(Color.RED, turned.getPixel((int) foreground.translateX + 50, (int) foreground.translateY + 50));
    }

    @Test
    public void backgroundGesturesPanAndZoomWithinBoundsAndLimits() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        loadBackground(editor, solid(100, 100, Color.GREEN));
        TouchImageView background = editor.bgImageView;
        // The same fit scale that fitImage computes for a 100 x 100 picture: the smaller view side
        // over 100.
        float fit = Math.min(background.viewWidth, background.viewHeight) / 100f;
        float[] values = new float[9];

        // The span is 240 at the first move and 300 at the last, and 300 / 240 gives the expected
        // 1.25.
        twoFingers(editor.fgImageView, 60, 150, 260, 150, 300, 150, 360, 150);
        assertEquals(1.25, background.currentScale, 0.01);
        // The drag to the right would pull the image's left edge into the view. updateBounds caps
        // the offset at 0, because the image is now wider than the view.
        drag(editor.fgImageView, 100, 100, 110, 100, 600, 100);
        background.imageMatrix.getValues(values);
        assertEquals(fit * 1.25, values[Matrix.MSCALE_X], 0.01);
        assertEquals(0, values[Matrix.MTRANS_X], 0.01);
        drag(editor.fgImageView, 600, 100, 590, 100, -600, 100);
        background.imageMatrix.getValues(values);
        // The far-left drag stops at viewWidth - 125 * fit, where the image's right edge meets the
        // view's right edge.
        assertEquals(background.viewWidth - 125 * fit, values[Matrix.MTRANS_X], 0.01);
        // The field and the matrix the view draws with must hold the same values, so the clamped
        // matrix is the one that is shown.
        assertEquals(background.imageMatrix, background.getImageMatrix());

        // The span grows from 240 to 990, a factor of about 4.1. From 1.25 that would reach about
        // 5.2, so the scale must stop at maxScale.
        twoFingers(editor.fgImageView, 10, 150, 210, 150, 250, 150, 1000, 150);
        assertEquals(background.maxScale, background.currentScale, 0);
        // The span shrinks from 960 to 180, a factor of 0.1875. From 5 that would give about 0.94,
        // so the scale must stop at minScale. At scale 1 the image fits the view again, and
        // boundsDelta centres it.
        twoFingers(editor.fgImageView, 10, 150, 1010, 150, 970, 150, 190, 150);
        assertEquals(background.minScale, background.currentScale, 0);
        background.imageMatrix.getValues(values);
        assertEquals((background.viewWidth - 100 * fit) / 2, values[Matrix.MTRANS_X], 0.01);
    }

    @Test
    public void opacityBarSetsTheCutOutsAlpha() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        // The bar's progress must become the paint's alpha unchanged. The drawn pixel must carry
        // the same alpha, within 1 for rounding.
        editor.fgOpacitySeekBar.setProgress(100);
        assertEquals(100, editor.fgImageView.paint.getAlpha());
        assertEquals(100, Color.alpha(centre(editor.fgImageView)), 1);
    }

    @Test
    public void blurBarRunsTheBlurAndShowsItsResult() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        loadBackground(editor, solid(100, 100, Color.GREEN));
        // A blur level above zero must show a new bitmap at the background's own size rather than
        // the source. finishLoads waits for the blur to run and deliver its result.
        editor.bgOpacitySeekBar.setProgress(40);
        finishLoads();
        Bitmap shown = ((BitmapDrawable) editor.bgImageView.getDrawable()).getBitmap();
        assertEquals(editor.blurredBgBitmap, shown);
        assertNotSame(CutPasteEditorMainActivity.sourceBitmap, shown);
        assertEquals(100, shown.getWidth());

        // At 0 the shown bitmap must match the source pixel for pixel, whether or not it is the
        // same object.
        editor.bgOpacitySeekBar.setProgress(0);
        finishLoads();
        shown = ((BitmapDrawable) editor.bgImageView.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(CutPasteEditorMainActivity.sourceBitmap));
    }

    @Test
    public void bothSaveButtonsWriteThePictureAndOpenTheResult() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        loadBackground(editor, solid(100, 100, Color.GREEN));
        screenshot(editor.fgImageView);
        // Puts the test provider under the media authority, so that scan requests land in scanned.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (View save : new View[]{editor.saveTextButton, editor.saveButton}) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            save.performClick();
            Intent result = shadowOf(editor).getNextStartedActivity();
            assertEquals(CutPasteEditorFinishedWork.class.getName(), result.getComponent().getClassName());
            File saved = new File(result.getStringExtra("imageSaveLocation"));
            assertEquals("Background Changer", saved.getParentFile().getName());
            Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
            // The saved picture holds both layers: red from the cut-out in the middle and green
            // from the background near the top edge.
            assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
            assertEquals(Color.GREEN, picture.getPixel(picture.getWidth() / 2, 5));
            // The scan arrives off the test thread, so this polls up to 500 times at 10 ms each, 5
            // s in all.
            for (int wait = 0; wait < 500 && !MediaStoreProvider.scanned.contains(saved.getPath()); wait++) {
                Thread.sleep(10);
            }
            assertTrue(MediaStoreProvider.scanned.contains(saved.getPath()));
        }
    }

    @Test
    public void backFinishesTheEditorAndItsBannerStopsShaking() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // shakesAfterLeaving clears the button's animations after the destroy, so any animation
        // found means one was started afterwards.
        assertFalse(shakesAfterLeaving(editor));
    }
}
