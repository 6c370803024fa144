/*
 * Binds one photo cell of the selection grid. bind sets the type badge, decides whether the photo
 * is flagged from its coordinates, the user location and the force flags, then shows the mask and
 * lock icon for flagged photos, the distance marker for geotagged ones, the pinned check state and
 * the thumbnail. Tapping the check control toggles the box and asks the check interceptor to
 * accept it, storing the pinned flag only on acceptance; tapping the mask opens a notice dialog.
 * showPlaceholder instead turns the cell into the camera tile.
 */
package com.lorvara.spotter.assembly;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.listener.ItemSelectListener;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoGridHolder {
    private ImageView thumb;
    private ImageView checkView;
    private ImageView lockIcon;
    private View distView;
    private View maskView;
    CheckBox checkBox;
    ImageView typeIcon;
    VideoView videoView;

    ItemSelectListener checkInterceptor;
    boolean forceSelect;
    boolean forceDeselect;

    private PhotoItem photo;
    private double userLat;
    private double userLng;

    public PhotoGridHolder(final View root) {
        thumb = (ImageView)root.findViewById(R.id.imageview);
        distView = root.findViewById(R.id.iv_dist);
        // Hidden until bind decides for the photo.
        distView.setVisibility(View.GONE);
        maskView = root.findViewById(R.id.xtvmask);
        maskView.setVisibility(View.GONE);
        checkView = (ImageView)root.findViewById(R.id.xcbphoto);
        checkBox = (CheckBox)root.findViewById(R.id.checkbox);
        lockIcon = (ImageView)root.findViewById(R.id.xivmaskicon);
        typeIcon = (ImageView)root.findViewById(R.id.iv_type);
        videoView = (VideoView)root.findViewById(R.id.videoview);

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is toggled first so the interceptor sees the new state; if it returns
                // false the box is toggled back and pinned is left unchanged. Without an
                // interceptor only the box changes, and the next bind resets it from isPinned.
                checkBox.setChecked(!checkBox.isChecked());
                if (checkInterceptor != null) {
                    if (checkInterceptor.onItemSelect(root, photo, checkBox.isChecked())) {
                        photo.setPinned(checkBox.isChecked());
                    } else {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            }
        });

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photo stays null until bind has run with a photo, and then the mask tap does
                // nothing.
                if(photo != null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(maskView.getContext());
                    dialogBuilder.setTitle(maskView.getContext().getString(R.string.str_noticedlg));
                    // Photos with both coordinates set get the notice_remote text, others the
                    // notice_nolocation text.
                    if((photo.latitude != 0.0) && (photo.longitude != 0.0)){
                        dialogBuilder.setMessage(maskView.getContext().getString(R.string.notice_remote));
                    }
                    else{
                        dialogBuilder.setMessage(maskView.getContext().getString(R.string.notice_nolocation));
                    }
                    dialogBuilder.setNegativeButton(maskView.getContext().getString(R.string.confirm), null);
                    dialogBuilder.show();
                }
            }
        });
    }

    public void setForceSelect(boolean forceSelect){
        this.forceSelect = forceSelect;
    }

    public void setForceDeselect(boolean forceDeselect){
        this.forceDeselect = forceDeselect;
    }

    public void setCheckInterceptor(ItemSelectListener interceptor) {
        checkInterceptor = interceptor;
    }

    public void bind(PhotoItem photo, Bitmap bitmap, double lat, double lng) {
        if (photo == null) {
            return;
        }

        userLat = lat;
        userLng = lng;

        this.photo = photo;
        // A video badge wins over a GIF badge when both apply; otherwise the badge is hidden so a
        // recycled cell drops the previous photo's badge.
        if(this.photo.isVideo()){
            typeIcon.setImageResource(R.drawable.video);
            typeIcon.setVisibility(View.VISIBLE);
        }
        else if(this.photo.isGif()){
            typeIcon.setImageResource(R.drawable.gif);
            typeIcon.setVisibility(View.VISIBLE);
        }
        else{
            typeIcon.setVisibility(View.GONE);
        }

        if(photo.latitude == 0 && photo.longitude == 0){        //非GPS照片
            // A photo without coordinates is flagged only when forceSelect is set and
            // forceDeselect is not; forceDeselect wins when both are set.
            if(forceDeselect && forceSelect){
                photo.setFlagged(false);
            }
            else if(forceSelect){
                photo.setFlagged(true);
            }
            else{
                photo.setFlagged(false);
            }
        }
        else{
            // The lock image is set for geotagged photos only; its visibility is decided from the
            // flag below.
            lockIcon.setImageResource(R.drawable.lock_cornermark);
            // Without a user location (0,0) a geotagged photo stays unflagged, as there is nothing
            // to measure from.
            if(userLat == 0.0 && userLng == 0.0){
                photo.setFlagged(false);
            }
            else{
                // Geotagged photos farther than 1500 by FormatUtil.distanceMeters from the user
                // are flagged, e.g. 2000 away gets the mask and lock, 800 away does not; exactly
                // 1500 stays unflagged.
                if(FormatUtil.distanceMeters(userLat, userLng, photo.latitude, photo.longitude) > 1500.0) {
                    photo.setFlagged(true);
                }
                else{
                    photo.setFlagged(false);
                }
            }
        }

        // The flag is recomputed on every bind, so the mask follows the current user location and
        // force flags.
        if(photo.isFlagged()){
            maskView.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.VISIBLE);
        }
        else{
            maskView.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);
        }

        if(photo.latitude != 0 && photo.longitude != 0){
            distView.setVisibility(View.VISIBLE);
        }
        else{
            distView.setVisibility(View.GONE);
        }

        // The check state comes from isPinned, undoing any toggle the interceptor did not accept.
        checkBox.setChecked(photo.isPinned());
        checkBox.setVisibility(View.VISIBLE);
        checkView.setVisibility(View.VISIBLE);

        videoView.setVisibility(View.GONE);
        thumb.setVisibility(View.VISIBLE);
        // Cancels a pending ImageLoader load on this ImageView so a GIF requested for the view's
        // previous photo cannot land over this one.
        ImageLoader.getInstance().cancelDisplayTask(thumb);
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
        } else {
            thumb.setImageDrawable(null);
        }

        if(this.photo.isGif()){
            ImageLoader.getInstance().displayImage("file://" + this.photo.getPath(), thumb);
        }
    }

    public void showPlaceholder() {
        checkBox.setVisibility(View.GONE);
        checkView.setVisibility(View.GONE);
        distView.setVisibility(View.GONE);
        thumb.setBackgroundColor(thumb.getResources().getColor(R.color.main_color));
        thumb.setImageResource(R.drawable.camera_white);
        thumb.setColorFilter(thumb.getResources().getColor(R.color.white));

        // 30dp converted to pixels, used as padding around the camera icon.
        int padding = CoordTransform.dpToPx(30.0F, thumb.getContext());
        thumb.setPadding(padding, padding, padding, padding);
    }
}
