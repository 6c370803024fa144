/*
 * Binds PhotoItems from the base ItemAdapter's list to TakePartViewHolder rows, optionally with
 * check controls. Each item with a MediaItem, GIF or not, gets a ThumbnailTask on the application
 * thread pool whose callback posts the task to the handler; the handler applies the bitmap only
 * when the task's holder still shows that media. Items without one go to ImageLoader by content
 * URI or file URI.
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

public class TakePartAdapter extends ItemAdapter {
    private Handler handler;

    ThreadPool threadPool;
    /**
     * Copied into each holder when inflateHolder creates it; holders made earlier keep the value
     * they got then.
     */
    boolean checkable;

    /**
     * Keeps path-loaded images in ImageLoader's disk cache; unlike PhotoNextAdapter, no loading
     * image is set.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .build();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    public TakePartAdapter(Context context) {
        super(context);

        threadPool = ((LocoApplication)context.getApplicationContext()).getThreadPool();
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 4101:
                        ThumbnailTask task = (ThumbnailTask)msg.obj;
                        // The task carries its holder as tag; if RecyclerView has rebound the
                        // holder to another photo, the media no longer match and the bitmap is
                        // dropped.
                        if(task != null && task.getMedia().equals(((TakePartViewHolder)task.getTag()).getPhoto().getMedia())){
                            Bitmap bitmap = task.getBitmap();
                            if(bitmap != null){
                                ((TakePartViewHolder)task.getTag()).setBitmap(bitmap);
                            }
                        }
                        break;
                }
            }
        };
    }

    /** An adapter whose rows have check controls when checkable (the owner's view). */
    public TakePartAdapter(Context context, boolean checkable) {
        // Runs the one-argument constructor first so the thread pool and handler are set up too.
        this(context);
        this.checkable = checkable;
    }

    /**
     * Affects only holders inflated afterwards, since inflateHolder reads the flag once per
     * holder.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public TakePartViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_post_takepart, parent, false);
        TakePartViewHolder vh = new TakePartViewHolder(v);
        vh.setCheckable(checkable);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final PhotoItem item = (PhotoItem)items.get(position);
        // Every item with a MediaItem, GIFs included, uses the thumbnail task; the ImageLoader
        // branches serve only items without one.
        if(item.getMedia() != null) {
            // Cancels any pending ImageLoader load on this view so a path load from the holder's
            // previous item cannot replace the thumbnail.
            ImageLoader.getInstance().cancelDisplayTask(((TakePartViewHolder) holder).imageView);
            final ThumbnailTask task = new ThumbnailTask(item.getMedia(), threadPool);
            task.setCallback(new DataCallback<Bitmap>() {
                @Override
                public void onResult(AsyncResult<Bitmap> result) {
                    // Only the task is sent; the handler reads its bitmap and checks its holder on
                    // the handler's thread.
                    handler.sendMessage(handler.obtainMessage(4101, task));
                }
            });
            // The tag is how the handler finds the holder and checks that it still shows this
            // media.
            task.setTag(holder);
            task.start();
        }
        else if(item.getPath().startsWith("content:")){
            ImageLoader.getInstance().displayImage(item.getPath(), ((TakePartViewHolder) holder).imageView, options);
        }
        else{
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(item.getPath())).toString(), ((TakePartViewHolder) holder).imageView, options);
        }
    }
}
