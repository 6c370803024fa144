/*
 * Shows a looping, auto-advancing carousel of banners, with the details of the banner on screen
 * shown below it. initViews wires the pager, a looping PagerItemAdapter and a page listener. bind
 * gives the adapter the list and jumps deep into the looping range; for two or more items it also
 * starts a timer that advances one page every six seconds. Each page selection runs showItem for
 * the new banner and restarts that timer, so a manual swipe also delays the next automatic step.
 * recycle detaches the adapter and drops the handler, after which scheduling does nothing.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagerItemAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.club.AmountItem;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyTextFormatter;
import com.lorvara.spotter.commonview.CardPageTransformer;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ClubGalleryHolder extends ImageBaseHolder {
    TextView titleText;
    ImageTextView timeText;
    ImageTextView feeText;
    ImageTextView partnerText;
    TextView landmarkText;
    ViewPager pager;
    PagerItemAdapter adapter;
    LayoutInflater inflater;
    ArrayList<LayoutItem> items;
    View numsLayout;

    /**
     * Created in bind only when there are at least two items; while it is null, scheduleAutoScroll
     * skips.
     */
    Runnable autoScroll;
    /**
     * Milliseconds between automatic page advances.
     */
    final int autoScrollDelay = 6000;
    Handler handler = new Handler();

    public ClubGalleryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(final View view) {
        inflater = LayoutInflater.from(view.getContext());
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        numsLayout = view.findViewById(R.id.layout_nums);

        titleText = (TextView)view.findViewById(R.id.tv_title);
        feeText = (ImageTextView)view.findViewById(R.id.tv_fee);
        partnerText = (ImageTextView)view.findViewById(R.id.tv_partner_num);
        timeText = (ImageTextView)view.findViewById(R.id.tv_time);
        landmarkText = (TextView)view.findViewById(R.id.tv_landmark);
        // The landmark text starts with the R.string.fa_map_marker glyph, which needs this
        // icon-font typeface from the assets to render.
        landmarkText.setTypeface( Typeface.createFromAsset(landmarkText.getContext().getAssets(), "fontawesome-webfont.ttf"));

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int pixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the details for the new page and then restarts the countdown. The
                // auto-scroll runnable's own page change also lands here, so the advances keep
                // chaining.
                showItem((Banner) adapter.getItem(position));
                scheduleAutoScroll();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(pageListener);

        adapter = new PagerItemAdapter();
        adapter.setLooping(true);
        adapter.setLayoutOverride(HolderType.BannerImage);
        adapter.setClickListener(new ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                // Page clicks are passed to the inherited clickListener, if one is set, with the
                // adapter's item and position unchanged.
                if(clickListener != null) {
                    clickListener.onItemClicked(view, item, position);
                }
            }
        });

        // Keeps two pages alive on each side of the current one.
        pager.setOffscreenPageLimit(2);
        // A negative margin of 34 dp makes adjacent pages overlap the current page by that amount,
        // and CardPageTransformer is applied on top of that layout.
        pager.setPageMargin(CoordTransform.dpToPx(-34f, pager.getContext()));
        pager.setAdapter(adapter);
        pager.setPageTransformer(true, new CardPageTransformer());
    }

    /**
     * Fills the title, time, partner, fee and landmark views for a banner whose jump type is 1,
     * and hides them for any other type. A null banner leaves the views as they were.
     */
    void showItem(Banner item) {
        if(item != null) {
            if (item.getJumpType() == 1) {
                PartyDetail party = (PartyDetail) item.getExtra();
                // The parsed party is cached as the banner's extra, so the JSON is parsed only the
                // first time the banner is shown. If the party info is not valid JSON, the
                // exception is swallowed and an empty PartyDetail is cached and displayed.
                if (party == null) {
                    party = new PartyDetail();
                    try {
                        party.parseJson(new JSONObject(item.getPartyInfo()));
                    } catch (Exception ex) {
                    }
                    item.setExtra(party);
                }

                titleText.setVisibility(View.VISIBLE);
                titleText.setText(party.getTitle());

                numsLayout.setVisibility(View.VISIBLE);
                // The start time is in seconds; multiplying by 1000 gives the milliseconds that
                // Date takes, e.g. 90 becomes 90000.
                timeText.setText(DateUtils.formatDateDotted(new Date(FormatUtil.parseLong(party.getStartTime()) * 1000L)));
                partnerText.setText(PartyTextFormatter.getPartnerText(partnerText.getContext(), party));
                AmountItem amount = party.getFund();
                feeText.setText(PartyTextFormatter.getFeeText(feeText.getContext(), amount));

                // A blank landmark hides the whole line rather than showing the marker glyph
                // alone.
                if(StringUtil.isNotBlank(party.getLandmark())) {
                    landmarkText.setText(landmarkText.getContext().getString(R.string.fa_map_marker) + " " + party.getLandmark());
                    landmarkText.setVisibility(View.VISIBLE);
                } else {
                    landmarkText.setVisibility(View.GONE);
                }
            } else {
                numsLayout.setVisibility(View.GONE);
                landmarkText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bind(Object object, int position) {
        items = (ArrayList<LayoutItem>) object;
        // The items are set before the jump. The target page is a multiple of the item count, e.g.
        // 3 items give 300000, and an empty list gives 0.
        adapter.setItems(items);
        // start deep inside the looping range so the pager can scroll either way
        pager.setCurrentItem(items.size() * 100000);

        // A single banner gets no timer, so it never auto-advances.
        if (items.size() > 1) {
            autoScroll = new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            };

            scheduleAutoScroll();
        }
    }

    /**
     * Removing the runnable before posting it keeps one pending advance, so repeated selections
     * restart the delay instead of stacking timers.
     */
    void scheduleAutoScroll() {
        if (handler != null && autoScroll != null) {
            handler.removeCallbacks(autoScroll);
            handler.postDelayed(autoScroll, autoScrollDelay);
        }
    }

    @Override
    public void recycle() {
        // Detaching the adapter and cancelling the pending advance stop the pager from moving once
        // the holder is recycled. With handler null, later scheduleAutoScroll calls do nothing.
        pager.setAdapter(null);
        handler.removeCallbacks(autoScroll);
        handler = null;
    }
}
