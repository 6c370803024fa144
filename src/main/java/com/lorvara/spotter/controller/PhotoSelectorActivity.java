/*
 * Runs a photo grid and returns the photos the user picks to the activity that started it.
 * onCreate reads the limit and mode flags from the launching intent, attaches or reuses the grid
 * fragment, and wires the action bar and fragment callbacks; photo loading waits until
 * read-storage permission is held. The selection list lives in the fragment: the select listener
 * changes it, and it is rebuilt from pinned items whenever the preview screen returns. Pressing
 * the right action-bar button with a non-empty selection stores it in dataCenter, sets RESULT_OK
 * with the post location and the uploadOrigin flag, and finishes.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.spotter.listener.ItemSelectListener;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.List;

public class PhotoSelectorActivity extends BaseActivity
{
    String TAG="PhotoSelectorActivity";

    PhotoSelectorFragment photoSelectorFragment;
    /**
     * Post location, read from the intent and passed both to the fragment and back in the result
     * unchanged.
     */
    private double postLat = 0;
    private double postLng = 0;
    /**
     * When true, the default button label becomes "done", the fragment hides its bottom bar, the
     * maximum count is not enforced, and previews are opened non-checkable.
     */
    private boolean postFix = false;
    String topRightAction;


    /**
     * Kept at 9 unless the intent carries a positive "maxNum"; a missing extra (read as -1) or 0
     * leaves 9.
     */
    int maxNum = 9;
    /**
     * Starts false and is only updated from the preview screen's result; it is forwarded in every
     * result and preview intent.
     */
    boolean uploadOrigin;
    boolean isFade;
    boolean onlyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_frame);

        Intent _intent = getIntent();

        int num = _intent.getIntExtra("maxNum", -1);
        if(num>0){
            maxNum = num;
        }


        postLat = _intent.getDoubleExtra("post_lat", 0);
        postLng = _intent.getDoubleExtra("post_lng", 0);
        postFix = _intent.getBooleanExtra("post_fix", false);

        isFade = _intent.getBooleanExtra("isFade",false);
        onlyImage = _intent.getBooleanExtra("onlyImage", false);

        // An explicit "topRightAction" extra wins; otherwise postFix picks the "done" string and
        // the normal mode picks the "send" string.
        String topRightActionStr = _intent.getStringExtra("topRightAction");
        if(StringUtil.isNotEmpty(topRightActionStr)) {
            topRightAction = topRightActionStr;
        }else if(postFix){
            topRightAction = getString(R.string.done);
        }else{
            topRightAction = getString(R.string.btn_send);
        }

        try{
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // A fragment already held under the "PhotoSelector" tag, for example after the
            // activity is recreated, is reused instead of creating a second one.
            photoSelectorFragment = (PhotoSelectorFragment) fm.findFragmentByTag("PhotoSelector");
            if (photoSelectorFragment == null)
                photoSelectorFragment = (PhotoSelectorFragment)Fragment.instantiate(this, PhotoSelectorFragment.class.getName());

            Bundle bunder = new Bundle();
            bunder.putInt("sortType", 1);
            // Nearby sorting is asked for only in postFix mode and only when isFade is off.
            bunder.putBoolean("nearby", !isFade&&postFix);
            bunder.putBoolean("onlyImage",onlyImage);
            bunder.putBoolean("hideBottom", postFix);
            photoSelectorFragment.setAlbumMode(isFade);
            photoSelectorFragment.setArguments(bunder);

            transaction.replace(R.id.layout_contents, photoSelectorFragment, "PhotoSelector");

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Commits even if the activity state has already been saved, instead of throwing.
            transaction.commitAllowingStateLoss();

        }catch(Exception e){
            e.printStackTrace();
        }

        // Must run before setListeners, which attaches listeners to rightView, and before the
        // delayed load below, which posts on titleView.
        bindActionBarViews();
        setListeners();

        // Request code 4107 matches the branch in onRequestPermissionsResult that calls loadPhotos
        // once access is granted; otherwise loading is posted 100 ms later on titleView.
        if(!DeviceUtils.hasReadStoragePermission(this)) {
            DeviceUtils.requestPermissions(this, 4107, "android.permission.READ_EXTERNAL_STORAGE");
        }else{
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPhotos();
                }
            },100);
        }


    }


    @Override
    protected void bindActionBarViews()
    {
        super.bindActionBarViews();

        titleView.setText(getString(R.string.select_photos));
        // Disabled at start because nothing is selected yet; the select listener enables it once
        // the selection is non-empty.
        rightView.setEnabled(false);
        rightView.setText(topRightAction);

    }

    private void setListeners(){

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing on an empty or null selection; otherwise it publishes the
                // selection, sets the result, broadcasts 4239 through HandlerRegistry and closes.
                if(photoSelectorFragment.getSelectedPhotos()!=null&&photoSelectorFragment.getSelectedPhotos().size()>0) {
                    dataCenter.setSelectedPhotos(photoSelectorFragment.getSelectedPhotos());

                    Intent intent = new Intent();
                    intent.putExtra("post_lat", postLat);
                    intent.putExtra("post_lng", postLng);
                    intent.putExtra("uploadOrigin", uploadOrigin);
                    setResult(RESULT_OK, intent);

                    HandlerRegistry.broadcastEmpty(4239);

                    finish();
                }

            }
        });

        photoSelectorFragment.setSelectListener(new ItemSelectListener(){
            @Override
            public boolean onItemSelect(View view, Object item, boolean selected) {
                // Returns false, leaving the item unhandled, for non-PhotoItem input and when the
                // limit blocks a selection.
                boolean handled = false;
                if(item!=null&&item instanceof PhotoItem){
                    PhotoItem photo = (PhotoItem)item;
                    if(selected){
                        // Re-selecting a photo already in the list adds no duplicate but still
                        // refreshes the button state.
                        if(!photoSelectorFragment.getSelectedPhotos().contains(photo)){
                            // With maxNum 9 and 9 photos already chosen, a tenth selection only
                            // shows the limit toast and the list stays at 9.
                            if(!postFix&&photoSelectorFragment.getSelectedPhotos().size()>=maxNum) {
                                HandlerRegistry.showToast(PhotoSelectorActivity.this, getString(R.string.alert_maxnum,""+maxNum));
                                return handled;
                            }else{
                                photoSelectorFragment.getSelectedPhotos().add(photo);
                            }

                        }
                    }else{
                        photoSelectorFragment.getSelectedPhotos().remove(photo);
                    }

                    // The send button is enabled exactly when the selection is non-empty after
                    // this change.
                    if(photoSelectorFragment.getSelectedPhotos().isEmpty()) {
                        rightView.setEnabled(false);
                    } else {
                        rightView.setEnabled(true);
                    }

                    updatePreviewButton();
                    handled = true;
                }

                return handled;
            }
        });

        photoSelectorFragment.setOptionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews only the selected photos, starting at the first, under request code 22
                // so onActivityResult rebuilds the selection afterwards.
                if(photoSelectorFragment.getSelectedPhotos().size()>0) {
                    dataCenter.setPreviewPhotos(photoSelectorFragment.getSelectedPhotos());
                    Intent preview = new Intent(PhotoSelectorActivity.this, PhotoPreviewActivity.class);
                    preview.putExtra("position", 0);
                    preview.putExtra("checkable", !postFix);
                    preview.putExtra("uploadOrigin", uploadOrigin);
                    startActivityForResult(preview, 22);
                }
            }
        });

        photoSelectorFragment.setItemClickCallback(new BaseViewHolder.ClickListener(){
            @Override
            public void onItemClick(View view, Object item, int position) {
                // the first grid cell opens the camera, the others are photos
                if(position==0) {
                    openCamera();
                }else {
                    // The preview gets the whole grid list, not just the selection.
                    dataCenter.setPreviewPhotos(photoSelectorFragment.getGridAdapter().getPhotos());

                    Intent preview = new Intent(PhotoSelectorActivity.this, PhotoPreviewActivity.class);
                    preview.putExtra("maxNum", maxNum);
                    preview.putExtra("topRightAction", topRightAction);
                    // Shifted by one because cell 0 is the camera; grid position 3 opens the
                    // preview at photo index 2.
                    preview.putExtra("position", position-1);
                    preview.putExtra("checkable", !postFix);
                    preview.putExtra("uploadOrigin", uploadOrigin);

                    startActivityForResult(preview, 22);

                }
            }
        });


    }

    /**
     * Reached only once read permission is known to be held, either from the delayed post in
     * onCreate or from the permission callback.
     */
    void loadPhotos(){
        photoSelectorFragment.setLocation(postLat, postLng);
    }

    void openCamera(){
        photoSelectorFragment.openCapture();

    }

    /**
     * In normal mode with 3 of 9 chosen, the button reads the label followed by "(3/9)" and the
     * fragment option reads the preview string with "(3)"; with none chosen both texts clear and
     * the label shows as a hint. In postFix mode the texts are left unchanged.
     */
    private void updatePreviewButton() {

        if(!postFix) {
            if (photoSelectorFragment.getSelectedPhotos().size() > 0) {
                rightView.setText(topRightAction + "(" + photoSelectorFragment.getSelectedPhotos().size() + "/" + maxNum + ")");
                photoSelectorFragment.setOptionText(getString(R.string.preview) + "(" + photoSelectorFragment.getSelectedPhotos().size() + ")", getString(R.string.preview));
            } else {
                photoSelectorFragment.setOptionText("", getString(R.string.preview));
                rightView.setText("");
                rightView.setHint(topRightAction);
            }
        }

    }

    @Override
    protected void onActivityResult(int origRequestCode, int resultCode, Intent data) {
        switch (origRequestCode){
            case 22:
                // The preview screen may pin or unpin photos, so the selection is cleared and
                // refilled from the pinned flags of the grid items rather than merged, which would
                // leave duplicates or stale entries.
                photoSelectorFragment.getSelectedPhotos().clear();
                List<PhotoItem> list = photoSelectorFragment.getGridAdapter().getPhotos();
                if(list!=null){
                    for(PhotoItem item : list){
                        if(item.isPinned()){
                            photoSelectorFragment.getSelectedPhotos().add(item);
                        }
                    }
                }
                // Redraws the grid so the check marks match the rebuilt selection.
                photoSelectorFragment.getGridAdapter().notifyDataSetChanged();
                updatePreviewButton();

                if(data!=null){
                    uploadOrigin = data.getBooleanExtra("uploadOrigin", false);
                    // A "done" answer from the preview with photos still selected goes through the
                    // same path as tapping the send button.
                    if(data.getBooleanExtra("done", false)&&photoSelectorFragment.getSelectedPhotos().size()>0){
                        rightView.performClick();
                    }
                }


                break;
            default:

                break;
        }


        // The base class still sees every request code, including 22.
        super.onActivityResult(origRequestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array ends the callback with no dialog and no action.
        if (grantResults.length == 0)
            return;
        // One denied permission is enough: a dialog explains why access is needed, with the camera
        // message for 4105 and the album message for 4107, and nothing is loaded or opened.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                MessageDialog msgDialog = new MessageDialog(this);
                switch (requestCode) {
                    case 4105:
                        msgDialog.setMessage("拍照需要获取相机权限");
                        break;
                    case 4107:
                        msgDialog.setMessage("拍照或选择图片，需要读取相册权限");
                        break;
                    default:
                        break;
                }
                msgDialog.show();
                return;
            }
        }
        // With all permissions granted, 4107 loads the grid and any other request code opens the
        // camera.
        switch (requestCode) {
            case 4107:
                loadPhotos();
                break;
            default:
                openCamera();
                break;
        }
    }
}
