package com.pelranor.backgroundchangereditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelranor.backgroundchangereditor.analytics.tracking.TrackingHelper;
import com.pelranor.backgroundchangereditor.util.CustomButtonBold;
import com.pelranor.backgroundchangereditor.util.PermissionChecker;
import com.onesignal.OneSignal;

import java.io.File;

public class CutPasteEditorDashbordActivity extends Activity implements View.OnClickListener {
    ImageButton startButton;
    ImageButton myWorkButton;
    RelativeLayout adViewContainer;
    RelativeLayout extraAdsContainer;
    Animation shakeAnimation;
    ProgressDialog loadingDialog;
    ImageView rateButton;
    ImageView privacyButton;
    final Activity activity = this;
    private AdView adView;

    // The interstitial ad.
    private InterstitialAd interstitialAd;
    /**
     * The two request codes must stay distinct, since onActivityResult tells camera from gallery
     * results only by this value.
     */
    private int cameraRequestCode = 2;
    private int galleryRequestCode = 1;
    static boolean premiumUser;
    static boolean adsDisabled;
    static Context appContext;
    String selectedOption;
    LinearLayout policyContainer;

    //Shows the interstitial, or loads one if none is ready
    public static void showInterstitialAd(){
        // Until onCreate has set appContext this cast fails, and the exception is only logged, so
        // the call does nothing.
        try {
            ((CutPasteEditorDashbordActivity)appContext).showAd();
        }catch (Exception ex){
            Log.wtf("Admob FullView Ad",ex+"");
        }
    }

    //Shows the interstitial, if one is ready, before finishing the given activity
    public static void showAdThenFinish(Context activity){
        try {
            ((CutPasteEditorDashbordActivity)appContext).finishWithAd(activity);
        }catch (Exception ex){
            Log.wtf("Admob FullView Ad",ex+"");
        }
    }

    //Shows the interstitial, if one is ready, before starting the new activity
    public static void showAdThenStartActivity(Context currentActivity, Context newActivity){
        try {
            ((CutPasteEditorDashbordActivity)appContext).startActivityWithAd(currentActivity, newActivity);
        }catch (Exception ex){
            Log.wtf("Admob FullView Ad",ex+"");
        }
    }

    //This method check the network availability
    private boolean isNetworkAvailable() {//Method to check the internet connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case counts
        // as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //This method is responsible for opening gallery to pick an image
    private void openGallery() {
        Intent fromGallery = new Intent();
        fromGallery.setType("image/*");
        fromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(fromGallery, "Select File"),
                galleryRequestCode);
    }

    File photoFile;
    Uri imageUri;
    //This method is responsible for opening camera and returning uri to the uri receiver of Camera intent
    private void openCamera() {
        // Names the photo after the current time in milliseconds, so each capture gets its own
        // file, e.g. 1700000000000.jpg in the external storage root. photoFile and imageUri are
        // kept in fields because the camera result comes back without them; imageUri also goes
        // into the saved state, so a dashboard recreated meanwhile still has it.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(photoFile);
        Intent toCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes to imageUri, and onActivityResult reads that
        // field instead of the returned Intent.
        toCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(
                toCamera,
                cameraRequestCode);
    }

    //This method load interstitial ads
    public void loadAd(){
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
    }

    //Shows a ready interstitial and finishes the activity when it is closed; otherwise loads one and finishes at once
    public void finishWithAd(final Context activity){
        // interstitialAd is created only when premiumUser was false in onCreate, so every use of
        // it sits behind this check.
        if(!premiumUser) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                // When an ad is loaded, the finish moves into the onAdClosed() callback and the
                // method returns, so the activity is finished exactly once.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        loadAd();
                        ((Activity) activity).finish();
                    }
                });
                return;
            }
            loadAd();
        }
        ((Activity) activity).finish();
    }

    //Shows a ready interstitial and opens the new activity when it is closed; otherwise loads one and opens it at once
    public void startActivityWithAd(final Context activity, final Context newActivity){
        Intent moveToNext;
        if(premiumUser){
            // Only the runtime class of newActivity is used, so the argument must be an instance
            // of the activity to open.
            moveToNext=new Intent(activity, newActivity.getClass());
        }
        else {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                // Deferred path: the new activity starts from onAdClosed(), and the early
                // return keeps the code below from starting it a second time.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        loadAd();
                        Intent moveToNext = new Intent(activity, newActivity.getClass());
                        moveToNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(moveToNext);

                    }
                });
                return;
            }
            loadAd();
            moveToNext = new Intent(activity, newActivity.getClass());
        }

        // FLAG_ACTIVITY_CLEAR_TOP is set on both paths, so an existing instance of the target is
        // reused and the activities above it are closed.
        moveToNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(moveToNext);
    }

    //Shows the interstitial if it is loaded, otherwise loads it
    public void showAd() {
        if(!premiumUser) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                loadAd();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    //This method get invoked after capturing picture from camera or choosing picture from gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks send no other result code, so nothing is loaded and the loading dialog
        // is not shown.
        if (resultCode == RESULT_OK) {
            loadingDialog.show();
            //In case chosing photo from gallery uri contained in data
            if(requestCode==galleryRequestCode){
                // A gallery result carries the picked content uri in the returned Intent and
                // overwrites any earlier imageUri.
                imageUri = data.getData();

            }
            //In case taking picture from camera uri will get invoked from camera intent. don't get it from data.
            else if (requestCode==cameraRequestCode){
            }
            else {
                return;
            }
            //After determining uri load the image by glide request and get it in call back
            Glide.with(this).load(imageUri).asBitmap().into(bitmapCallback);
        }
    }

    //Callback get the loaded bitmap image against the uri
    private SimpleTarget bitmapCallback = new SimpleTarget<Bitmap>(512,512) {
        /*
        Invoked after the image has loaded; opens the crop screen with the uri
         */
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation animation) {
            Intent moveToCrop=new Intent(appContext, CutPasteEditorCropActivity.class);
            moveToCrop.putExtra("imageUri",imageUri);
            startActivity(moveToCrop);
            // The dialog is dismissed only after the crop screen has been started, so it covers
            // the whole load.
            loadingDialog.dismiss();
        }

        // A photo that fails to load opens the crop screen all the same.
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            onResourceReady(null, null);
        }

    };

    /*
    This method implement back pressed listener
     */    boolean backPressedOnce=false;
    @Override
    public void onBackPressed() {
        // A second press within the 2000 ms window exits; a press after the reset only shows the
        // hint again.
        if(backPressedOnce){
            super.onBackPressed();
            return;
        }
        backPressedOnce=true;
        Toast.makeText(CutPasteEditorDashbordActivity.this, "Back again to exit..", Toast.LENGTH_SHORT).show();
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce=false;
            }
        },2000);
    }

    //These are the on click listners of the layout buttons
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_btn_start:
                if (PermissionChecker.hasPermissions(activity))
                    new PhotoSourceDialog(appContext).show();

                break;

            case R.id.img_btn_my_work:
                if (PermissionChecker.hasPermissions(activity)) {
                    Intent moveToMyWork = new Intent(appContext, CutPasteEditorMyWork.class);
                    startActivity(moveToMyWork);
                }
                break;


            case R.id.rate:
            if (isNetworkAvailable()){
                // The store link is built from this app's own package name and is opened only
                // while a network is connected.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(rateIntent);
            }
            else{
                Toast.makeText(appContext, "Please Connect to the Internet", Toast.LENGTH_SHORT).show();
            }
                break;

            case R.id.privacy:
                // Without an app that handles the store link, startActivity throws
                // ActivityNotFoundException, so a toast is shown instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CutPasteEditorDashbordActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ll_policy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-privacy-policy/home"));
                startActivity(browserIntent);
                break;

            case R.id.btn_remove_banner:
                if (PermissionChecker.hasPermissions(activity)) {

                    Intent moveToMyWork = new Intent(appContext, CutPasteEditorMyWork.class);
                    startActivity(moveToMyWork);
                }
                break;
        }
    }

    //This dialog get displayed when user wants to select the photo for editing, from the camera or the gallery
    class PhotoSourceDialog extends Dialog {

        Context context;

        public PhotoSourceDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            // requestWindowFeature must be called before the content view is set, or Android
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            View cardView = LayoutInflater.from(context).inflate(R.layout.add_cut_paste_editor_photo, null);

            // The dialog ignores outside touches and the back key, so it closes only through
            // Cancel or one of the two choices.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(cardView);

            TextView textView = (TextView) findViewById(R.id.banner_add_photo);
            Typeface openSansRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            textView.setTypeface(openSansRegular);
            CustomButtonBold cancel = (CustomButtonBold) cardView.findViewById(R.id.cancel);
            cancel.setTypeface(openSansRegular);

            TextView galleryText = (TextView) findViewById(R.id.gallery_text);
            TextView cameraText = (TextView) findViewById(R.id.camera_text);

            Typeface openSansLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            galleryText.setTypeface(openSansLight);
            cameraText.setTypeface(openSansLight);

            LinearLayout cameraItem = (LinearLayout) findViewById(R.id.camera_item);
            LinearLayout galleryItem = (LinearLayout) findViewById(R.id.gallery_item);

            galleryItem.setOnClickListener(new GalleryClickListener());
            cameraItem.setOnClickListener(new CameraClickListener());
            cancel.setOnClickListener(new CancelClickListener());

            super.show();
        }
        class CancelClickListener implements View.OnClickListener {
            public void onClick(View v) {
                dismiss();
            }
        }

        class CameraClickListener implements View.OnClickListener {
            public void onClick(View v) {
                // The dialog is dismissed even without permission, and selectedOption is recorded
                // either way.
                boolean result = PermissionChecker.hasPermissions(appContext);
                selectedOption = "Take Photo";
                if (result) {
                    openCamera();
                }
                dismiss();
            }
        }

        class GalleryClickListener implements View.OnClickListener {
            public void onClick(View v) {
                // Same rule as the camera item: the dialog is dismissed whether or not the picker
                // opens.
                boolean result = PermissionChecker.hasPermissions(appContext);
                selectedOption = "Choose from Gallery";
                if (result) {
                    openGallery();
                }
                dismiss();
            }
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_paste_editor_dashbord);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        //This code is for get fileURI
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        OneSignal.startInit(this)
        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        TrackingHelper.track(activity, 1);

        //setting context for classes
        appContext=this;

        //Loading shaking animation
        shakeAnimation=AnimationUtils.loadAnimation(this, R.anim.shake_xads);

        //Resetting the ads-disabled flag
        adsDisabled=false;

        startButton=(ImageButton) findViewById(R.id.img_btn_start);
        myWorkButton=(ImageButton) findViewById(R.id.img_btn_my_work);
        adViewContainer=(RelativeLayout) findViewById(R.id.lv_adview);
        extraAdsContainer=(RelativeLayout) findViewById(R.id.xads);
        policyContainer=(LinearLayout) findViewById(R.id.ll_policy);

        startButton.setOnClickListener(this);
        myWorkButton.setOnClickListener(this);
        rateButton=(ImageView) findViewById(R.id.rate);
        rateButton.setOnClickListener(this);

        policyContainer.setOnClickListener(this);
        privacyButton=(ImageView) findViewById(R.id.privacy);
        privacyButton.setOnClickListener(this);
        findViewById(R.id.btn_remove_banner).setOnClickListener(this);

        //Progress dialog shown while the picked image loads
        loadingDialog=new ProgressDialog(appContext);
        loadingDialog.setTitle("Loading...");
        loadingDialog.setMessage("Please Wait");
        //In case of premium user interstitial not loaded
        if(!premiumUser){
            interstitialAd=new InterstitialAd(appContext);
            interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            //This function loads interstitial
            loadAd();
        }
        //In case of premium user banner ads not loaded
        if (isNetworkAvailable()) {
            if(!premiumUser) {
                //Getting reference to the layout reserved for Admob banner
                adView= (AdView) findViewById(R.id.ad_view);
                adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
            }
        }

    }

}
