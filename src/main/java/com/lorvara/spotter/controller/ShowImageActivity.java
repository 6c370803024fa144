/*
 * Full-screen pager that shows a list of spot photos, videos, GIFs or a single image URL, with an
 * info overlay and a save-to-gallery action. onCreate picks the item list from one of three intent
 * modes, then binds views, builds the ImagePagerAdapter and wires the listeners, in that order.
 * Each page loads through Universal Image Loader; the completion listener hands the cached file
 * path to a ZoomableImageLayout. Saving either copies the cached file, watermarks a decoded copy,
 * or downloads video/GIF media in the background. The top and bottom panels auto-hide eight
 * seconds after the last user interaction.
 */
package com.lorvara.spotter.controller;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvara.callback.NamedItem;
import com.lorvara.photoselector.anim.AnimationBuilder;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.commonview.ZoomableImageLayout;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.DownloadJobInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.SpotVideo;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.datacenter.TextItem;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowImageActivity extends BaseActivity {
	/**
	 * Page shown first; 0 in single-URL mode, otherwise from the "index" extra.
	 */
	private int startIndex = 0;

	/**
	 * Stays -1 for the single-URL and "images" modes; set from the "showtype" extra (default 2)
	 * only when the list comes from the application, and the value 5 switches setupViewPager to
	 * the author layout.
	 */
	private int showType = -1;

	/**
	 * Its dismiss listener re-enables saveButton, so every save path must end by dismissing it.
	 */
	WaitingDialog loadingDialog;
	private DisplayImageOptions displayOptions;
	/** 定时隐藏上下面板 */
	Runnable hideRunnable;
	View topLayout;
	View bottomLayout;
	View infoButton;
	View backView;
	private TextView pageView;
	TextView descriptionView;
	ImageTextView landmarkView;
	/** 显示原始尺寸的说明 */
	TextView fullSizeView;
	View maskLayout;
	private ViewPager viewPager;
	ImagePagerAdapter adapter;
	/**
	 * Shared with updateItemInfo for the "n/total" label; the adapter keeps its own reference to
	 * the same list.
	 */
	List<?> items;

	View userLayout;
	private View saveButton;
	UserHolder2 userInfoBinder;
	ImageTextView timeView;
	/**
	 * Used to decide whether a save copies the file unwatermarked and to build the watermark name;
	 * a TakePart item overwrites it with its taker when saved.
	 */
	User author;
	private LocoApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ctrl_showimage);
		app = (LocoApplication) getApplication();

		loadingDialog = new WaitingDialog(this);
		// saveButton is disabled while a save runs; this is the single place it becomes clickable
		// again, on both success and failure paths.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				saveButton.setClickable(true);
			}
		});

		// Pixels are decoded so the load can complete. Pages never show the loaded bitmap: onLoadingComplete hands
		// the cached file path to ZoomableImageLayout instead.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;

		// 准备显示图片的参数
		displayOptions = new DisplayImageOptions.Builder()
				.decodingOptions(options)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(false)
				.build();

		// Three modes, tried in order: a single "imageUrl" wrapped in a TextItem, a parcelable
		// "images" list, or the application's selected list.
		Intent intent = getIntent();
		String imageUrl = intent.getStringExtra("imageUrl");
		ArrayList<?> listTmpItems = intent.getParcelableArrayListExtra("images");

		if (StringUtil.isNotEmpty(imageUrl)) {
			startIndex = 0;
			showType = -1;
			TextItem textItem = new TextItem();
			textItem.setText(imageUrl);
			ArrayList<TextItem> list = new ArrayList<TextItem>();
			list.add(textItem);
			items = list;
		} else if (listTmpItems != null) {
			// 要显示的图片
			items = listTmpItems;
			// An empty list closes the activity before any views are bound, so the later setup
			// code can assume items is non-empty.
			if (this.items == null || this.items.size() <= 0) {
				this.finish();
				return;
			}
			startIndex = intent.getIntExtra("index", 0);

		} else {
			startIndex = intent.getIntExtra("index", 0);
			showType = intent.getIntExtra("showtype", 2);
			author = (User) intent.getParcelableExtra("author");

			// 要显示的图片
			items = app.getSelectedList();
			if (items == null || items.size() <= 0) {
				finish();
				return;
			}
		}
		// Views must be bound before setupViewPager uses them, and the adapter must exist before
		// setupListeners, whose handlers call adapter.getItem.
		bindActionBarViews();
		setupViewPager();
		setupListeners();
	}

	@Override
	public void bindActionBarViews() {
		// 按钮区
		backView = this.findViewById(R.id.xivback);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.imageviewer);
		saveButton = findViewById(R.id.xtvSave);
		pageView = (TextView) findViewById(R.id.xtvpage);
		fullSizeView = (TextView) findViewById(R.id.tv_showfullsize);

		maskLayout = this.findViewById(R.id.layout_mask);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());

		landmarkView = (ImageTextView) findViewById(R.id.tv_landmark);
		timeView = (ImageTextView) findViewById(R.id.tv_time);
		infoButton = this.findViewById(R.id.iv_info);
		bottomLayout = this.findViewById(R.id.layout_bottom);
		topLayout = this.findViewById(R.id.layout_top);
		userLayout = this.findViewById(R.id.layout_user);

		userInfoBinder = new UserHolder2(userLayout);
	}

	/** 设置图片滚动等 */
	private void setupViewPager() {
		// Showtype 5 starts with the info mask and author row visible and no info toggle, so the
		// overlay cannot be hidden by the user.
		if (5 == showType) {
			infoButton.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			maskLayout.setVisibility(View.VISIBLE);
			bottomLayout.setBackgroundResource(R.color.transparent);
		}

		adapter = new ImagePagerAdapter(getLayoutInflater(), items);
		viewPager.setAdapter(adapter);
		// The page-change listener is added later in setupListeners, so the first page's info is
		// filled in explicitly here.
		viewPager.setCurrentItem(startIndex);
		updateItemInfo(startIndex);
		// Panels hide only while the info mask is hidden; with the mask open the runnable does
		// nothing and the panels stay up.
		hideRunnable = new Runnable() {
			@Override
			public void run() {
				if (maskLayout.getVisibility() != View.VISIBLE) {
					hideControls();
				}
			}
		};
		// Starts the first eight-second hide timer.
		showControls();
	}

	/** 设置点击等事件监听 */
	private void setupListeners() {
		infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Toggles the mask and matches the bottom bar: transparent over the mask,
				// half-black without it.
				if (maskLayout.getVisibility() == View.VISIBLE) {
					maskLayout.setVisibility(View.GONE);
				} else {
					maskLayout.setVisibility(View.VISIBLE);
				}

				if (maskLayout.getVisibility() == View.VISIBLE) {
					bottomLayout.setBackgroundResource(R.color.transparent);
				} else {
					bottomLayout.setBackgroundResource(R.color.transparent_50_black);
				}
				// Refreshes text fields for the current page after the toggle.
				updateItemInfo(viewPager.getCurrentItem());

			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// Without permission the request is made and the click ends;
				// onRequestPermissionsResult replays the click once all results are granted.
				if (!DeviceUtils.hasWriteStoragePermission(ShowImageActivity.this)) {
					DeviceUtils.requestPermissions(ShowImageActivity.this, 4107,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					return;
				}

				int position = viewPager.getCurrentItem();
				// Returns before disabling the button, so a null item leaves saveButton clickable.
				NamedItem item = adapter.getItem(position);
				if (item == null) {
					return;
				}
				if (item instanceof TakePart) {
					TakePart takePart = (TakePart) item;
					author = takePart.getTaker();
				}

				// From here every branch shows and dismisses loadingDialog, which restores
				// clickability.
				saveButton.setClickable(false);

				// Media type 4 is saved as .mp4 from the file URL, type 3 as .gif from the image
				// URL; both go through downloadMedia.
				boolean isVideo = (item instanceof SpotPhoto && ((SpotPhoto) item).getMediaType() == 4);
				boolean isGif = (item instanceof SpotPhoto && ((SpotPhoto) item).getMediaType() == 3);
				if (isVideo || isGif) {
					int type = ((SpotPhoto) item).getMediaType();
					String playUrl;
					if (type == 4) {
						playUrl = RemoteServer.getInstance().resolveFileUrl(item.getLabel2());
					} else {
						playUrl = RemoteServer.getInstance().resolveImageUrl(item.getLabel2());
					}

					downloadMedia(playUrl, type);
				} else {
					// 保存图片
					loadingDialog.show();

					String saveResult = getString(R.string.save_failed);
					File fsrc = null;

					boolean useFileCopy = false; // 使用文件拷贝

					// 是自己拍的照片
					if (author != null && AppPreferences.getCurrentUserId(ShowImageActivity.this).equals(author.getUserId())) {
						useFileCopy = true;
					}

					File fOri = DiskCacheUtils.findInCache(RemoteServer.getInstance().resolveImageUrl(item.getLabel2()),
							ImageLoader.getInstance().getDiskCache());
					// 原图已缓存时直接拷贝原图
					if (item instanceof SpotPhoto && ((SpotPhoto) item).getFileSize() > 0) {
						fsrc = DiskCacheUtils.findInCache(RemoteServer.getInstance().resolveOriginalUrl(item.getLabel2()),
								ImageLoader.getInstance().getDiskCache());
						if (fsrc != null) {
							useFileCopy = true;
						} else {
							fsrc = fOri;
						}
					} else {
						fsrc = fOri;
					}

					// Nothing is saved if neither image is in the disk cache, leaving the
					// save_failed message.
					if (fsrc != null && fsrc.exists()) {
						String strNewFile = null;
						if (useFileCopy) {
							// 拷贝文件
							strNewFile = FileUtils.newImagePath();
							FileUtils.copyFileByPath(strNewFile, fsrc.getAbsolutePath());
						} else {
							// 加上水印
							Bitmap bitmapRaw = BitmapUtil.decodeSampled(fsrc.getAbsolutePath(), 1);
							if (bitmapRaw == null) {
								int nSampleSize = BitmapUtil.calcSampleSize(fsrc.getAbsolutePath());
								bitmapRaw = BitmapUtil.decodeSampled(fsrc.getAbsolutePath(), nSampleSize);
							}
							if (bitmapRaw != null) {
								Bitmap bmpmask = null;
								try {
									bmpmask = BitmapFactory.decodeResource(getResources(), R.drawable.logo_masker);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
								// If the logo fails to decode, the raw bitmap is still saved, just
								// without a watermark.
								if (bmpmask != null) {
									// 这里拿到作者信息
									String authorname = "";
									if (author != null && StringUtil.isNotEmpty(author.getNickname())) {
										authorname = "@" + author.getNickname();
									}
									// drawWatermark may return null when allocation fails; the
									// null check below then skips saving.
									Bitmap result = drawWatermark(bitmapRaw, bmpmask, authorname);
									bitmapRaw.recycle();
									bmpmask.recycle();
									bitmapRaw = result;
								}
								if (bitmapRaw != null) {
									strNewFile = FileUtils.newImagePath();
									// A failed write clears strNewFile so the result message stays
									// save_failed.
									if (!BitmapUtil.saveBitmap(bitmapRaw, 100, strNewFile)) {
										strNewFile = null;
									}
									bitmapRaw.recycle();
								}
							}
						}

						if (strNewFile != null) {
							try {
								// Scanning registers the new file so gallery apps can list it; a
								// scan error does not turn the result into a failure.
								MediaScannerConnection.scanFile(ShowImageActivity.this, new String[] { strNewFile }, null, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							saveResult = getString(R.string.save_ok);
						}
					}
					// 提示用户保存文件
					HandlerRegistry.showToast(app, saveResult);
					// This path runs synchronously inside the click handler, so the dialog is
					// shown and dismissed within it.
					loadingDialog.dismiss();
				}
			}
		});

		// 监听图片切换
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int index) {
				updateItemInfo(index);
			}

			@Override
			public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(final int arg0) {
			}

		});

		fullSizeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				int position = viewPager.getCurrentItem();
				NamedItem item = adapter.getItem(position);
				// The prompt applies only to SpotPhoto items with a known original file size.
				if (null != item && item instanceof SpotPhoto && ((SpotPhoto) item).getFileSize() > 0) {
					String url = RemoteServer.getInstance().resolveOriginalUrl(item.getLabel2());
					// Page views are tagged with their position in instantiateItem; if the page
					// has been destroyed the prompt is simply hidden.
					View itemView = viewPager.findViewWithTag(position);
					Logger.debug("ShowImage", "show ori, from child, view=" + itemView + ", imageurl=" + url);
					if (itemView != null) {
						ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.xpBar);
						// The listener replaces the page's image with the original once it lands
						// in the disk cache.
						ImageLoader.getInstance().loadImage(url, displayOptions, new LocoImageDownLoadingListener(progressBar, itemView, position));
					} else {
						fullSizeView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 显示顶部上下按钮
	 */
	void showControls() {
		// Animations play only when panels were hidden, so repeated calls just restart the timer.
		if (bottomLayout.getVisibility() != View.VISIBLE) {
			bottomLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			try {
				AnimationBuilder bt = new AnimationBuilder(this, R.anim.translate_up_in);
				bt.build().playOn(bottomLayout);
				bt = new AnimationBuilder(this, R.anim.translate_down_in);
				bt.build().playOn(topLayout);
			} catch (Exception e) {
			}
		}

		// Removing before posting keeps a single pending hide, always eight seconds after the
		// latest call.
		bottomLayout.removeCallbacks(hideRunnable);
		bottomLayout.postDelayed(hideRunnable, 8000);
	}

	/**
	 * 隐藏顶部上下按钮
	 */
	void hideControls() {
		// Each panel is checked separately so an already-hidden one is not animated again.
		if (bottomLayout.getVisibility() != View.GONE) {
			try {
				AnimationBuilder bt = new AnimationBuilder(this, R.anim.translate_down_out);
				bt.build().playOn(bottomLayout);
			} catch (Exception e) {
			}

			bottomLayout.setVisibility(View.GONE);
		}

		if (topLayout.getVisibility() != View.GONE) {
			try {
				AnimationBuilder bt = new AnimationBuilder(this, R.anim.translate_up_out);
				bt.build().playOn(topLayout);
			} catch (Exception e) {
			}
			topLayout.setVisibility(View.GONE);
		}
	}

	void updateItemInfo(int position) {
		// Converted to 1-based for the page label: index 2 of 5 items shows "3/5"; lookups
		// subtract 1 again.
		position += 1;
		NamedItem item = adapter.getItem(position - 1);
		if (item != null) {
			if (item instanceof SpotPhoto) {
				SpotPhoto takePart = (SpotPhoto) item;
				if (takePart.getTimestamp() != 0) {
					timeView.setVisibility(View.VISIBLE);
					// Timestamps are in seconds, so they are multiplied by 1000 for Date; 0 hides
					// the time row.
					timeView.setText(DateUtils.formatDateMinute(new Date(takePart.getTimestamp() * 1000L)));
				} else {
					timeView.setVisibility(View.GONE);
				}

				if (StringUtil.isNotEmpty(takePart.getName())) {
					descriptionView.setText(takePart.getName());
					descriptionView.setVisibility(View.VISIBLE);
				} else {
					descriptionView.setVisibility(View.GONE);
				}

				if (StringUtil.isNotEmpty(takePart.getLocationText())) {
					landmarkView.setText(takePart.getLocationText());
					landmarkView.setVisibility(View.VISIBLE);
				} else {
					landmarkView.setVisibility(View.GONE);
				}

				if (item instanceof SpotPhoto && ((SpotPhoto) item).getFileSize() > 0) {
					File file = DiskCacheUtils.findInCache(RemoteServer.getInstance().resolveOriginalUrl(item.getLabel2()),
							ImageLoader.getInstance().getDiskCache());
					// The full-size prompt with the original's size stays visible until a cached
					// original of at least 50 bytes exists.
					if (file == null || file.length() < 50) {
						fullSizeView.setVisibility(View.VISIBLE);
						fullSizeView.setText(getString(R.string.showori, "" + FormatUtil.formatFileSizeShort(((SpotPhoto) item).getFileSize())));
					} else {
						fullSizeView.setVisibility(View.GONE);
					}
				} else {
					fullSizeView.setVisibility(View.GONE);
				}
			} else if (item instanceof TakePart) {
				// 如果是用户拍摄的图片，显示下用户信息
				TakePart takePart = (TakePart) item;
				User user = takePart.getTaker();
				// Binds the taker to the author row; the time is set without the zero check used
				// for SpotPhoto.
				userInfoBinder.bind(user, position - 1);
				SpotPhoto photo = takePart.getContentData();
				timeView.setText(DateUtils.formatDateMinute(new Date(photo.getTimestamp() * 1000L)));

				if (StringUtil.isNotEmpty(photo.getName())) {
					descriptionView.setText(photo.getName());
					descriptionView.setVisibility(View.VISIBLE);
				} else {
					descriptionView.setVisibility(View.GONE);
				}

				if (StringUtil.isNotEmpty(photo.getLocationText())) {
					landmarkView.setText(photo.getLocationText());
					landmarkView.setVisibility(View.VISIBLE);
				} else {
					landmarkView.setVisibility(View.GONE);
				}
			} else if (item instanceof TextItem) {
				infoButton.setVisibility(View.GONE);
			} else {
				// Items of any other NamedItem type hide the info, save and page controls.
				infoButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				pageView.setVisibility(View.GONE);
			}
			// Runs only for a non-null item, so a non-NamedItem entry leaves the previous label.
			pageView.setText(position + "/" + items.size());
		}
	}

	/** 保存视频或GIF文件 */
	void downloadMedia(final String url, final int mediaType) {
		// Seconds since the epoch make the saved name, e.g. "spotter_1700000000.mp4"; two saves in
		// the same second share a name.
		long timepass = System.currentTimeMillis() / 1000;
		final String dir;
		final String saveName;
		if (mediaType == 4) {
			dir = FileUtils.getSpotterVideosDir().getAbsolutePath();
			saveName = "spotter_" + timepass + ".mp4";
		} else {
			dir = FileUtils.getSpotterImagesDir().getAbsolutePath();
			saveName = "spotter_" + timepass + ".gif";
		}

		loadingDialog.show();
		// The temporary download name is the URL's MD5 with ".mp4", whatever the media type; it is
		// renamed on success.
		String fname = FormatUtil.md5Hex(url.getBytes()) + ".mp4";
		DownloadJobInfo downloadJobInfo = new DownloadJobInfo(StorageUtils.getIndividualCacheDirectory(this).getAbsolutePath(), fname, url,
				new DownloadJobInfo.DownloadJobListener() {
					@Override
					public void onFinish(final DownloadJobInfo downloadJobInfo, final String error) {
						// A file of 10 bytes or less counts as failed and is left in the cache
						// directory.
						if (FileUtils.fileLength(downloadJobInfo.getFilePath()) <= 10) {
							// UI work is posted to the main thread so the toast and dialog are
							// touched there whichever thread reports.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									HandlerRegistry.showToast(ShowImageActivity.this, "保存失败");
									loadingDialog.dismiss();
								}
							});
						} else {
							// Moves the download into the public videos or images folder before
							// scanning it there.
							FileUtils.renameFile(downloadJobInfo.getFilePath(), dir + "/" + saveName);
							try {
								MediaScannerConnection.scanFile(ShowImageActivity.this, new String[] { dir + "/" + saveName }, null,
										null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									HandlerRegistry.showToast(ShowImageActivity.this, "已保存至" + dir + "/" + saveName);
									loadingDialog.dismiss();
								}
							});
						}
					}

					@Override
					public void onStart(final DownloadJobInfo downloadJobInfo, final String filePath) {
					}

					@Override
					public void onStatusChanged(final DownloadJobInfo jobInfo, final String status) {
						// Any status change is treated as a failure and ends the save.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								HandlerRegistry.showToast(ShowImageActivity.this, "保存失败!");
							}
						});
					}
				});
		downloadJobInfo.start();

	}

	/**
	 * 为图片加上水印
	 */
	private Bitmap drawWatermark(final Bitmap bscr, final Bitmap bmark, final String userName) {
		Bitmap bresult = null;
		try {
			// Clears the image cache and requests GC before allocating a full ARGB copy; on
			// OutOfMemoryError the method returns null.
			ImageLoader.getInstance().clearMemoryCache();
			System.gc();
			bresult = Bitmap.createBitmap(bscr.getWidth(), bscr.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			ImageLoader.getInstance().clearMemoryCache();
			System.gc();
		}

		if (bresult != null) {
			int width = bresult.getWidth();
			int height = bresult.getHeight();
			Canvas canvas = new Canvas(bresult);
			canvas.drawBitmap(bscr, 0, 0, null);

			// Sizes scale with width; e.g. width 600 gives maskSize 250, margin 16 and stextSize
			// 104.
			int maskSize = width * 5 / 12; // 水印框尺寸
			int margin = maskSize / 15; // 内边距
			int textwidth = 0;
			int stextSize = maskSize * 5 / 12;
			if (StringUtil.isNotEmpty(userName)) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				int textSize = 7;
				// Grows the text until its estimated width exceeds stextSize - margin; for a
				// 20-char name at width 600 it stops at size 14 with width 93. If no size
				// qualifies, it ends at 40 with the width computed for 39.
				for (; textSize < 40; textSize++) {
					textwidth = userName.length() * textSize * 2 / 3;
					if (textwidth > stextSize - margin) {
						break;
					}
				}

				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
				paint.setTextSize(textSize);
				paint.setShadowLayer(textSize / 3, textSize / 3, -textSize / 3, 0xA0000000);
				// Text is right-aligned with a half-margin inset just above the bottom edge, under
				// the logo.
				canvas.drawText(userName, width - textwidth - margin / 2, height - 1.3F * margin, paint);
			}

			if (bmark != null) {
				// The logo shrinks by the text width, e.g. (250 - 93) / logo width, so logo and
				// text share the mask box.
				float scale = (float) (maskSize - textwidth) / bmark.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				// Places the scaled logo's bottom-right corner one margin in from the image's
				// bottom-right corner.
				matrix.postTranslate(width - maskSize - margin, height - scale * bmark.getHeight() - margin);
				canvas.drawBitmap(bmark, matrix, null);
			}

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			if (bmark != null) {
				// bmark is recycled here and again by the caller after this returns.
				bmark.recycle();
			}
		}
		return bresult;
	}

	@Override
	public void onUserInteraction() {
		// Any touch or key event reshows the panels and restarts the hide timer.
		showControls();
	}

	/** 原图已缓存时返回原图地址，否则返回普通图片地址 */
	private String getDisplayUrl(final NamedItem item) {
		if (item == null) {
			return null;
		}
		String url = RemoteServer.getInstance().resolveImageUrl(item.getLabel2());
		if (item instanceof SpotPhoto && ((SpotPhoto) item).getFileSize() > 0) {
			String oriUrl = RemoteServer.getInstance().resolveOriginalUrl(item.getLabel2());
			File fOri = DiskCacheUtils.findInCache(oriUrl, ImageLoader.getInstance().getDiskCache());
			// Used by both instantiateItem and destroyItem, so both resolve the same URL and the
			// cancel matches the load.
			if (fOri != null && fOri.length() > 50) {
				return oriUrl;
			}
		}
		return url;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (viewPager != null) {
			// Detaching the adapter lets the pager drop its pages before the activity goes away.
			viewPager.setAdapter(null);
		}
		if (bottomLayout != null) {
			// Stops a pending hide from running after destruction.
			bottomLayout.removeCallbacks(hideRunnable);
		}
		loadingDialog.dismiss();
	}

	/** 图片加载监听 */
	public class LocoImageDownLoadingListener extends SimpleImageLoadingListener {
		/**
		 * May be null; each callback checks before touching it.
		 */
		private ProgressBar progressBar;
		View itemView;
		int position;

		public LocoImageDownLoadingListener(final ProgressBar progressBar, final View itemView, final int position) {
			this.progressBar = progressBar;
			this.itemView = itemView;
			this.position = position;
		}

		@Override
		public void onLoadingStarted(final String imageUri, final View view) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			// Only the current page hides the prompt, and only when the completed URI contains
			// "type=o".
			if (position == viewPager.getCurrentItem() && imageUri.contains("type=o")) {
				fullSizeView.setVisibility(View.GONE);
			}

			// The loaded bitmap is ignored; the disk-cached file, if over 50 bytes, is shown by
			// path at the page's current size.
			File fOri = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
			if ((fOri != null && fOri.length() > 50) && itemView != null) {
				ZoomableImageLayout imageLayout = (ZoomableImageLayout) itemView.findViewById(R.id.zoomablelayout);
				if (imageLayout != null) {
					imageLayout.setViewSize(itemView.getWidth(), itemView.getHeight());
					imageLayout.setImagePath(fOri.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Each page is its inflated layout itself, so isViewFromObject is an identity check and
	 * destroyItem receives that same view.
	 */
	protected class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private List<?> items;

		public ImagePagerAdapter(final LayoutInflater inflater, final List<?> items) {
			this.inflater = inflater;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		NamedItem getItem(final int pos) {
			// Out-of-range positions and entries that are not NamedItem both yield null, which
			// callers treat as "nothing to show".
			if (pos >= 0 && pos < getCount() && (items.get(pos) instanceof NamedItem)) {
				return (NamedItem) items.get(pos);
			}
			return null;
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return object == view;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			// Tile bitmaps are recycled before the view is removed.
			ZoomableImageLayout imageLayout = (ZoomableImageLayout) ((View) object).findViewById(R.id.zoomablelayout);
			if (imageLayout != null) {
				imageLayout.recycleTiles();
			}
			container.removeView((View) object);

			NamedItem item = getItem(position);
			if (item != null) {
				String url = getDisplayUrl(item);
				// The cancel key uses the same URL that getDisplayUrl gave instantiateItem.
				ImageLoader.getInstance().cancelDisplayTask(new NonViewAware(url, new ImageSize(0, 0), ViewScaleType.CROP));
			}
		}

		@Override
		public Object instantiateItem(final ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_zoomableimage, view, false);
			// The position tag lets the full-size click handler find this page with
			// findViewWithTag.
			imageLayout.setTag(position);
			view.addView(imageLayout);

			Logger.debug("ShowImage", "instantiateItem, pos=" + position + ", curPos=" + viewPager.getCurrentItem());

			final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.xpBar);
			final View zoomableLayout = imageLayout.findViewById(R.id.zoomablelayout);
			ImageView gifView = (ImageView) imageLayout.findViewById(R.id.gifview);
			View playVideo = imageLayout.findViewById(R.id.iv_play);
			final NamedItem item = getItem(position);
			if (item != null) {
				// Videos show a thumbnail with a play button; the player receives the unresolved
				// label.
				if (item instanceof SpotVideo || (item instanceof SpotPhoto && ((SpotPhoto) item).getMediaType() == 4)) {
					zoomableLayout.setVisibility(View.GONE);
					gifView.setVisibility(View.VISIBLE);
					playVideo.setVisibility(View.VISIBLE);
					playVideo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
							intent.putExtra("playurl", item.getLabel2());
							v.getContext().startActivity(intent);
						}
					});
					ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(item.getLabel2()), gifView);
				} else if (item instanceof SpotPhoto && ((SpotPhoto) item).getMediaType() == 3) {
					zoomableLayout.setVisibility(View.GONE);
					gifView.setVisibility(View.VISIBLE);
					playVideo.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(item.getLabel2()), gifView);
				} else {
					zoomableLayout.setVisibility(View.VISIBLE);
					gifView.setVisibility(View.GONE);
					playVideo.setVisibility(View.GONE);

					// Plain photos load into the disk cache first; LocoImageDownLoadingListener
					// then feeds the file to the zoomable view.
					String url = getDisplayUrl(getItem(position));
					ImageLoader.getInstance().loadImage(url, displayOptions, new LocoImageDownLoadingListener(progressBar, imageLayout, position));
				}
			}
			return imageLayout;
		}

	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A cancelled request has empty results and is ignored.
		if (grantResults.length == 0)
			return;
		// Any denial shows the explanation dialog and stops, so the save replays only when all
		// requested permissions are granted.
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				MessageDialog messageDialog = new MessageDialog(ShowImageActivity.this);
				switch (requestCode) {
				case 4107:
					messageDialog.setMessage("保存图片到相册，需要读写SD卡权限");
					messageDialog.show();
					break;
				default:
					break;
				}
				messageDialog.show();
				return;
			}
		}

		switch (requestCode) {
		case 4107:
			// Replays the save now that storage access is granted.
			saveButton.performClick();
			break;
		default:
			break;
		}
	}
}
