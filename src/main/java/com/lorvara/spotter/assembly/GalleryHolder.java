/*
 * Shows a list of note photos as a swipeable pager plus a horizontal thumbnail strip, with the
 * current photo's time, title and location below. inflateView builds both adapters and attaches
 * PageItemClickListener, PageChangeListener and NoteImageSelectListener, each given this holder.
 * setInfo then loads the list, selects the first photo and fills the caption through
 * updateDescription. onDestroy detaches both adapters.
 */
package com.lorvara.spotter.assembly;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.NoteImage;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.spotter.datacenter.base.ListItem;
import com.lorvara.util.DateUtils;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class GalleryHolder extends BaseHolder {
    ViewPager viewPager;
    RecyclerView recyclerView;
    TextView tv_description;
    ImageTextView tv_landmark;
    ImageTextView tv_time;
    LayoutInflater inflater;
    GalleryPageAdapter pageAdapter;
    NoteImageAdapter adapter;

    UserBase author;
    ArrayList<ListItem> photos;
    NoteImage curItem;

    public GalleryHolder(View view) {
        super(view);
    }

    @Override
    public void inflateView(View view) {
        inflater = LayoutInflater.from(view.getContext());
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        tv_landmark = (ImageTextView) view.findViewById(R.id.tv_landmark);
        tv_time = (ImageTextView) view.findViewById(R.id.tv_time);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // A GridLayoutManager with one span and horizontal orientation lays the thumbnails out in
        // a single scrolling row.
        GridLayoutManager manager = new GridLayoutManager(view.getContext(), 1);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new NoteImageAdapter(view.getContext(), 331);
        recyclerView.setAdapter(adapter);

        pageAdapter = new GalleryPageAdapter(this);
        pageAdapter.setOnPageClickListener(new PageItemClickListener(this));
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        adapter.setOnSelectListener(new NoteImageSelectListener(this));
    }

    /**
     * Fills the caption for one photo, and a null item leaves the previous caption in place.
     * Missing time and location use INVISIBLE so they keep their space, while a missing title
     * collapses the description with GONE.
     */
    void updateDescription(NoteImage item) {
        if (item == null) {
            return;
        }
        if (item.getCreateTime() != 0) {
            tv_time.setVisibility(View.VISIBLE);
            // createTime is multiplied by 1000 for Date, so it is treated as seconds. For example,
            // 90 becomes 90000 ms. A zero time hides the label.
            tv_time.setText(DateUtils.formatHourMinute(new Date(item.getCreateTime() * 1000)));
        } else {
            tv_time.setVisibility(View.INVISIBLE);
        }

        if (StringUtil.isNotEmpty(item.getTitle())) {
            tv_description.setText(item.getTitle());
            tv_description.setVisibility(View.VISIBLE);
        } else {
            tv_description.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(item.getDisplayLocation())) {
            tv_landmark.setText(item.getDisplayLocation());
            tv_landmark.setVisibility(View.VISIBLE);
        } else {
            tv_landmark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setInfo(Object o, int pos) {
        // Unchecked cast: o must be an ArrayList whose items are NoteImage, because getItem(0) is
        // cast to NoteImage below.
        photos = ((ArrayList<ListItem>) o);
        // Setting the pager adapter again on each bind makes the ViewPager rebuild its pages for
        // the new list.
        viewPager.setAdapter(pageAdapter);
        adapter.setData(photos);
        // Only a non-empty list selects anything. The first thumbnail is marked selected and its
        // caption shown. An empty list leaves curItem and the caption from any earlier bind.
        if (adapter.getItemCount() > 0) {
            curItem = (NoteImage) adapter.getItem(0);
            curItem.setSelected(true);
            updateDescription(curItem);
        }
        adapter.notifyDataSetChanged();
    }

    public void setAuthor(UserBase author) {
        this.author = author;
    }

    @Override
    public void onDestroy() {
        // Clearing both adapters when the holder is destroyed removes the views' references to
        // them.
        viewPager.setAdapter(null);
        recyclerView.setAdapter(null);
    }
}
