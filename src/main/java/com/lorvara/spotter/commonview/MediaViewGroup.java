/*
 * Builds a grid of up to nine photo or video cells from a list of SpotPhoto items and fills them
 * after a short delay. setItems clears the old grid through reset. It then picks a layout by item
 * count and creates each cell through createItemView, which returns either a SimpleDraweeView or,
 * for a SpotVideo, a FrameLayout that holds a thumbnail and, when the item is checked, the single
 * shared VideoView. Each cell is recorded with its item in viewItems. refreshJob runs 200 ms
 * later, loads thumbnails, and starts playback through a VideoPlayerHelper that is created once
 * and reused. Clicks report the cell's index, stored as its tag, to the listener set by
 * setItemClickListener.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.VideoPlayerHelper;
import com.lorvara.spotter.datacenter.LocoImageLoadingListener;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.SpotVideo;
import com.lorvara.util.CoordTransform;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaViewGroup extends FrameLayout {

    /**
     * A HashMap keyed by view, so refreshJob visits the cells in hash order rather than in item
     * order.
     */
    HashMap<View, SpotPhoto> viewItems = new HashMap<>();

    Runnable refreshJob;

    View.OnClickListener itemClick;
    com.lorvara.callback.BaseViewHolder.ClickListener clickListener;

    /**
     * One listener is shared by every thumbnail load made by loadItemImage.
     */
    com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener = new LocoImageLoadingListener(false, true);

    /**
     * Created lazily in refreshJob and kept across reset and stopVideos, which only release or
     * pause it.
     */
    VideoPlayerHelper videoController;

    /**
     * Only one VideoView exists per group; createItemView moves it into each new checked video
     * cell.
     */
    VideoView videoView;

    public MediaViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cells pick up itemClick when they are created, so this must be called before setItems to
     * take effect; passing null later keeps the old itemClick, but it does nothing because
     * clickListener is then null.
     */
    public void setItemClickListener(com.lorvara.callback.BaseViewHolder.ClickListener listener) {
        clickListener = listener;
        if (listener != null) {
            itemClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The tag holds the cell's index in creation order, which matches the
                        // item's position in the list.
                        clickListener.onItemClick(v, null, (Integer) v.getTag());
                    }
                }
            };
        }
    }

    /**
     * 根据列表动态生成布局，<br/>生成View ，之后初始化
     *
     * @param items 要显示的图片和视频列表
     * @param w     整个MediaViewGroup的宽度
     * @param h     整个MediaViewGroup的高度
     */
    public void setItems(List<SpotPhoto> items, int w, int h) {
        // Reset first, so a pending refreshJob and the previous views cannot touch the new grid.
        reset();
        if (items == null || items.size() == 0) return;
        refreshJob = new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<View, SpotPhoto> entry : viewItems.entrySet()) {
                    View view = entry.getKey();
                    if (view instanceof ImageView) {
                        loadItemImage(entry.getValue(), (ImageView) entry.getKey());
                    } else if (view instanceof ViewGroup) {
                        // Video cells are FrameLayouts, so their thumbnail and video are found by
                        // the "image" and "video" tags that createItemView set.
                        ImageView imageView = (ImageView) view.findViewWithTag("image");
                        if (imageView != null) {
                            loadItemImage(entry.getValue(), imageView);
                        }
                        VideoView videoView = (VideoView) view.findViewWithTag("video");
                        if (videoView != null) {
                            // imageView may be null here if the cell has no "image" child; it is
                            // passed to setOverlay as found.
                            if (videoController == null)
                                videoController = new VideoPlayerHelper();
                            videoController.setOverlay(imageView);
                            videoController.setVideoView(videoView);
                            RemoteServer rs = RemoteServer.getInstance();
                            // The video URL comes from the same label2 field used for the
                            // thumbnail, but it is resolved through resolveFileUrl instead of
                            // resolveThumbUrl.
                            String videoUrl = rs.resolveFileUrl(entry.getValue().getLabel2());
                            videoController.setVideoSource(getContext(), videoUrl);
                            videoController.play();
                        }
                    }
                }
            }
        };
        int n = items.size();
        // A 4 dp gap separates cells; for example, at a density of 3, padding=12 px.
        int padding = CoordTransform.dpToPx(4, getContext());
        // createItemView attaches the VideoView only to a checked SpotVideo, and this makes the
        // first item checked.
        items.get(0).setChecked(true);
        if (n <= 1) {
            View view = createItemView(items.get(0), w, h, 0, 0);
            viewItems.put(view, items.get(0));
        } else if (n == 2) {    // 两张1:1的图片
            // For w=300 and padding=12: w0=144, so the second square starts at x=156 and both are
            // 144 px tall whatever h is.
            float w0 = (w - padding) / 2.0f;
            for (int i = 0; i < 2; i++) {
                float mx = w0 * (i % 2) + padding * (i % 2);
                float my = 0;
                View view = createItemView(items.get(i), (int) w0, (int) w0, (int) mx, (int) my);
                viewItems.put(view, items.get(i));
            }
        } else if (n == 3) {    // 一大两小
            // For h=300 and padding=12: the two small squares are 144 px on the right, and the
            // large cell takes the remaining width minus the gap, w-156.
            int size = (h - padding) / 2;
            View view = createItemView(items.get(0), w - size - padding, h, 0, 0);
            viewItems.put(view, items.get(0));
            view = createItemView(items.get(1), size, size, w - size, 0);
            viewItems.put(view, items.get(1));
            view = createItemView(items.get(2), size, size, w - size, h - size);
            viewItems.put(view, items.get(2));
        } else if (n == 4) {   // 2x2
            float w0 = (w - padding) / 2.0f;
            for (int i = 0; i < 4; i++) {
                float mx = w0 * (i % 2) + padding * (i % 2);
                float my = w0 * (i / 2 % 2) + padding * (i / 2 % 2);
                View view = createItemView(items.get(i), (int) w0, (int) w0, (int) mx, (int) my);
                viewItems.put(view, items.get(i));
            }
        } else if (n == 5) { // 2上3下
            // Top row: two squares of size1 at the left and right edges; bottom row: three squares
            // of size, aligned to the bottom edge h.
            int size = (w - padding * 2) / 3;
            int size1 = (w - padding) / 2;
            View view = createItemView(items.get(0), size1, size1, 0, 0);
            viewItems.put(view, items.get(0));
            view = createItemView(items.get(1), size1, size1, w - size1, 0);
            viewItems.put(view, items.get(1));
            view = createItemView(items.get(2), size, size, 0, h - size);
            viewItems.put(view, items.get(2));
            view = createItemView(items.get(3), size, size, size + padding, h - size);
            viewItems.put(view, items.get(3));
            view = createItemView(items.get(4), size, size, w - size, h - size);
            viewItems.put(view, items.get(4));
        } else if (n < 9) { // 一大五小
            // For 6 to 8 items only the first six are shown: a large cell two small rows tall plus
            // one gap, two small squares to its right, and three along the bottom.
            int size = (w - padding * 2) / 3;
            View view = createItemView(items.get(0), w - size - padding, size * 2 + padding, 0, 0);
            viewItems.put(view, items.get(0));
            view = createItemView(items.get(1), size, size, w - size, 0);
            viewItems.put(view, items.get(1));
            view = createItemView(items.get(2), size, size, w - size, size + padding);
            viewItems.put(view, items.get(2));
            view = createItemView(items.get(3), size, size, 0, h - size);
            viewItems.put(view, items.get(3));
            view = createItemView(items.get(4), size, size, size + CoordTransform.dpToPx(4, getContext()), h - size);
            viewItems.put(view, items.get(4));
            view = createItemView(items.get(5), size, size, w - size, h - size);
            viewItems.put(view, items.get(5));
        } else {   // 3x3
            // For 9 or more items only the first nine are shown; for w=312 and padding=12, w0=96
            // and i=4 lands at (108, 108).
            float w0 = (w - padding * 2) / 3.0f;
            for (int i = 0; i < 9; i++) {
                float mx = w0 * (i % 3) + padding * (i % 3);
                float my = w0 * (i / 3 % 3) + padding * (i / 3 % 3);
                View view = createItemView(items.get(i), (int) w0, (int) w0, (int) mx, (int) my);
                viewItems.put(view, items.get(i));
            }
        }
        // refreshJob runs on the UI thread, and reset or stopVideos remove it if it has not run
        // yet.
        postDelayed(refreshJob, 200);
    }

    private View createItemView(SpotPhoto item, int w, int h, int mx, int my) {
        View result;
        // A SpotVideo becomes a FrameLayout holding an optional VideoView, a full-cell thumbnail
        // and a small video badge; other items become a single SimpleDraweeView.
        if (item instanceof SpotVideo) {
            result = new FrameLayout(getContext());
            if (item.isChecked()) {
                if (videoView == null) {
                    videoView = new VideoView(getContext());
                    videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            if (videoController != null) {
                                videoController.showOverlay();
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                            // Playback starts once the surface reports its size, unless the
                            // VideoView is already playing.
                            if (!videoView.isPlaying()) {
                                videoView.start();
                            }
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {

                        }
                    });
                } else {
                    // The reused VideoView still sits in its previous cell; emptying that cell
                    // detaches it so it can be added to the new cell.
                    ViewGroup parent = (ViewGroup) videoView.getParent();
                    parent.removeAllViews();
                }
                // scale the video to cover the cell, centred on the other axis
                LayoutParams lp = new LayoutParams(w - 1, h - 1);
                // The video is enlarged to cover the cell and centred with a negative margin, so
                // the frame overflows the cell on one axis.
                double itemRatio = (double) w / h;
                double videoRatio = item.getRatio();
                // Cell 300x200 (1.5) with video ratio 1.0: height 300 and topMargin -50; cell
                // 200x200 with ratio 1.5 falls to the else branch, giving width 300 and leftMargin
                // -50.
                if (itemRatio > videoRatio){
                    double videoW = w / videoRatio;
                    lp.width = w;
                    lp.height = (int) videoW;
                    lp.topMargin = (int) ((h-videoW)/2);
                }else {
                    double videoH = h * videoRatio;
                    lp.height = h;
                    lp.width = (int) videoH;
                    lp.leftMargin = (int) ((w-videoH)/2);
                }
                videoView.setLayoutParams(lp);
                videoView.setTag("video");
                // The video starts hidden under the thumbnail, which is added later and so draws
                // on top of it.
                videoView.setVisibility(INVISIBLE);
                ((ViewGroup)result).addView(videoView);
            }

            // The "image" tag lets refreshJob find this thumbnail and pass it to the controller as
            // the overlay.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LayoutParams(w - 1, h - 1));
            imageView.setTag("image");
            ((ViewGroup) result).addView(imageView);
            // A 15 dp badge in the top-right corner, inset by a third of its size, marks the cell
            // as a video.
            imageView = new ImageView(getContext());
            int size = CoordTransform.dpToPx(15,getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.topMargin = size/3;
            lp.rightMargin = size/3;
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            imageView.setLayoutParams(lp);
            imageView.setImageResource(R.drawable.video);
            ((ViewGroup) result).addView(imageView);
        } else {
            result = new SimpleDraweeView(getContext());
            ((ImageView) result).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        LayoutParams lp = new LayoutParams(w - 1, h - 1);
        lp.leftMargin = mx;
        lp.topMargin = my;
        result.setLayoutParams(lp);

        // The child count before addView equals the number of cells created so far, so the tag is
        // the item's index.
        result.setTag(getChildCount());
        // itemClick is null when no listener was set, so the cell then gets no click handler.
        result.setOnClickListener(itemClick);

        addView(result);
        return result;
    }

    /**
     * The drawee hierarchy is replaced on every load to apply a 500 ms fade; the image itself is
     * still loaded by ImageLoader.
     */
    void loadItemImage(SpotPhoto item, ImageView imageView) {
        RemoteServer rs = RemoteServer.getInstance();
        String thumbUrl = rs.resolveThumbUrl(item.getLabel2());
        if (imageView instanceof SimpleDraweeView) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            builder.setFadeDuration(500);
            ((SimpleDraweeView) imageView).setHierarchy(builder.build());
        }
        ImageLoader.getInstance().displayImage(thumbUrl, imageView, loadingListener);
    }

    /**
     * Releases the video controller but keeps the reference, so the next refreshJob reuses the
     * released instance.
     */
    public void reset() {
        removeCallbacks(refreshJob);
        viewItems.clear();
        if (videoController != null)
            videoController.release();
        removeAllViews();
    }

    /**
     * Same teardown as reset, except that the controller is paused instead of released.
     */
    public void stopVideos() {
        removeCallbacks(refreshJob);
        viewItems.clear();
        if (videoController != null)
            videoController.pause();
        removeAllViews();
    }
}
