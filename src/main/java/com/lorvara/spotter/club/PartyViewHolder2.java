/*
 * Binds one PartyDetail to a party list row: the title in a font loaded from assets, the dotted
 * start date, the partner count, the fee text, and a TiledTagView of benefit tags with optional
 * label and signup items placed in front. bind records the signup item it inserts in
 * signupItemView, so refreshTagView can swap in fresh countdown text without rebinding. A row
 * click reports the bound party and adapter position to clickListener when one is set.
 */
package com.lorvara.spotter.club;

import android.graphics.Typeface;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.TiledTagView;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 活动列表项
 */

public class PartyViewHolder2 extends ImageBaseHolder{
	TextView titleView;
	TiledTagView tagView;
	
	ImageTextView timeView;
	ImageTextView partnerNumView;
	ImageTextView feeView;
		
	PartyDetail party;
	private View signupItemView;
	
	public PartyViewHolder2(View itemView) {
		super(itemView);
		
	}

	@Override
	public void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_title);
		// The font file must exist in assets, because Typeface.createFromAsset throws when it
		// cannot find the asset.
		titleView.setTypeface(Typeface.createFromAsset(titleView.getContext().getAssets(), "fontfzqkys.ttf"));  
		tagView = (TiledTagView) view.findViewById(R.id.tiledview);
		
		timeView = (ImageTextView) view.findViewById(R.id.tv_time);
		partnerNumView = (ImageTextView) view.findViewById(R.id.tv_partner_num);
		feeView = (ImageTextView) view.findViewById(R.id.tv_fee);
		
		itemView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickListener != null){
					// party is read at click time, so the click reports whatever bind last stored;
					// before any bind it is null.
					clickListener.onItemClick(v, party, getAdapterPosition());
				}
			}
		});
	}

	@Override
	public void bind(Object data, int pos) {
		party = (PartyDetail) data;
		
		LocoUtils.setTextOrHide(titleView, party.getTitle()); 
		
		// The start time is held as seconds in a string, which is why it is multiplied up to
		// milliseconds for the Date.
		Date startDate = new Date(FormatUtil.parseLong(party.getStartTime()) * 1000);
		
		timeView.setText(DateUtils.formatDateDotted(startDate));

		partnerNumView.setText(PartyTextFormatter.getPartnerText(partnerNumView.getContext(), party));
		
		AmountItem fundItem = party.getFund();
		feeView.setText(PartyTextFormatter.getFeeText(feeView.getContext(), fundItem));
		
		if(tagView != null){
			tagView.setItemViewRes(R.layout.tiled_textitem_bg_graylight);
			// The benefit items are set and refreshed first. signupItemView is then cleared so
			// that a view from an earlier bind of this recycled holder is no longer tracked.
			tagView.setDatas(party.getBenefits());
			tagView.refreshItems();
			signupItemView = null;
			
			//活动标签
			ArrayList<TagItem> labels = party.getPartyTags();
			if(labels != null && labels.size() > 0){
				View tagVw = TiledTagView.createTextItemView(tagView.getContext(), R.layout.tiled_textitem_greenlight, 
						SpanUtils.createColorSpan(party.getTagHashes(), 0xFF4A4A4A));
				// Both extra views are inserted at index 0, and the signup item is added last. It
				// therefore ends up first, ahead of the label item and the benefits.
				tagView.addView(tagVw, 0);
			}
			
			//活动报名信息
			Spannable signupSp = PartyTextFormatter.getSignupSpannable(tagView.getContext(), party);
			if(signupSp != null){
				View signupView = TiledTagView.createTextItemView(tagView.getContext(), R.layout.tiled_textitem_greenlight, 
						signupSp);
				tagView.addView(signupView, 0);
				signupItemView = signupView;
			}
			
			// The tag area is hidden only when it has no child views, for example with no
			// benefits, no labels and a null signup span.
			if(tagView.getChildCount() <= 0){
				tagView.setVisibility(View.GONE);
			}else{
				tagView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * This replaces the signup item that bind inserted, or adds one first if there was none. It
	 * only does so when there is new signup text.
	 */
	public void refreshTagView(){
		if(tagView != null){
			//活动报名信息
			Spannable signupSp = PartyTextFormatter.getSignupSpannable(tagView.getContext(), party);
			if(signupSp != null){
				if(signupItemView != null){
					tagView.removeView(signupItemView);
				}
				View signupView = TiledTagView.createTextItemView(tagView.getContext(), R.layout.tiled_textitem_greenlight, 
						signupSp);
				tagView.addView(signupView, 0);
				signupItemView = signupView;
				// Visibility is forced on because bind may have hidden an empty tag area before
				// this signup item existed.
				tagView.setVisibility(View.VISIBLE);
			}
		}
	}

}
