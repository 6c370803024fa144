/*
 * Renders a coupon's level rules as a horizontal progress track inside a list row. bind() clears
 * progressLayout, adds a green shadowed bar, then adds a badge for the current level and one
 * marker per rule. Each view is placed at a horizontal ratio that getPositionRatio derives from
 * its numeric tag id, measured against the first and last rules. Tapping the action sends request
 * 153 with this holder as listener, and a successful CouponInfo reply rebinds the same row. The
 * rule field set by bind is shared by the click handlers and the ratio math.
 */
package com.lorvara.spotter.club;

import android.graphics.BlurMaskFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.ShadowDrawable;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.dialog.TipPopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;

public class CouponRuleHolder extends BaseViewHolder implements ItemEventListener{
    /**
     * Holds the CouponInfo from the last bind. The tip popup, the action request and
     * getPositionRatio all read it.
     */
    CouponInfo rule;
    TextView tipView;
    View helpIcon;
    FrameLayout progressLayout;
    TextView actionView;
    PartyDetail party;
    public CouponRuleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View parent) {
        tipView = (TextView)parent.findViewById(R.id.tv_tip);
        helpIcon = parent.findViewById(R.id.iv_help);
        actionView = (TextView)parent.findViewById(R.id.tv_action);
        progressLayout = (FrameLayout)parent.findViewById(R.id.layout_progress);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing until setParty supplies a party. It also needs bind to have
                // stored a non-null rule.
                if(party != null){
                    CouponRequest request = new CouponRequest();
                    request.setCouponId(rule.getCpid());
                    request.setPartyId(party.getPartyId() + "");
                    request.setHostUid(party.getHostInfo().getUid());
                    // 153 is the request id that onItemEvent matches to handle the reply.
                    RequestHelper.getRequest(153, request, CouponRuleHolder.this);
                }
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipPopup tip = new TipPopup(v.getContext());
                tip.setText(rule.getDetail());
                // The popup is 250dp wide with its arrow 25dp from the left edge. It is shifted
                // 10dp left so the arrow sits under the help icon.
                tip.setWidth(CoordTransform.dpToPx(250, v.getContext()));
                tip.setArrowPosition(0, Gravity.LEFT, CoordTransform.dpToPx(25, v.getContext()));
                tip.showAsDropDown(helpIcon, -CoordTransform.dpToPx(10, v.getContext()), 0);
            }
        });
    }

    public void setParty(PartyDetail party){
        this.party = party;
    }

    @Override
    public void bind(Object data, int position) {
        rule = (CouponInfo)data;
        // These early returns come before progressLayout is cleared, so views from an earlier bind
        // stay in the hidden layout.
        if(rule == null){
            itemView.setVisibility(View.GONE);
            return;
        }
        ArrayList<TagItem> rules = rule.getRules();
        if(rules == null || rules.size() == 0){
            itemView.setVisibility(View.GONE);
            return;
        }
        // Every bind adds new views, so clearing first keeps a recycled row, or a row rebound
        // after the 153 reply, from stacking duplicate markers.
        progressLayout.removeAllViews();
        itemView.setVisibility(View.VISIBLE);
        tipView.setText(rule.getTip());
        actionView.setText(rule.getAction());
        // Only the background follows isEnabled; the click listener stays attached in both cases.
        if(rule.isEnabled()){
            actionView.setBackgroundResource(R.drawable.rect_greenlight_r4_right);
        }else {
            actionView.setBackgroundResource(R.drawable.rect_graydark_r4_right);
        }
        // The track is added first, so the badge and markers added later draw on top of it in the
        // FrameLayout.
        View progressBar = new View(itemView.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CoordTransform.dpToPx(32, itemView.getContext()));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        progressBar.setLayoutParams(layoutParams);
        ShadowDrawable shadowDrawable = new ShadowDrawable();
        shadowDrawable.setRadius(CoordTransform.dpToPx(10, itemView.getContext()));
        shadowDrawable.setColor(itemView.getResources().getColor(R.color.greenlight));
        shadowDrawable.setShadow(itemView.getResources().getColor(R.color.greenlight),0, CoordTransform.dpToPx(2, itemView.getContext()), CoordTransform.dpToPx(4, itemView.getContext()), BlurMaskFilter.Blur.NORMAL);
        progressBar.setBackgroundDrawable(shadowDrawable);
        progressLayout.addView(progressBar);
        TagItem curRule = rule.getCurLevel();
        // The badge has a fixed 75x42dp size. Because its width is known, placeAt centres it on
        // the level's point instead of using the 15dp default offset.
        if(curRule != null){
            TextView curRuleTip = new TextView(itemView.getContext());
            curRuleTip.setGravity(Gravity.CENTER);
            curRuleTip.setText(curRule.getTagName());
            curRuleTip.setTextColor(0xFFFFFFFF);
            curRuleTip.setTextSize(14);
            curRuleTip.setBackgroundResource(R.drawable.coupon_level_bg);
            FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(CoordTransform.dpToPx(75, itemView.getContext()), CoordTransform.dpToPx(42, itemView.getContext()));
            curRuleTip.setLayoutParams(tipParams);
            placeAt(getPositionRatio(curRule), curRuleTip);
        }
        for(int i=0;i<rules.size();i++){
            TagItem subRule = rules.get(i);
            View rootView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_coupon_rule, null, false);
            TextView tvNum = (TextView)rootView.findViewById(R.id.tv_num);
            TextView tvDesc = (TextView)rootView.findViewById(R.id.tv_description);
            View tvPoint = rootView.findViewById(R.id.iv_point);
            // Each marker shows the rule's tag id followed by 人, with the tag name as its
            // description.
            tvNum.setText(subRule.getTagId() + "人");
            tvDesc.setText(subRule.getTagName());
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rootView.setLayoutParams(rootParams);
            // A marker's point is hidden when it lies within 40dp of the current level, so it does
            // not show under the badge. With no current level, curRule's ratio is 0, so markers
            // near the left edge lose their points instead.
            if(isNearby(subRule, curRule)){
                tvPoint.setVisibility(View.INVISIBLE);
            }
            placeAt(getPositionRatio(subRule), rootView);
        }
    }

    /**
     * The ratio is clamped to at least 0.05 so left-edge views stay on screen. leftMargin is ratio
     * times (screen width minus 20dp), minus half the view's fixed width, or minus 15dp for
     * wrap_content views. Example: 1080px screen at density 3 gives maxWidth 1020; ratio 0.5 with
     * the 225px badge gives 510 - 112 = 398.
     */
    void placeAt(float ratio, View view){
        if(ratio < 0.05f){
            ratio = 0.05f;
        }
        int maxWidth = DeviceUtils.getScreenWidth(itemView.getContext()) - CoordTransform.dpToPx(20, itemView.getContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = (int)(maxWidth * ratio - (layoutParams.width > 0 ? layoutParams.width / 2 : CoordTransform.dpToPx(15, itemView.getContext())));
        view.setLayoutParams(layoutParams);
        progressLayout.addView(view);
    }

    boolean isNearby(TagItem tag1, TagItem tag2){
        int maxWidth = DeviceUtils.getScreenWidth(itemView.getContext()) - CoordTransform.dpToPx(20, itemView.getContext());
        // This converts 40dp into a fraction of the track width, e.g. 120px / 1020px ≈ 0.118.
        float ratio = (float)CoordTransform.dpToPx(40, itemView.getContext()) / maxWidth;
        return Math.abs(getPositionRatio(tag1) - getPositionRatio(tag2)) < ratio;
    }

    /**
     * With one rule, values rise linearly from 0 up to 0.9 at that rule's id. With two or more
     * rules, values up to the first rule fill 0–0.1, values between the first and last rule fill
     * 0.1–0.9, and values at or past the last rule sit at 0.9. Example: rules 5, 10, 20 and num 10
     * give 0.1 + 0.8 * 5 / 15 ≈ 0.367. A null tag gives 0. The math depends on rule.getRules()
     * being non-null, which bind checks before calling here.
     */
    float getPositionRatio(TagItem tag){
        if(tag != null){
            int num = FormatUtil.parseInt(tag.getTagId());
            ArrayList<TagItem> rules = rule.getRules();
            if(rules.size() == 1){
                int end = FormatUtil.parseInt(rules.get(0).getTagId());
                if(num >= end){
                    return 0.9f;
                }else {
                    return 0.9f * num / end;
                }
            }else if(rules.size() >= 2){
                int end = FormatUtil.parseInt(rules.get(rules.size() - 1).getTagId());
                int start = FormatUtil.parseInt(rules.get(0).getTagId());
                if(num >= end){
                    return 0.9f;
                }else if(num <= start){
                    return 0.1f * num / start;
                }else {
                    return 0.1f + 0.8f * (num - start) / (end - start);
                }
            }
        }
        return 0;
    }

    /**
     * The start of the request is ignored; no loading indicator is shown for the action tap.
     */
    @Override
    public void onItemEvent(int requestId) {

    }

    @Override
    public void onItemEvent(int requestId, Object result, Object param) {
        switch (requestId){
            case 153:{
                CouponInfo rule = (CouponInfo)result;
                if(!rule.hasError()){
                    // The local rule shadows the field. bind() then stores the reply as the new
                    // field value and redraws the track. Error replies leave the row unchanged
                    // without any message.
                    bind(rule, getAdapterPosition());
                }
                break;
            }
        }
    }

    /**
     * A failed request is ignored without feedback.
     */
    @Override
    public void onItemEvent(int requestId, Object param) {

    }
}
