/*
 * Lets the user take a photo or pick one from the gallery, sends it through CutPictureActivity,
 * and returns the cropped path to the caller. onCreate reads options from the intent and, when
 * external storage is mounted, shows a two-entry chooser whose dismissal finishes the activity.
 * The camera route writes into a temp file held in cameraFile, which is saved and restored across
 * instance state so the capture result can still be located. Each crop uses request 3, and its
 * destPath comes back to the caller as a one-element imagePaths list with RESULT_OK.
 */
package com.lorvara.spotter.controller;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.NotificationHelper;
import com.lorvara.spotter.R;
import com.lorvara.spotter.dialog.ListDialog;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.util.FileUtils;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPictureActivity extends Activity {
	String logTag = "SelectPictureActivity";
	ListDialog sourceDialog;
	int maxNum;
	boolean multiImages;
	int cutStyle;
	String title;
	File cameraFile;

	/**
	 * Position 0 and position 1 follow the order of the entries built in onCreate: take photo,
	 * then from album. The gallery picker is started only when multiImages is false, under request
	 * 2.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			switch (pos) {
			case 0:
				openCamera();
				break;
			case 1:
				try {
					if (!multiImages) {
						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						i.setType("image/*");
						startActivityForResult(i, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture target written by onSaveInstanceState, in case the activity was
		// recreated while the camera was open.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null)
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		View dummy = new View(this);
		dummy.setBackgroundColor(0xFFFFFF);
		setContentView(dummy);
		Intent intent = getIntent();
		multiImages = intent.getBooleanExtra("multiImages", false);
		title = intent.getStringExtra("title");
		cutStyle = intent.getIntExtra("cutStyle", 0);
		maxNum = intent.getIntExtra("maxMultiNum", 1);
		// Without mounted external storage, a toast is shown and the activity finishes at once.
		if (DeviceUtils.isExternalStorageMounted()) {
			sourceDialog = new ListDialog(this);

			CharSequence[] sources = new CharSequence[] {
					getString(R.string.takephoto),
					getString(R.string.fromalbum) };
			List<String> values = new ArrayList<String>();
			for (CharSequence s : sources) {
				values.add((String) s);
			}
			sourceDialog.setStringItems(values);
			sourceDialog.setOnAdapterItemClickListener(itemClickListener);
			sourceDialog.setHeaderText(title);
			sourceDialog.show();

			// Any dismissal of the chooser ends this activity.
			sourceDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		} else {
			HandlerRegistry.showToast(SelectPictureActivity.this, "未检测到SD卡");
			finish();
		}
	}

	/**
	 * Without camera permission, it requests it under 4105 and returns; onRequestPermissionsResult
	 * calls this method again once the permission is granted. Otherwise it creates a new temp file
	 * and passes its URI as EXTRA_OUTPUT so the camera writes there, under request 1.
	 */
	void openCamera() {
		if(!DeviceUtils.hasCameraPermission(this)){
			DeviceUtils.requestPermissions(this, 4105, Manifest.permission.CAMERA);
			return;
		}
		cameraFile = FileUtils.getTempImageFile(this);
		try {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri outputFileUri = NotificationHelper.getFileUri(this, i, cameraFile);
			i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(i, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null)
			outState.putString("cameraFile", cameraFile.getPath());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sourceDialog != null)
			sourceDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(logTag, "onActivityResult, requestCode=" + requestCode
				+ "; resultCode=" + resultCode + ", data=" + data);
		switch (requestCode) {
		// Prefers a path resolved from a content URI in the result. It falls back to cameraFile
		// when there is no data, no content URI, or no DATA value. For example, a camera that
		// returns null data uses the temp file it wrote through EXTRA_OUTPUT.
		case 1:
			try {
				String imagePath;
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri != null &&
							originalUri.toString().contains("content")) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(originalUri, proj, null,
								null, null);
						imagePath = null;
						int index = cursor == null ? -1 : cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						if (index >= 0 && cursor.moveToFirst())
							imagePath = cursor.getString(index);
						if (imagePath == null)
							imagePath = cameraFile.toString();
					} else {
						imagePath = cameraFile.toString();
					}
				} else {
					imagePath = cameraFile.toString();
				}
				File imageFile = new File(imagePath);
				// Only an existing, non-empty image is sent on to cropping, with cameraFile as the
				// crop destination.
				if (imageFile.exists() && imageFile.length() != 0) {
					Intent intent = new Intent(this, CutPictureActivity.class);
					intent.putExtra("cutStyle", cutStyle);
					intent.putExtra("imageSrc", Uri.fromFile(imageFile));
					intent.putExtra("imageDest", cameraFile.toString());
					startActivityForResult(intent, 3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The gallery URI goes to cropping directly, without an imageDest extra.
		case 2:
			if (data != null) {
				try {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						Logger.debug(logTag, "originalUri is: " + originalUri);
						Intent intent = new Intent();
						intent.setClass(this, CutPictureActivity.class);
						intent.putExtra("cutStyle", cutStyle);
						intent.putExtra("imageSrc", originalUri);
						startActivityForResult(intent, 3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Wraps the crop's destPath in a one-element list and returns it to the caller.
		case 3:
			if (resultCode == RESULT_OK) {
				ArrayList<String> source = new ArrayList<String>();
				source.add(data.getStringExtra("destPath"));
				Intent result = new Intent();
				result.putStringArrayListExtra("imagePaths", source);
				setResult(RESULT_OK, result);
				finish();
			}
			break;
		// Forwards the selectedData list unchanged as imagePaths.
		case 5:
			if (resultCode == RESULT_OK) {
				Intent result = new Intent();
				result.putStringArrayListExtra("imagePaths",
						data.getStringArrayListExtra("selectedData"));
				setResult(RESULT_OK, result);
				finish();
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(grantResults.length == 0)
			return;
		// On the first denied permission, a dialog is shown, carrying a message only for 4105, and
		// nothing else runs.
		for(int i = 0; i < grantResults.length; i++){
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
				MessageDialog dialog = new MessageDialog(this);//show dialog with custom message
				switch(requestCode){
				case 4105:
					dialog.setMessage("拍照需要获取相机权限");
					break;
				}
				dialog.show();
				return;
			}
		}
		// Once every permission is granted, 4105 retries openCamera, and any other code is passed
		// to HandlerRegistry.broadcastEmpty.
		switch(requestCode){
		case 4105:
			openCamera();
			break;
		default:
			HandlerRegistry.broadcastEmpty(requestCode);
			break;
		}
	}
	
}
