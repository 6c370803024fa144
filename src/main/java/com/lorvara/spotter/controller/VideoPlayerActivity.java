/*
 * Plays a looping video named by the "playurl" intent extra, with its cover image shown and a
 * loading view visible until the video is ready. onCreate binds the views, closes the screen if
 * the extra is empty, wires the tap, mute and rotate handlers, and passes the video URL to
 * VideoPlayerHelper before starting playback. The prepared listener stores the MediaPlayer that
 * updateVolume needs and sets the landscape flag read by updateZoomIcon. The lifecycle methods
 * pause, stop and resume the VideoView.
 */
package com.lorvara.spotter.controller;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.VideoPlayerHelper;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoPlayerActivity extends BaseActivity
{
	String   tag            = "VideoPlayerActivity";
	
	
	View    maskView;
	View    titleLayout;
	View    loadingView;
	
	ImageView    coverImage;
	ImageView    soundButton;	
	ImageView    zoomButton;
	
	
	VideoView   videoView;
	VideoPlayerHelper videoHelper;
	
	/**
	 * Toggled by the sound button; updateVolume turns it into both the icon and the player volume.
	 */
	boolean muted;
	boolean landscape;
	MediaPlayer mediaPlayer;	
	MediaController mediaController;
	
	
	int savedPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ctrl_videoplay);
		
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		// Must run first: it assigns every view field the listeners below dereference.
		bindActionBarViews();
		
		String target = getIntent().getStringExtra("playurl");
		
		// A missing or empty extra closes the activity before any listener or player is set up.
		if (!StringUtil.isNotEmpty(target))
		{
			finish();
			return ;
		}
		
		maskView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mediaController != null)
				{
				    if (mediaController.isShowing())
				    {
				    	mediaController.hide();
				    	titleLayout.setVisibility(View.GONE);
				    }
				    else
				    {
				    	mediaController.show();
				    	titleLayout.setVisibility(View.VISIBLE);
				    	
				    	// Earlier posted hides are not cancelled, so after repeated taps the
				    	// controls can vanish sooner than 6000 ms after the latest tap.
				    	maskView.postDelayed(new Runnable() 
				    	{				
							@Override
							public void run()
							{
								if (mediaController != null)
								{
								mediaController.hide();
								}
								titleLayout.setVisibility(View.GONE);
							}
						}, 
						6000);
				    }
				}
			}
		});
		
		soundButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps before the video is prepared are ignored, because there is no player to
				// apply the volume to yet.
				if (mediaPlayer != null)
				{
					muted = !muted;
					updateVolume();
				}
			}
		});
		
		zoomButton.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Any requested orientation other than portrait, including an unspecified one,
				// switches to portrait; the landscape flag flips regardless of which branch ran.
				if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == getRequestedOrientation())
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				
				landscape = !landscape;
				updateZoomIcon();
				
				
				savedPosition = videoView.getCurrentPosition();
			}
		});		
				
		ImageLoader.getInstance().displayImage(RemoteServer.getInstance().getCoverUrl(target), coverImage);
		
		videoHelper = new VideoPlayerHelper();
		videoHelper.setVideoView(videoView);
		videoHelper.setVideoSource(this, RemoteServer.getInstance().getVideoUrl(target));
		
		videoView.setZOrderOnTop(true);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		loadingView.setVisibility(View.VISIBLE);
		
		videoView.setOnPreparedListener(new OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				loadingView.setVisibility(View.GONE);
				mediaPlayer = mp;
				
				// Volume is first applied here, since updateVolume only reaches the player once
				// mediaPlayer is set.
				updateVolume();
				
				// wide videos count as landscape
				if (mp.getVideoWidth() < mp.getVideoHeight())
			    {
			    	landscape = false;
			    }
			    else
			    {
			    	landscape = true;
			    }
				
				updateZoomIcon();
			}
		});
		
		videoView.setOnCompletionListener(new OnCompletionListener()
		{			
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// restart to loop the video
				mp.start();				
			}
		});
		
		// Before preparation these calls only set the icons, because mediaPlayer is still null.
		updateVolume();
		updateZoomIcon();
		
		videoHelper.play();
	}
	
	@Override
	protected void bindActionBarViews()
	{
		super.bindActionBarViews();
		
		titleLayout = findViewById(R.id.title_layout);
		
		backButton = (ImageView)findViewById(R.id.xivback);
		backButton.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		coverImage = (ImageView)findViewById(R.id.imageview);
		videoView  = (VideoView)findViewById(R.id.videoview);		
		loadingView = findViewById(R.id.iv_loading);
		
		soundButton = (ImageView)findViewById(R.id.iv_sound);
		zoomButton  = (ImageView)findViewById(R.id.iv_zoom);
		maskView    = findViewById(R.id.maskview);
	}
		
	@Override
	protected void onPause()
	{
		super.onPause();
		videoView.pause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Releases playback when the screen is hidden; onRestart must then resume before start.
		videoView.stopPlayback();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		videoView.resume();
		videoView.start();
	}
	
	/**
	 * The icon is always updated; the volume changes only once a player exists, to 0 when muted
	 * and 0.5 on both channels otherwise.
	 */
	void updateVolume()
	{
		if (muted)
		{
			soundButton.setImageResource(R.drawable.sound_no);
		}
		else
		{
			soundButton.setImageResource(R.drawable.sound_yes);
		}
		
		if (mediaPlayer != null)
		{
			if (muted)
			{
				mediaPlayer.setVolume(0.0f, 0.0f);
			}
			else
			{
				mediaPlayer.setVolume(0.5f, 0.5f);
			}
		}
	}
	
	/**
	 * Shows the zoom-out icon when the landscape flag is set and zoom-in otherwise.
	 */
	void updateZoomIcon()
	{
		if (landscape)
		{
			zoomButton.setImageResource(R.drawable.zoom_out);
		}
		else
		{
			zoomButton.setImageResource(R.drawable.zoom_in);
		}
	}
}
