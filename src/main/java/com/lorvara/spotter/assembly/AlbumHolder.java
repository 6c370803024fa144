/*
 * Binds an album entry into a list row, showing its cover thumbnail, name, photo count and a
 * selection marker. bind casts the data to Album and starts a ThumbnailTask for the cover on the
 * application's thread pool. When the task reports back, the callback applies the bitmap only if
 * the holder's current album still has the same cover as the task key. This keeps a recycled row
 * from showing another album's picture. setThumbnail posts the bitmap to the image view rather
 * than setting it directly.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.gallery.util.ThumbnailTask;
import com.lorvara.photoselector.model.Album;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;

public class AlbumHolder extends ImageBaseHolder {
    private TextView nameText;
    private TextView countText;
    ImageView indexImage;

    /**
     * Album currently bound; the thumbnail callback reads it back through getAlbum to tell whether
     * the row was rebound while the load ran.
     */
    Album album;

    public AlbumHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.iv_album_la);
        indexImage = (ImageView) itemView.findViewById(R.id.iv_index_la);
        nameText = (TextView) itemView.findViewById(R.id.tv_name_la);
        countText = (TextView) itemView.findViewById(R.id.tv_count_la);
    }

    @Override
    public void bind(Object data, int index) {
        album = (Album) data;

        if (album.getCover() != null) {
            // The cover value is both the load source and the key the callback later compares with
            // the holder's current cover.
            final ThumbnailTask task = new ThumbnailTask(album.getCover(),
                    ((LocoApplication) itemView.getContext().getApplicationContext())
                            .getThreadPool());
            task.setCallback(new DataCallback<Bitmap>() {
                @Override
                public void onResult(AsyncResult<Bitmap> result) {
                    if (task == null) {
                        return;
                    }
                    // only apply the thumbnail if the holder still shows the same album
                    if(task.getKey().equals(((AlbumHolder)task.getHolder()).getAlbum().getCover())) {
                        final Bitmap bitmap = task.getResult();
                        if (bitmap != null) {
                            ((AlbumHolder) task.getHolder()).setThumbnail(bitmap);
                        }
                    }
                }
            });
            // The callback casts task.getHolder() to AlbumHolder, so the target registered here
            // has to be this holder.
            task.setTarget(this);
            task.start();
        } else {
            // Without a cover the image is cleared, so a reused row does not keep the previous
            // album's picture.
            setThumbnail((Bitmap)null);
        }

        setNameText(album.getName());
        setCount(album.getCount());
        setIndexVisible(album.isSelected());
    }

    public Album getAlbum() {
        return album;
    }

    /**
     * Posted to the view because the result callback can come from the thread-pool task; a null
     * bitmap clears the image.
     */
    public void setThumbnail(final Bitmap thumbnail) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(thumbnail);
            }
        });
    }

    //show name text
    void setNameText(CharSequence name) {
        nameText.setText(name);
    }

    /**
     * The count goes into the hint, not the text. For example, 12 gives "12" followed by the
     * photo_unit string, while zero or a negative count gives an empty hint.
     */
    void setCount(int count) {
        if (count > 0) {
            countText.setHint(count + countText.getContext().getString(R.string.photo_unit));
        } else {
            countText.setHint("");
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden marker takes no room in the row.
     */
    void setIndexVisible(boolean indexVisible) {
        if (indexVisible) {
            indexImage.setVisibility(View.VISIBLE);
        } else {
            indexImage.setVisibility(View.GONE);
        }
    }
}
