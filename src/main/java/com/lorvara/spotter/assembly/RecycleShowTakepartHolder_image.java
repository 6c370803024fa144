/*
 * Renders one take-part entry as a square image half the screen wide, with the taker's name, a
 * like count and icon, a mask overlay, and owner or delete controls. setInfo caches the bound
 * TakePart and parses an optional extras string. displayImage then loads the full image URL if it
 * is already in the disk cache and the thumbnail URL otherwise. The listeners are built with this
 * holder. As the DataCallback, onDataLoading shows a wait dialog, and the success and failure
 * callbacks dismiss it. For response type 14, a success updates the like or mask state in place or
 * asks the host ShowtakepartActivity to remove an item, so ctx must be that activity.
 */
package com.lorvara.spotter.assembly;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.ShowtakepartActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.TakePartActionRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.spotter.datacenter.base.DataCallback;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.util.AvatarPathUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.util.HandlerRegistry;

import java.io.File;

@SuppressLint("NewApi")
public class RecycleShowTakepartHolder_image extends BaseHolder implements
		DataCallback {

	TakePart takepart;
	/**
	 * setInfo restores these defaults when an item has no extras. An extras entry that is blank
	 * leaves its field at the value from the previous bind.
	 */
	private float imageratio = 1.35f;
	private float imglat = 0f;
	private float imglng = 0f;

	int mindex = -1;
	/**
	 * Fixed at construction; it decides whether the visibility toggle appears.
	 */
	private boolean isowner = false;

	Context ctx;

	private ImageView imgview, imgvisible;
	View layout_image;

	View userLayout;
	UserHolder_Base userHolder;

	private TextView tvuser, tvboost, tvcomment, tvmask;
	private ProgressDialog pd_wait;

	ImageView ivdelete;

	private Typeface font;

	public RecycleShowTakepartHolder_image(Context ctx, View convertView,
			boolean owner) {
		super(convertView);
		this.ctx = ctx;
		isowner = owner;

		// One dialog per holder, shown while a request runs; a touch outside it does not cancel
		// it.
		pd_wait = new ProgressDialog(ctx);
		pd_wait.setMessage(ctx.getString(R.string.waiting));
		pd_wait.setCanceledOnTouchOutside(false);

		layout_image = convertView.findViewById(R.id.xrl_image);
		imgview = (ImageView) convertView.findViewById(R.id.ximg_note);
		imgvisible = (ImageView) convertView.findViewById(R.id.xivvisible);
		userLayout = convertView.findViewById(R.id.xrluser);
		userHolder = new UserHolder_Base(userLayout);
		tvuser = (TextView) convertView.findViewById(R.id.xtvuser);
		tvboost = (TextView) convertView.findViewById(R.id.xtvboost);
		tvcomment = (TextView) convertView.findViewById(R.id.xtvcomment);
		tvmask = (TextView) convertView.findViewById(R.id.xtvmask);
		ivdelete = (ImageView) convertView.findViewById(R.id.xivdelete);

		imgview.setOnClickListener(new TakepartImageClickListener(this));

		imgvisible.setOnClickListener(new TakepartVisibleClickListener(this));

		tvboost.setOnClickListener(new TakepartBoostClickListener(this));

		tvcomment.setOnClickListener(new TakepartCommentClickListener(this));

		userLayout.setOnClickListener(new TakepartUserClickListener(this));

		ivdelete.setOnTouchListener(new TakepartDeleteTouchListener(this));

	}

	@Override
	public void inflateView(View view) {
		// All views are looked up in the constructor, so nothing is done here.
		return;
	}

	@Override
	public void setInfo(Object data, int index) {
		// The cast runs before the null check, so a non-TakePart argument throws
		// ClassCastException, while null simply returns.
		TakePart data_item = (TakePart) data;
		if (data_item == null) {
			return;
		}
		UserBase user = data_item.toUserBase();

		if (isowner) {
			imgvisible.setVisibility(View.VISIBLE);
		} else {
			imgvisible.setVisibility(View.GONE);
		}

		// The drawable is cleared only when the content string differs, so the old picture does
		// not show during the load. The cached takepart is always replaced by the bound item.
		if (takepart != null) {
			if (!takepart.getImagePath()
					.equals(data_item.getImagePath())) {
				imgview.setImageDrawable(null);
				takepart = data_item;
			}
		} else {
			takepart = data_item;
		}
		takepart = data_item;

		mindex = index;

		String localinfo = data_item.getContentData().getInfo();
		if (localinfo != null && !localinfo.trim().equals("")) {
			String[] localarr = data_item.getContentData().splitExtras(localinfo);
			// The split result is read at indexes 0 to 2 into imageratio, imglat and imglng. A
			// non-numeric entry makes Float.valueOf throw NumberFormatException.
			if (localarr[0] != null && !localarr[0].trim().equals("")) {
				imageratio = Float.valueOf(localarr[0]);
			}
			if (localarr[1] != null && !localarr[1].trim().equals("")) {
				imglat = Float.valueOf(localarr[1]);
			}
			if (localarr[2] != null && !localarr[2].trim().equals("")) {
				imglng = Float.valueOf(localarr[2]);
			}
		} else {
			imageratio = 1.35f;
			imglat = 0;
			imglng = 0;
		}

		// displayImage reads the takepart field, so the assignment above must come first.
		displayImage();

		tvuser.setText(data_item.getTakerName());
		// Concatenating with "" passes a String; setText(int) would treat the number as a resource
		// id.
		tvboost.setText(takepart.getLikeNum() + "");
		tvboost.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(
				takepart.getIsLike() == 1 ? R.drawable.ic_boosted : R.drawable.ic_boost), null, null, null);

		userHolder.setInfo(user, index);

		if (isowner) {
			if (takepart.getMasked() == 1) {
				imgvisible.setImageResource(R.drawable.ic_invisible);
			} else {
				imgvisible.setImageResource(R.drawable.ic_visible);
			}
		}

		// The overlay copies the image's layout params so that it covers the same square.
		if (takepart.getMasked() == 1) {
			tvmask.setLayoutParams(imgview.getLayoutParams());
			tvmask.setText(String.format(ctx.getString(R.string.str_mask),
					takepart.getUserName()));
			tvmask.setVisibility(View.VISIBLE);
		} else {
			tvmask.setVisibility(View.GONE);
		}

		// the current user's own takepart can be deleted
		if (takepart.getTakerId() == AvatarPathUtil.a(AppPreferences
				.getCurrentUserId(ctx))) {
			ivdelete.setVisibility(View.VISIBLE);
			imgvisible.setVisibility(View.GONE);
		} else {
			ivdelete.setVisibility(View.GONE);
		}
	}

	private void displayImage() {
		// The image and its container both become a square half the screen wide; for example, a
		// 1080-pixel screen gives 540 by 540.
		ViewGroup.LayoutParams params = imgview.getLayoutParams();

		int width = DeviceUtils.getScreenWidth(ctx) / 2;

		int height = width;
		params.height = height;
		params.width = width;

		ViewGroup.LayoutParams layoutParams = layout_image.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		layout_image.setLayoutParams(layoutParams);

		String remoteurl = RemoteServer
				.getInstance().getImageUrl(takepart.getImagePath());

		File f = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(remoteurl, ImageLoader.getInstance()
				.getDiskCache());

		String loadurl = RemoteServer
				.getInstance().getThumbnailUrl(takepart.getImagePath());

		// A cached full image is shown directly; otherwise the thumbnail URL is used. Either way
		// it is decoded toward 400 by 400.
		if (f != null) {
			loadurl = remoteurl;
		}

		// An OutOfMemoryError while loading is caught and printed, and the view keeps whatever
		// drawable it had.
		try {
			ImageLoader.getInstance().displayImage(loadurl, imgview,
					new com.nostra13.universalimageloader.core.assist.ImageSize(400, 400));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataLoading(int type) {
		if (pd_wait != null) {
			pd_wait.show();
		}
	}

	@Override
	public void onDataLoadSucess(int type, Object data, Object append) {
		if (pd_wait != null) {
			pd_wait.dismiss();
		}
		switch (type) {
		// Only type 14 is acted on; any other type just dismisses the dialog.
		case 14:
			if (!((JsonModel) data).hasError()) {
				// append is the TakePartActionRequest that was sent. Action 1 sets the mask flag
				// (1 means masked), action 2 sets the liked flag (0 means unliked), and any other
				// action hands getValue() to removeItem.
				int setting = ((TakePartActionRequest) append).getAction();
				int rtn = ((TakePartActionRequest) append).getValue();
				switch (setting) {
				case 1:
					takepart.setMaskFlag(rtn);
					if (rtn == 1) {
						tvmask.setLayoutParams(imgview.getLayoutParams());
						tvmask.setText(String.format(
								ctx.getString(R.string.str_mask),
								takepart.getUserName()));
						tvmask.setVisibility(View.VISIBLE);
						imgvisible.setImageResource(R.drawable.ic_invisible);
					} else {
						tvmask.setVisibility(View.GONE);
						imgvisible.setImageResource(R.drawable.ic_visible);
					}
					((ShowtakepartActivity) ctx).markChanged();
					break;
				case 2:
					takepart.setLikedFlag(rtn);
					if (rtn == 0) {
						// The count is adjusted locally by one rather than reloaded; for example,
						// 5 likes followed by an unlike response shows 4.
						takepart.setLikeNum(takepart.getLikeNum() - 1);
						tvboost.setText(takepart.getLikeNum() + "");
						tvboost.setCompoundDrawablesWithIntrinsicBounds(ctx
								.getResources().getDrawable(R.drawable.ic_boost), null,
								null, null);
					} else {
						takepart.setLikeNum(takepart.getLikeNum() + 1);
						tvboost.setText(takepart.getLikeNum() + "");
						tvboost.setCompoundDrawablesWithIntrinsicBounds(ctx
								.getResources()
								.getDrawable(R.drawable.ic_boosted), null, null,
								null);
					}
					((ShowtakepartActivity) ctx).markChanged();
					break;
				default:
					((ShowtakepartActivity) ctx).removeItem(rtn);
					break;
				}
				// The success toast follows every branch of the non-error path, including removal.
				HandlerRegistry.showToast(ctx, ctx.getString(R.string.str_optsuccess));
			} else {
				// A response that reports an error but also isSuccess broadcasts message 4296
				// without a toast; any other error shows the error toast.
				if (((JsonModel) data).isSuccess()) {
					HandlerRegistry.broadcastEmpty(4296);
				} else {
					HandlerRegistry.showToast(ctx, ctx.getString(R.string.str_opterror));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataLoadFailure(int type) {
		if (pd_wait != null) {
			pd_wait.dismiss();
		}
		// Every failure type gets the same network-error toast.
		HandlerRegistry.showToast(ctx, ctx.getString(R.string.neterror));
	}

}
