/*
 * Shows one saved picture and lets the user share it, leave, or go home. onCreate reads the
 * picture path from the "imageSaveLocation" extra, decodes it into the preview and routes every
 * button to onClick. For sharing, onClick checks isNetworkAvailable and isPackageInstalled, then
 * builds a send intent in shareToFacebook or shareImage. A "mywork" extra marks an opening from
 * the saved-work grid, which changes what back and a tap on the preview do. The home button reads
 * two preference flags to choose between going on directly and showing LoveDialog or RateDialog,
 * whose buttons write those same flags.
 */
package com.pelranor.backgroundchangereditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class CutPasteEditorFinishedWork extends Activity implements View.OnClickListener,
		Animation.AnimationListener {
	final Activity activity = this;
	Button facebookButton;
	Bitmap previewBitmap;
	ImageView previewImage;
	/**
	 * Filled from the launching intent in onCreate and read by every share path, so it stays null
	 * when the extra is absent.
	 */
	String imagePath;
	Animation zoomInAnimation;
	Button allShareButton;
	Button instagramButton;
	Context context;
	Button whatsappButton;
	ImageButton homeButton;
	RelativeLayout adViewLayout;
	RelativeLayout adsLayout;
	ImageButton backButton;
	Animation shakeAnimation;
	Animation shakeXadsAnimation;
	ProgressDialog loadingDialog;
	/**
	 * Set to true when the launching intent has a "mywork" extra at all; the extra's value is
	 * never read.
	 */
	boolean fromMyWork = false;
	private AdView adView;

	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network yields null, which counts as offline rather than throwing.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isPackageInstalled(String packagename) {
		PackageManager packageManager = getPackageManager();
		try {
			// Only whether this lookup throws matters; the returned package info is discarded.
			packageManager.getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
			return true;

		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed raises NameNotFoundException, which is reported as
			// false.
			return false;
		}

	}

	void shareToFacebook(Uri uri) {
		// The install check comes before the intent is built, so a missing app ends in a short
		// message rather than a chooser.
		boolean installed = isPackageInstalled("com.facebook.katana");
		if (!installed) {
			Toast.makeText(getApplicationContext(), "Facebook is not install",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			try {

				Intent shareIntent = new Intent(Intent.ACTION_SEND);

				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				String shareText = "I Would like to share this with you. Try this awesome app to make your own art using Name art app. Find here \n";
				shareText = shareText
						+ "http://play.google.com/store/apps/details?id="
						+ getPackageName();
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				// Pinning the package makes the chooser offer only that one app.
				shareIntent.setPackage("com.facebook.katana");
				startActivity(Intent.createChooser(shareIntent, "Share"));

			} catch (Exception e) {
				// If starting the chooser throws, the error is logged and the user is told the app
				// is missing.
				e.printStackTrace();
				Toast.makeText(this, "Facebook app is not installed",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds one ACTION_SEND intent for the picture at imagePath. app is either a package to pin
	 * or "all", which leaves the target open so the chooser lists every app that accepts
	 * image/jpeg.
	 */
	void shareImage(String app) {
		File file = new File(imagePath);
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			if (app != "all") {
				shareIntent.setPackage(app);
			}
			String shareText = "Try this Cut Paste Pic Editor App to cut your pic and change background Easily in a smart way...";
			// For this one package the text is sent without the trailing newline and store link.
			if (!app.equals("com.twitter.android")) {
				shareText += "\n";
				shareText = shareText
						+ "https://play.google.com/store/apps/details?id="
						+ getPackageName();
			}
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(Intent.createChooser(shareIntent, "Share Image"));

		} catch (Exception e) {
			// Failures are only logged, so a share that cannot start shows nothing to the user.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The three AnimationListener callbacks are empty, so the zoom animation triggers no follow-up
	 * work.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * The system back key always just finishes. The on-screen back button goes through the
	 * dashboard helper unless the activity was opened from the grid.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This share skips the network check that the next two cases make.
		case R.id.fb_share_btn: {

			File file = new File(imagePath);
			shareToFacebook(Uri.fromFile(file));
			break;
		}
		case R.id.instagram_share_btn: {

			// Network is checked before installation, so an offline user sees the connection
			// message even when the app is absent.
			if (isNetworkAvailable()) {
				boolean installed = isPackageInstalled("com.instagram.android");
				if (installed) {
					shareImage("com.instagram.android");
				} else {
					Toast.makeText(context, "Instagram App is not installed",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "No internet connection :(",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.whatsapp_share_btn: {

			if (isNetworkAvailable()) {
				boolean installed = isPackageInstalled("com.whatsapp");

				if (installed) {
					shareImage("com.whatsapp");

				} else {
					Toast.makeText(context, "Whatsapp App is not installed",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "No internet connection :(",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.all_share_btn: {

			shareImage("all");
			break;
		}
		case R.id.backBtn: {
			// When opened from the grid the activity simply closes; otherwise closing is handed to
			// the dashboard helper.
			if (fromMyWork)
				finish();
			else
				CutPasteEditorDashbordActivity.showAdThenFinish(context);
			break;
		}
		case R.id.homeBtn:

			if (isNetworkAvailable()) {
				// Both flags default to "no" when unset and are only written as "yes", by the
				// dialog buttons below. Example: on the first visit both are unset, so LoveDialog
				// shows. Its save button sets CutPasteLove and opens RateDialog. If that is
				// cancelled, the next Home tap finds love set and rate still "no", so RateDialog
				// shows again. Once the rate button sets CutPasteRate, Home goes straight to the
				// dashboard helper.
				String love = PreferenceManager.getDefaultSharedPreferences(
						this).getString("CutPasteLove", "no");
				String rate = PreferenceManager.getDefaultSharedPreferences(
						this).getString("CutPasteRate", "no");

				if (rate != "no") {
					CutPasteEditorDashbordActivity.showAdThenStartActivity(
							context,
							CutPasteEditorDashbordActivity.appContext);
				} else if (love == "no") {
					LoveDialog dialog = new LoveDialog(context);
					dialog.show();
				} else {
					RateDialog dialog = new RateDialog(context);
					dialog.show();
				}
			} else {

				// Offline, both dialogs are skipped and Home goes straight to the dashboard
				// helper.
				CutPasteEditorDashbordActivity.showAdThenStartActivity(
						context, CutPasteEditorDashbordActivity.appContext);
			}

			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if (intent.hasExtra("mywork")) {
			fromMyWork = true;
		}

		setContentView(R.layout.activity_cut_paste_editor_finished_work);

		shakeXadsAnimation = AnimationUtils.loadAnimation(this,
				R.anim.shake_xads);

		// Stored before any listener can fire, because onClick and the dialog listeners pass this
		// context on.
		context = this;

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);

		
		adViewLayout = (RelativeLayout) findViewById(R.id.lv_adview);
		adsLayout = (RelativeLayout) findViewById(R.id.xads);

		previewImage = (ImageView) findViewById(R.id.previewThumb);
		homeButton = (ImageButton) findViewById(R.id.homeBtn);

		// The banner is requested only when online and not premium. Otherwise AdLoadListener is
		// never attached and the ad containers keep the visibility set by the layout file.
		if (isNetworkAvailable()
				&& !CutPasteEditorDashbordActivity.premiumUser) {
			adView = (AdView) this.findViewById(R.id.ad_view);
			adView.setAdListener(new AdLoadListener());
			adView.loadAd(new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imagePath = extras.getString("imageSaveLocation");
		}

		// Any failure to decode is swallowed, including a null path, whose File constructor
		// throws. previewBitmap then stays null and the preview is simply empty.
		try {
			previewBitmap = MediaStore.Images.Media.getBitmap(
					this.getContentResolver(),
					Uri.fromFile(new File(imagePath)));
		} catch (Exception e) {

		}

		facebookButton = (Button) findViewById(R.id.fb_share_btn);
		whatsappButton = (Button) findViewById(R.id.whatsapp_share_btn);
		instagramButton = (Button) findViewById(R.id.instagram_share_btn);
		allShareButton = (Button) findViewById(R.id.all_share_btn);
		backButton = (ImageButton) findViewById(R.id.backBtn);

		zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_in);
		zoomInAnimation.setAnimationListener(this);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage("Loading...");
		previewImage.setImageBitmap(previewBitmap);

		// Zoom on tap is offered only for freshly finished work, not for pictures opened from the
		// grid.
		if (!fromMyWork)
			previewImage.setOnClickListener(new PreviewClickListener());

		facebookButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		allShareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_finished_work, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	class PreviewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			previewImage.startAnimation(zoomInAnimation);
		}

	}

	/**
	 * First step of the Home prompt. It is a non-cancelable dialog: save records CutPasteLove and
	 * chains to RateDialog, and cancel continues through the dashboard helpers.
	 */
	class LoveDialog extends Dialog {

		boolean goHome = false;
		boolean exitApp = false;
		/**
		 * Shadows the activity's own context; the nested listeners reach the activity's context
		 * through the qualified outer reference.
		 */
		Context context;

		public LoveDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void show() {
			// A window feature must be requested before content is set, or the platform throws, so
			// this call precedes setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dialogView = LayoutInflater.from(context).inflate(
					R.layout.love_cut_paste_editor, null);
			setCanceledOnTouchOutside(false);
			// Back and outside taps cannot dismiss the dialog, so the user must press one of its
			// two buttons.
			setCancelable(false);
			super.setContentView(dialogView);

			// Views are looked up only after setContentView, when they exist in the dialog's
			// window.
			TextView tv = (TextView) findViewById(R.id.banner_quality);
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/MuliBold.ttf");
			tv.setTypeface(tf);
			Button cancel = (Button) dialogView.findViewById(R.id.cancel);
			Button save = (Button) dialogView.findViewById(R.id.save);
			cancel.setTypeface(tf);
			save.setTypeface(tf);

			TextView bodyText = (TextView) findViewById(R.id.bodyQuality);
			tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/MuliLight.ttf");
			bodyText.setTypeface(tf);
			cancel.setOnClickListener(new LoveCancelClickListener());
			save.setOnClickListener(new LoveSaveClickListener());

			super.show();
		}

		class LoveCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Dismisses first, then continues by flag: exitApp takes precedence over goHome,
				// and with neither set the dashboard helper is started.
				dismiss();
				if (exitApp)

				{
					CutPasteEditorDashbordActivity.showInterstitialAd();
				} else if (goHome) {
					CutPasteEditorDashbordActivity.showAdThenFinish(CutPasteEditorFinishedWork.this.context);
				} else
					CutPasteEditorDashbordActivity.showAdThenStartActivity(
							CutPasteEditorFinishedWork.this.context, CutPasteEditorDashbordActivity.appContext);
			}
		}

		class LoveSaveClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				dismiss();
				// commit writes synchronously, so the flag is stored before RateDialog opens and
				// later Home taps skip this dialog.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString("CutPasteLove", "yes").commit();
				RateDialog rateDialog;
				// The flags are passed on only when one is set; with neither set, the one-argument
				// constructor leaves both false, which gives the same result.
				if (exitApp || goHome) {
					rateDialog = new RateDialog(context, goHome, exitApp);
				} else
					rateDialog = new RateDialog(context);
				rateDialog.show();
			}

		}
	}

	/**
	 * Second prompt, with the same non-cancelable setup as LoveDialog. Save records CutPasteRate
	 * and opens the store details page for this package, and cancel continues like LoveDialog's
	 * cancel.
	 */
	class RateDialog extends Dialog {

		boolean goHome = false;
		boolean exitApp = false;
		Context context;

		public RateDialog(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Receives LoveDialog's flags so that cancel here follows the same exit or home choice.
		 */
		public RateDialog(Context context, boolean goHome, boolean exitApp) {
			super(context);
			this.context = context;
			this.goHome = goHome;
			this.exitApp = exitApp;
		}

		@Override
		public void show() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dialogView = LayoutInflater.from(context).inflate(
					R.layout.cut_paste_editor_rate, null);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			super.setContentView(dialogView);

			TextView tv = (TextView) findViewById(R.id.banner_quality);
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/OpenSans-Regular.ttf");
			tv.setTypeface(tf);
			Button cancel = (Button) dialogView.findViewById(R.id.cancel);
			Button save = (Button) dialogView.findViewById(R.id.save);
			cancel.setTypeface(tf);
			save.setTypeface(tf);

			TextView bodyText = (TextView) findViewById(R.id.bodyQuality);
			tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/OpenSans-Light.ttf");
			bodyText.setTypeface(tf);
			cancel.setOnClickListener(new RateCancelClickListener());
			save.setOnClickListener(new RateMarketClickListener());

			super.show();
		}

		class RateCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				dismiss();
				if (exitApp) {
					CutPasteEditorDashbordActivity.showInterstitialAd();
				} else if (goHome) {
					CutPasteEditorDashbordActivity.showAdThenFinish(CutPasteEditorFinishedWork.this.context);
				} else
					CutPasteEditorDashbordActivity.showAdThenStartActivity(
							CutPasteEditorFinishedWork.this.context, CutPasteEditorDashbordActivity.appContext);
			}
		}

		class RateMarketClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				dismiss();
				// The flag is stored before the launch, so Home stops prompting even if no app
				// handles the market URI.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString("CutPasteRate", "yes").commit();

				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					// A missing handler for the market scheme is only logged; the dialog is
					// already dismissed.
					anfe.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Shows both ad containers once a banner arrives, and sets them to GONE on failure so they
	 * take no space.
	 */
	class AdLoadListener extends AdListener {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			adViewLayout.setVisibility(View.VISIBLE);
			adsLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			adViewLayout.setVisibility(View.GONE);
			adsLayout.setVisibility(View.GONE);
		}
	}

}
