/*
 * Binds one PhotoItem in a row: caption text, a distance marker for geotagged photos, a cover mark
 * for checked ones, and a check box shown only when the holder is checkable. Tapping the check
 * control flips the box and stores it as the photo's pinned flag; caption taps and long taps on
 * the row go to the base holder's listeners, and TakePartAdapter's handler sets the thumbnail
 * through setBitmap.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.R;

public class TakePartViewHolder extends ImageBaseHolder {
    TextView tipView;
    View distView;
    ImageView coverView;
    boolean checkable;
    CheckBox checkBox;

    public TakePartViewHolder(View itemView) {
        super(itemView);
    }

    private ImageView checkView;

    @Override
    public void initViews(View view) {
        // Views are looked up from itemView rather than from the view argument.
        imageView = (ImageView)itemView.findViewById(R.id.imageview);
        tipView = (TextView)itemView.findViewById(R.id.tv_tip);
        distView = itemView.findViewById(R.id.iv_dist);
        coverView = (ImageView)itemView.findViewById(R.id.iv_cover);
        checkView = (ImageView)itemView.findViewById(R.id.xcbphoto);
        checkBox  = (CheckBox)itemView.findViewById(R.id.checkbox);

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no interceptor here, the toggle is stored as pinned straight away.
                checkBox.setChecked(!checkBox.isChecked());
                photo.setPinned(checkBox.isChecked());
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, photo, getAdapterPosition());
                }
            }
        });

        // Long taps on any part of the row report the photo; only the caption reports plain taps.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(longClickListener != null){
                    return longClickListener.onItemLongClick(itemView, photo, getAdapterPosition());
                }

                return false;
            }
        });
    }

    public void setCheckable(boolean checkable){
        this.checkable = checkable;
    }

    PhotoItem photo;
    @Override
    public void bind(final Object data, int position) {
        if (data == null) return;
        PhotoItem photo = (PhotoItem)data;
        this.photo = photo;

        tipView.setText(photo.getTitle());
        if (photo.latitude == 0 && photo.longitude == 0) {
            distView.setVisibility(View.GONE);
        } else{
            distView.setVisibility(View.VISIBLE);
        }
        if (photo.isChecked()) {
            coverView.setImageResource(R.drawable.cover);
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }

        // Check controls follow the flag set by TakePartAdapter.inflateHolder; a recycled holder
        // keeps the flag it was created with.
        if(checkable){
            checkView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
        }
        else {
            checkView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }

        // The box is reset from isPinned on every bind so a recycled row does not keep the
        // previous photo's state.
        checkBox.setChecked(photo.isPinned());
    }

    public PhotoItem getPhoto(){return photo;}
    public void setBitmap(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
    }
}
