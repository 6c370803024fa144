/*
 * Shows a picked image in a crop view, lets the user rotate it in 90-degree steps, and writes the
 * chosen region of the full-size image to a file. onCreate reads the source URI, destination path
 * and crop style from the intent extras, turns the URI into a file path and loads a preview bitmap
 * into cutView. Each rotation replaces the preview bitmap and increments rotateCount. On crop,
 * cropAndSave decodes the original from disk again, applies the file's orientation degree plus 90
 * degrees per rotateCount, maps the on-screen rectangle to image pixels and returns the saved path
 * in the destPath extra.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lorvara.gallery.common.ImageRotator;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.TakeCameraView;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;
import com.lorvara.util.Logger;

/**
 * 图片编辑
 *
 */
public class CutPictureActivity extends Activity{
	private static final String LOG_TAG = "CutPicture";
	private TakeCameraView cutView;
	private ImageView cutButton;
	private ImageView quitButton;
	private ImageView actionButton;
	private Bitmap bitmap;
	// 图片的URL和源文件
	private Uri imageUri;
	/**
	 * Screen width and height in pixels, read in onCreate; cropAndSave assumes the preview fills
	 * the full width and is centred vertically in this area.
	 */
	private int[] screenSize;
	// 拍摄的图片
	byte[] imageData = null;
	String imgPath;
	// 保存路径
	String destPath;
	// 图片裁剪的样式
	int cutStyle;
	// 已旋转90度的次数
	private int rotateCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutpicture);
		initViews();
		// 屏幕长宽
		screenSize = new int[] { DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this) };
		// 得到图片的url
		Bundle bundle = getIntent().getExtras();
		// imageSrc is the only extra the crop needs; imageDest may be empty and cutStyle defaults
		// to 0. A null imageSrc fails inside the try below and finishes the activity.
		imageUri = bundle.getParcelable("imageSrc");
		// 目标文件路径
		destPath = bundle.getString("imageDest");
		// 裁剪样式
		cutStyle = bundle.getInt("cutStyle", 0);
		cutView.setCutStyle(cutStyle);
		Logger.debug(LOG_TAG, "get photo url:" + imageUri);
		try {
			// For a file: URI the path is everything after the first six characters. A content URI
			// is resolved through the MediaStore DATA column on its first row. Any other URI
			// closes the screen without setting a result.
			if (imageUri.toString().startsWith("file:")) {
				imgPath = imageUri.toString().substring(6);
			} else if (imageUri.toString().contains("content")) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(imageUri, proj,
						null, null, null);
				try {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					Logger.debug(LOG_TAG, "get photo imgPath column= " + index);
					imgPath = cursor.getString(index);
				} finally {
					cursor.close();
				}
			} else {
				finish();
				return;
			}
			// If nothing exists at that path, it is passed through FormatUtil.urlDecode and
			// loading goes ahead with the decoded string.
			if (!FileUtils.fileExists(imgPath)) {
				imgPath = FormatUtil.urlDecode(imgPath);
			}
			loadPicture();
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}
	
	void initViews(){
		cutView = (TakeCameraView) this.findViewById(R.id.takecameraview);
		cutButton = (ImageView) this.findViewById(R.id.cutpicture);
		quitButton = (ImageView) this.findViewById(R.id.quit);
		actionButton = (ImageView)this.findViewById(R.id.action);
		cutButton.setOnClickListener(cutListener);
		quitButton.setOnClickListener(quitListener);
		actionButton.setOnClickListener(rotateListener);
	}
	
	void loadPicture() {
		Logger.debug(LOG_TAG, "UpdateDrawable, uri = " + imageUri.toString() + "\n  imgPath = "
				+ imgPath);
		// The preview is loaded already turned by the degree BitmapUtil.getDegree reads for the
		// file; cropAndSave repeats the same call on the full image so both start from the same
		// orientation.
		int degree = BitmapUtil.getDegree(imgPath);
		bitmap = BitmapUtil.loadBitmap(imgPath, degree);
		// 将图片保存到cutView中
		cutView.loadBitmap(bitmap);
	}

	/**
	 * 图片裁剪
	 */
	public final View.OnClickListener cutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cutpicture:
				cropAndSave(Activity.RESULT_OK);
				break;
			default:
				break;
			}
		}
	};

	public final View.OnClickListener quitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CutPictureActivity.this.setResult(Activity.RESULT_CANCELED);
			CutPictureActivity.this.finish();
		}
	};
	
	public final View.OnClickListener rotateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The rotated copy becomes the preview only if cutView accepts it; otherwise the copy
			// is recycled and the old bitmap and count stay. On success the old bitmap is recycled
			// and rotateCount records how many 90-degree turns cropAndSave must reapply.
			if (bitmap != null) {
				Bitmap bm = ImageRotator.rotate(bitmap,
						90, false);
				if (!cutView.loadBitmap(bm)) {
					if (bm != null) {
						bm.recycle();
					}
				} else {
					cutView.invalidate();
					if (bitmap != null) {
						bitmap.recycle();
					}
					bitmap = bm;
					rotateCount++;
				}
			}
		}

	};

	private void cropAndSave(int resultCode) {
		if (cutView == null)
			return;
		try {
			Rect rect = cutView.getCutRect();
			// Height of the image as displayed at screen width. Example: a 1080x1920 screen and a
			// 4000x3000 preview give height 810, so the image occupies y 555 to 1365.
			int height = (int) ((double) screenSize[0] * bitmap.getHeight() / bitmap.getWidth());
			int width = screenSize[0];
			// 对裁剪的范围做对齐处理
			if (rect.left < 0)
				rect.left = 0;
			// Clamps the rectangle horizontally to the screen and vertically to the displayed
			// image band; with the band 555..1365, a top of 500 becomes 555.
			if (rect.left > screenSize[0])
				rect.left = screenSize[0];
			if (rect.right < 0)
				rect.right = 0;
			if (rect.right > screenSize[0])
				rect.right = screenSize[0];
			if (rect.top < (screenSize[1] - height) / 2)
				rect.top = (screenSize[1] - height) / 2;
			if (rect.top > (screenSize[1] + height) / 2)
				rect.top = (screenSize[1] + height) / 2;
			if (rect.bottom < (screenSize[1] - height) / 2)
				rect.bottom = (screenSize[1] - height) / 2;
			if (rect.bottom > (screenSize[1] + height) / 2)
				rect.bottom = (screenSize[1] + height) / 2;
			// Stops without setting a result if clamping left an empty rectangle or one outside
			// the band.
			if (rect.width() <= 0 || rect.height() <= 0 //
					|| rect.top >= (screenSize[1] + height) / 2 //
					|| rect.bottom <= (screenSize[1] - height) / 2)
				return;

			// The crop is taken from a freshly decoded original, so its resolution is not limited
			// to the preview's.
			Bitmap fullBitmap = BitmapUtil.loadBitmap(imgPath, BitmapUtil.getDegree(imgPath));
			// 重新读取原图并应用之前的旋转
			if(rotateCount > 0){
				int angle = 90 * rotateCount;
				fullBitmap = ImageRotator.rotate(fullBitmap, angle, true);
			}
			// 裁剪图片
			if (fullBitmap != null) {
				int bmWidth = fullBitmap.getWidth();
				int bmHeight = fullBitmap.getHeight();
				// Screen-to-image scale factors. Continuing the example with a 4000x3000 full
				// image, both ratios are about 3.704, so a rect top of 600 maps to cutTop
				// (600-555)*3.704 = 166.
				double widthRatio = (double) bmWidth / width;
				double heightRatio = (double) bmHeight / height;
				int cutLeft = (int) (rect.left * widthRatio);
				int cutTop = (int) ((rect.top - (screenSize[1] - height) / 2) * heightRatio);
				int cutRight = (int) (rect.right * widthRatio);
				int cutBottom = (int) ((rect.bottom - (screenSize[1] - height) / 2) * heightRatio);
				if(cutRight - cutLeft > 0 && cutBottom - cutTop > 0){
					Bitmap cutBitmap = Bitmap.createBitmap(fullBitmap, cutLeft, cutTop,
							cutRight - cutLeft, cutBottom - cutTop);
					// Without a usable destination the crop goes to a temporary file from
					// FileUtils, and that path is what the caller receives.
					if (!StringUtil.isNotEmpty(destPath)) {
						destPath = FileUtils.getTempImageFile(this).toString();
					}
					BitmapUtil.saveBitmap(cutBitmap, 100, destPath);
					cutBitmap.recycle();
					Intent intent = new Intent();
					intent.putExtra("destPath", destPath);
					Logger.debug(LOG_TAG, "savePicture, " + destPath);
					this.setResult(resultCode, intent);
					this.finish();
				}
				// Reached after finish() too. Any exception in this method closes the activity
				// with RESULT_CANCELED.
				fullBitmap.recycle();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			imageData = null;
			// Only the preview bitmap is recycled here; exceptions during cleanup are ignored so
			// super.onDestroy still runs.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception exc) {
		}
		super.onDestroy();
	}
}
