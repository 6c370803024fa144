/*
 * Binds PhotoItems from the base ItemAdapter's list to PhotoNextViewHolder rows. Non-GIF items
 * with a MediaItem get a ThumbnailTask on the application thread pool; its callback posts the task
 * to the handler, which sets the bitmap only if the task's holder still shows that media. Other
 * items are handed to ImageLoader by content URI or file URI.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.gallery.util.ThreadPool;
import com.lorvara.gallery.util.ThumbnailTask;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PhotoNextAdapter extends ItemAdapter {
    private Handler handler;

    ThreadPool threadPool;

    /**
     * White is shown while ImageLoader loads, and loaded images are kept in its disk cache.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.color.white)
        .cacheOnDisk(true)
        .build();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    public PhotoNextAdapter(Context context) {
        super(context);

        threadPool = ((LocoApplication)context.getApplicationContext()).getThreadPool();

        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 4101:
                        ThumbnailTask task = (ThumbnailTask)msg.obj;
                        // The task was tagged with its holder; RecyclerView may have rebound that
                        // holder to another photo since, so the bitmap is applied only when the
                        // holder's current media equals the task's, and is dropped otherwise.
                        if(task != null && task.getMedia().equals(((PhotoNextViewHolder)task.getTag()).getPhoto().getMedia())){
                            Bitmap bitmap = task.getBitmap();
                            if(bitmap != null){
                                ((PhotoNextViewHolder)task.getTag()).setBitmap(bitmap);
                            }
                        }
                        break;
                }
            }
        };
    }

    public PhotoNextViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photonext, parent, false);
        return new PhotoNextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final PhotoItem item = (PhotoItem) items.get(position);
        // GIFs skip the thumbnail task even when they have a MediaItem, so ImageLoader decodes
        // them from the path.
        if (!item.isGif() && item.getMedia() != null) {
            // Cancels a pending ImageLoader load on this view so an earlier GIF or path load
            // cannot overwrite the thumbnail.
            ImageLoader.getInstance().cancelDisplayTask(((PhotoNextViewHolder) holder).imageView);
            final ThumbnailTask task = new ThumbnailTask(item.getMedia(), threadPool);
            task.setCallback(new DataCallback<Bitmap>() {
                @Override
                public void onResult(AsyncResult<Bitmap> result) {
                    // Only the task goes into the message; the handler reads its bitmap and
                    // touches the views on the handler's thread.
                    handler.sendMessage(handler.obtainMessage(4101, task));
                }
            });
            // The tag is how the handler finds the holder and checks that it still shows this
            // media.
            task.setTag(holder);
            task.start();
        } else if(item.getPath().startsWith("content:")) {
            ImageLoader.getInstance().displayImage(item.getPath(), ((PhotoNextViewHolder) holder).imageView, options);
        } else{
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(item.getPath())).toString(), ((PhotoNextViewHolder) holder).imageView, options);
        }
    }
}
