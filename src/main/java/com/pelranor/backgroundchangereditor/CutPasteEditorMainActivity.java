/*
 * Lets the user compose a photo from a background image and a cut-out foreground, then save the
 * result. Background images come from the camera, the gallery or a sample screen. Glide loads them
 * into bgLoadCallback, which keeps a mutable copy in the static sourceBitmap. Foreground picks
 * load through fgLoadCallback, which hands imageUri on to CutPasteEditorCropActivity; on start,
 * this screen reads that activity's static savedMatrix and savedBitmap. The background seek bar
 * blurs sourceBitmap on a BlurPreviewTask, and the foreground seek bar sets the alpha of
 * fgImageView's paint. Saving waits for any loaded interstitial ad to close, then opens
 * CutPasteEditorFinishedWork with the saved path.
 */
package com.pelranor.backgroundchangereditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelranor.backgroundchangereditor.util.CustomButtonBold;
import com.pelranor.backgroundchangereditor.util.PermissionChecker;

import java.io.File;
import java.util.List;

public class CutPasteEditorMainActivity extends Activity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to send the
     * picked image to the background or the foreground callback.
     */
    final int cameraRequestCode = 2;
    final int cameraFgRequestCode = 5;
    final int galleryRequestCode = 1;
    final int galleryFgRequestCode = 4;
    final int sampleRequestCode = 3;
    final Activity activity = this;
    /**
     * True while the foreground tab is active. It is static, so it keeps its value across
     * instances of this activity.
     */
    static boolean isForegroundMode;
    /**
     * Mutable ARGB_8888 copy of the last loaded background. It is static so that blurBitmap can
     * read it and a recreated activity can show it again; null means no background has been chosen
     * yet.
     */
    static Bitmap sourceBitmap;
    /**
     * Result of the latest blur, shown in bgImageView in place of sourceBitmap.
     */
    Bitmap blurredBgBitmap;
    /**
     * Last background seek bar value. BlurPreviewTask divides it by 4 to get the blur radius.
     */
    int blurProgress = 0;
    ImageButton newBgButton, newFgButton;
    ImageButton bgViewButton, fgViewButton;
    ImageButton saveButton;
    CustomButtonBold bgButton, fgButton;
    CustomButtonBold saveTextButton;
    static TouchImageView bgImageView;
    static TopImageView fgImageView;
    static SeekBar bgOpacitySeekBar, fgOpacitySeekBar;
    LinearLayout bgOpacityTray, fgOpacityTray;

    ProgressDialog progressDialog;

    Context appContext;
    /**
     * Records which source option was last tapped in either dialog.
     */
    String selectedSource;
    File captureFile;
    /**
     * Where the current pick is read from: the capture file for camera requests, the returned
     * content URI for gallery picks, or the sample screen's "uri" extra.
     */
    Uri imageUri;

    static float initialX;
    static float initialY;

    List<String> removedItems;
    Runnable bannerAnimator;
    Handler handler;
    Animation shakeAnimation;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Glide scales the decoded background to fit the requested 512 by 512 target before this
     * callback runs.
     */
    private SimpleTarget bgLoadCallback = new SimpleTarget<Bitmap>(512, 512) {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
            progressDialog.dismiss();
            // Copies into a mutable ARGB_8888 bitmap, the format blurBitmap copies from and feeds
            // to RenderScript as U8_4.
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bgImageView.setImageBitmap(sourceBitmap);
            bgViewButton.setImageBitmap(sourceBitmap);
            // Resets the blur. The listener fires only if progress was nonzero, and then it runs a
            // task at radius 0, which yields a plain copy.
            bgOpacitySeekBar.setProgress(0);
            // A loaded background switches to the background tab. If the copy yields null, the
            // foreground tab is chosen.
            if (sourceBitmap != null) {
                bgButton.performClick();
            } else {
                fgButton.performClick();
            }
        }

        // A failed load is reported, and the current background stays.
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            progressDialog.dismiss();
            Toast.makeText(appContext, "The image could not be loaded", Toast.LENGTH_SHORT).show();
        }
    };
    private SimpleTarget fgLoadCallback = new SimpleTarget<Bitmap>(512, 512) {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
            // The decoded bitmap is not used here; only imageUri goes to the crop screen.
            Intent cropIntent = new Intent(appContext, CutPasteEditorCropActivity.class);
            cropIntent.putExtra("imageUri", imageUri);
            // Clears the dashboard's adsDisabled flag before leaving for the crop screen;
            // onBackPressed sets it again.
            CutPasteEditorDashbordActivity.adsDisabled = false;
            startActivity(cropIntent);
            progressDialog.dismiss();
        }

        // A photo that fails to load opens the crop screen all the same.
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            onResourceReady(null, null);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting shake runnable; without this the handler would keep posting to
        // this finished activity's view every 2000 ms.
        handler.removeCallbacks(bannerAnimator);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output URI, because takePhoto sets it before the camera app starts and
        // the camera branches of onActivityResult read only this field.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onBackPressed() {
        // Sets the dashboard's adsDisabled flag and finishes without calling
        // super.onBackPressed().
        CutPasteEditorDashbordActivity.adsDisabled = true;
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results load nothing, but still reach the check below.
        if (resultCode == Activity.RESULT_OK) {
            // Camera results read the URI stored by takePhoto, since the output goes to the file
            // named in EXTRA_OUTPUT.
            if (requestCode == cameraRequestCode) {
                progressDialog.show();
                Glide.with(this)
                        .load(imageUri)
                        .asBitmap()
                        .into(bgLoadCallback);
            } else if (requestCode == galleryRequestCode) {
                progressDialog.show();
                imageUri = data.getData();
                Glide.with(this)
                        .load(imageUri)
                        .asBitmap()
                        .into(bgLoadCallback);
            } else if (requestCode == cameraFgRequestCode) {
                progressDialog.show();
                Glide.with(this)
                        .load(imageUri)
                        .asBitmap()
                        .into(fgLoadCallback);
            } else if (requestCode == galleryFgRequestCode) {
                progressDialog.show();
                imageUri = data.getData();
                Glide.with(this)
                        .load(imageUri)
                        .asBitmap()
                        .into(fgLoadCallback);
            } else if (requestCode == sampleRequestCode) {
                // The sample screen returns its choice as a string extra named "uri", which is
                // parsed here and loaded as a background.
                imageUri = Uri.parse(data.getStringExtra("uri"));
                progressDialog.show();
                Glide.with(this)
                        .load(imageUri)
                        .asBitmap()
                        .into(bgLoadCallback);
            }
        }

        // Runs for every result, cancelled ones included. Glide loads asynchronously, so a
        // background load may still be in flight here; bgLoadCallback later moves to the
        // background tab.
        if (sourceBitmap == null) {
            fgButton.performClick();
        }
    }

    /**
     * Raw AsyncTask whose typed helpers are reached through the overridden callbacks.
     * doInBackground runs the blur off the main thread, and onPostExecute puts the result into
     * bgImageView on the main thread.
     */
    private class BlurPreviewTask extends AsyncTask {

        protected String runBlur(String... params) {
            // blur the bitmap
            blurredBgBitmap = blurBitmap(blurProgress / 4f, appContext);
            // The returned string carries no data and only lets onPostExecute run.
            return "this string is passed to onPostExecute";
        }

        protected void showBlurResult(String result) {
            super.onPostExecute(result);
            bgImageView.setImageBitmap(blurredBgBitmap);
        }

        protected void updateProgress(Integer... i) {

            super.onProgressUpdate(i);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast succeeds because execute is given a String[]; an array created as Object[]
            // would throw ClassCastException here.
            return runBlur((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBlurResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }
    }

    /**
     * Needs sourceBitmap to be non-null. It copies that bitmap, leaving the stored background
     * untouched, and returns a new bitmap the caller owns.
     */
    public static Bitmap blurBitmap(float blurRadius, Context appContext) {
        Bitmap image = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (blurRadius <= 0) {
            // At zero or negative radius the unblurred copy is returned as is.
            return image;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        // Each call creates and later destroys its own RenderScript context, so calls share no
        // state.
        RenderScript rs = RenderScript.create(appContext);
        // U8_4 means four 8-bit channels, matching the ARGB_8888 bitmaps used for input and
        // output.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, image);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred pixels from the output allocation back into outputBitmap.
        tmpOut.copyTo(outputBitmap);

        // The input copy is recycled because only outputBitmap is returned.
        image.recycle();
        rs.destroy();
        return outputBitmap;
    }

    /**
     * Differs from pickFgFromGallery only in the request code, which decides the callback the
     * result reaches.
     */
    private void pickFromGallery() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooser = Intent.createChooser(photoPickerIntent, "Select File");
        this.startActivityForResult(chooser, galleryRequestCode);
    }
    private void takePhoto() {
        // Names the capture file after the current time in milliseconds, in the root of external
        // storage.
        captureFile = new File(
                Environment.getExternalStorageDirectory().getPath(),
                System.currentTimeMillis() + ".jpg"
        );
        // Stored before launching so that onActivityResult, and onSaveInstanceState after
        // recreation, can find the camera output.
        imageUri = Uri.fromFile(captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        this.startActivityForResult(intent, cameraRequestCode);
    }

    private void pickFgFromGallery() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooser = Intent.createChooser(photoPickerIntent, "Select File");
        this.startActivityForResult(chooser, galleryFgRequestCode);
    }
    private void takeFgPhoto() {
        captureFile = new File(
                Environment.getExternalStorageDirectory().getPath(),
                System.currentTimeMillis() + ".jpg"
        );
        imageUri = Uri.fromFile(captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Same as takePhoto, except the result is routed to fgLoadCallback and on to the crop
        // screen.
        this.startActivityForResult(intent, cameraFgRequestCode);
    }

    private void openSampleGallery() {
        Intent sampleIntent = new Intent(appContext, CutPasteEditorSampleActivity.class);
        startActivityForResult(sampleIntent, sampleRequestCode);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, as well as when that network is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera result after recreation still finds the capture location.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        // Defaults to 0 when the launching intent lacks "fx" or "fy".
        initialX = getIntent().getFloatExtra("fx", 0f);
        initialY = getIntent().getFloatExtra("fy", 0f);

        setContentView(R.layout.activity_cut_paste_editor_main);


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        // Starts loading the interstitial now; the save buttons show it only if loading has
        // finished by the time they are tapped.
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());


        removeBannerButton = (ImageButton) findViewById(R.id.btn_remove_banner);
        removeBannerButton.setOnClickListener(new RemoveBannerClickListener());

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_xads);
        appContext = this;
        bgOpacityTray = (LinearLayout) findViewById(R.id.opacity_tray_bg);
        fgOpacityTray = (LinearLayout) findViewById(R.id.opacity_tray_fg);

        fgImageView = (TopImageView) findViewById(R.id.image_view_fg);
        adContainer = (RelativeLayout) findViewById(R.id.lv_adview);
        xAdsContainer = (RelativeLayout) findViewById(R.id.xads);
        bgImageView = (TouchImageView) findViewById(R.id.image_view_bg);
        bgButton = (CustomButtonBold) findViewById(R.id.btn_bg);
        fgButton = (CustomButtonBold) findViewById(R.id.btn_fg);
        saveButton = (ImageButton) findViewById(R.id.btn_save);
        newBgButton = (ImageButton) findViewById(R.id.btn_bg_new);
        newFgButton = (ImageButton) findViewById(R.id.btn_fg_new);

        bgViewButton = (ImageButton) findViewById(R.id.btn_bg_view);
        fgViewButton = (ImageButton) findViewById(R.id.btn_fg_view);
        saveTextButton = (CustomButtonBold) findViewById(R.id.btn_save_text);

        bgOpacitySeekBar = (SeekBar) findViewById(R.id.opacity_seek_bar_bg);
        fgOpacitySeekBar = (SeekBar) findViewById(R.id.opacity_seek_bar_fg);

        // Opens on the foreground tab. The selected pair gets alpha 0x3C and the other pair 0x1E,
        // making the selected one twice as opaque.
        isForegroundMode = true;
        fgViewButton.setBackgroundColor(Color.parseColor("#3C465B60"));
        fgButton.setBackgroundColor(Color.parseColor("#3C465B60"));
        bgViewButton.setBackgroundColor(Color.parseColor("#1E465B60"));
        bgButton.setBackgroundColor(Color.parseColor("#1E465B60"));

        // The static sourceBitmap survives recreation, so an earlier background is shown again. In
        // a new instance blurredBgBitmap is still null, so it starts as an unblurred copy.
        if (sourceBitmap != null) {
            if (blurredBgBitmap == null) {
                blurredBgBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            bgImageView.setImageBitmap(blurredBgBitmap);
            bgViewButton.setImageBitmap(sourceBitmap);
        }

        // Copies the crop screen's static savedMatrix into fgImageView and takes the horizontal
        // and vertical scale from it; savedMatrix must already be set.
        CutPasteEditorCropActivity.savedMatrix.getValues(fgImageView.matrixValues);
        fgImageView.scaleX = fgImageView.matrixValues[Matrix.MSCALE_X];
        fgImageView.scaleY = fgImageView.matrixValues[Matrix.MSCALE_Y];

        if (CutPasteEditorCropActivity.savedBitmap == null) {
            Toast.makeText(appContext, "CutPasteEditorCropActivity.finalCropped is null", Toast.LENGTH_SHORT).show();
        } else {
            fgViewButton.setImageBitmap(CutPasteEditorCropActivity.savedBitmap);
            fgImageView.invalidate();
        }

        progressDialog = new ProgressDialog(appContext);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please Wait");

        // The banner is requested only when online and not premium. Otherwise the ad containers
        // keep the visibility set by the layout.
        if (isNetworkAvailable()&&!CutPasteEditorDashbordActivity.premiumUser) {
            adView = (AdView) findViewById(R.id.ad_view);
            adView.setAdListener(new AdVisibilityListener());
            adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }

        handler = new Handler();
        // The runnable refers to itself through the field so it can repost itself. It shakes the
        // button every 2000 ms until onDestroy removes it.
        bannerAnimator = new Runnable() {
            @Override
            public void run() {
                removeBannerButton.startAnimation(shakeAnimation);
                handler.postDelayed(bannerAnimator, 2000);
            }
        };
        // The first shake runs right away; after that the runnable reposts itself.
        handler.post(bannerAnimator);

        bgButton.setOnClickListener(new BackgroundViewClickListener());
        fgButton.setOnClickListener(new ForegroundViewClickListener());
        saveButton.setOnClickListener(new SaveButtonClickListener());
        saveTextButton.setOnClickListener(new SaveTextClickListener());
        newBgButton.setOnClickListener(new NewBackgroundClickListener());
        newFgButton.setOnClickListener(new NewForegroundClickListener());

        bgViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgButton.performClick();
            }
        });
        fgViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fgButton.performClick();
            }
        });

        bgOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // With no background loaded the value is ignored and blurProgress is left
                // unchanged.
                if (sourceBitmap != null) {
                    blurProgress = i;
                    // Each change starts a new task. With AsyncTask's default serial executor the
                    // tasks run one after another, so the last one to finish sets the image.
                    new BlurPreviewTask().execute(new String[0]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        fgOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The seek bar value is used directly as paint alpha, so 255 draws the foreground
                // opaque and 0 hides it.
                fgImageView.paint.setAlpha(i);
                fgImageView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The dashboard's interstitial is shown only when the launching intent carries no extras
        // at all.
        if (getIntent().getExtras() == null) {
            CutPasteEditorDashbordActivity.showInterstitialAd();
        }

    }

    class SaveTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When no ad is loaded, the image is saved and the result screen opened at once.
            // Otherwise saving is left to the onAdClosed() callback of the listener set below.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                fgImageView.saveImage();
                Intent finalIntent = new Intent(appContext, CutPasteEditorFinishedWork.class);
                finalIntent.putExtra("imageSaveLocation", fgImageView.savedPath);
                startActivity(finalIntent);
            }

            // Set on every click and replacing any earlier listener. It is in place before the ad
            // can be closed, because closing needs the user to dismiss the ad just shown.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    fgImageView.saveImage();
                    Intent finalIntent = new Intent(appContext, CutPasteEditorFinishedWork.class);
                    finalIntent.putExtra("imageSaveLocation", fgImageView.savedPath);
                    startActivity(finalIntent);
                }
            });
        }
    }

    /**
     * Shows both ad containers once the banner loads and hides them if it fails.
     */
    class AdVisibilityListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adContainer.setVisibility(View.VISIBLE);
            xAdsContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            adContainer.setVisibility(View.GONE);
            xAdsContainer.setVisibility(View.GONE);

        }
    }

    class BackgroundViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            bgViewButton.setBackgroundColor(Color.parseColor("#3C465B60"));
            bgButton.setBackgroundColor(Color.parseColor("#3C465B60"));
            fgViewButton.setBackgroundColor(Color.parseColor("#1E465B60"));
            fgButton.setBackgroundColor(Color.parseColor("#1E465B60"));
            fgOpacityTray.setVisibility(View.INVISIBLE);
            bgOpacityTray.setVisibility(View.VISIBLE);
            // The background tab cannot show an empty background, so it opens the background
            // source dialog in its place.
            if (sourceBitmap == null) {
                newBgButton.performClick();
                return;
            }
            // The background tab sets isForegroundMode to false, and the foreground tab sets it to
            // true.
            if (isForegroundMode) {
                isForegroundMode = false;
            }
        }
    }

    class ForegroundViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!isForegroundMode) {
                isForegroundMode = true;
            }
            fgViewButton.setBackgroundColor(Color.parseColor("#3C465B60"));
            fgButton.setBackgroundColor(Color.parseColor("#3C465B60"));
            bgViewButton.setBackgroundColor(Color.parseColor("#1E465B60"));
            bgButton.setBackgroundColor(Color.parseColor("#1E465B60"));
            bgOpacityTray.setVisibility(View.INVISIBLE);
            fgOpacityTray.setVisibility(View.VISIBLE);
        }
    }

    class NewBackgroundClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            bgViewButton.setBackgroundColor(Color.parseColor("#3C465B60"));
            bgButton.setBackgroundColor(Color.parseColor("#3C465B60"));
            fgViewButton.setBackgroundColor(Color.parseColor("#1E465B60"));
            fgButton.setBackgroundColor(Color.parseColor("#1E465B60"));
            // Opens the chooser with the background pair marked and isForegroundMode false,
            // matching BackgroundViewClickListener.
            isForegroundMode = false;

            // The dialog is built again on each click, so its fonts and listeners are set up
            // fresh.
            BackgroundSourceDialog dialog = new BackgroundSourceDialog(appContext);
            dialog.show();
        }
    }

    class SaveButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same flow as the text button: save at once when no ad is loaded, otherwise wait for
            // onAdClosed() on the listener set below.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                fgImageView.saveImage();
                Intent finalIntent = new Intent(appContext, CutPasteEditorFinishedWork.class);
                finalIntent.putExtra("imageSaveLocation", fgImageView.savedPath);
                startActivity(finalIntent);
            }

            // Replaces the interstitial's listener, which the text save button also sets, so the
            // last click decides what runs when the ad closes.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    fgImageView.saveImage();
                    Intent finalIntent = new Intent(appContext, CutPasteEditorFinishedWork.class);
                    finalIntent.putExtra("imageSaveLocation", fgImageView.savedPath);
                    startActivity(finalIntent);
                }
            });
        }
    }

    class NewForegroundClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            fgViewButton.setBackgroundColor(Color.parseColor("#3C465B60"));
            fgButton.setBackgroundColor(Color.parseColor("#3C465B60"));
            bgViewButton.setBackgroundColor(Color.parseColor("#1E465B60"));
            bgButton.setBackgroundColor(Color.parseColor("#1E465B60"));
            // Opens the chooser with the foreground pair marked and isForegroundMode true,
            // matching ForegroundViewClickListener.
            isForegroundMode = true;
            // The foreground chooser offers only gallery and camera; both lead to the crop screen
            // through fgLoadCallback.
            PhotoSourceDialog dialog = new PhotoSourceDialog(appContext);
            dialog.show();
        }
    }

    /**
     * Dialog with gallery, camera and cancel options for a new foreground. It cannot be dismissed
     * by back or outside touch, only by one of its options.
     */
    class PhotoSourceDialog extends Dialog {
        Context context;

        public PhotoSourceDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            // Must run before setContentView, because Android refuses window features once content
            // has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.add_cut_paste_editor_photo, null);
            setCanceledOnTouchOutside(false);
            setCancelable(false);

            super.setContentView(v);
            TextView bannerText = (TextView) findViewById(R.id.banner_add_photo);
            Typeface bannerFont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");
            bannerText.setTypeface(bannerFont);
            CustomButtonBold cancelButton = (CustomButtonBold) v.findViewById(R.id.cancel);
            cancelButton.setTypeface(bannerFont);
            TextView galleryText = (TextView) findViewById(R.id.gallery_text);
            TextView cameraText = (TextView) findViewById(R.id.camera_text);
            Typeface commonFont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Light.ttf");
            galleryText.setTypeface(commonFont);
            cameraText.setTypeface(commonFont);

            LinearLayout cameraItem = (LinearLayout) findViewById(R.id.camera_item);
            LinearLayout galleryItem = (LinearLayout) findViewById(R.id.gallery_item);

            galleryItem.setOnClickListener(new ChooseGalleryListener());
            cameraItem.setOnClickListener(new TakePhotoListener());
            cancelButton.setOnClickListener(new PhotoSourceCancelListener());

            super.show();
        }

        class ChooseGalleryListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Without the permission the dialog still closes, but no picker is started.
                boolean permitted = PermissionChecker.hasPermissions(appContext);
                selectedSource = "Choose from Gallery";
                if (permitted) {
                    pickFgFromGallery();
                }

                dismiss();
            }
        }

        class TakePhotoListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                boolean permitted = PermissionChecker.hasPermissions(appContext);
                selectedSource = "Take Photo";
                if (permitted) {
                    takeFgPhoto();
                }

                dismiss();
            }
        }

        class PhotoSourceCancelListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        }
    }

    /**
     * Dialog offering gallery, camera and sample sources for a new background. Like the photo
     * dialog, it can only be closed through its own buttons.
     */
    class BackgroundSourceDialog extends Dialog {

        Context context;

        public BackgroundSourceDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.add_cut_paste_editor_background, null);
            setCanceledOnTouchOutside(false);
            setCancelable(false);

            super.setContentView(v);
            TextView bannerText = (TextView) findViewById(R.id.banner_add_photo);
            Typeface bannerFont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");
            bannerText.setTypeface(bannerFont);
            Button cancelButton = (Button) v.findViewById(R.id.cancel);
            cancelButton.setTypeface(bannerFont);
            TextView galleryText = (TextView) findViewById(R.id.gallery_text);
            TextView cameraText = (TextView) findViewById(R.id.camera_text);
            TextView sampleText = (TextView) findViewById(R.id.sample_text);
            Typeface commonFont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Light.ttf");
            galleryText.setTypeface(commonFont);
            cameraText.setTypeface(commonFont);
            sampleText.setTypeface(commonFont);

            LinearLayout cameraItem = (LinearLayout) findViewById(R.id.camera_item);
            LinearLayout galleryItem = (LinearLayout) findViewById(R.id.gallery_item);
            LinearLayout sampleItem = (LinearLayout) findViewById(R.id.sample_item);

            galleryItem.setOnClickListener(new GalleryListener());
            cameraItem.setOnClickListener(new CameraListener());
            sampleItem.setOnClickListener(new SampleListener());
            cancelButton.setOnClickListener(new BackgroundCancelListener());

            super.show();
        }

        class BackgroundCancelListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // With no background yet, cancelling returns to the foreground tab rather than
                // leaving the empty background tab selected.
                if (sourceBitmap == null) {
                    fgButton.performClick();
                }

                dismiss();
            }
        }


        class SampleListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Offline, the dialog stays open and only shows a toast; online, it closes whether
                // or not permission is granted.
                if (isNetworkAvailable()) {
                    boolean permitted = PermissionChecker.hasPermissions(appContext);
                    selectedSource = "Choose from Sample";
                    if (permitted) {
                        openSampleGallery();
                    }

                    dismiss();
                } else {
                    Toast.makeText(appContext, "INTERNET CONNECTION REQUIRED", Toast.LENGTH_SHORT).show();
                }
            }
        }

        class CameraListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Without the permission, no camera intent is sent and imageUri is left as it was.
                boolean permitted = PermissionChecker.hasPermissions(appContext);
                selectedSource = "Take Photo";
                if (permitted) {
                    takePhoto();
                }
                dismiss();
            }
        }


        class GalleryListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                boolean permitted = PermissionChecker.hasPermissions(appContext);
                selectedSource = "Choose from Gallery";
                if (permitted) {
                    pickFromGallery();
                }

                dismiss();
            }
        }


    }

    /**
     * Set in onCreate. removeBannerButton is shaken by bannerAnimator, and the two containers are
     * shown or hidden by AdVisibilityListener.
     */
    ImageButton removeBannerButton;
    RelativeLayout adContainer;
    RelativeLayout xAdsContainer;

    class RemoveBannerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Shows a toast only when removedItems exists and contains "remove_ad"; if
            // removedItems is null the click does nothing.
            if (removedItems != null && removedItems.contains("remove_ad")) {
                Toast.makeText(getApplicationContext(), "You already have this", Toast.LENGTH_LONG).show();
            }
        }
    }
}
