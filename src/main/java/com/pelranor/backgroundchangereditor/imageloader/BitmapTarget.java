package com.pelranor.backgroundchangereditor.imageloader;

import com.pelranor.backgroundchangereditor.imagerequest.LoadException;

/**
 * Receives a loaded picture, scaled down to fit width x height, on the main thread.
 */
public abstract class BitmapTarget<T> {
    public final int width;
    public final int height;

    public BitmapTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Called with the picture and a null exception, or with a null picture and the reason the
     * load failed.
     */
    public abstract void onLoadComplete(T resource, LoadException e);
}
