/*
 * Shows one stick as a cover thumbnail sized by picture type, with a picture count, a lock corner
 * mark, and a visit count. subscribe stores a TimeNotifier and hands it the holder's listener, and
 * setInfo invokes that listener once per bind. onDetached hands the listener back to the notifier,
 * clears the notifier and drops the bitmap. Any object that is not a StickInfo, null included,
 * hides the cell with INVISIBLE, so it keeps its space.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.R;
import com.lorvara.spotter.b.TimeChangeListener;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.StickInfo;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.util.TimeNotifier;

public class StickPhotoViewHolder extends BaseHolder {

	Context ctx;

	View rootView;

	ImageView iv_lock;
	TextView tv_fadetime;
	TextView tv_visits;
	View layout_bottom_left;
	TextView tv_num;

	StickInfo stick;

	/**
	 * A transparent placeholder is used while loading and on failure, so the cell never shows an
	 * old cover in either state.
	 */
	DisplayImageOptions options;

	TimeNotifier notifyer;

	public StickPhotoViewHolder(View view) {
		super(view);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.transparent)
				.showImageOnFail(R.color.transparent).build();
	}

	@Override
	public void inflateView(View rootView) {
		// setInfo relies on rootView being set here, both for visibility and for the screen-width
		// lookup.
		ctx = rootView.getContext();
		this.rootView = rootView;
		imageView = (ImageView)rootView.findViewById(R.id.imageview);
		tv_num = (TextView)rootView.findViewById(R.id.tv_num);
		tv_fadetime = (TextView)rootView.findViewById(R.id.tv_fadetime);
		iv_lock = (ImageView)rootView.findViewById(R.id.iv_lock);
		layout_bottom_left = rootView.findViewById(R.id.layout_bottom_left);
		tv_visits = (TextView)rootView.findViewById(R.id.tv_visits);
		imageView.setOnClickListener(new StickImageClickListener(this));
	}

	public void subscribe(TimeNotifier notifier) {
		notifyer = notifier;
		if (notifier != null) {
			notifier.a(timeChangedListener);
		}
	}

	/**
	 * Created during construction, once the superclass constructor returns. The same instance is
	 * passed by subscribe, invoked in setInfo, and passed again in onDetached.
	 */
	TimeChangeListener timeChangedListener = new StickTimeChangedListener(this);
	

	@Override
	public void setInfo(Object object,int index) {
		if (object instanceof StickInfo) {
			rootView.setVisibility(View.VISIBLE);
			
			stick = (StickInfo) object;
			tv_num.setText(stick.getPicNumText());
			
			// Spot types 0 and 1 get the lock corner mark; every other type hides it.
			if(stick.getSpotType()==0||stick.getSpotType()==1){
				iv_lock.setImageResource(R.drawable.lock_cornermark);
				iv_lock.setVisibility(View.VISIBLE);
			}else{
				iv_lock.setVisibility(View.GONE);
			}
			
			timeChangedListener.a();

			tv_visits.setText(stick.getPvNum());

			// With a 1080-pixel screen, width is 540. Type 1 gives 540 by 540, decoded at 480 by
			// 480. Type 2 gives 540 by 270 at 480 by 240. Type 3 gives 270 by 270 at 240 by 240
			// and hides the bottom-left block. Any other type stays 540 by 540 with a null
			// ImageSize, and the bottom-left block keeps its previous visibility.
			int width = DeviceUtils.getScreenWidth(rootView
					.getContext()) / 2;

			com.nostra13.universalimageloader.core.assist.ImageSize imageSize = null;
			int actualheight = width;
			int actualwidth = width;

			if (stick.getPicType() == 1) {
				layout_bottom_left.setVisibility(View.VISIBLE);
				actualheight = width;
				actualwidth = width;
				imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(480, 480);
			} else if (stick.getPicType() == 2) {
				layout_bottom_left.setVisibility(View.VISIBLE);
				actualheight = width / 2;
				actualwidth = width;
				imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(480, 240);
			} else if (stick.getPicType() == 3) {
				layout_bottom_left.setVisibility(View.GONE);
				actualheight = width / 2;
				actualwidth = width / 2;
				imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(240, 240);
			}

			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = actualwidth;
			params.height = actualheight;
			imageView.setLayoutParams(params);

			// The image's parent gets the same size, so the cell matches the image exactly.
			ViewGroup.LayoutParams rootparams = ((View) imageView
					.getParent()).getLayoutParams();
			rootparams.width = actualwidth;
			rootparams.height = actualheight;
			((View) imageView.getParent())
					.setLayoutParams(rootparams);

			// The cover is loaded from the thumbnail URL at the target size chosen above.
			ImageLoader.getInstance().displayImage(RemoteServer.getInstance().getThumbnailUrl(
							stick.getNoteCoverUrl()), new ImageViewAware(imageView), options, imageSize, null, null);
		} else {
			
			rootView.setVisibility(View.INVISIBLE);
			
			// Cleared so that no earlier stick stays bound to the hidden cell.
			stick = null;
		}
	}

	@Override
	public void onDetached() {
		super.onDetached();
		
		if (notifyer!=null) {
			// The same listener passed in subscribe is handed back here, and the notifier is then
			// dropped so that a later detach does nothing.
			notifyer.b(timeChangedListener);
		}
		notifyer = null;

		// Drops the bitmap while the cell is detached.
		imageView.setImageBitmap(null);
	}

}
