/*
 * Shows a grid of gallery photos and videos loaded through a PhotoRepository, with a sliding album
 * list to switch the source and a bottom bar that hides itself after scrolling stops. Flags read
 * from the arguments in onCreate are used by onCreateView, which finds the views, then builds the
 * adapters, then binds the listeners; the later steps use the views found by the first. A grid
 * check goes through the adapter's interceptor into selectListener, which keeps selectedPhotos and
 * the latitude/longitude taken from the first selected photo that has coordinates, and reports
 * both to the hosting PosteditorActivity. setLocation works only after the view exists; it reloads
 * albums and photos, and their callbacks replace allPhotos and refresh the grid. Camera and video
 * captures return through onActivityResult, which stores the file, prepends a PhotoItem and
 * reloads once the media scanner has indexed it.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseListAdapter;
import com.lorvara.callback.BaseViewHolder;
import com.lorvara.photoselector.anim.AnimationBuilder;
import com.lorvara.photoselector.domain.PhotoRepository;
import com.lorvara.photoselector.model.Album;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.NotificationHelper;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.PhotoGridAdapter;
import com.lorvara.spotter.dialog.ListDialog;
import com.lorvara.spotter.listener.ItemSelectListener;
import com.lorvara.util.FileUtils;
import com.lorvara.util.LatLng2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorFragment extends Fragment {


    private GridView gridView;

    private PhotoGridAdapter gridAdapter;

    private BaseListAdapter albumAdapter;


    private TextView optionView;

    private TextView albumNameView;

    private RelativeLayout albumLayout;

    private ListView albumList;

    private PhotoRepository photoRepository;

    /**
     * Current selection in the order photos were checked; setLocation clears it, and
     * photosCallback pins any reloaded item it contains.
     */
    private ArrayList<PhotoItem> selectedPhotos;

    /**
     * The latest batch from photosCallback, shown unfiltered; addPhoto prepends new captures to
     * it.
     */
    private List<PhotoItem> allPhotos;

    /**
     * Subset of allPhotos that has both coordinates non-zero, rebuilt each time
     * updateOptionText(true) runs.
     */
    private List<PhotoItem> locatedPhotos;

    /**
     * Selection location; 0 in both latitude and longitude means no location is known.
     */
    private double latitude = 0d;

    private double longitude = 0d;

    /**
     * When true and a location is set, reloadPhotos asks for nearby photos instead of the whole
     * gallery.
     */
    boolean nearby;

    // true 表示只拍照，false 可选择拍照或视频
    boolean onlyImage;

    /**
     * When true the bottom bar stays gone and showBottomBar does nothing.
     */
    boolean hideBottom;

    boolean hideSelector;

    View bottomBar;

    Runnable hideBottomRunnable;

    /**
     * Sort order passed to the location-aware loads; -1 when the arguments give none.
     */
    int sortType = -1;

    /**
     * Static, so every instance shares it and each onCreate overwrites it; it names the first
     * album entry and the album title.
     */
    public static String allPhotosLabel = null;

    /**
     * Output path chosen when a video capture starts, read back in the video branch of
     * onActivityResult.
     */
    String videoPath;
    LocoApplication app;

    /**
     * When set, grid clicks go only to this callback and the default capture and preview handling
     * is skipped.
     */
    BaseViewHolder.ClickListener itemClickListener;

    View.OnClickListener optionClickListener;

    /**
     * In album mode the album list loads plain photo sets; otherwise it uses the loads that take
     * sortType and the current location.
     */
    private boolean albumMode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LocoApplication) getActivity().getApplication();
        // Posted with a delay by showBottomBar; the bar is kept while the album panel is open so
        // it does not vanish underneath it.
        hideBottomRunnable = new Runnable() {

            @Override
            public void run() {
                if (albumLayout.getVisibility() != View.VISIBLE) {
                    hideBottomBar();
                }
            }
        };
        Bundle bundle =getArguments();
        if(bundle!=null){
            sortType= bundle.getInt("sortType", -1);
            onlyImage=bundle.getBoolean("onlyImage", false);
            hideBottom=bundle.getBoolean("hideBottom", false);
            nearby=bundle.getBoolean("nearby", false);
        }
        // Label for the first album entry: the fixed string when only still images are offered,
        // otherwise the localized resource.
        if (onlyImage) {
            allPhotosLabel = "全部照片";
        } else {
            allPhotosLabel = getResources().getString(R.string.all_photos);
        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        View view = inflater.inflate(R.layout.activity_photoselector, null, false);
        initViews(view);
        initAdapters();
        bindListeners();
        return view;
    }

    protected void initViews(View v) {

        gridView=(GridView) v.findViewById(R.id.gv_photos_ar);
        bottomBar=v.findViewById(R.id.layout_bottom);
        albumList=(ListView) v.findViewById(R.id.lv_ablum_ar);

        albumNameView=(TextView) v.findViewById(R.id.tv_album_ar);
        albumLayout=(RelativeLayout) v.findViewById(R.id.layout_album_ar);

        optionView=(TextView) v.findViewById(R.id.tv_option);
        optionView.setVisibility(View.GONE);
        // Forwarding listener, so setOptionClickListener can be called before or after the views
        // exist.
        optionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(optionClickListener!=null){
                    optionClickListener.onClick(v);
                }
            }
        });
        if(hideBottom){
            bottomBar.setVisibility(View.GONE);
        }else{
            bottomBar.setVisibility(View.VISIBLE);
        }
        View selector=v.findViewById(R.id.layout_selector);
        if(hideSelector){
            selector.setVisibility(View.GONE);
        }else{
            selector.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapters() {

        photoRepository=new PhotoRepository(getActivity(),app.getGalleryManager());
        selectedPhotos=new ArrayList<>();

        // Starts with a 0,0 user location; setLocation and refreshGrid later pass the real one
        // through setUserLocation.
        gridAdapter = new PhotoGridAdapter(getActivity(), 0d, 0d);
        gridAdapter.setCheckInterceptor(new ItemSelectListener() {

            @Override
            public boolean onItemSelect(View view, Object item, boolean selected) {
              // Reads the selectListener field on each check, so a listener installed later by
              // setSelectListener takes effect; with none, the check is refused by returning
              // false.
              return  selectListener!=null?selectListener.onItemSelect(view, item, selected):false;
            }
        });
        gridView.setAdapter(gridAdapter);
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        gridAdapter.setGridView(gridView);
        albumAdapter=new BaseListAdapter(getActivity(), 40);
        albumList.setAdapter(albumAdapter);

        // Shows the bar and starts its five-second hide timer as soon as the grid exists.
        showBottomBar();
    }

    private ItemSelectListener selectListener = new ItemSelectListener() {

        @Override
        public boolean onItemSelect(View view, Object item, boolean selected) {
            // Anything that is not a PhotoItem is refused, which leaves the grid check unchanged.
            if (item == null || !(item instanceof PhotoItem)) {
                return false;
            }
            PhotoItem photoItem = (PhotoItem) item;
            if (selected) {
                if (!selectedPhotos.contains(photoItem)) {
                    // updateLocation runs before add because it tests whether the selection is
                    // still empty; e.g. selecting a photo at (31.2, 121.4) first sets the location
                    // to it, and a second photo at 0,0 leaves it unchanged.
                    updateLocation(photoItem);
                    selectedPhotos.add(photoItem);
                }
            } else {
                // Removal may leave no located photo, in which case resetLocationIfEmpty zeroes
                // the location.
                selectedPhotos.remove(photoItem);
                resetLocationIfEmpty();
            }
            refreshGrid();
            // The host gets RESULT_OK while at least one photo is selected and RESULT_CANCELED
            // once the selection is empty.
            final int resultCode = selectedPhotos.size() > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            ((PosteditorActivity) getActivity()).onActivityResult(5206, resultCode, null);
            if(selected){
                ((PosteditorActivity) getActivity()).setLocation(latitude, longitude);
                if(view!=null){
                    // Screen coordinates of the checked thumbnail let the host animate its
                    // drawable from that spot.
                    int[] pt=new int[2];
                    ImageView imageView=(ImageView) view.findViewById(R.id.imageview);
                    if(imageView!=null){
                        imageView.getLocationOnScreen(pt);
                        ((PosteditorActivity) getActivity()).playSelectAnimation(pt, imageView.getDrawable());
                    }
                }
            }else{
                ((PosteditorActivity) getActivity()).setLocation(latitude, longitude);

            }
            return true;
        }
    };

    /**
     * Replaces the default selection handling entirely, including the bookkeeping of
     * selectedPhotos and the location.
     */
    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setItemClickCallback(BaseViewHolder.ClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOptionClickListener(View.OnClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    private void bindListeners() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state shows the bar again and restarts its hide timer.
                showBottomBar();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        albumNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleAlbumList();
            }
        });
        // View.setOnClickListener marks the panel clickable even with a null listener, so taps on
        // it are consumed instead of reaching the grid beneath.
        albumLayout.setOnClickListener(null);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                // Index 0 is used as latitude and 1 as longitude for the location-aware loads.
                double[] loc = LocoLocation.getInstance(app).getBestLocation();
                Album album=(Album) parent.getItemAtPosition(position);
                // Exactly one album ends up selected: the tapped one.
                for(int i=0;i<parent.getCount();i++){
                    Album a=(Album) parent.getItemAtPosition(i);
                    if(i==position){
                        a.setSelected(true);
                    }else{
                        a.setSelected(false);
                    }
                }
                albumAdapter.notifyDataSetChanged();
                hideAlbumList();
                albumNameView.setText(album.getName());
                // Position 0 is the all-photos entry, which albumsCallback renames to
                // allPhotosLabel.
                if(position==0){
                    if(!albumMode){
                        photoRepository.loadLocatedPhotos(sortType, loc[0], loc[1],photosCallback);
                    }else{
                        photoRepository.loadPhotos(photosCallback,onlyImage);
                    }
                }else{
                    if(!albumMode){
                        photoRepository.loadAlbumPhotos(sortType,album.getSource(), loc[0], loc[1],photosCallback);
                    }else{
                        photoRepository.loadAlbumPhotos(album.getSource(),photosCallback);
                    }
                }

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(view, null, position);
                }else{
                    // Grid position 0 resets the selector in the host; photo positions start at 1,
                    // hence position-1 for the preview.
                    if(position==0){
                        ((PosteditorActivity) getActivity()).resetSelector();
                    }else{
                        ((LocoApplication)getActivity().getApplication()).setPhotoList( gridAdapter.getPhotos());
                        Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                        intent.putExtra("position", position-1);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    public List<PhotoItem> getSelectedPhotos() {
        return selectedPhotos;
    }

    public PhotoGridAdapter getGridAdapter() {
        return gridAdapter;
    }

    public boolean hasNoLocation() {
        return !hasLocatedPhoto();
    }

    public void setAlbumMode(boolean albumMode) {
        this.albumMode = albumMode;
    }

    /**
     * The tag is stored as the view's hint so a click handler can read it back.
     */
    public void setOptionText(String text, String tag) {
        optionView.setText(text);
        optionView.setHint(tag);
        optionView.setVisibility(View.VISIBLE);
    }


    public void openCapture() {

        // Write-storage permission is checked before camera permission; after requesting either
        // one the method returns without starting a capture.
        if(!DeviceUtils.hasWriteStoragePermission(getContext())){
            DeviceUtils.requestPermissions(PhotoSelectorFragment.this, 4107, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        if(!DeviceUtils.hasCameraPermission(getContext())){
            DeviceUtils.requestPermissions(PhotoSelectorFragment.this, 4105, android.Manifest.permission.CAMERA);
            return;
        }


        if (onlyImage) {
            try {
                // The temp file is deleted first so no output of an earlier capture is left; the
                // image branch of onActivityResult reads this same file.
                File file = FileUtils.getTempImageFile(getContext());
                FileUtils.deleteFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, NotificationHelper.getFileUri(getContext(), intent, file));
                startActivityForResult(intent, 5197);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Position 0 of the two-entry dialog captures a still image, any other position
            // records video.
            final ListDialog dialog=new ListDialog(getContext());
            CharSequence[] chars={"拍照","视频"};
            List<String> cs=new ArrayList<>();
            for(CharSequence c:chars){
                cs.add(c.toString());
            }
            dialog.setStringItems(cs);

            dialog.setOnAdapterItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    File file = FileUtils.getTempImageFile(view.getContext());
                        FileUtils.deleteFile(file);
                    if (position == 0) {
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, NotificationHelper.getFileUri(getContext(), intent, file));
                            startActivityForResult(intent, 5197);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            videoPath = FileUtils.newVideoPath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, NotificationHelper.getFileUri(getContext(), intent, new File(videoPath)));
                            // Low quality, a 2 MiB size cap and a 10-second duration limit are
                            // requested from the video app.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2097152L);
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                            startActivityForResult(intent, 5196);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * With display true, photos that have either coordinate exactly 0 are hidden, e.g. (0, 121.4)
     * is dropped; with false the full allPhotos list is shown again, and the button text swaps
     * between the two labels.
     */
    private void updateOptionText(boolean display) {
        if (display) {
            optionView.setText(getString(R.string.btn_showinvalid));
            if(allPhotos!=null){
                locatedPhotos = new ArrayList<>();
                for (int i = 0; i < allPhotos.size(); i++) {
                    if (allPhotos.get(i).latitude == 0d || allPhotos.get(i).longitude == 0d) {

                    } else {
                        locatedPhotos.add(allPhotos.get(i));
                    }
                }
                if(gridAdapter!=null){
                    gridAdapter.setPhotos(locatedPhotos);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        } else {
            optionView.setText(getString(R.string.btn_hideinvalid));
            if(gridAdapter!=null){
                gridAdapter.setPhotos(allPhotos);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requires onCreateView to have run, since it uses photoRepository, the adapter and the views;
     * it drops the whole selection and reloads albums and photos.
     */
    public void setLocation(double latitude, double longitude) {

        photoRepository.loadAlbums( albumsCallback);
        this.latitude = latitude;
        this.longitude = longitude;
        gridAdapter.setUserLocation(this.latitude, this.longitude);
        gridView.clearChoices();
        selectedPhotos.clear();
        gridAdapter.notifyDataSetChanged();
        albumNameView.setText(allPhotosLabel);
        reloadPhotos();
    }

    public void reloadPhotos() {
        // Nearby loading needs both coordinates non-zero; otherwise the full gallery is loaded,
        // filtered to still images when onlyImage is set.
        if (nearby && latitude != 0d && longitude != 0d) {
            photoRepository.loadNearbyPhotos(latitude, longitude,photosCallback);
        } else {
            photoRepository.loadPhotos(photosCallback,onlyImage);
        }
    }

    public void refreshGrid() {
        gridAdapter.setUserLocation(this.latitude, this.longitude);
        gridAdapter.notifyDataSetChanged();
    }


    /**
     * Ignored until the first photo batch has arrived, because allPhotos is still null until then.
     */
    public void addPhoto(PhotoItem item) {
        if (item == null ||allPhotos==null) {
            return;
        }
        allPhotos.add(0, item);
        gridAdapter.notifyDataSetChanged();
    }


    private PhotoRepository.AlbumsCallback albumsCallback = new PhotoRepository.AlbumsCallback() {

        @Override
        public void onAlbumsLoaded(List<Album> batch) {
            // The first album is renamed to the all-photos label; a null or empty batch is passed
            // to the adapter as it is.
            if (batch != null && batch.size()>0) {
             Album album=   batch.get(0);
             album.setName(allPhotosLabel);
            }
            albumAdapter.setItems(batch);
            albumAdapter.notifyDataSetChanged();
        }
    };

    private PhotoRepository.PhotosCallback photosCallback = new PhotoRepository.PhotosCallback() {

        @Override
        public void onPhotosLoaded(List<PhotoItem> batch) {
            // Items already in the selection are pinned so they keep their checked state after a
            // reload; matching relies on PhotoItem.equals through contains.
            for(PhotoItem item:batch){
                if(selectedPhotos.contains(item)){
                    item.setPinned(true);
                }
            }
            allPhotos=batch;
            // Each load resets the grid to the unfiltered list.
            updateOptionText(false);
        }
    };

    /**
     * A photo counts as located unless both coordinates are 0; an empty or null selection has
     * none.
     */
    boolean hasLocatedPhoto() {
        if (selectedPhotos == null || selectedPhotos.isEmpty()) {
            return false;
        }
        for (PhotoItem item : selectedPhotos) {
            if (item.latitude == 0d && item.longitude == 0d) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Only the first photo with coordinates sets the location: once one is in the selection, later
     * picks leave it unchanged.
     */
    void updateLocation(PhotoItem item) {
        if (selectedPhotos.isEmpty()) {
            if (item.latitude == 0d && item.longitude == 0d) {
                latitude = 0d;
                longitude = 0d;
            } else {
                latitude = item.latitude;
                longitude = item.longitude;
            }
        } else if (!hasLocatedPhoto()) {
            if (item.latitude != 0d || item.longitude != 0d) {
                latitude = item.latitude;
                longitude = item.longitude;
            }
        }
    }

    /**
     * An empty list also fails hasLocatedPhoto, so the coordinates are zeroed whenever no selected
     * photo has coordinates.
     */
    void resetLocationIfEmpty() {
        if (selectedPhotos.isEmpty()) {
            latitude = 0d;
            longitude = 0d;
        }
        if (!hasLocatedPhoto()) {
            latitude = 0d;
            longitude = 0d;
        }
    }

    private void toggleAlbumList() {

        // Only a GONE panel counts as closed; hideAlbumList sets GONE, so repeated taps alternate.
        if (albumLayout.getVisibility() == View.GONE) {
            showAlbumList();
        } else {
            hideAlbumList();
        }
    }

    private void showAlbumList() {
        albumLayout.setVisibility(View.VISIBLE);
        AnimationBuilder builder = new AnimationBuilder(getActivity(), R.anim.translate_up_in);
        builder.build().start(albumLayout);
    }

    private void hideAlbumList() {

        AnimationBuilder builder = new AnimationBuilder(getActivity(), R.anim.translate_down_out);
        builder.build().start(albumLayout);
        // Visibility is set to GONE right after the out animation starts.
        albumLayout.setVisibility(View.GONE);
    }


    private void showBottomBar() {

        if(!hideBottom){
            // Animates in only when the bar was hidden; the timer below is restarted on every
            // call, so the bar hides five seconds after the last one.
            if (bottomBar.getVisibility() != View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
                try {
                    AnimationBuilder builder = new AnimationBuilder(getActivity(), R.anim.translate_up_in);
                    builder.build().start(bottomBar);
                }catch (Exception e){}
            }
            // hide the bottom bar again after 5 seconds without scrolling
            bottomBar.removeCallbacks(hideBottomRunnable);
            bottomBar.postDelayed(hideBottomRunnable, 5000L);
        }

    }


    private void hideBottomBar() {

        // Animation errors are ignored so the bar is still set to GONE.
        if (bottomBar.getVisibility() != View.GONE) {
            try {
                AnimationBuilder builder = new AnimationBuilder(getActivity(), R.anim.translate_down_out);
                builder.build().start(bottomBar);
            }catch (Exception e) {}
            bottomBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5197 is the still-image request and 5196 the video request set in openCapture.
        switch (requestCode) {
            case 5197: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // By default the picture is the temp file passed as EXTRA_OUTPUT; a
                        // content URI in the result is resolved to its DATA path instead, falling
                        // back to the temp file if that query fails.
                        File file = FileUtils.getTempImageFile(getContext());
                        String sourcePath = file.toString();
                        if (data != null) {
                            Uri originUri = data.getData();
                            if (originUri != null) {
                                String uriStr = originUri.toString();
                                if (uriStr != null && uriStr.contains("content")) {
                                    try {
                                        String[] proj = { MediaStore.Images.Media.DATA };
                                        Cursor actualimagecursor = getActivity().managedQuery(originUri, proj, null, null,null);
                                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                        actualimagecursor.moveToFirst();
                                        sourcePath = actualimagecursor.getString(actual_image_column_index);
                                    } catch (Exception e) {
                                        sourcePath = FileUtils.getTempImageFile(getContext()).toString();
                                    }
                                }
                            }
                        }
                        int rotation = 0;
                        int w = 0;
                        int h = 0;
                        try {
                            ExifInterface exifInterface = new ExifInterface(sourcePath);
                            w = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                            h = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                            int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            // For 90 and 270 degrees width and height are swapped, e.g. a
                            // 4000x3000 EXIF size with ROTATE_90 gives w=3000, h=4000 and later a
                            // scale of 0.75.
                            switch (rotate) {
                                case ExifInterface.ORIENTATION_ROTATE_90: {
                                    rotation = 90;
                                    h = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                                    w = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                                    break;
                                }
                                case ExifInterface.ORIENTATION_ROTATE_180: {
                                    rotation = 180;
                                    break;
                                }
                                case ExifInterface.ORIENTATION_ROTATE_270: {
                                    rotation = 270;
                                    h = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                                    w = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                                    break;
                                }
                            }
                            // write the current location into the photo when it has no GPS data
                            float[] latLong = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
                            // The array keeps its Float.MAX_VALUE marker if no coordinates are
                            // read, so either a false result or a surviving marker triggers
                            // writing the current location.
                            boolean ok = exifInterface.getLatLong(latLong);
                            if (!ok || latLong[0] == Float.MAX_VALUE || latLong[1] == Float.MAX_VALUE) {
                                LatLng2 location = new LatLng2(LocoLocation.getInstance(app).getLatitude(), LocoLocation.getInstance(app).getLongitude());
                                FileUtils.writeGpsExif(exifInterface, location);
                            }
                        } catch (Exception e) {
                        }
                        // When EXIF gives no size, only the bounds are decoded, and they are
                        // swapped for 90 and 270 degree rotations.
                        if (w <= 0 || h <= 0) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(sourcePath, options);
                            boolean swap = rotation == 90 || rotation == 270;
                            w = swap ? options.outHeight : options.outWidth;
                            h = swap ? options.outWidth : options.outHeight;
                        }
                        String targetPath = FileUtils.newImagePath();
                        // The photo is copied to a new path and the source deleted; if the copy
                        // fails, no item is added.
                        boolean success = FileUtils.copyFileByPath(targetPath, sourcePath);
                        if (success) {
                            FileUtils.deleteFilePath(sourcePath);
                        } else {
                            return;
                        }
                        PhotoItem item = new PhotoItem();
                        item.setPath(targetPath);
                        item.setRotation(rotation);
                        // The item's location is the current fix, not the coordinates read from
                        // EXIF.
                        item.latitude = LocoLocation.getInstance(app).getLatitude();
                        item.longitude = LocoLocation.getInstance(app).getLongitude();
                        if (w > 0 && h > 0) {
                            item.setScale(w / (float) h);
                        }
                        item.timestamp = System.currentTimeMillis();
                        addPhoto(item);
                        try {
                            // After the scanner indexes the new file the grid reloads, so the
                            // prepended item is replaced by the repository's version.
                            MediaScannerConnection.scanFile(getContext(), new String[]{targetPath}, null,new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    if (uri != null) {
                                        reloadPhotos();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 5196: {
                // Runs before the result code is checked: an output file under 10 bytes is treated
                // as no recording, deleted, and the path cleared.
                if (FileUtils.fileLength(videoPath) < 10L) {
                    FileUtils.deleteFilePath(videoPath);
                    videoPath = null;
                    break;
                }
                // The video is added only when the capture succeeded and returned a data URI.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    PhotoItem item = new PhotoItem();
                    item.setPath(videoPath);
                    item.latitude = LocoLocation.getInstance(app).getLatitude();
                    item.longitude = LocoLocation.getInstance(app).getLongitude();
                    item.timestamp = System.currentTimeMillis();
                    addPhoto(item);
                    try {
                        MediaScannerConnection.scanFile(getContext(), new String[]{videoPath}, new String[]{"video/*"},
                                new MediaScannerConnection.OnScanCompletedListener() {

                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (uri != null) {
                                            reloadPhotos();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the repository and detaches the grid from the adapter so neither keeps the
        // destroyed views.
        if(photoRepository!=null){
            photoRepository.release();
        }
        if(gridAdapter!=null){
            gridAdapter.setGridView(null);
        }
        if(gridView!=null){
            gridView.setAdapter(null);
        }
    }
}
