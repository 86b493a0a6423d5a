package com.pelranor.backgroundchangereditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the phone does and follows it from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    static final ExecutorService glideLoads = Executors.newSingleThreadExecutor();

    @Before
    public void grantPermissions() throws Exception {
        // Static state outlives a test in Robolectric's class loader: Glide too, which is made
        // anew for this test's app, with its loads on one thread that finishLoads can wait for.
        CutPasteEditorMainActivity.sourceBitmap = null;
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Glide.setup(new GlideBuilder(app).setDiskCacheService(glideLoads).setResizeService(glideLoads));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Starts the manifest's launcher activity. */
    CutPasteEditorDashbordActivity startApp() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) track(Robolectric.buildActivity(type, intent).setup());
    }

    final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    Activity track(ActivityController<?> controller) {
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The phone destroys this activity, as on a turn, and makes it anew from its saved state. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T recreate(T activity) {
        return (T) track(controllers.get(activity).recreate());
    }

    /** Whether the remove-banner button still shakes in the 2 s after the activity is left and destroyed. */
    boolean shakesAfterLeaving(Activity activity) {
        View button = activity.findViewById(R.id.btn_remove_banner);
        controllers.get(activity).pause().stop().destroy();
        shadowOf(button).clearAnimations();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return !shadowOf(button).getAnimations().isEmpty();
    }

    /** Starts the activity that this one asked for last. */
    <T extends Activity> T follow(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Waits for the image loads and blurs started so far and delivers their results. */
    static void finishLoads() throws Exception {
        // A load goes back and forth between the main thread and Glide's a few times.
        for (int step = 0; step < 5; step++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(20, TimeUnit.SECONDS);
            glideLoads.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The top-left colour of Glide's picture in this view, past its fade from the placeholder. */
    static int shown(View view) {
        Drawable shown = ((ImageView) view).getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        return ((GlideBitmapDrawable) shown.getCurrent()).getBitmap().getPixel(0, 0);
    }

    /** A picture the gallery hands back under this content uri. */
    Uri galleryPicture(String name, Bitmap picture) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A white 200 x 100 photo with a red square from (20, 20) to (80, 80). */
    static Bitmap photo() {
        Bitmap photo = solid(200, 100, Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(20, 20, 80, 80, red);
        return photo;
    }

    /** Taps this item of the open source dialog; the picker it opens hands back this picture. */
    static void pick(Activity activity, int item, Uri picture) {
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Taps the open dialog's camera item; the camera writes this picture where it is asked to. */
    static Intent openCamera(Activity activity, Bitmap picture) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_item).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        return camera;
    }

    /** As openCamera, and the camera hands its result back. */
    static Uri capture(Activity activity, Bitmap picture) throws Exception {
        Intent camera = openCamera(activity, picture);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /** Drags one finger along these points of the view. */
    static void drag(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** From the app's start: a photo from the gallery, its red square traced and cut out. */
    CutPasteEditorMainActivity openEditor() throws Exception {
        CutPasteEditorDashbordActivity dashboard = startApp();
        dashboard.startButton.performClick();
        pick(dashboard, R.id.gallery_item, galleryPicture("photo", photo()));
        finishLoads();
        CutPasteEditorCropActivity crop = follow(dashboard);
        finishLoads();
        traceAndCut(crop, 10, 10, 90, 90);
        return follow(crop);
    }

    /** Traces the rectangle between these photo pixels on the crop screen and cuts. */
    static void traceAndCut(CutPasteEditorCropActivity crop, float left, float top, float right, float bottom) {
        float[] outline = {left, top, right, top, right, bottom, left, bottom};
        Matrix photoToScreen = crop.cropView.getImageMatrix();
        photoToScreen.mapPoints(outline);
        drag(crop.cropView, outline);
        crop.findViewById(R.id.btn_cut).performClick();
    }

    /** What the view shows, drawn twice so that a view that makes its picture while drawing shows it. */
    static Bitmap screenshot(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        shot.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(shot));
        return shot;
    }
}
