/*
 * Plays a muted, looping video from a locally cached download. setVideoSource names the cache file
 * and creates the DownloadJobInfo. play then starts the download and shows and starts the
 * VideoView once a file of at least 1000 bytes exists. setVideoView installs the listeners that
 * mute, reveal, clean up and loop, so a view and a source are both needed before play.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

import com.lorvara.spotter.datacenter.DownloadJobInfo;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class VideoPlayerHelper {
	
	VideoView videoView;

	DownloadJobInfo downloadJob;
	
	View overlayView;

	public VideoPlayerHelper() {
		
	}
	
	public VideoPlayerHelper(VideoView videoView) {
		setVideoView(videoView);
	}
	
	public void setOverlay(View overlayView) {
		this.overlayView = overlayView;
	}

	public void showOverlay() {
		if (overlayView != null) {
			overlayView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setVideoView(VideoView videoView) {
		this.videoView = videoView;
		this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Volume 0 on both channels keeps every playback silent.
				mp.setVolume(0, 0);
				
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// The overlay stays visible until the first video frame renders, then it
						// is hidden; returning true marks every info event as handled.
						if (overlayView != null && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
							overlayView.setVisibility(View.GONE);
							
						}
						return true;
					}
				});
				
				if (VideoPlayerHelper.this.videoView != null) {
					// Half a second after preparing, the view is set as a media overlay, unless
					// release has cleared it in the meantime.
					VideoPlayerHelper.this.videoView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (VideoPlayerHelper.this.videoView != null)  {
								VideoPlayerHelper.this.videoView.setZOrderMediaOverlay(true);
								}
							
							
						}
					}, 500);
				}
			}
		});
        
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (downloadJob != null) {
					// On any playback error the cached file is removed, so a broken file does not
					// stay in the cache.
					FileUtils.deleteFilePath(downloadJob.getFilePath());
				}
				return false;
			}
		});
        
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// a file under 1000 bytes is treated as a broken download
				if (downloadJob != null && FileUtils.fileLength(downloadJob.getFilePath()) < 1000) {
					FileUtils.deleteFilePath(downloadJob.getFilePath());
				} else {
					mp.start();
				}
			}
		});
	}
	
	public void setVideoSource(Context context, String url) {
		// Each URL maps to one fixed name, the MD5 hex of its bytes plus ".mp4", in the image
		// loader's per-app cache directory, so the same URL always gets the same path.
		String fileName = FormatUtil.md5Hex(url.getBytes()) + ".mp4";
		downloadJob = new DownloadJobInfo(StorageUtils.getIndividualCacheDirectory(context).getAbsolutePath(), fileName, url);
	}
	
	public void setOnTop(boolean onTop) {
		if (this.videoView != null) this.videoView.setZOrderOnTop(onTop);
	}
	
    public void play() {
    	videoView.setVisibility(View.INVISIBLE);
    	// Old listeners are cleared first so repeated play calls do not stack several start
    	// callbacks on one job.
    	downloadJob.clearListeners();
    	downloadJob.addListener(new DownloadJobInfo.DownloadJobListener() {
			
			@Override
			public void onStatusChanged(DownloadJobInfo jobInfo, String content) {
			}
			
			@Override
			public void onStart(DownloadJobInfo jobInfo, String content) {
				
			}
			
			@Override
			public void onFinish(final DownloadJobInfo jobInfo, String content) {
				long fileLength = FileUtils.fileLength(jobInfo.getFilePath());
				// Below 1000 bytes the file is deleted and nothing is shown, so the view stays
				// invisible.
				if (fileLength < 1000) {
					FileUtils.deleteFilePath(jobInfo.getFilePath());
					return;
				}
				// Starting is posted to the first registered handler; when there is none, the
				// video is never shown.
				Handler handler = HandlerRegistry.getFirstHandler();
				if (handler != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (videoView != null) {
								videoView.setVisibility(View.VISIBLE);
								videoView.setVideoPath("file://" + jobInfo.getFilePath());
								videoView.start();
							}
						}
					});
				}
			}
		});
    	downloadJob.start();
    }
    
    /**
     * pause stops the download and hides the view with GONE; a later play sets it INVISIBLE and
     * restarts the job.
     */
    public void pause() {

    	if (downloadJob != null) downloadJob.stopDownload();
    	if (videoView != null) {
    		videoView.pause();
    		videoView.setVisibility(View.GONE);		
    	}
       	
    }
    
    public void release() {

     	if (downloadJob != null) downloadJob.stopDownload();
    	if (videoView != null) videoView.stopPlayback();
       	// Clearing both references makes the prepared and info callbacks skip their view work
       	// after release.
       	videoView = null;    
       	overlayView = null;
    }

}
