package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.android.DecodeHandler;
import com.google.zxing.android.encode.QRCodeEncoder;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.NotificationHelper;
import com.lorvara.spotter.R;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.datacenter.MapUrls;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.spotter.dialog.ShareMenuPopup;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;

public class TBSWebViewActivity extends Activity {

	private WebView webView;
	private ProgressBar progressBar;
	View loadingView;
	private String url;
	View titleBar;
	private View closeButton;
	TextView titleView;
	View moreButton;
	boolean showMoreMenu;
	String title;
	boolean keepScreenOn = false;
	boolean zoomControlsEnabled = false;
	boolean initialFlag = true;
	boolean fullscreen;
	boolean useUserAgent;
	private String markerContent;
	private float latitude = 0.0f;
	private float longitude = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("uri");
			title = intent.getStringExtra("title");
			keepScreenOn = intent.getBooleanExtra("keepScreenOn", false);
			fullscreen = intent.getBooleanExtra("fullscreen", false);
			useUserAgent = intent.getBooleanExtra("useragent", true);
			showMoreMenu = intent.getBooleanExtra("rightMore", true);
		}

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		if (keepScreenOn) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
			setContentView(R.layout.ctrl_tbs_webview_fullscreen);
		} else {
			setContentView(R.layout.ctrl_tbs_webview);
		}

		initViews();
		titleView.setText(title);
		loadUrl(url);
	}

	private void initViews() {

		titleBar = findViewById(R.id.titlebar);
		closeButton = findViewById(R.id.iv_close);
		titleView = (TextView) findViewById(R.id.xtvtitle);
		moreButton = findViewById(R.id.iv_more);
		if (showMoreMenu) {
			moreButton.setVisibility(View.VISIBLE);
		}
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareMenuPopup popup = new ShareMenuPopup(v.getContext());
				popup.setCallback(new PopupHelper.ResultCallback() {

					@Override
					public void onResult(View v, Object result) {
						if (result instanceof TagItem) {
							int tagId = FormatUtil.parseInt(((TagItem) result)
									.getTagId());
							switch (tagId) {
								case 1: // open in browser
									try {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
									} catch (Exception e) {
									}
									break;
								case 2: // copy link
									try {
										ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
										clipboard.setText(url);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case 3: // save QR code of the link
									if (DeviceUtils
											.hasWriteStoragePermission(TBSWebViewActivity.this)) {
										moreButton.post(new Runnable() {

											@Override
											public void run() {
												saveQrCode(url);
											}
										});
									} else {
										DeviceUtils
												.requestPermissions(
														TBSWebViewActivity.this,
														4107,
														"android.permission.WRITE_EXTERNAL_STORAGE");
									}
									break;
								case 4: // reload
									loadUrl(url);
									break;
							}

						}

					}
				});
				popup.showAtLocation(
						moreButton,
						Gravity.TOP | Gravity.RIGHT,
						0,
						titleBar.getHeight()
								+ DeviceUtils
										.getStatusBarHeight(v.getContext()));
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setProgress(0);
		loadingView = findViewById(R.id.iv_loading);
		webView = (WebView) findViewById(R.id.webview);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.setWebViewClient(new UrlOverrideClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (progressBar != null) {
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						if (!StringUtil.isNotEmpty(title)) {
                            titleView.setText(webView.getTitle());
                        }
					} else {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}
			}
		});
		WebSettings webSettings = webView.getSettings();
		if (useUserAgent) {
			String ua = "";
			ua += webSettings.getUserAgentString();
			ua += " SpotterApp/3.3.0";
			webSettings.setUserAgentString(ua);
		}
		if (url != null && url.contains("weixin.qq.com")) {
			String ua = "";
			ua += webSettings.getUserAgentString();
			ua += " MicroMessenger/6.5.7"; // 模拟微信UA
			webSettings.setUserAgentString(ua);
		}
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		String appCachePath = getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(zoomControlsEnabled);
		webSettings.setUseWideViewPort(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
		if (fullscreen) {
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
		} else {
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}
		webView.addJavascriptInterface(new MapJsBridge(), "android");
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult hitResult = webView.getHitTestResult();
				if (hitResult != null) {
					int type = hitResult.getType();
					if (type == WebView.HitTestResult.IMAGE_TYPE
							|| type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						showQrDialog();
						return true;
					}
				}
				return false;
			}
		});
	}

	void showQrDialog() {
		final OperationPopup popup = new OperationPopup(this, 1);
		popup.setOption1Text("识别二维码");
		popup.setOption1Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = LocoUtils.captureScreen(TBSWebViewActivity.this);
						if (bitmap == null) {
							return;
						}
						DecodeHandler.locoInit();
						byte[] grayPixels = BitmapUtil.toGrayBytes(bitmap);
						final Result result = DecodeHandler.decodeGray(grayPixels,
								bitmap.getWidth(), bitmap.getHeight());
						DecodeHandler.locoRelease();
						if (result != null) {
							if (StringUtil.isUrl(result.toString()) && !result.toString().contains("home.example")) {
								webView.post(new Runnable() {
									@Override
									public void run() {
										final OperationPopup menu = new OperationPopup(v.getContext(), 2);
										menu.setOption1Text("复制链接");
										menu.setOption2Text("打开链接");
										menu.setOption1Listener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													ClipboardManager clipboard = (ClipboardManager) v.getContext()
															.getSystemService(CLIPBOARD_SERVICE);
													clipboard.setText(result.toString());
													menu.dismiss();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										menu.setOption2Listener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(v.getContext(),
														TBSWebViewActivity.class);
												intent.putExtra("uri", result.toString());
												v.getContext().startActivity(intent);
												menu.dismiss();
											}
										});
										menu.showAtLocation(webView, Gravity.CENTER, 0, 0);
									}
								});
							} else {
								HandlerRegistry.broadcast(4108, result.toString());
							}
						}
					}
				});
				popup.dismiss();
			}
		});
		popup.showAtLocation(webView, Gravity.CENTER, 0, 0);
	}

	void loadUrl(final String url) {
		if (webView != null) {
			webView.post(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(url);
				}

			});
		}
	}

	void saveQrCode(String url) {
		int dimension = CoordTransform.dpToPx(240.0f, this);
		Intent intent = new Intent();
		intent.setAction("com.google.zxing.android.ENCODE");
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", url);
		try {
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(this, intent,
					dimension, false);
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			if (bitmap == null) {
				HandlerRegistry.showToast(this, getString(R.string.msg_encode_contents_failed));
			} else {
				String qrPath = FileUtils.getImageDir() + "qr_"
						+ System.currentTimeMillis() / 1000L
						+ ".jpg";
				if (BitmapUtil.saveJpeg(bitmap, 90, qrPath)) {
					HandlerRegistry.showToast(this, "已保存至" + qrPath);
					try {
						MediaScannerConnection.scanFile(this, new String[] { qrPath },
								null, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					HandlerRegistry.showToast(this, "保存失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			HandlerRegistry.showToast(this, "保存失败");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
		} else {
			finish();
		}
	}

	private class UrlOverrideClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
			Logger.debug("WebView",
					"shouldOverrideUrlLoading, url=" + newUrl);
			int iSplit = newUrl.indexOf(":");
			String protocal = "";
			if (iSplit != -1) {
                protocal = newUrl.substring(0, iSplit);
            }
			boolean rtn = false;
			if (protocal.equals("tel")) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(newUrl));
					startActivity(intent);
				} catch (Exception e) {
				}
				rtn = true;
			} else if (protocal.equals("mailto")) {
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(newUrl));
					startActivity(intent);
				} catch (Exception e) {
				}
				rtn = true;
			} else if (protocal.equals("sms") || protocal.equals("smsto")) {
				try {
					Intent intent = null;
					String[] sp=newUrl.split("\\=");
					if (newUrl.contains("body")) {
						String body = URLDecoder.decode(sp[1]);
						intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(newUrl));
						intent.putExtra("sms_body", body);
					} else {
						intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(newUrl));
						intent.putExtra("sms_body", "");
					}
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
				}
				rtn = true;
			} else if (protocal.equals("spotterapp")) {
				if (newUrl.contains("action=stickshare")) {
					Intent data = new Intent();
					data.putExtra("action", "stickshare");
					setResult(RESULT_OK, data);
					finish();
					return true;
				}
				Uri uri = Uri.parse(newUrl);
				Intent intent = NotificationHelper.getDeepLinkIntent(
						TBSWebViewActivity.this, uri);
				if (intent != null) {
					startActivity(intent);
					return true;
				}
				rtn = true;
			} else if (protocal.equals("")) {
				newUrl = "http://" + newUrl;
				rtn = super.shouldOverrideUrlLoading(view, newUrl);
			} else if (protocal.equals("http") || protocal.equals("https")) {
				rtn = super.shouldOverrideUrlLoading(view, newUrl);
			} else {
				rtn = true;
			}
			return rtn;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			HandlerRegistry.showToast(view.getContext(), getString(R.string.neterror));
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				MessageDialog dialog = new MessageDialog(this);
				switch (requestCode) {
					case 4107:
						dialog.setMessage("保存图片到相册，需要读写SD卡权限");
						dialog.show();
						break;
				}
				dialog.show();
				break;
			}
		}
	}

    private class MapJsBridge {
        @JavascriptInterface
        public double getCenterLatitude() {
            return latitude;
        }

        @JavascriptInterface
        public String getGoogleMapUrl() {
            return MapUrls.getMapsScriptUrlChina();
        }

        @JavascriptInterface
        public double getCenterLongitude() {
            return longitude;
        }

        @JavascriptInterface
        public int getMarkerCount() {
            return 1;
        }

        @JavascriptInterface
        public double getMarkerLatitude(int idx) {
            return latitude;
        }

        @JavascriptInterface
        public double getMarkerLongitude(int idx) {
            return longitude;
        }

        @JavascriptInterface
        public String getMarkerContent(int idx) {
            return "<p>" + markerContent + "</p>";
        }

    }
}
