/*
 * Binds a PartyDetail to a card with a full-width square cover and gradient mask, title,
 * description, start date, a fee or free badge, a gender ratio, benefit tags and a landmark.
 * initViews finds the views and sizes the cover and mask once per holder. bind fills them for each
 * item and keeps the party, so a row click can hand that party and the adapter position to
 * clickListener. tagsView and landmarkView may be absent from the layout, so both are null-checked
 * in initViews and in bind.
 */
package com.lorvara.spotter.club;

import android.text.Spannable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.GradientMaskDrawable;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.TiledTagView;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class PartyCardHolder extends ImageBaseHolder {
	View mask;
	TextView titleView;
	TextView descriptionView;
	GenderRatioHolder genderHolder;
	TextView timeView;
	TextView feeView;
	View freeView;
	ImageTextView landmarkView;
	TiledTagView tagsView;
	/**
	 * Set by bind and read by the row click listener, so a click reports whichever party was bound
	 * last.
	 */
	PartyDetail party;

	public PartyCardHolder (View view) {
		super(view);
	}

	@Override
	public void initViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.imageview);
		mask = view.findViewById(R.id.iv_mask);

		titleView = (TextView) view.findViewById(R.id.tv_title);

		landmarkView = (ImageTextView) view.findViewById(R.id.itv_landmark);
		tagsView = (TiledTagView) view.findViewById(R.id.tiledview);

		descriptionView = (TextView) view.findViewById(R.id.tv_description);
		genderHolder = new GenderRatioHolder(view.findViewById(R.id.layout_gender));
		timeView = (TextView) view.findViewById(R.id.tv_time);
		feeView = (TextView) view.findViewById(R.id.tv_fee);
		freeView = view.findViewById(R.id.iv_free);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null)
					clickListener.onItemClicked(view, party, getAdapterPosition());
			}
		});

		// A tap on any tag replays the row click, so tags act like the rest of the card instead of
		// swallowing the touch.
		if (tagsView != null) {
			tagsView.setOnItemClickListener(new BaseViewHolder.ClickListener() {
				@Override
				public void onItemClicked(View child, Object data, int position) {
					itemView.performClick();
				}
			});
		}

		// The cover is forced square at screen width, for example 1080 by 1080px on a 1080px wide
		// screen. The cast requires the image's parent to be a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
		layoutParams.width = layoutParams.height = DeviceUtils.getScreenWidth(itemView.getContext());
		imageView.setLayoutParams(layoutParams);

		// gradient mask over the lower half of the square cover
		GradientMaskDrawable drawable = new GradientMaskDrawable();
		drawable.setOrientation(GradientMaskDrawable.Orientation.VERTICAL);
		drawable.setGradient(0, 0xff, 0xffffff, 1.0);
		mask.setBackgroundDrawable(drawable);
		// On a 1080px screen the mask is 540px tall with a 540px top margin, which lines it up
		// with the bottom half of the cover. The cast again requires a FrameLayout parent.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mask.getLayoutParams();
		params.width = DeviceUtils.getScreenWidth(mask.getContext());
		params.height = params.width / 2;
		params.topMargin = params.width / 2;
		mask.setLayoutParams(params);
	}

	public void setTitle(String text) {
		LocoUtils.setFont(titleView, text);
	}

	@Override
	public void bind (Object data, int position) {
		party = (PartyDetail) data;

		LocoUtils.setTextOrHide(titleView, party.getTitle());
		LocoUtils.setTextOrHide(descriptionView, party.getDescription());

		// The start time is read as seconds and multiplied by 1000 because Date takes
		// milliseconds.
		Date date = new Date(FormatUtil.parseLong(party.getStartTime()) * 1000L);
		timeView.setText(SpanUtils.createSmallSpan(DateUtils.formatMonthDotDay(date), DateUtils.formatYear(date)));

		AmountItem fund = party.getFund();
		// The free badge shows when a fund exists and either its type is 1 or its user amount
		// parses to 0 or less. Type 2 with "0" shows free, and type 2 with "30" shows the fee. A
		// null fund goes to the fee branch and passes null on to getFeeSpannable.
		if (fund != null && (fund.getType() == 1 || FormatUtil.parseDouble(fund.getUserAmount()) <= 0)) {
			feeView.setVisibility(View.GONE);
			freeView.setVisibility(View.VISIBLE);
		}
		else {
			freeView.setVisibility(View.GONE);
			feeView.setVisibility(View.VISIBLE);
			feeView.setText(PartyTextFormatter.getFeeSpannable(feeView.getContext(), fund, feeView.getResources().getColor(R.color.orange), 22));
		}

		genderHolder.bind(party, position);

        String url = party.getCoverUrl();
        if (StringUtil.isNotEmpty(url)) {
            url = RemoteServer.getInstance().resolveImageUrl(url);
            // Holders are reused, so the old bitmap is cleared first. Otherwise the previous
            // party's cover stays visible until the loader delivers the new one.
            imageView.setImageResource(0);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, imageView);
        }
        else {
            // A party with no cover URL collapses the image with GONE, which drops the square
            // space reserved in initViews.
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }

		if (tagsView != null) {
			// The item layout, data and a two-line limit are set before refreshItems, which builds
			// the tag views from them.
			tagsView.setItemViewRes(R.layout.tiled_textitem_bgyellow);
			tagsView.setDatas(party.getBenefits());
			tagsView.setMaxLines(2);
			tagsView.refreshItems();

            // The signup span, when present, is inserted at child index 0 so it comes before the
            // benefit tags. A null span adds nothing.
            Spannable sp = PartyTextFormatter.getSignupSpannable(tagsView.getContext(), party);
            if (sp != null)
                tagsView.addView(TiledTagView.createTextItemView(tagsView.getContext(),
                        R.layout.tiled_textitem_greenlight, sp), 0);
		}

		if (landmarkView != null) {
            String text = party.getLandmark();
			if (StringUtil.isNotEmpty(text)) {
				landmarkView.setVisibility(View.VISIBLE);
				landmarkView.setText(text);
            }
			else
				landmarkView.setVisibility(View.GONE);
		}
	}
}
