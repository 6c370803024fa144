/*
 * Lets the user pick photos for a post while a small, non-scrolling map shows where the post will
 * be placed. A PhotoSelectorFragment hosted in xfl_content holds the selection, and the handler
 * registered under key 10 recenters the map when message 4204 brings a new best location, unless a
 * jump target was passed in. The chosen coordinates are kept in the static PostLocation fields,
 * which openNextStep forwards to PosteditorNextActivity together with a copy of the selected
 * photos. onCreate binds the views before initMap, because initMap does nothing without mapView.
 * onDestroy undoes the registration and the high-accuracy location mode set up in onCreate.
 */
package com.lorvara.spotter.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.MapHolder;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.LocationInfo2;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.dialog.BindAccountDlg;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.spotter.dialog.PostAlertDialog;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.util.FileUtils;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.LatLng2;
import com.lorvara.util.Logger;
import com.lorvara.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class PosteditorActivity extends BaseActivity {
    /**
     * Static, so the coordinates are shared by every instance and outlive the activity; a value
     * from an earlier session stays until one of the writers here overwrites it.
     */
    public static class PostLocation {
        public static double latitude;
        public static double longitude;
    }

    PhotoSelectorFragment photoSelector;
    View markerView;
    TextView markerCountText;

    /**
     * Feeds the range in initMap: 1500 * 2 * 320 is computed as the int 960000 and then divided by
     * 140.0, giving about 6857.14 for MathUtil.rangeToZoom.
     */
    int scaleBase = 1500;
    private ImageView animationView;
    private LatLng2 currentLocation;
    MapHolder mapView;
    AlertDialog locatingDialog;
    Handler handler;
    /**
     * Replaced in initMap; moveMapTo reuses it so every later recentering keeps the same zoom.
     */
    float zoomLevel = 13.0f;

    /**
     * Read from the "jumpter" extra; while non-null it stops the handler from recentering, and a
     * non-zero one supplies the post location, with (0, 0) treated as no location.
     */
    LocationInfo2 jumpTarget;

    TagItem spotTag;
    boolean needRecommend;

    String logTag = "PosteditorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ctrl_posteditor);

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4204:
                        LatLng2 location = getCurrentLocation();
                        // Acts only when the best location differs from the last one seen and no
                        // jump target was given.
                        if(!location.equals(currentLocation)
                                && handler != null && jumpTarget == null){
                            currentLocation = location;
                            // The photo check runs 50 ms later, so the map follows the device only
                            // while nothing is selected; the grid is refreshed either way.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(photoSelector != null){
                                        List<PhotoItem> photoItems = photoSelector.getSelectedPhotos();

                                        if(photoItems == null || photoItems.size() <= 0 ){
                                            moveMapTo(currentLocation);
                                        }
                                        refreshSelector();
                                    }
                                }
                            }, 50);
                        }
                        // Dismissed on every 4204 message, even when the location did not change.
                        if(locatingDialog != null && locatingDialog.isShowing()) {
                            locatingDialog.dismiss();
                        }
                        break;
                }
            }
        };
        // Registered under key 10; onDestroy unregisters the same key.
        HandlerRegistry.register(handler, 10);

        jumpTarget = getIntent().getParcelableExtra("jumpter");
        spotTag = getIntent().getParcelableExtra("tag");
        needRecommend = getIntent().getBooleanExtra("needRecommend", false);

        // Must run before initMap, because bindActionBarViews creates mapView and initMap skips
        // all its work when mapView is null.
        bindActionBarViews();
        setupListeners();

        // Set before initMap, which first zooms to this location.
        currentLocation = getCurrentLocation();
        LocoLocation.getInstance(getApplication()).setLandmarkFixed(false);
        LocoLocation.getInstance(getApplication()).useHighAccuracy();
        initMap();

        try{
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            // Reuses a fragment already attached under this tag, for example after the activity is
            // recreated, so a second selector is not created.
            photoSelector = (PhotoSelectorFragment) manager.findFragmentByTag("PhotoSelector");
            if(photoSelector == null)
                photoSelector = (PhotoSelectorFragment) Fragment.instantiate(this, PhotoSelectorFragment.class.getName());
            trans.replace(R.id.xfl_content, photoSelector, "PhotoSelector");
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Commits even after state has been saved; in that case the transaction can be lost
            // when state is restored.
            trans.commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Without read permission the request goes out with code 4107, and
        // onRequestPermissionsResult calls pushLocationToSelector once it is granted; with
        // permission it is called here directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DeviceUtils.hasReadStoragePermission(PosteditorActivity.this)) {
                    DeviceUtils.requestPermissions(PosteditorActivity.this, 4107, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                else{
                    pushLocationToSelector();
                }
            }
        }, 50);
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        rightView.setText(getString(R.string.btn_next));
        // Stays hidden until a 5206 result with RESULT_OK makes it visible.
        rightView.setVisibility(View.GONE);
        mapView = new MapHolder(findViewById(R.id.layout_map));
        animationView = (ImageView) findViewById(R.id.xiv_animation);

        titleView.setText(getString(R.string.postedit_title1));
    }

    private void setupListeners(){

        // A touch listener rather than a click: down dims the button, up restores it and finishes
        // wherever the finger is, and cancel only restores. Other actions return false so they are
        // not consumed.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        backButton.setAlpha(0.3f);
                        break;
                    case MotionEvent.ACTION_UP:
                        backButton.setAlpha(1.0f);
                        finish();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        backButton.setAlpha(1.0f);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login type 1 gets the bind-account dialog instead of moving on.
                if(AppPreferences.getLoginType(view.getContext()) == 1){
                    new BindAccountDlg(view.getContext()).show();
                }
                else {
                    List<PhotoItem> photos = photoSelector.getSelectedPhotos();
                    if(photos != null && photos.size() > 0){
                        // Photos without any location go through a dialog that offers the current
                        // place or a spot search; located photos go straight on.
                        if(!photoSelector.hasLocatedPhoto()){
                            showPostDialog();
                        }
                        else{
                            openNextStep();
                        }
                    }
                    else{
                        HandlerRegistry.showToast(PosteditorActivity.this,getString(R.string.edit_noimage_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume");
    }

    private LatLng2 getCurrentLocation(){
        // getBestLocation returns latitude at index 0 and longitude at index 1.
        double[] loca = LocoLocation.getInstance(locoApp).getBestLocation();
        return new LatLng2(loca[0], loca[1]);
    }

    private void initMap(){
        if(mapView != null){
            mapView.setScrollEnabled(false);

            // derive the zoom level from the range the map should cover
            double range = scaleBase * 2 * 320 / 140.0;
            zoomLevel = (float) MathUtil.rangeToZoom(range);
            mapView.animateToZoom(currentLocation, zoomLevel);
            // A non-zero jump target overrides the first zoom to the current location.
            if(jumpTarget != null){
                if(jumpTarget.getLatitude() != 0 || jumpTarget.getLongitude() != 0){
                    moveMapTo(new LatLng2(jumpTarget.getLatitude(), jumpTarget.getLongitude()));
                }
            }
        }
    }

    /**
     * Flies a copy of the drawable from startLocation, in screen coordinates, to the centre of the
     * map view. Layout margins subtract the navigation bar height to turn screen y into layout y.
     */
    public void playSelectAnimation(int[] startLocation, Drawable drawable){
        if(mapView != null){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animationView.getLayoutParams();
            params.leftMargin = startLocation[0];
            params.topMargin = startLocation[1] - locoApp.getNavibarHeight();
            int[] pos = new int[2];
            View subView = mapView.itemView;
            subView.getLocationOnScreen(pos);
            animationView.setLayoutParams(params);
            animationView.setImageDrawable(drawable);
            animationView.setVisibility(View.VISIBLE);

            // False lets each child keep its own interpolator; the move waits 200 ms and lasts 400
            // ms, so the loaded animation starts first.
            AnimationSet set = new AnimationSet(false);
            // The offset is map centre minus image centre. Example: start (100, 800), an 80x80
            // image, a map at (0, 200) sized 400x300 and a 50 px bar give dx = 200 - 140 = 60 and
            // dy = 350 - 840 - 50 = -540.
            TranslateAnimation endAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    (pos[0] + subView.getWidth() / 2) - (startLocation[0] + animationView.getWidth() / 2),
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    (pos[1] + subView.getHeight() / 2) - (startLocation[1] + animationView.getHeight() / 2) - locoApp.getNavibarHeight());

            Animation in = AnimationUtils.loadAnimation(this, R.anim.select_photo_anim);
            set.addAnimation(in);
            endAnim.setDuration(400);
            endAnim.setStartOffset(200);
            set.addAnimation(endAnim);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the overlay again so it no longer covers the screen after the flight.
                    animationView.setVisibility(View.INVISIBLE);
                }
            });
            animationView.startAnimation(set);
        }
    }

    private void moveMapTo(LatLng2 latLng2){
        if(latLng2 != null && mapView != null){
            mapView.animateToZoom(latLng2, zoomLevel);
        }
    }

    /**
     * (0, 0) means unknown: the jump target is used if it has coordinates, otherwise the device
     * location. The map then moves there and keeps a single marker showing the number of selected
     * photos.
     */
    public void setLocation(double lat, double lng){
        if(mapView != null){
            if(lat == 0 && lng == 0){
                if(jumpTarget != null && (jumpTarget.getLatitude() != 0 || jumpTarget.getLongitude() != 0)){
                    PostLocation.latitude = jumpTarget.getLatitude();
                    PostLocation.longitude = jumpTarget.getLongitude();
                }
                else{
                    PostLocation.latitude = LocoLocation.getInstance(locoApp).getLatitude();
                    PostLocation.longitude = LocoLocation.getInstance(locoApp).getLongitude();
                }
            }
            else{
                PostLocation.latitude = lat;
                PostLocation.longitude = lng;
            }
            LatLng2 latLng2 = new LatLng2(PostLocation.latitude, PostLocation.longitude);
            moveMapTo(latLng2);
            // Cleared before adding, so only one marker is ever shown.
            mapView.clearMap();
            List<PhotoItem> items = photoSelector.getSelectedPhotos();
            if(items != null && items.size() > 0){
                // The count is capped for the marker label, so 150 selected photos show "99".
                int length = items.size() <= 99 ? items.size() : 99;
                markerView = LayoutInflater.from(this).inflate(R.layout.location_marker, null, false);
                markerCountText = (TextView) markerView.findViewById(R.id.tv_num);
                markerCountText.setText(length + "");
                mapView.addMarkerView(latLng2, markerView);
            }
        }
    }

    /**
     * Passes the jump target's coordinates to the selector, or (0, 0) when there is none;
     * PostLocation changes only when the jump target has coordinates.
     */
    private void pushLocationToSelector(){
        LatLng2 latLng2 = new LatLng2(0,0);
        if(jumpTarget != null){
            if(jumpTarget.getLatitude() != 0 || jumpTarget.getLongitude() != 0){
                PostLocation.latitude = jumpTarget.getLatitude();
                PostLocation.longitude = jumpTarget.getLongitude();
                latLng2 = new LatLng2(jumpTarget.getLatitude(), jumpTarget.getLongitude());
            }
        }
        photoSelector.setLocation(latLng2.latitude, latLng2.longitude);
    }

    private void refreshSelector(){
        if(photoSelector != null){
            photoSelector.refreshGrid();
        }
    }

    public void openSearchSpot(){
        Intent intent = new Intent(this, SearchSpotActivity.class);
        intent.putExtra("needBack", true);
        startActivityForResult(intent, 18);
    }

    /**
     * Called after any granted permission request other than 4107.
     */
    public void resetSelector(){
        photoSelector.openCapture();
    }

    public void openNextStep(){
        List<PhotoItem> items = photoSelector.getSelectedPhotos();
        if(items != null && items.size() > 0){
            // Hands over a new list, so later changes to the selector do not alter what the next
            // screen receives.
            locoApp.setAlbumList(new ArrayList<PhotoItem>(items));

            Intent intent = new Intent(this, PosteditorNextActivity.class);
            // isFade is the selector's hasNoLocation result.
            intent.putExtra("isFade", photoSelector.hasNoLocation());
            intent.putExtra("needRecommend", needRecommend);
            if (spotTag != null) {
                intent.putExtra("tag", spotTag);
            }
            intent.putExtra("post_lat", PostLocation.latitude);
            intent.putExtra("post_lng", PostLocation.longitude);
            startActivityForResult(intent, 5204);
        }
        else{
            HandlerRegistry.showToast(this,getString(R.string.edit_noimage_error));
        }
    }

    void showPostDialog(){
        PostAlertDialog dlg = new PostAlertDialog(this);
        dlg.setCurrentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextStep();
            }
        }).setOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchSpot();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 18 takes a spot search result and continues; 5201 forwards the returned extras to
        // the next step; 5204 with RESULT_OK ends this screen with RESULT_OK; 5206 shows or hides
        // the next button.
        switch (requestCode){
            case 18:
                if(resultCode == RESULT_OK && data != null){
                    LatLng2 location = data.getParcelableExtra("spot");
                    if(location != null){
                        PostLocation.latitude = location.latitude;
                        PostLocation.longitude = location.longitude;
                        moveMapTo(location);
                        openNextStep();
                    }
                }
                break;
            case 5201:
                if(resultCode == RESULT_OK){
                    Bundle bundle = data.getExtras();
                    if(bundle != null){
                        Intent intent = new Intent(this, PosteditorNextActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 5204);
                    }
                }
                break;
            case 5204:
                if(resultCode == RESULT_OK){
                    // Only tags of type 134 trigger broadcast 4235 before finishing.
                    if (spotTag != null && 134 == spotTag.getType()) {
                        HandlerRegistry.broadcastWithArgs(4235, 134, 0);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 5206:
                if(resultCode == RESULT_OK){
                    rightView.setVisibility(View.VISIBLE);
                }
                else{
                    rightView.setVisibility(View.GONE);
                }
                break;
            default:
        }
        // Runs for every request code, after this class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before clearing the field. onDestroy then deletes the temporary image file
        // and switches location back to battery saving.
        HandlerRegistry.unregister(10);
        if(mapView != null){
            mapView.recycle();
        }
        handler = null;
        FileUtils.deleteFile(FileUtils.getTempImageFile(this));
        LocoLocation.getInstance(getApplication()).useBatterySaving();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, is ignored.
        if(grantResults.length == 0)
            return;
        // The first denied entry shows a message dialog and returns, so the success actions below
        // run only when every permission was granted.
        for(int res : grantResults){
            if(res != PackageManager.PERMISSION_GRANTED){
                MessageDialog dlg = new MessageDialog(this);
                switch (requestCode){
                    case 4105:
                        dlg.setMessage("拍照需要获取相机权限");
                        break;
                    case 4107:
                        dlg.setMessage("拍照或选择图片，需要读取相册权限");
                        dlg.show();
                        break;
                }
                dlg.show();
                return;
            }
        }
        switch (requestCode){
            case 4107:
                pushLocationToSelector();
                break;
            default:
                resetSelector();
        }
    }
}
