/*
 * Feeds a GridView of photos whose first cell is a camera placeholder, so adapter position p shows
 * photos[p-1]. getView binds each cell through a PhotoGridHolder stored as the view's tag, using a
 * thumbnail from the shared bitmap cache when present. On a miss it starts a ThumbnailJob on the
 * application thread pool. The job decodes, scales and rotates the thumbnail, stores it in the
 * cache under the media path and posts the cell's position to the adapter's handler, which rebinds
 * the visible cell from the cache; that rebind is skipped while gridView is null, so setGridView
 * must be called.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lorvara.gallery.common.ImageRotator;
import com.lorvara.gallery.common.MemoryCache;
import com.lorvara.gallery.data.MediaItem;
import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.gallery.util.ThreadPool;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.listener.ItemSelectListener;
import com.lorvara.util.HandlerRegistry;

import java.util.HashMap;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Handler handler;

    /**
     * Thumbnails keyed by the media path string; written by ThumbnailJob.onResult and read by
     * getView, the handler and ThumbnailJob.start.
     */
    private MemoryCache<String, Bitmap> bitmapCache;
    private ThreadPool threadPool;
    /**
     * Pixel size from R.dimen.albumitem_height, passed to ImageRotator.scaleBitmap as the decode
     * target.
     */
    private int itemHeight;
    //注意请别随便修改初始化值

    private GridView gridView;
    private List<PhotoItem> photos;
    /**
     * Live thumbnail jobs keyed by convertView.hashCode(), one per recycled cell view.
     */
    private HashMap<Integer, ThumbnailJob> tasks;
    /**
     * 0,0 means no user location; PhotoGridHolder then leaves geotagged photos unflagged.
     */
    private double userLat = 0;
    private double userLng = 0;

    ItemSelectListener checkInterceptor;
    /**
     * forceSelect, forceDeselect and checkInterceptor are pushed into the holder on every getView,
     * so a change reaches each cell the next time it is bound.
     */
    boolean forceSelect;
    boolean forceDeselect;

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setPhotos(List<PhotoItem> photos) {
        this.photos = photos;
    }

    public void setUserLocation(double lat, double lng) {
        userLat = lat;
        userLng = lng;
    }

    public void setCheckInterceptor(ItemSelectListener interceptor) {
        checkInterceptor = interceptor;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    @Override
    public int getCount() {
        // One extra cell for the placeholder: 5 photos give 6 cells, and a null list still gives
        // the placeholder alone.
        return photos != null ? photos.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public PhotoItem getPhoto(int index) {
        // Maps a cell position to the photo list with the one-cell offset: position 3 returns
        // photos.get(2); position 0, a position past the list, or a null list returns null.
        return photos != null && (index >= 1) && (index - 1 < photos.size()) ? photos.get(index - 1) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder gets its own view type so GridView recycles its view only into position
        // 0, since the background, tint and padding set by showPlaceholder are never undone by
        // PhotoGridHolder.bind.
        return position == 0 ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public PhotoGridAdapter(Context context, double userLat, double userLng) {
        inflater = LayoutInflater.from(context);
        bitmapCache = new MemoryCache<>(100);
        threadPool = ((LocoApplication)context.getApplicationContext()).getThreadPool();
        this.userLat = userLat;
        this.userLng = userLng;
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.albumitem_height);
        tasks = new HashMap<>();
        // new Handler() ties to the looper of the thread that constructs the adapter, so results
        // finished on pool threads become view updates on that thread.
        handler = new Handler(){
             @Override
            public void handleMessage(Message msg) {
                 switch (msg.what){
                     case 4237:
                         int position = msg.arg1;
                         if(gridView != null){
                             int start = gridView.getFirstVisiblePosition();
                             // Converts the adapter position to a child index among the visible
                             // cells, e.g. first visible 12 and position 15 give child 3; a cell
                             // scrolled out of view yields null and is left to getView, which will
                             // then find the bitmap in the cache.
                             View itemView = gridView.getChildAt(position - start);
                             if(itemView != null){
                                 PhotoGridHolder holder = (PhotoGridHolder)itemView.getTag();
                                 PhotoItem photo = getPhoto(position);

                                 Bitmap bitmap = null;
                                 if(photo != null && photo.getMedia() != null) {
                                     // Looks up whichever photo is at the position now rather than
                                     // the one the job decoded, so a late message for a reused
                                     // cell only binds a bitmap that matches the current photo.
                                     bitmap = bitmapCache.get(photo.getMedia().getPath().toString());
                                 }
                                 else if(photo != null){
                                     bitmap = bitmapCache.get(photo.getPath());
                                 }
                                 if(bitmap != null) {
                                     holder.bind(getPhoto(position), bitmap, userLat, userLng);
                                 }
                             }
                         }
                         break;
                 }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoGridHolder holder = null;
        // The holder lives in the view's tag and is created once per inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_selectall, parent, false);
            holder = new PhotoGridHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoGridHolder) convertView.getTag();
        }

        holder.setForceSelect(forceSelect);
        holder.setForceDeselect(forceDeselect);
        holder.setCheckInterceptor(checkInterceptor);

        if (position == 0) {
            holder.showPlaceholder();
        } else {
            PhotoItem photo = getPhoto(position);
            Bitmap bitmap = null;
            if (photo != null && photo.getMedia() != null) {
                // Only photos with a MediaItem are loaded here; a photo without one is bound with
                // a null bitmap, which leaves the thumbnail empty.
                if (bitmapCache.get(photo.getMedia().getPath().toString()) != null) {
                    bitmap = bitmapCache.get(photo.getMedia().getPath().toString());
                } else {
                    ThumbnailJob task;
                    // One job is kept per convertView, keyed by its hashCode. A reused view
                    // cancels its earlier job and gets a fresh one, so the cell stops decoding the
                    // photo it showed before.
                    if(tasks.get(convertView.hashCode()) != null){
                        task = tasks.get(convertView.hashCode());
                        task.cancel();
                        task = new ThumbnailJob(position, photo.getMedia(), handler);
                        tasks.put(convertView.hashCode(), task);
                    }
                    else{
                        task = new ThumbnailJob(position, photo.getMedia(), handler);
                        tasks.put(convertView.hashCode(), task);
                    }
                    task.reset(position, getPhoto(position).getMedia());
                    // start checks the cache again and submits to the pool only on a miss.
                    task.start();
                }
            }

            // On a miss this binds with a null bitmap, clearing the cell; the handler binds again
            // once the thumbnail is cached.
            holder.bind(photo, bitmap, userLat, userLng);
        }

        return convertView;
    }

    /**
     * Acts as both the pool job and its result callback: run decodes on the pool, onResult
     * rotates, caches and notifies the handler.
     */
    private class ThumbnailJob implements ThreadPool.Job, DataCallback<Bitmap>{
        private MediaItem photo;
        private int position;
        private Handler handler;
        private AsyncResult<Bitmap> job;

        public ThumbnailJob(int position, MediaItem photo, Handler handler){
            this.position = position;
            this.photo = photo;
            this.handler = handler;
        }

        public void reset(int position, MediaItem photo){
            this.position = position;
            this.photo = photo;
        }

        public void start(){
            // The cache key is the media path string, the same key getView and the handler use.
            if (!bitmapCache.containsKey(photo.getPath().toString())) {
                job = threadPool.submit(this, this);
            }
        }

        public void cancel(){
            if(job != null){
                job.cancel();
            }
        }

        @Override
        public void onResult(AsyncResult<Bitmap> result) {
            Bitmap bitmap = null;
            if(result != null){
                bitmap = result.get();
            }
            if (bitmap != null) {
                // Rotation is applied after scaling and before caching, so cached thumbnails are
                // already upright and holders draw them as they are.
                if (photo.getRotation() != 0) {
                    bitmap = ImageRotator.rotateBitmap(bitmap, photo.getRotation(), true);
                }
                bitmapCache.put(photo.getPath().toString(), bitmap);
                // Sends the position this job was last reset to as arg1; the bitmap itself travels
                // through the cache, not the message.
                HandlerRegistry.sendWithArgs(handler, 4237, position, 0);
            }
        }

        @Override
        public Object run(ThreadPool.JobContext jc) {
            return decode(jc);
        }

        public Bitmap decode(ThreadPool.JobContext jc) {
            // Decodes the thumbnail through the media item with the pool's JobContext, then scales
            // it by itemHeight; a null decode is returned as null and onResult then caches
            // nothing.
            Bitmap bitmap = photo.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc);
            if(bitmap != null){
                bitmap = ImageRotator.scaleBitmap(bitmap, itemHeight, true);
            }
            return bitmap;
        }
    }
}
