/*
 * Checks the way into and out of the crop screen. A gallery pick or a camera capture on the
 * dashboard must start the crop activity with the picture's uri, even when the dashboard is
 * recreated while the camera is open. A traced rectangle must cut out only the pixels inside it
 * and send the outline's centre to the editor. Cutting a second foreground from the editor must
 * lead back to a single editor. Each test is built from AppTest's helpers and calls finishLoads
 * after every step that starts an image load, so that the loaded bitmaps are in place before the
 * next step reads them.
 */
package com.pelranor.backgroundchangereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;

public class CropTest extends AppTest {

    @Test
    public void aPickedOrCapturedPhotoOpensTheCropScreenWithItsUri() throws Exception {
        CutPasteEditorDashbordActivity dashboard = startApp();
        Uri picked = galleryPicture("picked", photo());
        dashboard.startButton.performClick();
        pick(dashboard, R.id.gallery_item, picked);
        finishLoads();
        Intent crop = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CutPasteEditorCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getParcelableExtra("imageUri"));

        dashboard.startButton.performClick();
        Uri output = capture(dashboard, photo());
        finishLoads();
        CutPasteEditorCropActivity cropScreen = follow(dashboard);
        assertEquals(output, cropScreen.getIntent().getParcelableExtra("imageUri"));
        finishLoads();
        // 200 is the photo's own width, so the view holds the bitmap unscaled, as the
        // dontTransform call in onCreate asks of Glide.
        assertEquals(200, cropScreen.cropView.getDrawable().getIntrinsicWidth());

        // The phone may recreate the dashboard while the camera is open.
        dashboard.startButton.performClick();
        Intent camera = openCamera(dashboard, photo());
        // The camera result reaches the new instance, so the output uri has to come through the
        // dashboard's saved state for the crop intent to carry it.
        dashboard = recreate(dashboard);
        shadowOf(dashboard).receiveResult(camera, Activity.RESULT_OK, null);
        finishLoads();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                shadowOf(dashboard).getNextStartedActivity().getParcelableExtra("imageUri"));
    }

    @Test
    public void cuttingKeepsTheTracedPixelsAndCentresTheCutOutInTheEditor() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        Bitmap cutOut = CutPasteEditorCropActivity.savedBitmap;
        assertEquals(200, cutOut.getWidth());
        // The outline runs from (10, 10) to (90, 90) in photo pixels. (50, 50) lies in the red
        // square, and (15, 15) is inside the outline but outside the square, so it is white. (5,
        // 5) and (150, 50) are outside the outline, so they are transparent. The 200-pixel width
        // shows that the cut-out keeps the photo's size.
        assertEquals(Color.RED, cutOut.getPixel(50, 50));
        assertEquals(Color.WHITE, cutOut.getPixel(15, 15));
        assertEquals(0, Color.alpha(cutOut.getPixel(5, 5)));
        assertEquals(0, Color.alpha(cutOut.getPixel(150, 50)));
        // The outline's bounds, 10 to 90 on each axis, centre at 50. The half-pixel tolerance
        // allows for rounding through the screen mapping and back.
        assertEquals(50, editor.getIntent().getFloatExtra("fx", 0), 0.5);
        assertEquals(50, editor.getIntent().getFloatExtra("fy", 0), 0.5);
        assertTrue(CutPasteEditorCropActivity.savedMatrix.isAffine());

        TopImageView foreground = editor.fgImageView;
        Bitmap shown = screenshot(foreground);
        assertEquals(Color.RED, shown.getPixel(foreground.getWidth() / 2, foreground.getHeight() / 2));
    }

    @Test
    public void aNewForegroundGoesThroughTheCropScreenBackToOneEditor() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        editor.newFgButton.performClick();
        pick(editor, R.id.gallery_item, galleryPicture("second", solid(100, 100, Color.BLUE)));
        finishLoads();
        CutPasteEditorCropActivity crop = follow(editor);
        finishLoads();
        // The whole 100 x 100 picture is traced, so (50, 50) is inside and keeps its blue.
        traceAndCut(crop, 0, 0, 100, 100);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(CutPasteEditorMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(crop.isFinishing());
        assertEquals(Color.BLUE, CutPasteEditorCropActivity.savedBitmap.getPixel(50, 50));
    }
}
