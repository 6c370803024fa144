/*
 * Shows a web page whose address and title come from the starting intent's "uri" and "title"
 * extras. initViews creates the WebView in code, adds it to a layout container, attaches page and
 * chrome clients and a JavaScript bridge exposed as "android", and enables JavaScript, zoom and
 * geolocation. onDestroy stops and destroys the view.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class WebViewActivity extends Activity{
	WebView webView;
	ProgressBar progressBar;
	boolean loadingEnabled = true;
    private View backButton;
    private String url;
    TextView titleView;
    String title;
    boolean displayZoomControls = true;

    private float downX = 0;
    private float downY = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_webview);
		initViews();
        Intent intent = getIntent();
        // With no intent, url and title both stay null, so the title view receives null and
        // loadUrl is called with null.
        if(intent != null){
            url = intent.getStringExtra("uri");
            title = intent.getStringExtra("title");
        }

        titleView.setText(title);

		loadUrl(url);
	}

	private void initViews() {
        backButton = findViewById(R.id.xivback);
        titleView = (TextView) findViewById(R.id.xtvtitle);

        progressBar  = (ProgressBar)findViewById(R.id.progressbar);
		progressBar.setProgress(0);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.webviewLayout);
		// Because the view is created here rather than inflated, it must be added to the container
		// by hand, and onDestroy has to destroy it.
		webView = new WebView(this);
		linearLayout.addView(webView);
        backButton.setOnClickListener(new BackClickListener(this));
		webView.setWebViewClient(new PageClient(this));
		webView.setWebChromeClient(new ChromeClient(this));

		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(displayZoomControls);
		
		settings.setGeolocationEnabled(true);
		// Geolocation data is stored under the app's private files directory.
		settings.setGeolocationDatabasePath(getFilesDir().getPath());
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.addJavascriptInterface(new JsBridge(this), "android");
	}
	
	/**
	 * The load is posted to the view's queue, so it runs after the current UI-thread work
	 * finishes. If the WebView was never created, nothing happens.
	 */
	void loadUrl(String url){
		if(webView != null){
			webView.post(new LoadUrlRunnable(this, url));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Teardown runs after super.onDestroy, and any exception is only printed, so destruction
		// is not interrupted.
		try
		{
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			webView.getSettings().setBuiltInZoomControls(false);
			webView.removeAllViews();
			webView.destroy();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
