/*
 * Lets the user browse background images fetched by URL and pick one. onCreate fills a table of 32
 * small and 32 large image URLs and shows the large image for currentIndex with Glide. It sets up
 * a horizontal list through SampleAdapter, requests a banner when online and not premium, and
 * starts the shaking remove-banner loop that onDestroy stops. The arrow buttons jump the list to
 * its ends, and back closes without a result. Choose returns the large URL for currentIndex to the
 * caller as RESULT_OK.
 */
package com.pelranor.backgroundchangereditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Locale;

public class CutPasteEditorSampleActivity extends Activity {
	final Activity activity = this;
	/**
	 * Row 0 holds small URLs and row 1 large ones. Only columns 1 to 32 are filled and column 0
	 * stays null, so reads use currentIndex + 1.
	 */
	static String[][] imageUrls = new String[2][33];
	RecyclerView thumbnailList;
	Context context;
	ImageButton chooseButton;
	ImageButton leftButton;
	ImageButton rightButton;
	ImageButton backButton;
	ImageView imageView;
	/**
	 * Static, so one value is shared across instances; onCreate resets it to 0 on each creation.
	 */
	static int currentIndex;
	ImageButton removeBannerButton;
	Runnable blinkRunnable;
	Handler handler;
	Animation shakeAnimation;
	List<String> purchasedItems;

	RelativeLayout adViewLayout;
	RelativeLayout adsLayout;

	private AdView adView;

	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	private void loadImageUrls() {
		// %02d pads to two digits, and Locale.US keeps them ASCII on any device. Example: k = 7
		// gives "07" and k = 32 gives "32".
		for (int k = 1; k <= 32; k++) {
			imageUrls[0][k] = "http://backgrounds.example/inhouse/mobileapp/android/cutpastephoto/bg_image/small/small_bg_"
					+ String.format(Locale.US, "%02d", k) + ".jpg";
		}

		// Uses the same numbering as the small row, so both rows pair up by k.
		for (int k = 1; k <= 32; k++) {
			imageUrls[1][k] = "http://backgrounds.example/inhouse/mobileapp/android/cutpastephoto/bg_image/big/bg_"
					+ String.format(Locale.US, "%02d", k) + ".jpg";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting blink runnable, which would otherwise keep running after
		// destruction.
		handler.removeCallbacks(blinkRunnable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_cut_paste_editor_sample);

		removeBannerButton = (ImageButton) findViewById(R.id.btn_remove_banner);
		removeBannerButton.setOnClickListener(new RemoveAdClickListener());

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_xads);

		// The URLs must be filled before the Glide call below reads them.
		loadImageUrls();
		currentIndex = 0;
		imageView = (ImageView) findViewById(R.id.image_view);
		// currentIndex 0 maps to column 1, the first large image, which is cropped to fill the
		// view.
		Glide.with(context)
				.load(imageUrls[1][currentIndex + 1])
				.placeholder(R.drawable.image_loading_anim)
				.centerCrop()
				.into(imageView);
		thumbnailList = (RecyclerView) findViewById(R.id.recycler_view);
		thumbnailList.c();
		chooseButton = (ImageButton) findViewById(R.id.choose);
		backButton = (ImageButton) findViewById(R.id.back);
		leftButton = (ImageButton) findViewById(R.id.left);
		rightButton = (ImageButton) findViewById(R.id.right);
		adViewLayout = (RelativeLayout) findViewById(R.id.lv_adview);
		adsLayout = (RelativeLayout) findViewById(R.id.xads);
		if (isNetworkAvailable()
				&& !CutPasteEditorDashbordActivity.premiumUser) {
			adView = (AdView) this.findViewById(R.id.ad_view);
			adView.setAdListener(new AdLoadListener());
			adView.loadAd(new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
		}
		// Created before the first post; the runnable re-queues itself every 2000 ms until
		// onDestroy removes it.
		handler = new Handler();

		// Define the code block to be executed
		blinkRunnable = new Runnable() {
			@Override
			public void run() {
				removeBannerButton.startAnimation(shakeAnimation);
				// Repeat this the same runnable code block again another 2
				// seconds
				handler.postDelayed(blinkRunnable, 2000);
			}
		};

		handler.post(blinkRunnable);

		// The adapter receives both the list and the large preview view.
		SampleAdapter adapter = new SampleAdapter(this, thumbnailList,
				imageView);
		thumbnailList.setLayoutManager(new LinearLayoutManager(
				getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		thumbnailList.setAdapter(adapter);
		chooseButton.setOnClickListener(new ChooseClickListener());
		backButton.setOnClickListener(new BackClickListener());
		leftButton.setOnClickListener(new FirstPageClickListener());
		rightButton.setOnClickListener(new LastPageClickListener());
	}

	class RemoveAdClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A null list, or one without "remove_ad", leaves the tap without effect.
			if (purchasedItems != null && purchasedItems.contains("remove_ad")) {
				Toast.makeText(getApplicationContext(),
						"You already have this", Toast.LENGTH_LONG).show();
			}
		}

	}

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

	class LastPageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 31 is the zero-based position of the 32nd entry, matching the last column
			// loadImageUrls fills.
			thumbnailList.scrollToPosition(31);
		}

	}

	class FirstPageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			thumbnailList.scrollToPosition(0);
		}

	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();

		}

	}

	class ChooseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent resultIntent = new Intent();
			// Example: with currentIndex 4 the caller receives imageUrls[1][5], the large URL
			// numbered 05.
			resultIntent.putExtra("uri", imageUrls[1][currentIndex + 1]);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}

	}
}
