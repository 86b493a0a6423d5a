package com.pelranor.backgroundchangereditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the photo of the imageUri extra fitted to the screen. The user traces around an object
 * with one finger; cut keeps the photo's pixels inside the outline and opens the editor with
 * them.
 */
public class CutPasteEditorCropActivity extends Activity {
    /**
     * The photo inside the traced outline, transparent outside, in the photo's pixels.
     */
    static Bitmap savedBitmap;
    /**
     * The matrix that showed the photo on this screen; the editor takes its scale.
     */
    static Matrix savedMatrix;
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_paste_editor_crop);
        cropView = (CropView) findViewById(R.id.crop_view);
        findViewById(R.id.btn_cut).setOnClickListener(new CutClickListener());
        // Kept in the photo's pixels; the view fits it to the screen.
        Glide.with(this)
                .load((Uri) getIntent().getParcelableExtra("imageUri"))
                .asBitmap()
                .dontTransform()
                .into(cropView);
    }

    class CutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Nothing to cut until the photo has loaded.
            if (cropView.getDrawable() == null) {
                return;
            }
            Bitmap photo = ((BitmapDrawable) cropView.getDrawable()).getBitmap();
            savedMatrix = new Matrix(cropView.getImageMatrix());
            Matrix screenToPhoto = new Matrix();
            savedMatrix.invert(screenToPhoto);
            Path outline = new Path(cropView.stroke.path);
            outline.close();
            outline.transform(screenToPhoto);

            savedBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(savedBitmap);
            canvas.clipPath(outline);
            canvas.drawBitmap(photo, 0, 0, null);

            // The editor scales and turns the cut-out around the outline's centre.
            RectF bounds = new RectF();
            outline.computeBounds(bounds, true);
            Intent editorIntent = new Intent(CutPasteEditorCropActivity.this, CutPasteEditorMainActivity.class);
            editorIntent.putExtra("fx", bounds.centerX());
            editorIntent.putExtra("fy", bounds.centerY());
            // An editor that started this crop closes, so only the new one stays.
            editorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(editorIntent);
            finish();
        }
    }

    /**
     * The photo with the traced stroke drawn over it.
     */
    public static class CropView extends ImageView {
        final StrokePath stroke = new StrokePath();

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            stroke.paint.setColor(Color.YELLOW);
            stroke.paint.setStyle(Paint.Style.STROKE);
            stroke.paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            stroke.paint.setAntiAlias(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    stroke.path.reset();
                    stroke.path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    stroke.path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    stroke.path.close();
                    break;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }
}
