/*
 * Shows the photos from dataCenter.getPostPhotos() in a swipeable pager, with a text field for the
 * caption of the photo on screen. The pager and field are kept in step: on each page change the
 * title counter and field are refilled from that item, and every edit is written straight back
 * into the item at the current page, as a PhotoItem title or a SpotPhoto name. Edits change the
 * shared list in place, so the result intents carry no data: "done" returns RESULT_OK and back
 * returns RESULT_CANCELED. Each page loads its image by URL through Universal Image Loader and
 * retries at a smaller size on out-of-memory.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvara.callback.NamedItem;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PostImageInfoActivity extends BaseActivity {


    private ViewPager viewPager;
    private EditText infoEditText;
    ImagePagerAdapter imagePagerAdapter;
    /**
     * The same list reference held by dataCenter and by the adapter, so caption edits made through
     * it are visible to whoever reads the post photos next.
     */
    List<?> photos;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_postimageinfo);

        Intent intent = getIntent();

        // Zero-based page to open first.
        int currentIndex = intent.getIntExtra("image_index", 0);
        photos = dataCenter.getPostPhotos();

        // With no post photos the screen closes at once, before any views or listeners are set up.
        if(photos==null){
            finish();
        }else{
            imagePagerAdapter = new ImagePagerAdapter(getLayoutInflater(), photos);

            // Must run before setListeners and setAdapter, because it looks up viewPager and
            // infoEditText, which both of those use.
            bindActionBarViews();
            setListeners();

            viewPager.setAdapter(imagePagerAdapter);
            viewPager.setCurrentItem(currentIndex);
            // The page actually shown is read back and checked against the count, so an
            // out-of-range start index or an empty list does not read past the end.
            int shown = viewPager.getCurrentItem();
            if(shown < imagePagerAdapter.getCount()){
                Object item = photos.get(shown);
                if(item instanceof PhotoItem){
                    infoEditText.setText(((PhotoItem) item).getTitle());
                }else if(item instanceof SpotPhoto){
                    infoEditText.setText(((SpotPhoto) item).getName());
                }
            }
            // One-based counter; start index 0 of 4 photos shows "(1/4)".
            titleView.setText("(" + (currentIndex + 1) + "/" + imagePagerAdapter.getCount() + ")");

        }



    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();

        backButton.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(getString(R.string.done));

        viewPager = (ViewPager)findViewById(R.id.imageviewer);
        infoEditText = (EditText)findViewById(R.id.xetInfo);

        // Puts the cursor in the caption field so typing edits the current photo's caption.
        infoEditText.requestFocus();
    }

    private void setListeners(){

        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down dims the button, up restores it and cancels the screen, and cancel only
                // restores it; other touch actions are left unconsumed.
                boolean consumed = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backButton.setAlpha(0.3f);
                        break;

                    case MotionEvent.ACTION_UP: {
                        backButton.setAlpha(1.0f);

                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);

                        finish();

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        backButton.setAlpha(1.0f);
                        break;

                    default:
                        consumed = false;
                        break;
                }

                return consumed;
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Setting the field text here also fires afterTextChanged, which writes the same
                // text back into the item just loaded.
                titleView.setText("(" + (position + 1) + "/" + imagePagerAdapter.getCount() + ")");

                Object item = photos.get(position);
                if(item instanceof PhotoItem){
                    infoEditText.setText(((PhotoItem) item).getTitle());
                }else if(item instanceof SpotPhoto){
                    infoEditText.setText(((SpotPhoto) item).getName());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Captions are already stored in the items, so the result intent is empty.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        infoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes to whichever item is on screen; items that are neither PhotoItem nor
                // SpotPhoto are left untouched.
                int page = viewPager.getCurrentItem();

                Object item = photos.get(page);
                    if(item instanceof PhotoItem){
                        ((PhotoItem) item).setTitle(infoEditText.getText().toString());
                    }else if(item instanceof SpotPhoto){
                        ((SpotPhoto) item).setName(infoEditText.getText().toString());
                    }

            }
        });

    }


    /**
     * Each page object is its inflated view, which is why isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private  List<?> items = null;
        private LayoutInflater inflater;

        public ImagePagerAdapter( LayoutInflater inflater, List<?> list) {
            this.inflater = inflater;
            items = list;
        }

        @Override
        public int getCount() {
            return items==null?0:items.size();
        }

        /**
         * Returns null for a position out of range or for an item that is not a NamedItem.
         */
        NamedItem getPhotoAt(int pos){
            NamedItem photoItem = null;
            if(pos>=0&&pos<getCount()&&items.get(pos) instanceof NamedItem){
                photoItem = (NamedItem)items.get(pos);
            }

            return photoItem;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int num, Object obj) {

            // Cancelling the pending load and clearing the bitmap before removal keeps a late load
            // from landing on a detached view and drops the image reference.
            ImageView imageView = (ImageView) ((View) obj).findViewById(R.id.imageview);
            if (imageView != null) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setImageBitmap(null);
            }

            container.removeView((View) obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.item_image, container, false);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
            // Caches downloads on disk and keeps the old image visible while loading.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true).resetViewBeforeLoading(false).build();

            // The item's label2 is turned into a download URL and decoded to about 1200 by 1200.
            ImageLoader.getInstance().displayImage(RemoteServer.getInstance().getImageUrl(getPhotoAt(position).getLabel2()), new ImageViewAware(imageView), options, new ImageSize(1200, 1200), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(String sourceUrl, View view, FailReason reason) {
                    // retry at a smaller size when decoding ran out of memory
                    if(reason!=null&&reason.getType()== FailReason.FailType.OUT_OF_MEMORY&&view!=null){
                        // Same options at 600 by 600 with no listener, so a second failure is not
                        // retried again.
                        ImageLoader.getInstance().displayImage(sourceUrl, new ImageViewAware(imageView), options, new ImageSize(600, 600), null, null);
                    }
                }
            }, null);

            container.addView(itemView);

            return itemView;
        }

    }
}
