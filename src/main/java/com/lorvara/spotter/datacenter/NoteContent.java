/*
 * Note body element with a type, content, info text, title, creation time, original size and an
 * ordering weight. Elements compare by weight, so sorting a list orders them by weight. The static
 * factories turn a selected photo into an image element. They read only the image bounds, compute
 * a rotation-aware aspect ratio, build an info string with the ratio and optional coordinates, and
 * set the weight to the photo's index in its list.
 */
package com.lorvara.spotter.datacenter;

import android.graphics.BitmapFactory;
import android.os.Parcelable;

import com.lorvara.spotter.datacenter.store.PhotoParams;
import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.base.ListItem;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;
import com.lorvara.photoselector.model.PhotoItem;

import java.util.List;
import java.util.Locale;

public class NoteContent extends ParcelableInfo implements ListItem,Comparable {
    @JsonKey(name = "type")
	int type = 1;
    @JsonKey(name = "content")
	String content;
    @JsonKey(name = "info")
	String info;
    @JsonKey(name = "title")
	String title;
    @JsonKey(name = "ctime")
    long createTime;
    @JsonKey(name = "orisize")
    long originalSize;
    /**
     * With this default, an element that is never given a weight sorts before every weighted
     * element in ascending order.
     */
    @JsonKey(name = "weight")
    int weight =  Integer.MIN_VALUE ;/*the lowest weight*/

	public NoteContent(){

	}

	public NoteContent(int type, String content, String info,
			String title) {
		this.type = type;
		this.content = content;
		this.info = info;
		this.title = title;
	}

	/**
	 * The cast throws ClassCastException when the other object is not a NoteContent.
	 */
	@Override
	public int compareTo(Object another) {
        return this.compareWeight((NoteContent)another);
	}

    public static final Parcelable.Creator<NoteContent> CREATOR = new NoteContentCreator();

	/**
	 * The item type and the view type both return the same type field.
	 */
	@Override
	public int getItemType() {
		return type;
	}

	@Override
	public int getViewType() {
		return type;
	}

	@Override
	public Object getItem() {
		return this;
	}

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreateTime(long ctime){
        this.createTime = ctime;
    }

    public long getCreateTime(){
        return createTime;
    }

    public void setOriginalSize(long originalSize) {
        this.originalSize = originalSize;
    }

    public long getOriginalSize() {
        return originalSize;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
    public int compareWeight(NoteContent other){
        // Integer.compare avoids overflow with the Integer.MIN_VALUE default
        return Integer.compare(this.weight, other.weight);
    }

    /**
     * Returns null unless the index falls inside the list and the element there is an image of
     * item type 8. The found image itself gets new content and info before it is copied into the
     * returned element.
     */
    public static NoteContent fromNoteImages(PhotoParams photoParams,List<NoteImage> noteImageList){
        NoteContent noteImage = null;
        if(photoParams != null && noteImageList != null && photoParams.index >=0 && photoParams.index <noteImageList.size()){
            NoteImage image = noteImageList.get(photoParams.index);
            if(image != null && image.getItemType()== 8){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills only outWidth and outHeight without loading pixels; if
                // the file is unreadable, both stay 0.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.getText(), options);
                // This fallback ratio is kept whenever either dimension is 0.
                float ratio = 1.35f;
                if (options.outWidth != 0 && options.outHeight != 0) {
                    // At 0 or 180 degrees the ratio is width over height, and at other positions
                    // it is height over width. For example, a 4000x3000 file gives 1.33 at 0
                    // degrees and 0.75 at 90 degrees.
                    if (image.getPosition() == 0	|| image.getPosition() == 180) {
                        ratio = 1.0f * options.outWidth / options.outHeight;
                    } else {
                        ratio = 1.0f * options.outHeight / options.outWidth;
                    }
                }

                // Locale.US keeps a dot as the decimal separator whatever the device locale is, so
                // 0.75 is written as "r:0.75".
                String info = "r:" + String.format(Locale.US, "%.2f", ratio);

                // Coordinates are appended only when both are nonzero, so a point with a latitude
                // of exactly 0 is left out.
                if (image.getLat() != 0 && image.getLng() != 0) {
                    info += ",lat:" + image.getLat() + ",lng:" + image.getLng();
                }

                image.setContent(photoParams.url);
                image.setInfo(info);
                noteImage = new NoteImage(image);
                noteImage.setWeight(photoParams.index);
            }
        }
        return noteImage;
    }

    /**
     * Returns null when the index is out of range; otherwise the result depends on fromPhoto.
     */
    public static NoteContent fromPhotoList(PhotoParams photoParams,List<PhotoItem> photoItems){
        NoteContent noteImage = null;
        if (photoParams != null && photoItems != null && photoParams.index >= 0
                && photoParams.index < photoItems.size()) {
            PhotoItem prePhotoItem = photoItems.get(photoParams.index);
            noteImage = fromPhoto(photoParams,prePhotoItem);
        }
        return noteImage;
    }

	/**
	 * Returns null when the item, the params or the params url is missing. Otherwise it builds a
	 * type 2 image element whose content is the params url.
	 */
	public static NoteContent fromPhoto(PhotoParams photoParams,PhotoItem prePhotoItem){
		NoteContent noteImage = null;
		if (prePhotoItem != null && photoParams != null&& photoParams.url!= null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(prePhotoItem.getPath(), options);
			float ratio = 1.35f;
			if (options.outWidth != 0 && options.outHeight != 0) {
				if (prePhotoItem.getRotation() == 0	|| prePhotoItem.getRotation() == 180) {
					ratio = 1.0f * options.outWidth / options.outHeight;
				} else {
					ratio = 1.0f * options.outHeight / options.outWidth;
				}
			}

			String info = "r:" + String.format(Locale.US, "%.2f", ratio);

			if (prePhotoItem.latitude != 0 && prePhotoItem.longitude != 0) {
				info += ",lat:" + prePhotoItem.latitude + ",lng:" + prePhotoItem.longitude;
			}

            String title = prePhotoItem.getTitle();
			
			noteImage = new NoteImage(2,
					photoParams.url, info, title);
			// When useInfo is set, the params info replaces the computed ratio and coordinate
			// string entirely.
			if(photoParams.useInfo){
				noteImage.setInfo(photoParams.info);
			}
			// Integer division by 1000, so 1234567 becomes 1234. A zero dateTaken leaves
			// createTime unchanged.
			if(prePhotoItem.dateTaken != 0){
				noteImage.setCreateTime(prePhotoItem.dateTaken / 1000);
			}
			// The weight is the photo's list index, so sorting these elements restores the order
			// in which the photos were selected.
			noteImage.setWeight(photoParams.index);
		}
		return noteImage;
	}

}
