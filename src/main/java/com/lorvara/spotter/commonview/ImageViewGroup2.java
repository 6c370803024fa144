/*
 * Lays out up to nine ImageViews as absolutely positioned cells inside this FrameLayout and loads
 * one remote thumbnail into each. setImages first calls release to clear the previous grid. It
 * then builds the cells through createImageView and records each cell's URL in urlByView. A load
 * task is posted 200 ms later; it walks that map and hands each pair to loadImage, which resolves
 * a thumbnail URL through RemoteServer and displays it with ImageLoader. Calling release or
 * setImages again before the task runs cancels it.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageViewGroup2 extends FrameLayout {

    /**
     * Each view from createImageView is appended here; release empties it, and nothing else in
     * this class reads it.
     */
    ArrayList<ImageView> imageViews = new ArrayList<>();

    /**
     * The delayed load task reads this map only when it runs, so it sees whatever release or
     * setImages left in it at that moment.
     */
    HashMap<ImageView, String> urlByView = new HashMap<>();

    Runnable loadTask;

    public ImageViewGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据url列表动态生成布局，<br/>生成ImageView ，之后初始化
     *
     * @param urls 要显示的图片url列表
     * @param w    整个ImageViewGroup的宽度
     * @param h    整个ImageViewGroup的高度
     */
    public void setImages(List<String> urls, int w, int h) {
        // Clearing first drops the old cells and any pending load task, so a task from an earlier
        // call cannot fill views of the new grid.
        release();
        if (urls == null || urls.size() == 0) return;
        loadTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug("AlbumHolder", "run, jobs=" + urlByView);
                for (Map.Entry<ImageView, String> entry : urlByView.entrySet()) {
                    loadImage(entry.getValue(), entry.getKey());
                }
            }
        };
        // n picks the layout, and only the first URLs are used: one full cell for 1 or 2 URLs, a
        // full cell plus two half-size cells overlaid on its bottom half for 3, four for 4 to 8,
        // and nine for 9 or more.
        int n = urls.size();
        if (n <= 2) {
            ImageView imageView;
            imageView = createImageView(w, h, 0, 0);
            urlByView.put(imageView, urls.get(0));
        } else if (n == 3) {    // 一大两小
            ImageView imageView;
            imageView = createImageView(w, h, 0, 0);
            urlByView.put(imageView, urls.get(0));
            imageView = createImageView(w / 2, h / 2, 0, h / 2);
            urlByView.put(imageView, urls.get(1));
            imageView = createImageView(w / 2, h / 2, w / 2, h / 2);
            urlByView.put(imageView, urls.get(2));
        } else if (n < 9) {   // 2x2
            float w0 = w / 2.0f;
            float h0 = h / 2.0f;
            for (int i = 0; i < 4; i++) {
                // For w=300, h=200: w0=150, h0=100, and i=3 lands at x=150*(3%2)=150,
                // y=100*(3/2%2)=100, the bottom-right cell.
                ImageView imageView = createImageView((int) w0, (int) h0, (int) (w0 * (i % 2)), (int) (h0 * (i / 2 % 2)));
                urlByView.put(imageView, urls.get(i));
            }
        } else {    // 3x3
            float w0 = w / 3.0f;
            float h0 = h / 3.0f;
            for (int i = 0; i < 9; i++) {
                // For w=300: w0=100, and i=5 lands at x=100*(5%3)=200, y=h0*(5/3%3)=h0, the right
                // cell of the middle row.
                ImageView imageView = createImageView((int) w0, (int) h0, (int) (w0 * (i % 3)), (int) (h0 * (i / 3 % 3)));
                urlByView.put(imageView, urls.get(i));
            }
        }
        // The view's Handler runs the task on the UI thread; the release in the next setImages
        // removes it if it is still pending.
        postDelayed(loadTask, 200);
    }

    private ImageView createImageView(int w, int h, int mx, int my) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each cell is one pixel smaller than its slot, so neighbouring cells are separated by a
        // one-pixel gap.
        LayoutParams lp = new LayoutParams(w - 1, h - 1);
        lp.leftMargin = mx;
        lp.topMargin = my;
        imageView.setLayoutParams(lp);
        imageViews.add(imageView);
        addView(imageView);
        return imageView;
    }

    /**
     * Runs from the load task for each map entry; the URL is passed to
     * RemoteServer.resolveThumbUrl first, and ImageLoader receives only the result.
     */
    void loadImage(String url, ImageView imageView) {
        RemoteServer rs = RemoteServer.getInstance();
        String thumbUrl = rs.resolveThumbUrl(url);
        ImageLoader.getInstance().displayImage(thumbUrl, imageView);
    }

    public void release() {
        Logger.debug("AlbumHolder", "release");
        // Removing the callback before clearing the map keeps a queued task from running against a
        // half-cleared group.
        removeCallbacks(loadTask);
        urlByView.clear();
        imageViews.clear();
        removeAllViews();
    }
}
