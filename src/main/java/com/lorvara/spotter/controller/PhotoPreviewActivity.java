/*
 * Full-screen pager for previewing the photo list held by the application, with optional selection
 * toggling and an original-size choice returned to the caller. onCreate takes the list, finishing
 * at once when there is none, then reads intent extras for the limit, button text, start position
 * and flags. It then builds views, pager and listeners in that order. Selection changes call
 * setPinned on the items taken from the application's list. updateUi redraws the title, selection
 * box, button count and total pinned size whenever the page or a selection changes.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;
import com.lorvara.photoselector.model.PhotoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PhotoPreviewActivity extends Activity {
    private ViewPager viewPager;

    ImageView backButton;
    TextView titleView;
    TextView rightButton;
    View bottomLayout;
    CheckBox originCheckBox;
    CheckBox selectCheckBox;

    boolean checkable;
    boolean uploadOrigin;
    String topRightText;
    LocoApplication app;
    protected int position;

    protected List<PhotoItem> selectedPhotos;
    private PhotoPagerAdapter pagerAdapter;

    int maxNum=9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopreview);
        app = (LocoApplication) getApplication();
        selectedPhotos = app.getPhotoList();
        if (selectedPhotos==null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // maxNum stays 9 unless a positive limit is passed; zero or negative values are ignored.
        int max = intent.getIntExtra("maxNum", -1);
        if (max>0)
            maxNum = max;
        String top = intent.getStringExtra("topRightAction");
        if (StringUtil.isNotEmpty(top))
            topRightText = top;
        else
            topRightText = getString(R.string.btn_send);
        // The start position is used directly as a list index by updateUi, so it must lie within
        // the photo list.
        position = intent.getIntExtra("position", 0);
        checkable = intent.getBooleanExtra("checkable", false);
        uploadOrigin = intent.getBooleanExtra("uploadOrigin", false);

        // initViews must come first because setupPager and updateUi use its views. bindListeners
        // comes last, so the first updateUi sets the checkbox without firing the selection
        // listener.
        initViews();
        setupPager();
        bindListeners();

        overridePendingTransition(R.anim.activity_alpha_action_in, 0);
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.xivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        bottomLayout = findViewById(R.id.layout_bottom);
        originCheckBox = (CheckBox) findViewById(R.id.cb_origin);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_select);
        if (checkable) {
            rightButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        originCheckBox.setChecked(uploadOrigin);
        viewPager = (ViewPager) findViewById(R.id.vp_base_app);
    }

    private void setupPager() {
        pagerAdapter = new PhotoPagerAdapter(getLayoutInflater(), selectedPhotos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        updateUi(position);
    }

    private void bindListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checkable mode returns a result; the extra done=true distinguishes this
                // path from back, which returns uploadOrigin alone.
                if (checkable)
                {
                    Intent result = new Intent();
                    result.putExtra("uploadOrigin", uploadOrigin);
                    result.putExtra("done", true);
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        });
        originCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                uploadOrigin = isChecked;
            }
        });
        selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking a photo that is not yet pinned is refused once the pinned count reaches
                // maxNum. For example, with a limit of 9 and 9 pinned, checking a tenth is
                // refused. The box is unchecked again, which re-enters this listener with false,
                // and that harmlessly unpins the already unpinned photo and refreshes the UI.
                if (isChecked&&!selectedPhotos.get(viewPager.getCurrentItem()).isPinned()&&countSelected(selectedPhotos)>=maxNum) {
                    selectCheckBox.setChecked(false);
                    HandlerRegistry.showToast(PhotoPreviewActivity.this, getString(R.string.alert_maxnum, maxNum+""));
                } else {
                    selectedPhotos.get(viewPager.getCurrentItem()).setPinned(isChecked);
                    updateUi(viewPager.getCurrentItem());
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateUi(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateUi(int current) {
        // The title is one-based, so the third of twelve photos shows "3/12".
        titleView.setText((current+1)+"/"+selectedPhotos.size());
        selectCheckBox.setChecked(selectedPhotos.get(current).isPinned());
        int selectCount = countSelected(selectedPhotos);
        if (selectCount>0)
            rightButton.setText(topRightText+"("+selectCount+"/"+maxNum+")");
        else
            rightButton.setText(topRightText);

        long totalSize = totalSize(selectedPhotos);
        // Only pinned photos are summed; with nothing pinned the original-size box shows no size.
        if (totalSize>0)
            originCheckBox.setText(getString(R.string.fullimage2)+"("+ FormatUtil.formatFileSizeShort(totalSize)+")");
        else
            originCheckBox.setText(getString(R.string.fullimage2));
    }
    private int countSelected(List<PhotoItem> items) {
        int count=0;
        if (items!=null) {
            for (PhotoItem item : items) {
                if (item.isPinned())
                    count++;
            }
        }
        return count;
    }
    private long totalSize(List<PhotoItem> items) {
        long totalSize=0;
        if (items!=null) {
            for (PhotoItem item : items) {
                if (item.isPinned()) {
                    // Every pinned item must have media, since its size is read without a null
                    // check.
                    totalSize += item.getMedia().getSize();
                }
            }
        }
        return totalSize;
    }

    @Override
    public void onBackPressed() {
        // Back in checkable mode still reports RESULT_OK with the original-size choice, but
        // without the done flag.
        if (checkable) {
            Intent result = new Intent();
            result.putExtra("uploadOrigin", uploadOrigin);
            setResult(RESULT_OK, result);
        }
        super.onBackPressed();
    }

    /**
     * Builds each page on demand from the same photo list the activity uses, so counts and pinned
     * states match.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private List<PhotoItem> photos;
        private LayoutInflater inflater;

        public PhotoPagerAdapter(LayoutInflater inflater, List<PhotoItem> photos) {
            this.inflater = inflater;
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated page view is itself the key object returned by instantiateItem.
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_photopreview, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.xivimage);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.xcbimage);
            // Disk caching only, RGB_565 at two bytes per pixel and power-of-two downsampling keep
            // full-screen images small in memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
            // Photos are loaded from local storage by prefixing the path with a file URI scheme.
            ImageLoader.getInstance().displayImage("file://" + photos.get(position).getPath(), imageView, options);
            checkBox.setChecked(photos.get(position).isPinned());
            // The per-page checkbox is filled but hidden; selection goes through the shared bottom
            // checkbox instead.
            checkBox.setVisibility(View.GONE);
            container.addView(view);
            return view;
        }
    }
}
