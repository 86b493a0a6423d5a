package com.pelranor.backgroundchangereditor.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.pelranor.backgroundchangereditor.imageloader.BitmapTarget;
import com.pelranor.backgroundchangereditor.imagerequest.LoadException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from a content, file or http Uri, or from a file path or http URL, off the
 * main thread, scales it down to fit its target, and hands it over on the main thread.
 */
public class GlideRequestBuilder {
    private final Context context;
    private Uri uri;
    private int placeholderId;
    private boolean centerCrop;

    private GlideRequestBuilder(Context context) {
        this.context = context;
    }

    public static GlideRequestBuilder with(Context context) {
        return new GlideRequestBuilder(context);
    }

    public GlideRequestBuilder load(Uri uri) {
        this.uri = uri;
        return this;
    }

    public GlideRequestBuilder load(String pathOrUrl) {
        return load(pathOrUrl.contains("://") ? Uri.parse(pathOrUrl) : Uri.fromFile(new File(pathOrUrl)));
    }

    /**
     * The result is a Bitmap on every path, so this only reads as the request's type.
     */
    public GlideRequestBuilder asUri() {
        return this;
    }

    public GlideRequestBuilder placeholder(int drawableId) {
        placeholderId = drawableId;
        return this;
    }

    public GlideRequestBuilder centerCrop() {
        centerCrop = true;
        return this;
    }

    /**
     * Shows the placeholder at once, then the picture, sized for the view or, before the view
     * is laid out, for the screen. A failed load leaves the placeholder.
     */
    public void into(final ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        into(new BitmapTarget<Bitmap>(view.getWidth() > 0 ? view.getWidth() : screen.widthPixels,
                view.getHeight() > 0 ? view.getHeight() : screen.heightPixels) {
            @Override
            public void onLoadComplete(Bitmap bitmap, LoadException e) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void into(BitmapTarget<Bitmap> target) {
        new LoadTask(target).execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        final BitmapTarget<Bitmap> target;
        LoadException error;

        LoadTask(BitmapTarget<Bitmap> target) {
            this.target = target;
        }

        @Override
        protected Bitmap doInBackground(Void... none) {
            try {
                return decode(read(), target.width, target.height);
            } catch (Exception e) {
                error = new LoadException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            target.onLoadComplete(bitmap, error);
        }
    }

    private byte[] read() throws IOException {
        String scheme = uri.getScheme();
        InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(uri.toString()).openStream()
                : context.getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers width x height, then
     * scales down to fit inside it.
     */
    static Bitmap decode(byte[] data, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Not a picture: " + data.length + " bytes");
        }
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }
}
