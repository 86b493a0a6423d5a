/*
 * Renders CutPasteEditorCropActivity.savedBitmap through a matrix built from scale, rotation and
 * translateX/translateY, and routes touch gestures either to those fields or to the static
 * bgImageView in CutPasteEditorMainActivity. The touch listener feeds both gesture detectors, then
 * handles single-finger drags and taps itself, and the scale and rotation listeners update the
 * same fields that onDraw reads. State is shared through CutPasteEditorMainActivity statics:
 * isForegroundMode, initialX/initialY, bgImageView and fgImageView. onMeasure sets the starting
 * translation once, and saveImage composites the blurred background and foreground into a PNG and
 * hands it to the media scanner.
 */
package com.pelranor.backgroundchangereditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pelranor.backgroundchangereditor.gesture.RotationDetector;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws the cut-out foreground with its own scale, rotation and translation. Outside foreground
 * mode it passes drags and pinches on to bgImageView instead.
 */
public class TopImageView extends AppCompatImageView {
    RotationDetector rotationDetector;
    ScaleGestureDetector scaleDetector;
    Context context;
    String savedPath;
    /**
     * Same folder that CutPasteEditorSpacePhoto.loadFromStorage lists, so saved images show up
     * there.
     */
    String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Background Changer";

    int viewWidth;
    int viewHeight;

    /**
     * Previous pointer position; each drag step moves by the difference from it and then replaces
     * it.
     */
    PointF lastTouch= new PointF();
    float rotation = 0;
    /**
     * Bounds for the foreground scale only; the background uses bgImageView's own minScale and
     * maxScale.
     */
    float maxZoom = 5;
    float minZoom = 0.3f;
    /**
     * 0 means idle, 1 means a one-finger drag started by ACTION_DOWN, 2 means a pinch began in
     * onScaleBegin.
     */
    int touchMode = 0;
    /**
     * Guards onMeasure so the starting translation is set only on the first measure pass and later
     * layouts do not undo user moves.
     */
    boolean measured = false;

    float scale = 1f;
    float scaleX = 1f;
    float scaleY = 1f;

    Paint paint;

    float [] matrixValues;

    public TopImageView (Context context) {
        super(context);
        init(context);
    }

    public TopImageView (Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotationDetector = new RotationDetector(context, new
                RotationListener());
        matrixValues = new float[9];
        File path = new File(folderPath);
        // The folder is created up front so the FileOutputStream in saveImage has an existing
        // parent directory.
        if (!path.exists()) {
            path.mkdirs();
        }
        setOnTouchListener(new TouchListener());
    }

    /**
     * Position of ACTION_DOWN, kept apart from lastTouch so ACTION_UP can tell a tap from a drag.
     */
    PointF pressPoint = new PointF();

    class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent events) {
            // Handle touch events here...
            scaleDetector.onTouchEvent(events);
            // Rotation is only tracked in foreground mode. Otherwise only the scale detector acts,
            // on bgImageView.
            if (CutPasteEditorMainActivity.isForegroundMode)
                rotationDetector.onTouchEvent(events);
            PointF curr = new PointF(events.getX(), events.getY());
            // The action is not masked, so pointer events with an index only redraw
            switch (events.getAction()) {
                // A new gesture always starts in drag mode and records both the drag origin and
                // the tap origin.
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(curr);
                    pressPoint.set(lastTouch);
                    touchMode = 1;
                    CutPasteEditorMainActivity.bgImageView.setImageMatrix(CutPasteEditorMainActivity.bgImageView.imageMatrix);
                    invalidate();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Drag only while still in mode 1 with one finger; once a pinch sets mode 2,
                    // moves stop panning until the next ACTION_DOWN.
                    if (touchMode == 1 && events.getPointerCount() == 1) {
                        float deltaX = curr.x - lastTouch.x;
                        float deltaY = curr.y - lastTouch.y;

                        if (CutPasteEditorMainActivity.isForegroundMode) {
                            translateX += deltaX;
                            translateY += deltaY;
                        }
                        else {

                            // Background panning is blocked on any axis where the scaled image
                            // fits inside the view, via clampDelta.
                            CutPasteEditorMainActivity.bgImageView.imageMatrix.postTranslate(
                                    clampDelta(deltaX, CutPasteEditorMainActivity.bgImageView.viewWidth, CutPasteEditorMainActivity.bgImageView.imageWidth * CutPasteEditorMainActivity.bgImageView.currentScale),
                                    clampDelta(deltaY, CutPasteEditorMainActivity.bgImageView.viewHeight, CutPasteEditorMainActivity.bgImageView.imageHeight * CutPasteEditorMainActivity.bgImageView.currentScale)
                            );
                            // Called after every change to the background matrix so bgImageView
                            // can recompute its state from it.
                            CutPasteEditorMainActivity.bgImageView.updateBounds();
                        }

                        lastTouch.set(curr.x, curr.y);
                    }
                    else {
                        // A second finger, or a pinch already in progress, ends drag mode for the
                        // rest of the gesture.
                        touchMode = 0;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    // A release within 3 px of the press on both axes counts as a tap, e.g. a
                    // press at (100,100) and a release at (102,101) gives diffs 2 and 1, so
                    // performClick runs.
                    int xDiff = (int) Math.abs(curr.x - pressPoint.x);
                    int yDiff = (int) Math.abs(curr.y - pressPoint.y);
                    if (xDiff < 3 && yDiff < 3) {
                        performClick();
                        CutPasteEditorMainActivity.bgImageView.setImageMatrix(CutPasteEditorMainActivity.bgImageView.imageMatrix);
                        invalidate();
                        return true;
                    }
                    // fall through

                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any pointer ends the drag, so a pinch that leaves one finger down
                    // does not turn into a pan.
                    touchMode = 0;
                    break;
            }
            // Every other event still reapplies the background matrix and redraws so both views
            // show the latest transforms.
            CutPasteEditorMainActivity.bgImageView.setImageMatrix(CutPasteEditorMainActivity.bgImageView.imageMatrix);
            invalidate();
            return true; // indicate event was handled
        }
    }

    /**
     * Returns the delta only when the content is larger than the view, e.g. view 1080 and image
     * 800 × scale 1.2 = 960 gives 0, so the background does not move on that axis.
     */
    float clampDelta(float delta, float viewSize, float content) {
        if (content <= viewSize) {
            return 0;
        } else {
            return delta;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();

            if (CutPasteEditorMainActivity.isForegroundMode) {
                // The factor compounds with the current scale and is then clamped to
                // minZoom..maxZoom, 0.3 to 5 unless setMaxZoom changed the upper bound.
                scale *= scaleFactor;

                // Don't let the object get too small or too large.
                if (scale > maxZoom) {
                    scale = maxZoom;
                }
                else if (scale < minZoom)
                    scale = minZoom;
            }
            else {
                // The old scale is kept so that a clamped result can be turned back into the
                // factor that is actually applied.
                float origScale = CutPasteEditorMainActivity.bgImageView.currentScale;
                CutPasteEditorMainActivity.bgImageView.currentScale *= scaleFactor;
                if (CutPasteEditorMainActivity.bgImageView.currentScale > CutPasteEditorMainActivity.bgImageView.maxScale) {
                    CutPasteEditorMainActivity.bgImageView.currentScale = CutPasteEditorMainActivity.bgImageView.maxScale;
                    // Recomputing the factor keeps the matrix in step with currentScale, e.g. orig
                    // 2.8 × 1.2 = 3.36 clamps to max 3, so the matrix is scaled by 3 / 2.8 ≈
                    // 1.071.
                    scaleFactor = CutPasteEditorMainActivity.bgImageView.maxScale / origScale;
                }
                else if (CutPasteEditorMainActivity.bgImageView.currentScale < CutPasteEditorMainActivity.bgImageView.minScale) {
                    CutPasteEditorMainActivity.bgImageView.currentScale = CutPasteEditorMainActivity.bgImageView.minScale;
                    scaleFactor = CutPasteEditorMainActivity.bgImageView.minScale / origScale;
                }

                // If the image fits the view on either axis, it zooms about the view centre;
                // otherwise it zooms about the pinch focus point.
                if ( CutPasteEditorMainActivity.bgImageView.imageWidth * CutPasteEditorMainActivity.bgImageView.currentScale <= CutPasteEditorMainActivity.bgImageView.viewWidth
                        || CutPasteEditorMainActivity.bgImageView.imageHeight * CutPasteEditorMainActivity.bgImageView.currentScale <= CutPasteEditorMainActivity.bgImageView.viewHeight)
                    CutPasteEditorMainActivity.bgImageView.imageMatrix.postScale(scaleFactor, scaleFactor, CutPasteEditorMainActivity.bgImageView.viewWidth / 2, CutPasteEditorMainActivity.bgImageView.viewHeight / 2);
                else
                    CutPasteEditorMainActivity.bgImageView.imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

                CutPasteEditorMainActivity.bgImageView.updateBounds();
            }

            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Switching to mode 2 stops ACTION_MOVE from also panning while the fingers pinch.
            touchMode = 2;
            return true;
        }
    }

    private class RotationListener extends RotationDetector.SimpleRotationListener {
        @Override
        public boolean onRotation(RotationDetector detector) {
            // The detector's delta is subtracted, so rotation turns the opposite way from the sign
            // the detector reports.
            rotation -= detector.getRotationDelta();
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A new view-sized bitmap is allocated on every draw, and the transformed foreground is
        // drawn into it.
        super.onDraw(canvas);

        // Create a canvas to rotate and zoom the bitmap
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas workingCanvas = new Canvas(bmp);

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        // Scale and rotation share the pivot initialX/initialY and the translation comes last, so
        // translateX/translateY move the already scaled and rotated image.
        matrix.setScale(scale * scaleX, scale * scaleY, CutPasteEditorMainActivity.initialX,  CutPasteEditorMainActivity.initialY);

        // Add the rotation around the same pivot, then the translation
        matrix.postRotate(rotation, CutPasteEditorMainActivity.initialX, CutPasteEditorMainActivity.initialY);
        matrix.postTranslate(translateX, translateY);

        // Draw the bitmap using the matrix
        if (CutPasteEditorCropActivity.savedBitmap != null) {
            workingCanvas.drawBitmap(CutPasteEditorCropActivity.savedBitmap, matrix, paint);
            setImageBitmap(bmp);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured) {
            measured = true;
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Centres the pivot in the view, e.g. viewWidth 1080 and initialX 300 give translateX
            // 240, putting the pivot at x = 540.
            translateX = viewWidth / 2.f - CutPasteEditorMainActivity.initialX;
            translateY = viewHeight / 2.f - CutPasteEditorMainActivity.initialY;
            invalidate();
        }
    }

    float translateX = 0;
    float translateY = 0;

    void saveImage() {
        // The millisecond timestamp in the name keeps each save from overwriting an earlier one.
        savedPath = folderPath + "/bgchanger" + System.currentTimeMillis() + ".png";
        File destFile = new File(savedPath);
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        // The bitmap keeps an alpha channel so that areas with no background stay transparent in
        // the PNG.
        bmp.setHasAlpha(true);
        Canvas workingCanvas = new Canvas(bmp);

        // Without a source background, a paint with alpha 0 is drawn, so the canvas stays
        // transparent under the foreground.
        if (CutPasteEditorMainActivity.sourceBitmap == null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setDither(true);
            p.setAlpha(0);
            workingCanvas.drawPaint(p);
        }
        else {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setDither(true);
            // The background is blurred with the opacity seek bar's progress divided by 4 (e.g.
            // progress 40 gives 10) and drawn through bgImageView's matrix, so it lands where it
            // appears on screen.
            workingCanvas.drawBitmap(CutPasteEditorMainActivity.blurBitmap(CutPasteEditorMainActivity.bgOpacitySeekBar.getProgress()/4.f, context), CutPasteEditorMainActivity.bgImageView.imageMatrix, p);
        }

        // The foreground is drawn over the background using fgImageView's own matrix; the cast
        // requires its drawable to be a BitmapDrawable.
        workingCanvas.drawBitmap(((BitmapDrawable)CutPasteEditorMainActivity.fgImageView.getDrawable()).getBitmap(), CutPasteEditorMainActivity.fgImageView.getImageMatrix(), paint);

        // Write failures are only printed and never reach the caller. The stream is closed and
        // the bitmap recycled in every case.
        try(FileOutputStream out = new FileOutputStream(destFile)){
            // PNG keeps the alpha channel; for this lossless format the quality value 100 has no
            // effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            bmp.recycle();
        }
        // The scan runs only when the file was written. setConnection must come before connect,
        // because onMediaScannerConnected uses the stored connection.
        if (destFile.exists()) {
            MediaScanClient scanClient = new MediaScanClient(savedPath);
            MediaScannerConnection msc = new MediaScannerConnection(context,scanClient);
            scanClient.setConnection(msc);
            msc.connect();
        }
    }

    /**
     * Changes only the foreground upper limit used in onScale; the lower limit stays at minZoom.
     */
    public void setMaxZoom(float x) {
        maxZoom = x;
    }
}
