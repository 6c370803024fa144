/*
 * Shows up to four thumbnails from a list of URLs, using the four ImageViews of an inflated
 * layout. setImageUrls sets visibility at once and queues the URLs. A Runnable posted with a 300
 * ms delay then loads each queued URL through Universal Image Loader, so rapid calls collapse into
 * one load of the latest list.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.LocoImageLoadingListener;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageViewGroup extends LinearLayout {
	final String tag= "ImageViewGroup";
	DisplayImageOptions displayOptions;
	ArrayList<ImageView> imageViews;
	View rightLayout;
	private ImageLoader imageLoader;
	
	private LocoImageLoadingListener imageLoadingListener;
	HashMap<ImageView, String> pendingUrls;
	Runnable loadRunnable;
	Handler handler;
	public ImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_imagegroup, this);
		displayOptions= new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		rightLayout= findViewById(R.id.layout_right);
		imageViews= new ArrayList<ImageView>();
		ImageView imageView= (ImageView) findViewById(R.id.image);
		imageViews.add(imageView);
		imageView= (ImageView) findViewById(R.id.image2);
		imageViews.add(imageView);
		imageView= (ImageView) findViewById(R.id.image3);
		imageViews.add(imageView);
		imageView= (ImageView) findViewById(R.id.image4);
		imageViews.add(imageView);
		// Maps each shown ImageView to its URL; refilled on each setImageUrls call and read when
		// loadRunnable runs.
		pendingUrls= new HashMap<ImageView, String>();
		loadRunnable= new Runnable() {		
			@Override
			public void run() {
				for(Map.Entry<ImageView, String> entry: pendingUrls.entrySet()){
					loadImage(entry.getValue(), entry.getKey());
				}
			}
		};
		// Bound to the looper of the thread that constructs the view.
		handler= new Handler();
		imageLoader= ImageLoader.getInstance();
	}
	public void setImageUrls(List<String> urls){
		// A null or empty list, or no loader, hides the group but keeps its space.
		if(urls==null||urls.size()==0||imageLoader==null){
			setVisibility(View.INVISIBLE);
			return;
		}
		setVisibility(View.VISIBLE);
		// A single URL hides the right-hand area, leaving just the first image.
		if(urls.size()==1){
			rightLayout.setVisibility(View.GONE);
		}else{
			rightLayout.setVisibility(View.VISIBLE);
		}
		pendingUrls.clear();
		// Slot i-1 is shown and queued when the list has at least i entries, and entries past the
		// fourth are ignored. Bitmaps are cleared so old images don't show during the delay.
		for(int i=4;i>0;i--){
			if(urls.size()>=i){
				imageViews.get(i-1).setVisibility(View.VISIBLE);
				imageViews.get(i-1).setImageBitmap(null);
				pendingUrls.put(imageViews.get(i-1), urls.get(i-1));
			}else{
				imageViews.get(i-1).setImageBitmap(null);
				imageViews.get(i-1).setVisibility(View.GONE);
			}
		}
		if(handler!=null){
			// Removing before posting restarts the 300 ms delay on every call.
			handler.removeCallbacks(loadRunnable);
			handler.postDelayed(loadRunnable, 300);
		}
	}
	public void loadImage(String url, ImageView imageView){
		if(imageLoader!=null){
			// Turns the URL into a thumbnail URL and decodes the image at up to 240 by 240 pixels.
			String thumbUrl= RemoteServer.getInstance().resolveThumbUrl(url);
			imageLoader.displayImage(thumbUrl, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView), displayOptions, new ImageSize(240, 240), imageLoadingListener, null);
		}
	}
}
