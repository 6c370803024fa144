/*
 * Shows one photo or video thumbnail in a grid cell, with an editable name, a distance marker, a
 * cover for hidden items and, for videos, a silent looping preview. bind stores the item and sets
 * up every view from it, then loadImage fetches the thumbnail through the shared ImageLoader.
 * Edits to the name, clicks on it and long presses on the cell all act on the item stored by the
 * latest bind. The text watcher therefore writes names straight back into that item.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.LocoImageLoadingListener;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.SpotVideo;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaViewHolder extends ImageBaseHolder {
    VideoView videoView;
    ImageView coverView;

    private TextView tipView;
    private View distanceView;
    private SpotPhoto mediaItem;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public MediaViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View itemView) {
        tipView = (TextView) itemView.findViewById(R.id.tv_tip);
        imageView = (ImageView) itemView.findViewById(R.id.imageview);
        videoView = (VideoView) itemView.findViewById(R.id.videoview);
        distanceView = itemView.findViewById(R.id.iv_dist);
        coverView = (ImageView) itemView.findViewById(R.id.iv_cover);

        // Only disk caching is requested; all other display settings are the loader's defaults.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();

        tipView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mediaItem is assigned before setText in bind, so the setText call there fires
                // this watcher against the new item rather than the old one.
                mediaItem.setName(tipView.getText().toString().trim());
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, mediaItem, getAdapterPosition());
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // Passes the holder itself as the object, not the media item.
                    return longClickListener.onItemLongClick(v, MediaViewHolder.this, getAdapterPosition());
                }

                return false;
            }
        });
    }

    @Override
    public void bind(Object object, int position) {
        // A null item changes nothing, so the views keep whatever the previous bind set.
        if (object != null) {
            mediaItem = (SpotPhoto) object;
            tipView.setText(mediaItem.getName());

            // Only a SpotVideo with a non-empty video path gets a preview; every other item hides
            // the video view.
            if (mediaItem instanceof SpotVideo && StringUtil.isNotEmpty(((SpotVideo) mediaItem).getVideoPath())) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(RemoteServer.getInstance().resolveFileUrl(((SpotVideo) mediaItem).getVideoPath()));

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // The preview plays muted.
                        player.setVolume(0, 0);

                        // 获取视频的宽高，并回传给视频所关联的媒体对象
                        mediaItem.setRatio((float) player.getVideoWidth() / player.getVideoHeight());
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting on completion makes the preview loop.
                        mp.start();
                    }
                });
                videoView.start();
            } else {
                videoView.setVisibility(View.GONE);
            }

            // Coordinates that are both exactly zero count as no location, which hides the
            // distance marker.
            if (mediaItem.getLatitude() == 0 && mediaItem.getLongitude() == 0) {
                distanceView.setVisibility(View.GONE);
            } else {
                distanceView.setVisibility(View.VISIBLE);
            }

            if (mediaItem.isHidden()) {
                coverView.setImageResource(R.drawable.cover);
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }

            loadImage();
        }
    }

    private void loadImage() {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The thumbnail is forced square at a third of the screen width, for example 360 px wide
        // on a 1080 px screen.
        params.width = DeviceUtils.getScreenWidth(imageView.getContext()) / 3;
        params.height = params.width;

        String photoUrl = RemoteServer.getInstance().resolveThumbUrl(mediaItem.getImagePath());
        imageLoader.displayImage(photoUrl, imageView, displayOptions, new LocoImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                super.onLoadingComplete(imageUri, view, bitmap);

                // For videos the thumbnail's aspect ratio is also written to the item. Whichever
                // finishes last, this callback or onPrepared, decides the stored ratio.
                if (bitmap != null && mediaItem instanceof SpotVideo && StringUtil.isNotEmpty(((SpotVideo) mediaItem).getVideoPath())) {
                    mediaItem.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                }
            }
        });
    }
}
