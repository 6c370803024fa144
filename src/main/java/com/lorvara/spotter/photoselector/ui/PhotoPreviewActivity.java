/*
 * Shows a paging view over the photo list held by the application object, starting at the page
 * named by the intent's "position" extra. onCreate closes the screen at once when the application
 * has no preview list. Otherwise it finds the views, then attaches the adapter, then wires the
 * listeners. That order matters because the adapter and the listeners use the pager and text views
 * found first.
 */
package com.lorvara.spotter.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.photoselector.model.PhotoItem;

import java.util.List;

public class PhotoPreviewActivity extends Activity {

    LocoApplication app;
    ImageView backButton;
    TextView titleView;
    TextView rightView;
    //The picture collection needs to be previewed
    protected List<PhotoItem> photos;
    //The first picture you want to preview
    protected int position;
    private ViewPager pager;
    private PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopreview);
        app = (LocoApplication) (getApplication());
        photos = app.getPreviewPhotos();
        if (photos == null) {
            // With no list there is nothing to page through, so the rest of the setup is skipped.
            finish();
        } else {
            // Falls back to the first photo when the intent carries no position.
            position = getIntent().getIntExtra("position", 0);
            initViews();
            setupAdapter();
            bindListeners();
            // Fades this screen in; the zero gives the screen being left no exit animation.
            overridePendingTransition(R.anim.activity_alpha_action_in, 0);
        }
    }

    //Set up the control
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.xivback);
        backButton.setOnClickListener(new BackClickListener(this));
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        pager = (ViewPager) findViewById(R.id.vp_base_app);
    }

    //Set the adapter
    private void setupAdapter() {
        adapter = new PhotoPagerAdapter(this, getLayoutInflater(), photos);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        // The title counts from one: position 2 of 5 photos shows "3/5".
        titleView.setText((position + 1) + "/" + photos.size());
    }

    //Bind listeners
    private void bindListeners() {
        rightView.setOnClickListener(new RightClickListener(this));
        pager.addOnPageChangeListener(new PageChangeListener(this));
    }


}
