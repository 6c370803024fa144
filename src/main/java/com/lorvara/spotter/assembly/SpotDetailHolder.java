/*
 * Header cell of a spot page that shows a small map, the landmark title, HTML body text with
 * tappable inline images, a row of posting users and two tabs. bind takes a SpotLocation2: a
 * loaded spot centres and marks the map, while an unloaded one clears it and shows a placeholder
 * icon instead. The tap handlers read the spot field that bind last set. Tab taps report through
 * the holder's click listener so the owner can switch content, and selectTab drives the same path
 * from code. recycle releases the map and the users sub-holder.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.text.Html;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.MapActivity;
import com.lorvara.spotter.controller.ShowImageActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.TextItem;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.ClickableImageSpan;
import com.lorvara.util.ClickableLinkMovement;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.LatLng2;
import com.lorvara.util.Logger;
import com.lorvara.util.ScaledBitmapDrawable;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SpotDetailHolder extends BaseViewHolder {

    MapHolder mapHolder;
    TextView titleText;
    SpotLocation2 spot;
    View maskView;
    TextView htmlText;
    ImageView mapMarkerIcon;
    PostUsersHolder postUsersHolder;
    View tabLayout;
    public TextView stickTab, userTab;

    public SpotDetailHolder(View v) {
        super(v);
    }

    @Override
    public void initViews(View v) {
        mapHolder = new MapHolder(v.findViewById(R.id.layout_map));
        titleText = (TextView) v.findViewById(R.id.tv_landmark);
        htmlText = (TextView) v.findViewById(R.id.tv_html);
        htmlText.setMovementMethod(ClickableLinkMovement.getInstance());

        maskView = v.findViewById(R.id.maskview);
        // The mask lies over the map, so a tap anywhere on it opens MapActivity; the spot extra is
        // read when the tap happens, so it is whatever bind last stored.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MapActivity.class);

                intent.putExtra("spot", spot);

                view.getContext().startActivity(intent);
            }
        });

        mapMarkerIcon = (ImageView) v.findViewById(R.id.iv_holemarker);

        // The posting-users strip gets its own holder, which bind feeds with the spot's user list.
        View layout = v.findViewById(R.id.layout_postusers);
        postUsersHolder = new PostUsersHolder(layout);

        tabLayout = v.findViewById(R.id.layout_tabs);
        stickTab = (TextView) v.findViewById(R.id.tab_stick);
        userTab = (TextView) v.findViewById(R.id.tab_user);

        // Each tab tap puts the stroked background on itself and clears the other, then reports
        // index 0 for the user tab and 1 for the stick tab, passing the tapped tab as the view.
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userTab.setBackgroundResource(R.drawable.rect_white_strokegreylight_r15);
                stickTab.setBackgroundResource(0);

                if (clickListener != null) {
                    clickListener.onItemClicked(userTab, "tab", 0);
                }
            }
        });

        stickTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickTab.setBackgroundResource(R.drawable.rect_white_strokegreylight_r15);
                userTab.setBackgroundResource(0);

                if (clickListener != null) {
                    clickListener.onItemClicked(stickTab, "tab", 1);
                }
            }
        });
    }

    /**
     * Lets the owner show or hide the whole tab row; the tab views keep their listeners either
     * way.
     */
    public void setTabsVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
    }

    @Override
    public void bind(Object data, int position) {
        spot = (SpotLocation2) data;

        // Stays null for an unloaded spot, and that null is what selects the placeholder branch
        // below.
        LatLng2 latLng2 = null;

        if (spot.isLoaded()) {
            latLng2 = new LatLng2(spot.getLatitude(), spot.getLongitude());
            // The map centres on the spot at zoom 14, and a marker bitmap is built from the point
            // drawable on every bind.
            mapHolder.animateToZoom(latLng2, 14.0F);
            mapHolder.addMarkerBitmap(latLng2, BitmapUtil.drawableToBitmap(titleText.getContext().getResources().getDrawable(R.drawable.point_strokedark)));
        }

        // The marker icon is optional in the layout; any running animation on it is stopped before
        // its state changes.
        if (mapMarkerIcon != null) {
            mapMarkerIcon.clearAnimation();

            // With no coordinates, markers left by an earlier binding are wiped and the unknown
            // icon is shown in their place.
            if (latLng2 == null) {
                mapHolder.clearMap();
                mapMarkerIcon.setImageResource(R.drawable.unknown_top);
                mapMarkerIcon.setVisibility(View.VISIBLE);
            } else {
                mapMarkerIcon.setVisibility(View.GONE);
            }
        }

        titleText.setText(spot.getLandmark());

        if (StringUtil.isNotEmpty(spot.getContentText())) {
            // Filled by the image getter below with one resolved URL per image it is asked for; a
            // tapped span sends this whole list together with its own position as the start index.
            final ArrayList<TextItem> imgs = new ArrayList<TextItem>();
            htmlText.setVisibility(View.VISIBLE);
            htmlText.setText(SpanUtils.fromHtmlWithClickableImages(new ClickableImageSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view, ImageSpan span, int pos) {
                    Logger.debug("SpanUtil", "span=" + span + ", url=" + span.getSource() + ", pos=" + pos);

                    Intent intent = new Intent(view.getContext(), ShowImageActivity.class);
                    intent.putParcelableArrayListExtra("images", imgs);
                    intent.putExtra("index", pos);

                    view.getContext().startActivity(intent);
                }
            }, spot.getContentText(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String url) {
                    final ScaledBitmapDrawable drawable = new ScaledBitmapDrawable();
                    drawable.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Each inline image is as wide as the screen minus 20dp and two thirds as
                    // tall; for example, a 1080px screen at 3x density gives 1080-60=1020 wide and
                    // 680 high.
                    final int width = DeviceUtils.getScreenWidth(htmlText.getContext())
                            - CoordTransform.dpToPx(20.0F, htmlText.getContext());
                    final int height = width * 2 / 3;

                    String imageUrl = RemoteServer.getInstance().resolveImageUrl(url);
                    imgs.add(new TextItem(imageUrl));

                    // The image is decoded for an 800x800 target and arrives later; the empty
                    // drawable returned below already holds the space in the text.
                    ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(800, 800), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Keep
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            Logger.debug("ImageLoader", "onLoadingComplete, uri=" + imageUri + ", bitmap=" + bitmap + ", width=" + bitmap.getWidth() + ", height=" +
                                    bitmap.getHeight());

                            // The bitmap goes into the drawable that the text already holds, and
                            // invalidating the TextView makes it redraw at the same width and
                            // height.
                            drawable.setBitmap(bitmap);
                            drawable.setBounds(0, 0, width, height);

                            htmlText.invalidate();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    // The bounds are set before returning so the span reserves width by height
                    // while the image is still loading.
                    drawable.setBounds(0, 0, width, height);
                    return drawable;
                }
            }));
        } else {
            htmlText.setVisibility(View.GONE);
        }

        // Rebound on every bind so the users strip follows the current spot.
        postUsersHolder.bind(spot.getUserList(), 0);
    }

    /**
     * Picks the first-person or third-person prefix by comparing urid with the id stored in
     * AppPreferences, then joins it to the same suffix; equals is called on the stored value, so
     * that value must be non-null.
     */
    public void setUserTabLabel(String urid) {
        if (AppPreferences.getUrid(userTab.getContext()).equals(urid)) {
            userTab.setText(userTab.getContext().getString(R.string.me) + userTab.getContext().getString(R.string.spot_userstick));
        } else {
            userTab.setText
                    (userTab.getContext().getString(R.string.him) + userTab.getContext().getString(R.string.spot_userstick));
        }
    }

    /**
     * Uses performClick so that selecting from code restyles both tabs and notifies the listener
     * just as a tap does; any index other than 0 selects the stick tab.
     */
    public void selectTab(int index) {
        if (index == 0) {
            userTab.performClick();
        } else {
            stickTab.performClick();
        }
    }

    @Override
    public boolean canRecycle() {
        return true;
    }

    @Override
    public void recycle() {
        if (mapMarkerIcon != null) {
            mapMarkerIcon.clearAnimation();
        }

        // Failures while releasing the map are swallowed so that the users holder below is still
        // recycled.
        try {
            mapHolder.recycle();
        } catch (Exception e) {
        }

        if (postUsersHolder != null) {
            postUsersHolder.recycle();
        }
    }
}
