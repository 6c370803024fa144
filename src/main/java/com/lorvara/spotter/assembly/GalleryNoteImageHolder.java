/*
 * Shows a set of photos in a pager whose height follows each photo's aspect ratio. Below it are a
 * horizontal strip of thumbnails and the time, name and location of the selected photo. bind feeds
 * the same photos to the pager's GalleryAdapter and to the thumbnail adapter, optionally adding a
 * hidden copy of the first photo as an extra last entry. Swiping resizes the pager during the
 * scroll and, on selection, moves the checked mark in the strip and refreshes the text. Tapping a
 * thumbnail moves the pager. setShowExtraPage and setInitialPosition take effect on the next bind.
 */
package com.lorvara.spotter.assembly;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagerItemAdapter;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.util.DateUtils;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class GalleryNoteImageHolder extends ImageBaseHolder {
    TextView descriptionText;
    ViewPager pager;
    View landmarkLayout;
    GalleryAdapter adapter;
    RecyclerView recyclerView;
    ClickableAdapter recyclerAdapter;
    ImageTextView landmarkText;
    ImageTextView timeText;
    LayoutInflater inflater;
    ArrayList<LayoutItem> items;
    /**
     * The page the pager opens on in bind; the thumbnail strip is scrolled to the entry before it.
     */
    int initialPosition;

    /**
     * The photo carrying the checked mark in the strip; it is unchecked before the next one is
     * checked.
     */
    SpotPhoto currentNote;

    /**
     * When true, both adapters get one more entry after the last photo: a hidden copy of the first
     * photo.
     */
    boolean showExtraPage;

    public GalleryNoteImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(final View view) {
        inflater = LayoutInflater.from(view.getContext());
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        descriptionText = (TextView)view.findViewById(R.id.tv_description);
        landmarkLayout = view.findViewById(R.id.layout_landmark);
        landmarkText = (ImageTextView)view.findViewById(R.id.tv_landmark);

        timeText = (ImageTextView)view.findViewById(R.id.tv_time);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new ClickableAdapter(view.getContext(), HolderType.SelectableThumb);
        recyclerView.setAdapter(recyclerAdapter);

        adapter = new GalleryAdapter();
        adapter.setClickListener(new ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                if(clickListener != null) {
                    // Passes on the item looked up from GalleryAdapter, so a click on the extra
                    // page reports a fresh hidden square copy built there.
                    clickListener.onItemClicked(view, adapter.getItem(position), position);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Read once when the listener is created; every page is laid out at full screen width,
            // and its height is derived from that width.
            int screenWidth;
            {
                screenWidth = DeviceUtils.getScreenWidth(pager.getContext());
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.debug("GalleryNoteImageHolder", "onPageScrolled, position=" + position + ", curPos=" + pager.getCurrentItem());
                // If position equals the current item, the current page is the left one of the
                // pair on screen and its height is the base. Otherwise the current page is on the
                // right, and the base is the next page's height.
                int curIndex = pager.getCurrentItem();

                SpotPhoto item = (SpotPhoto) adapter.getItem(position);
                // Past the last page this is null, so the last page falls through to the
                // single-item branch below.
                SpotPhoto next = (SpotPhoto) adapter.getItem(position + 1);
                if(item != null && next != null) {
                    double ratio = item.getRatio();
                    double nextRatio = next.getRatio();

                    int heightDiff;
                    int height;
                    if (curIndex == position) {
                        // Example: width 1080, ratio 1.5 gives 720, and nextRatio 0.75 gives 1440. At
                        // offset 0.25, the difference is 180, so the height is 900.
                        heightDiff = (int) ((screenWidth / nextRatio - screenWidth / ratio) * positionOffset);
                        height = (int) (screenWidth / ratio);
                    } else {
                        // This is the same blend from the other side. With the example's numbers,
                        // (720 - 1440) * 0.75 = -540 and 1440 - 540 = 900, so both branches give
                        // the same height for the same scroll state.
                        heightDiff = (int) ((screenWidth / ratio - screenWidth / nextRatio) * (1 - positionOffset));
                        height = (int) (screenWidth / nextRatio);
                    }

                    ViewGroup.LayoutParams params = pager.getLayoutParams();
                    // Both sizes are set on every scroll callback, so the height moves step by
                    // step between the two photos' heights as the offset changes.
                    params.width = screenWidth;
                    params.height = heightDiff + height;
                    pager.setLayoutParams(params);
                } else if(item != null){ //current item
                    double ratio = item.getRatio();
                    int height = (int) (screenWidth / ratio);
                    ViewGroup.LayoutParams params = pager.getLayoutParams();
                    params.width = screenWidth;
                    params.height = height;
                    pager.setLayoutParams(params);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug("GalleryNoteImageHolder", "onPageSelected, curPos=" + position);
                if (currentNote != null) {
                    currentNote.setChecked(false);
                }
                // The pager and strip indices line up because the strip holds the same photos in
                // the same order, with the extra copy at the same index as the extra page.
                currentNote = (SpotPhoto) recyclerAdapter.getItem(position);
                if (currentNote != null) {
                    currentNote.setChecked(true);

                    showNoteInfo(currentNote);

                    recyclerView.setVisibility(View.VISIBLE);
                    // Shows the strip and scrolls the selected thumbnail into view;
                    // notifyDataSetChanged redraws the thumbnails so the moved check mark appears.
                    recyclerView.scrollToPosition(position);

                    recyclerAdapter.notifyDataSetChanged();
                } else {
                    // If the strip has no item at this index, the whole strip is hidden.
                    recyclerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        recyclerAdapter.setItemClickListener(new ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                // Checks the tapped photo and shows its info right away. setCurrentItem then fires
                // onPageSelected if the page actually changes, and that call unchecks the previous
                // photo.
                SpotPhoto note = (SpotPhoto) item;
                if(note != null) {
                    note.setChecked(true);
                    showNoteInfo(note);
                }
                pager.setCurrentItem(position);
            }
        });
    }

    /**
     * Empty values hide their views: the time and location with INVISIBLE, so they keep their
     * space, and the name with GONE. A timestamp of 0 counts as no time.
     */
    void showNoteInfo(SpotPhoto note) {
        if(note != null) {
            if(note.getTimestamp() != 0) {
                timeText.setVisibility(View.VISIBLE);
                // The timestamp is in seconds; multiplying by 1000 gives milliseconds, e.g. 60
                // becomes 60000.
                timeText.setText(DateUtils.formatDateMinute(new Date(note.getTimestamp() * 1000)));
            } else {
                timeText.setVisibility(View.INVISIBLE);
            }

            if (StringUtil.isNotBlank(note.getName())) {
                descriptionText.setText(note.getName());
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            if (StringUtil.isNotBlank(note.getLocationText())) {
                landmarkText.setText(note.getLocationText());
                landmarkText.setVisibility(View.VISIBLE);
            } else {
                landmarkText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setShowExtraPage(boolean show) {
        showExtraPage = show;
    }

    public void hideLandmark() {
        // Hides the whole landmark layout at once, unlike showNoteInfo, which only toggles the
        // text inside it.
        landmarkLayout.setVisibility(View.GONE);
    }

    public void setInitialPosition(int pos) {
        initialPosition = pos;
    }

    @Override
    public void bind(Object object, int position) {
        items = (ArrayList<LayoutItem>) object;
        adapter.setItems(items); // GalleryAdapter reads the items it inherits, not the holder's
        // Set again on every bind because recycle detaches it.
        pager.setAdapter(adapter);
        // The strip gets its own list, so the hidden copy can be added there without changing
        // items.
        ArrayList<SpotPhoto> recycleItems = new ArrayList<>();
        recycleItems.addAll((ArrayList<SpotPhoto>)object);
        if(showExtraPage && items.size() > 0) {
            // Copied from the first photo and marked hidden, matching the extra page that
            // GalleryAdapter builds at the same index.
            SpotPhoto extra = new SpotPhoto((SpotPhoto)items.get(0));
            extra.setHidden(true);
            recycleItems.add(extra);
        }
        recyclerAdapter.setItems(recycleItems);
        // With no photos the whole row is hidden. Otherwise the first photo is checked and its
        // info shown, whatever initialPosition is.
        if (recyclerAdapter.getItemCount() > 0) {
            if (currentNote != null) {
                currentNote.setChecked(false);
            }
            currentNote = (SpotPhoto) recyclerAdapter.getItem(0);
            currentNote.setChecked(true);
            showNoteInfo(currentNote);
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }

        // For example, initialPosition 3 opens page 3 and scrolls the strip to thumbnail 2;
        // position 0 leaves the strip's scroll alone.
        pager.setCurrentItem(initialPosition);
        if(initialPosition > 0) {
            recyclerView.scrollToPosition(initialPosition - 1);
        }
    }

    /**
     * Puts back only adapters that recycle removed and leaves attached ones in place, so calling
     * it again changes nothing.
     */
    public void reattachAdapters() {
        if(pager != null && pager.getAdapter() == null){
            pager.setAdapter(adapter);
        }
        if(recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(recyclerAdapter);
        }
    }

    @Override
    public void recycle() {
        // Both adapters are detached here; bind and reattachAdapters set them again.
        pager.setAdapter(null);
        recyclerView.setAdapter(null);
    }

    /**
     * Lays every page out as HolderType.NoteImage and adds one page beyond the photo list when
     * showExtraPage is set.
     */
    class GalleryAdapter extends PagerItemAdapter {
        @Override
        public int getCount() {
            // An empty or null list gives 0 pages even with showExtraPage set. Otherwise, e.g., 4
            // photos give 5 pages with it and 4 without.
            return items == null || items.isEmpty() ? 0 : items.size() + (showExtraPage ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // A position equal to the list size is accepted so the extra page has an item.
            // Anything outside 0 to size gives null, which the scroll listener treats as no next
            // page.
            if(items != null && position >= 0 && position <= items.size()) {
                // the page after the last one is a hidden copy of the first photo
                if(position == items.size()) {
                    // A new copy is made on each call, with its ratio forced to 1.0 so the extra
                    // page is square.
                    SpotPhoto extra = new SpotPhoto((SpotPhoto)items.get(0));
                    extra.setHidden(true);
                    extra.setRatio(1.0);
                    return extra;
                } else {
                    return items.get(position);
                }
            }
            return null;
        }

        @Override
        public int getLayoutRes(int index) {
            return HolderType.NoteImage;
        }
    }
}
