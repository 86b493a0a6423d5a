package com.pelranor.backgroundchangereditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The background view, drawn through imageMatrix, which TopImageView pans and zooms. A new
 * bitmap or view size fits the image into the view, centred, at currentScale 1.
 */
public class TouchImageView extends AppCompatImageView {
    Matrix imageMatrix = new Matrix();
    int viewWidth;
    int viewHeight;
    /**
     * The fitted image size at currentScale 1.
     */
    float imageWidth;
    float imageHeight;
    float currentScale = 1f;
    float minScale = 1f;
    float maxScale = 5f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = width;
        viewHeight = height;
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        imageWidth = scale * drawable.getIntrinsicWidth();
        imageHeight = scale * drawable.getIntrinsicHeight();
        currentScale = 1f;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - imageWidth) / 2, (viewHeight - imageHeight) / 2);
        setImageMatrix(imageMatrix);
    }

    /**
     * Keeps the image centred on an axis where it is smaller than the view, and its edges
     * outside the view where it is larger.
     */
    void updateBounds() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        imageMatrix.postTranslate(boundsDelta(values[Matrix.MTRANS_X], viewWidth, imageWidth * currentScale),
                boundsDelta(values[Matrix.MTRANS_Y], viewHeight, imageHeight * currentScale));
    }

    private static float boundsDelta(float offset, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2 - offset;
        }
        return Math.min(0, Math.max(viewSize - imageSize, offset)) - offset;
    }
}
