/*
 * Shows one media entry of a note, either as a video played in place or as an image, with optional
 * mask layers. bind records the position and shows the masks for hidden media. It then treats the
 * entry as a video if label2 is non-empty and the entry is a SpotVideo or has view type 4. A video
 * starts VideoPlayerHelper and shows its thumbnail. Anything else pauses the player and loads the
 * full image at 800x800, with a cached thumbnail shown meanwhile and a 400x400 retry if memory
 * runs out. clearListeners releases the player and clears the image.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.ShowImageActivity;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.SpotVideo;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class NoteMediaHolder extends ImageBaseHolder {
    SpotPhoto media;

    /**
     * Index from bind, used by the click as the listener position and as the "index" extra.
     */
    int position;

    VideoPlayerHelper videoPlayer;

    View maskLayout, mask2Layout;

    /**
     * Disk caching lets later binds find the full image in the disk cache and skip the thumbnail
     * step.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

    public NoteMediaHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView = (ImageView)itemView.findViewById(R.id.imageview);
        videoPlayer = new VideoPlayerHelper((VideoView)itemView.findViewById(R.id.videoview));
        maskLayout = itemView.findViewById(R.id.layout_mask);
        mask2Layout = itemView.findViewById(R.id.layout_mask2);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) clickListener.onItemClick(v, media, position);
                else {
                    Intent intent = new Intent(v.getContext(), ShowImageActivity.class);
                    // Only showtype and index are passed; the media item itself is not put in the
                    // intent.
                    intent.putExtra("showtype", 2);
                    intent.putExtra("index", position);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bind(Object data, int index) {
        this.position = index;
        media = (SpotPhoto) data;

        if(media.isHidden()) {
            maskLayout.setVisibility(View.VISIBLE);
            // An OutOfMemoryError while setting the mask drawable is caught, so bind goes on and
            // the layer is still shown, only without that background.
            try {
                mask2Layout.setBackgroundResource(R.drawable.play_mask);
            } catch (OutOfMemoryError e) {

            }
            mask2Layout.setVisibility(View.VISIBLE);
        }else {
            maskLayout.setVisibility(View.GONE);
            mask2Layout.setVisibility(View.GONE);
            // The background is removed for visible media, so the drawable is not held by a reused
            // row.
            mask2Layout.setBackgroundResource(0);
        }

        // Both conditions are needed: the entry must have a non-empty label2 and must be a
        // SpotVideo or have view type 4.
        if (StringUtil.isNotEmpty(media.getLabel2()) && (media instanceof SpotVideo || media.getViewType() == 4)) {
            videoPlayer.setVideoSource(itemView.getContext(), RemoteServer.getInstance().resolveFileUrl(media.getLabel2()));
            videoPlayer.setOnTop(true);
            videoPlayer.play();

            String url = RemoteServer.getInstance().resolveThumbUrl(media.getLabel2());
            ImageLoader.getInstance().displayImage(url, imageView);

        }else {
            // Pausing here stops a video left playing when the holder is rebound to an image.
            videoPlayer.pause();
            String url = RemoteServer.getInstance().resolveImageUrl(media.getLabel2());
            // while the full image is not cached, show an already cached thumbnail
            if (ImageLoader.getInstance().getDiskCache().get(url) == null) {
                String thumbUrl = RemoteServer.getInstance().resolveThumbUrl(media.getLabel2());
                int baseSide = CoordTransform.dpToPx(50, imageView.getContext());
                String key = com.nostra13.universalimageloader.utils.MemoryCacheUtils.generateKey(thumbUrl, new ImageSize(baseSide, baseSide));
                Bitmap cached = ImageLoader.getInstance().getMemoryCache().get(key);
                if (cached != null) {
                    imageView.setImageBitmap(cached);
                }
            }

            // Only OUT_OF_MEMORY failures are handled; other failures leave whatever image is
            // already in the view.
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), imageOptions, new ImageSize(800, 800), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(failReason != null){
                        // retry at a smaller size when out of memory
                        if(failReason.getType() == FailReason.FailType.OUT_OF_MEMORY && view != null){
                            Logger.debug("NoteImageHolder", "reload, uri=" + imageUri);
                            // The retry has no listener, so a second out-of-memory failure does
                            // not retry again.
                            ImageLoader.getInstance().displayImage(imageUri, new ImageViewAware((ImageView)view), imageOptions, new ImageSize(400, 400), null, null);
                        }
                    }
                }
            }, null);
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        // Releasing the player here stops playback once the row's listeners are cleared.
        videoPlayer.release();
        imageView.setImageBitmap(null);
    }
}
