/*
 * Variant of the post editor's second step used when images arrive as URIs in the "imageUris"
 * extra. It builds PhotoItems from them, looks up a landmark name for the first photo with
 * coordinates, and uploads all photos. Coordinates live in the two-element location array;
 * hasCoordinates, the location dialog or a spot search result fill it in. submitPhotos queues one
 * UploadJob per photo. Event 18 handles the server response: it shows a share dialog when a share
 * URL exists, and in all cases ends by opening SpotDetailActivity with the location and landmark.
 * Each landmark lookup cancels the previous one, and onDestroy cancels any that is still pending.
 */
package com.lorvara.spotter.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.LandmarkJob;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.spotter.datacenter.ShareResponse;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.dialog.BindAccountDlg;
import com.lorvara.spotter.dialog.PostAlertDialog;
import com.lorvara.spotter.dialog.PostSuccessDialog;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.LatLng2;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PosteditorFromShareActivity extends PosteditorNextActivity {
    String shareLogTag = "PosteditorFromShareActivity";
    /**
     * Only the latest lookup is kept so it can be cancelled when a new one starts or the activity
     * is destroyed.
     */
    AsyncResult<SpotItem2> landmarkTask;
	/**
	 * Passed as the cache to every LandmarkJob and cleared in onDestroy.
	 */
	HashMap<String , String> landmarkParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra("imageUris");
		// With no URIs the activity finishes and returns before any state below is built.
		if(imageUris == null || imageUris.size() <= 0){
            finish();
            return;
        }

        landmarkParams = new HashMap<>();
        // A fresh [latitude, longitude] array starting at (0, 0).
        location = new double[2];

		photos = new ArrayList<PhotoItem>();
		for(final Uri uri : imageUris){
			final PhotoItem photoItem = new PhotoItem(uri, getContentResolver());

			photos.add(photoItem);

		}
		ensureCover();
		// Called with nothing removed so that coordinates and a landmark are computed for the
		// initial set.
		onPhotoRemoved();
		photoAdapter.setItems(photos);
		photoAdapter.notifyDataSetChanged();

	}
	@Override
	void startPoiLookup() {
	}

	@Override
	void bindListeners() {
		super.bindListeners();
		pageRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if(AppPreferences.getLoginType(view.getContext()) == 1){
                    new BindAccountDlg(view.getContext()).show();
                }
                else {
                    if(photos != null && photos.size() > 0){
                        boolean showDlg = !hasCoordinates();
                        if (showDlg) {
                            showLocationChoice();
                        } else {
                            submitPhotos();
                        }
                    }
                    else{
                        HandlerRegistry.showToast(PosteditorFromShareActivity.this,getString(R.string.edit_noimage_error));
                    }
                }
			}
		});
	}

	/**
	 * Besides answering, copies the first non-zero pair into location; for photos at (0, 0) and
	 * (31.2, 121.5) location becomes (31.2, 121.5). When none qualifies, location keeps its
	 * earlier value.
	 */
	boolean hasCoordinates() {
		if (photos == null || photos.isEmpty())
			return false;

        for (PhotoItem photoItem : photos) {
			if (photoItem.latitude == 0 && photoItem.longitude == 0)
				continue;
			location[0] = photoItem.latitude;
			location[1] = photoItem.longitude;
			return true;
		}

		return false;
	}

	@Override
	void onPhotoRemoved() {
		// Called only to refresh location; its return value is ignored.
		hasCoordinates();
		requestLandmark();
	}

	void requestLandmark() {
		Logger.debug(shareLogTag,"runLandMarkTask, ");
		LocoApplication app = (LocoApplication) getApplicationContext();

		LandmarkJob job = new LandmarkJob();
		job.setCache(landmarkParams);
		job.setSaveToCache(true);

		// The target uses location as it stands, which may still be (0, 0).
		job.setTarget(new SpotItem2(location[0], location[1]));
		if (landmarkTask != null)
			landmarkTask.cancel();

		landmarkTask = app.getThreadPool().submit(job, new DataCallback<SpotItem2>() {

			@Override
			public void onResult(AsyncResult<SpotItem2> task) {
				// A cancelled lookup is dropped, so a superseded result never overwrites address.
				if(task.isCancelled())
					return;

				SpotItem2 spotItem = task.get();
				if(spotItem == null)
					return;
				address = spotItem.getLandmark();

				if (StringUtil.isNotEmpty(address)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// address is checked again on the UI thread because a later lookup may
							// have changed it since the Runnable was posted.
							if (StringUtil.isNotEmpty(address)) {
								landmarkView.setVisibility(View.VISIBLE);
								landmarkView.setText(getString(R.string.fa_map_marker) + " " + address);
							}
						}
					});
				}
			}
		});
	}

	void showLocationChoice(){
		PostAlertDialog dlg = new PostAlertDialog(this);
		dlg.setCurrentListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing the current place takes the device location.
				location[0] = LocoLocation.getInstance(app).getLatitude();
				location[1] = LocoLocation.getInstance(app).getLongitude();
				submitPhotos();
			}
		}).setOtherListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchSpotSearch();
			}
		}).show();
	}

	public void launchSpotSearch(){
		Intent intent = new Intent(this, SearchSpotActivity.class);
		intent.putExtra("needBack", true);
		startActivityForResult(intent, 18);
	}

	public void submitPhotos(){
        if(photos == null || photos.size() == 0) return;

		// publicFlag is read here and passed to every UploadJob.
		publicFlag = publicCheckBox.isChecked();
		spotWriter = new PostDetail();

		HandlerRegistry.sendEmpty(handler, 4097);

		HandlerRegistry.sendWithArgs(handler, 5096, photos.size(), 0);
		// moveCoverToFront runs before the loop, so job indexes follow the order it leaves.
		uploader.removeCancelledOrEmpty();
		moveCoverToFront();

		for(int i=0; i < photos.size(); i++){
			PhotoItem imageItem = photos.get(i);
			String path = imageItem.getPath();
			UploadJob job = new UploadJob(i, path, imageItem.getRotation(), publicFlag);
			uploader.submit(job);
		}

		// When every counted task is already complete, onAllDone is called right away.
		if(uploader.getTaskCount() > 0 && uploader.getCompletedCount() == uploader.getTaskCount()) {
			onAllDone();
		}
	}

	@Override
	public void onItemEvent(int what, Object data, Object dest) {
		// The progress dialog is dismissed for every event, handled here or not.
		if (progressDialog != null)
			progressDialog.dismiss();

		switch (what) {
			case 18:
				ShareResponse spotResponse = (ShareResponse) data;
				if (!spotResponse.hasError()) {
					int successNum = uploader.getCompletedCount();
					// On partial failure the toast reports how many uploads succeeded.
					if (uploader.hasFailures()) {
						HandlerRegistry.showToast(this, getString(R.string.uploadfile_result, ""+successNum));
					}

					final ShareContent shareContent = spotResponse.getShareInfo();
					if (shareContent != null && StringUtil.isNotEmpty(shareContent.getShareUrl())) {
						// The first photo's path supplies the share image.
						String filepath = "file://" + photos.get(0).getPath();

						shareContent.setImagePath(filepath);
						shareContent.setContentId(""+spotResponse.getShareTypeId());
						shareDialog = new PostSuccessDialog(this);
						shareDialog.setOwnerActivity(this);
						shareDialog.setImageClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(), TBSWebViewActivity.class);
								intent.putExtra("uri", shareContent.getShareUrl());
								intent.putExtra("keepScreenOn", true);
								intent.putExtra("fullscreen",true);
								intent.putExtra("useragent",true);
								startActivityForResult(intent, 29);
							}
						});
						shareDialog.setPost(shareContent);
						// Closing the share dialog leads to the same spot detail screen that the
						// branch below opens at once.
						shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			                @Override
			                public void onDismiss(DialogInterface dialog) {
				                Intent detailIntent = new Intent(PosteditorFromShareActivity.this, SpotDetailActivity.class);
								SpotLocation2 spotLocation = new SpotLocation2();
								spotLocation.setLatitude(location[0]);
								spotLocation.setLongitude(location[1]);
								spotLocation.setLandmark(address);
								detailIntent.putExtra("spot", spotLocation);
				                startActivity(detailIntent);
				                finish();
			                }
		                });
						if(photos != null && photos.size() > 0){
							shareDialog.setImageUrl(filepath);
						}
						shareDialog.show();
					} else {
						Intent spotIntent = new Intent(PosteditorFromShareActivity.this, SpotDetailActivity.class);
							SpotLocation2 spotLocation = new SpotLocation2();
							spotLocation.setLatitude(location[0]);
							spotLocation.setLongitude(location[1]);
							spotLocation.setLandmark(address);
							spotIntent.putExtra("spot", spotLocation);
						startActivity(spotIntent);
						finish();
					}
				}
				break;
			default:
				super.onItemEvent(what, data, dest);
				break;
		}
	}

	@Override
	public void onItemEvent(int what, Object dest) {
		switch (what) {

			default:
				if (progressDialog != null)
					progressDialog.dismiss();
				HandlerRegistry.showToast(this, getString(R.string.neterror));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case 18:
				if(resultCode == RESULT_OK && data != null){
					LatLng2 latLng = data.getParcelableExtra("spot");
					if(latLng != null){
						location[0] = latLng.latitude;
						location[1] = latLng.longitude;
						// The landmark lookup is asynchronous, so submitPhotos can start before
						// address is updated.
						requestLandmark();
						submitPhotos();
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the callback from touching views after destroy; clearing empties the
		// lookup cache.
		if (landmarkTask != null)
			landmarkTask.cancel();
		if(landmarkParams != null)
			landmarkParams.clear();
	}



}
