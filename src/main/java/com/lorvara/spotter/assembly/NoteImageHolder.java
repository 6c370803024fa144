package com.lorvara.spotter.assembly;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.ImageUrls;
import com.lorvara.spotter.datacenter.NoteImage;
import com.lorvara.spotter.util.DateUtil;
import com.lorvara.spotter.util.DensityUtil;
import com.lorvara.spotter.util.DisplayUtil;
import com.lorvara.spotter.util.TextUtil;

import java.util.Date;

/**
 * Full-width square image row for one NoteImage, with optional time, title and location lines.
 */
public class NoteImageHolder extends BaseHolder {
	public static int LayoutRes = R.layout.item_noteimage;

	TextView tv_description;
	ImageTextView tv_landmark;
	ImageTextView tv_time;
	View moreView;
	NoteImage info;

	View maskView;
	int pos;

	public NoteImageHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void inflateView(View inflatedView) {
		imageView = (ImageView) inflatedView.findViewById(R.id.imageview);

		moreView = inflatedView.findViewById(R.id.iv_info);
		maskView = inflatedView.findViewById(R.id.layout_mask);
		tv_description = (TextView) inflatedView
				.findViewById(R.id.tv_description);
		tv_landmark = (ImageTextView) inflatedView.findViewById(R.id.tv_landmark);
		tv_time = (ImageTextView) inflatedView.findViewById(R.id.tv_time);

		imageView.setOnClickListener(new NoteImageClickListener(this));

		int screenW = DisplayUtil.getScreenWidth(inflatedView
				.getContext());
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = screenW;
		// Dividing by 1 keeps the height equal to the width, so a 1080 px screen gives a 1080x1080
		// image.
		params.height = screenW / 1;
		imageView.setLayoutParams(params);
		params = ((View) imageView.getParent()).getLayoutParams();
		params.width = screenW;
		params.height = screenW / 1;
		((View) imageView.getParent()).setLayoutParams(params);

		// moreView and maskView may be absent from the layout, so each is touched only when found.
		if (moreView != null) {
			moreView.setOnClickListener(new NoteImageMoreClickListener(this));
		}

	}

	d_2 options = new f_2().c(true).a();

	@Override
	public void setInfo(Object object, int position) {
		pos = position;
		info = (NoteImage) object;

		if (maskView != null) {
			maskView.setVisibility(View.GONE);
		}

		// Zero means no time. The value is in seconds; the 1000L makes the product a long, so
		// 1,700,000,000 s becomes milliseconds without int overflow.
		if (info.getCreateTime2() != 0) {
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(DateUtil.formatDate(new Date(info.getCreateTime2() * 1000L)));
		} else {
			tv_time.setVisibility(View.GONE);
		}

		if (TextUtil.isNotEmpty(info.getTitle2())) {
			tv_description.setText(info.getTitle2());
			tv_description.setVisibility(View.VISIBLE);
		} else {
			tv_description.setVisibility(View.GONE);
		}

		if (TextUtil.isNotEmpty(info.getDisplayLocation())) {
			tv_landmark.setText(info.getDisplayLocation());
			tv_landmark.setVisibility(View.VISIBLE);
		} else {
			tv_landmark.setVisibility(View.GONE);
		}

		// getText() is what gets resolved into the image URL here.
		String imageUrl = ImageUrls.getInstance().getUrl(info.getText());
		Object cacheImage = g_2.a().e()
				.a(imageUrl);
		// while the full image is not cached, show a cached thumbnail if there is one
		if (cacheImage == null) {
			String thumbUrl = ImageUrls.getInstance().getThumbUrl(
					info.getText());
			// The lookup key combines the thumbnail URL with a 50dp square, e.g. 150 px at density
			// 3.0.
			int p = DensityUtil.dip2px(50, imageView.getContext());
			String k = com.c.a.c.g.a(thumbUrl, new com.c.a.b.a.f(p, p));
			Bitmap b = g_2.a().c()
					.a(k);
			if (b != null) {
				imageView.setImageBitmap(b);
			}
		}

		// The full load starts whether or not a thumbnail was found.
		g_2
				.a()
				.a(imageUrl, imageView,options,
						new com.c.a.b.a.f(800, 800),
						new NoteImageLoadingListener(this));

	}

	@Override
	public void onDetached() {
		super.onDetached();
		// Drops the bitmap from the view while it is detached.
		imageView.setImageBitmap(null);
	}
}
