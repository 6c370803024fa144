/*
 * Binds one PhotoItem in an editable row: the caption field, a distance marker for geotagged
 * photos, a cover mark for checked ones, and either the image or a muted looping video. Taps and
 * long taps on the image go to the base holder's listeners with the photo and adapter position,
 * edits to the caption are written back to the photo, and PhotoNextAdapter's handler sets the
 * thumbnail through setBitmap.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.R;

public class PhotoNextViewHolder extends ImageBaseHolder {
    EditText tipEdit;
    View distView;
    ImageView coverView;
    View drawerView;
    VideoView videoView;

    public PhotoNextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        imageView = (ImageView)view.findViewById(R.id.imageview);
        tipEdit = (EditText)view.findViewById(R.id.tv_tip);
        distView = view.findViewById(R.id.iv_dist);
        coverView = (ImageView)view.findViewById(R.id.iv_cover);
        drawerView = view.findViewById(R.id.iv_drawer);
        videoView = (VideoView)view.findViewById(R.id.videoview);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, photo, getAdapterPosition());
                }
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(longClickListener != null){
                    // The listener's result is returned so it decides whether the long click is
                    // consumed; without a listener it is not.
                    return longClickListener.onItemLongClick(itemView, photo, getAdapterPosition());
                }

                return false;
            }
        });

        tipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the caption, including the setText calls in bind, is stored as
                // the photo's title.
                photo.setTitle(tipEdit.getText().toString());
            }
        });
    }

    PhotoItem photo;
    @Override
    public void bind(final Object data, int position) {
        if (data == null) return;
        PhotoItem photo = (PhotoItem)data;
        // Assigned before the setText calls below, so the text watcher writes the caption into the
        // newly bound photo rather than the previous one.
        this.photo = photo;

        if(photo.getTitle().equals("")){
            tipEdit.setText("");
        }
        else{
            tipEdit.setText(photo.getTitle());
        }

        // Both coordinates at 0 means the photo has no location, so the marker is hidden.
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

        if (photo.isVideo()) {
            videoView.setVisibility(View.VISIBLE);
            if (photo.getMedia() != null) {
                videoView.setVideoURI(photo.getMedia().getUri());
            }
            else{
                videoView.setVideoPath("file://" + photo.getPath());
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setVolume(0, 0);
                    // Stores width over height as the photo's scale, e.g. 1920 by 1080 gives about
                    // 1.78; the division is float, so a zero height gives Infinity rather than an
                    // exception.
                    getPhoto().setScale((float)mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight());
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting on completion makes the clip loop.
                    mp.start();
                }
            });
            videoView.start();

            // The image is hidden while a video plays in its place; the else branch restores it
            // for recycled rows.
            imageView.setVisibility(View.GONE);
        } else{
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public PhotoItem getPhoto(){return photo;}
    /**
     * Called from PhotoNextAdapter's handler once the holder is confirmed to still show the task's
     * media.
     */
    public void setBitmap(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
    }
}
