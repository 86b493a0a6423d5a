/*
 * Lists the pictures the editor has saved in a three-column grid. onCreate requests a banner ad
 * when online and not premium. It also starts a Handler loop that shakes the remove-banner button
 * until onDestroy cancels it. It then checks the pictures folder and either shows a no-image
 * message or fills the grid from CutPasteEditorSpacePhoto.loadFromStorage. Tapping a cell opens
 * CutPasteEditorFinishedWork with that picture's path and a "mywork" marker.
 */
package com.pelranor.backgroundchangereditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class CutPasteEditorMyWork extends Activity {

	final Activity activity = this;
	RecyclerView imagesRecyclerView;
	TextView noImageText;

	List<String> purchasedItems;
	ImageButton removeBannerButton;
	
	RelativeLayout adViewLayout;
	RelativeLayout adsLayout;
	
	Runnable blinkRunnable;
	Handler handler;
	Animation shakeAnimation;
	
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callbacks ends the self-reposting runnable; without this it would keep
		// re-posting every two seconds after the activity is destroyed.
		handler.removeCallbacks(blinkRunnable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_paste_editor_my_work);
		
		removeBannerButton = (ImageButton) findViewById(R.id.btn_remove_banner);
		removeBannerButton.setOnClickListener(new RemoveAdClickListener());
		
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_xads);

		imagesRecyclerView = (RecyclerView) findViewById(R.id.rv_images);
		noImageText = (TextView) findViewById(R.id.no_image);
		adViewLayout = (RelativeLayout) findViewById(R.id.lv_adview);
		adsLayout = (RelativeLayout) findViewById(R.id.xads);

		if (isNetworkAvailable()
				&& !CutPasteEditorDashbordActivity.premiumUser) {
			adView = (AdView) this.findViewById(R.id.ad_view);
			adView.setAdListener(new AdLoadListener());
			adView.loadAd(new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
		}
		
		// The handler is created before the early return below, so onDestroy has one to clear even
		// when the folder is empty.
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
		
		// post runs the runnable on the next pass of the main loop with no delay, and each run
		// then re-queues it.
		handler.post(blinkRunnable);

		// Counts every entry in the folder; a missing or unreadable folder counts as zero.
		File picsFolder = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Background Changer");
		int filesCount = 0;
		File[] files = picsFolder.listFiles();
		if (files != null) {
			filesCount = files.length;
		}
		// Any entry counts, subfolders and non-image files included, while the grid's items come
		// from loadFromStorage rather than from this listing.
		if (filesCount == 0) {
			noImageText.setVisibility(View.VISIBLE);
			imagesRecyclerView.setVisibility(View.INVISIBLE);
			// Returning here skips creating the adapter, so the hidden grid has nothing bound to
			// it.
			return;
		}
		noImageText.setVisibility(View.INVISIBLE);
		imagesRecyclerView.setVisibility(View.VISIBLE);

		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		// Fixed size tells RecyclerView that content changes do not alter its own dimensions, so
		// it can avoid relayout of the parent.
		imagesRecyclerView.setHasFixedSize(true);
		imagesRecyclerView.setLayoutManager(layoutManager);
		// The adapter keeps the array from loadFromStorage and uses its length as the item count.
		imagesRecyclerView.setAdapter(new WorkAdapter(this, CutPasteEditorSpacePhoto.loadFromStorage()));
	}
	
	/**
	 * Same container handling as the other screens: visible on load, GONE on failure.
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
	
	class RemoveAdClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A null list, or one without "remove_ad", makes the tap do nothing; only a matching
			// entry shows the toast.
			if (purchasedItems != null && purchasedItems.contains("remove_ad")) {
				Toast.makeText(getApplicationContext(), "You already have this", Toast.LENGTH_LONG)
					.show();
			}
		}
		
	}

	/**
	 * getItemCount() returns photos.length, and the two-argument overrides delegate to createViewHolder and
	 * bindPhoto.
	 */
	private class WorkAdapter extends RecyclerView.Adapter {

		private Context context;
		private CutPasteEditorSpacePhoto[] photos;

		public WorkAdapter(Context context, CutPasteEditorSpacePhoto[] photos) {
			super();
			this.context = context;
			this.photos = photos;
		}

		@Override
		public int getItemCount() {
			return photos.length;
		}

		/**
		 * Glide loads the path off the main thread and shows the loading drawable until the image
		 * is ready.
		 */
		public void bindPhoto(WorkViewHolder holder, final int position) {

			CutPasteEditorSpacePhoto photo = photos[position];
			Glide.with(context)
					.load(photo.getPath())
					.placeholder(R.drawable.image_loading_anim)
					.into(holder.photoImage);
		}

		public WorkViewHolder createViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView attaches the cell itself; the parent only
			// supplies layout parameters.
			return new WorkViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.my_cut_paste_editor_work_item, parent,
							false));
		}

		public class WorkViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {

			public ImageView photoImage;

			public WorkViewHolder(View photoView) {
				super(photoView);
				photoImage = (ImageView) photoView.findViewById(R.id.iv_photo);
				// The whole cell is clickable, not just the image inside it.
				photoView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// NO_POSITION (-1) is returned when the holder is not tied to a current item, for
				// example while the data is changing, and indexing photos with it would throw.
				if (pos != RecyclerView.NO_POSITION) {
					CutPasteEditorSpacePhoto photo = photos[pos];
					Intent detailIntent = new Intent(context,
							CutPasteEditorFinishedWork.class);
					detailIntent.putExtra("imageSaveLocation", photo.getPath());
					// CutPasteEditorFinishedWork only checks that this extra is present. It then
					// closes directly from its back button and turns off zoom on the preview.
					detailIntent.putExtra("mywork", "mywork");
					startActivity(detailIntent);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder only creates WorkViewHolder instances.
			bindPhoto((WorkViewHolder) holder, position);
		}
	}
}
