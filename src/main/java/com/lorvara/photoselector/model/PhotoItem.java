/*
 * Represents one selectable photo or video: file path, location, date taken, rotation, aspect
 * scale and UI flags such as checked, pinned, flagged and cover. An item comes either from a
 * MediaItem, with the path starting as the media's URI string, or from a file or content URI read
 * through EXIF. Identity is the path alone, so equals and hashCode ignore all other fields.
 * Ordering uses the static sortMode and reference coordinates, which all instances share, so
 * callers set them before sorting.
 */
package com.lorvara.photoselector.model;

import android.content.ContentResolver;
import android.media.ExifInterface;
import android.net.Uri;

import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.NamedItem;
import com.lorvara.gallery.data.MediaItem;
import com.lorvara.spotter.media.photo.PhotoMeta;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;

import java.io.File;
import java.io.Serializable;

public class PhotoItem implements LayoutItem,NamedItem,Serializable,Comparable{
	private String path;	
	/**
	 * compareWith reads a latitude and longitude of 0,0 as no location.
	 */
	public double latitude=0d;
	public double longitude=0d;
	Object tag;
	float scale = 1.0f;
	private int rotation = 0;
	public long dateTaken = 0;
	/** When the user picked the photo, in milliseconds. */
	public long timestamp = 0;
	private boolean flagged = false;
	private boolean pinned = false;
	private String title = "";
	private boolean checked;
	int index;
	
	private MediaItem media;
	
	/**
	 * This field is shared by every instance. Modes 1 and 2 measure distance from referenceLat and
	 * referenceLng, and any mode other than 1 to 4 makes all items compare equal.
	 */
	public static int sortMode = -1; // distance  1:ASC 2:DESC   3:time  4:time desc
	public static double referenceLat;
	public static double referenceLng;
	
	public PhotoItem(){
		
	}
	
	public PhotoItem(Uri uri,ContentResolver cr) {
		String image_path = null;
		int degrees = 0 ,width = 0 ,height=0;
		if(uri!=null){
			if(cr!=null && uri.toString().startsWith("content:")){
				image_path = FileUtils.getRealPathFromUri(uri, cr);
				image_path = image_path.replace("file://", "");
			}else{
				image_path = uri.toString().replace("file://", "");
			}
			ExifInterface exifInterface;
			try {
				float[] latLng = new float[2];
				try {
					exifInterface = new ExifInterface(image_path);
					width = exifInterface.getAttributeInt(
							ExifInterface.TAG_IMAGE_WIDTH, 0);
					height = exifInterface.getAttributeInt(
							ExifInterface.TAG_IMAGE_LENGTH, 0);
					// When the EXIF data has no location, the array stays 0,0.
					exifInterface.getLatLong(latLng);
					int orientation = exifInterface
							.getAttributeInt(ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);
					switch (orientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						degrees = 0;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degrees = 270;
						// rotated by 90/270 degrees: width and height swap
						height = exifInterface.getAttributeInt(
								ExifInterface.TAG_IMAGE_WIDTH, 0);
						width = exifInterface.getAttributeInt(
								ExifInterface.TAG_IMAGE_LENGTH, 0);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degrees = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						degrees = 90;
						height = exifInterface.getAttributeInt(
								ExifInterface.TAG_IMAGE_WIDTH, 0);
						width = exifInterface.getAttributeInt(
								ExifInterface.TAG_IMAGE_LENGTH, 0);
						break;
					}
				} catch (Exception e) {
					// unreadable EXIF data: keep the defaults
				}

				this.setPath(image_path);
				this.setRotation(degrees);
				this.latitude = latLng[0];
				this.longitude = latLng[1];
				// Scale is width over height after any swap. A 4000x3000 image rotated 90 degrees
				// gives 3000/4000 = 0.75, and a height of 0 keeps 1.0.
				this.setScale(height != 0 ? (float) width / height : scale);
				// File.lastModified returns 0 for a missing file.
				this.dateTaken = new File(image_path).lastModified();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public PhotoItem(MediaItem item){
		// item must not be null. MediaLoader later replaces this URI-string path with the file
		// path through setPath.
		media = item;
		
		path = item.getUri().toString();
	}
		
	@Override
	public int getOrder() {
		return -1;
	}

	public void setIndex(int index){
		this.index = index;
	}
	@Override
	public int getLayoutType() {
		// Returns the value stored by setIndex, the same one getPosition returns.
		return index;
	}

	@Override
	public Object getContent() {
		return this;
	}

	@Override
	public String getLabel2() {
		return getPath();
	}

	
	public void setTag(Object tag){
		this.tag = tag;
	}
	
	public Object getTag(){
		return tag;
	}
	
	
	public MediaItem getMedia() {
		return media;
	}

	public boolean isGif(){
		// The suffix check is case-sensitive, so a path ending in .GIF does not count.
		return path!=null && path.endsWith(".gif");
	}
	
	public boolean isVideo(){
		// An item counts as a video when its path ends in .mp4 or its wrapped media has the video
		// type.
		return ( path!=null && path.endsWith(".mp4") ) || (media!=null && media.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO);
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	
	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
		
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isPinned() {
		return pinned;
	}
	
	public void setFlagged(boolean flag){
		this.flagged = flag;
	}
	
	public boolean isFlagged(){
		return this.flagged;
	}
	
	public void setChecked(boolean flag){
		this.checked = flag;
	}
	
	public boolean isChecked(){
		return this.checked ;
	}
	
	
	private boolean cover;

	/** The photo chosen as the cover of a post. */
	public boolean isCover() {
		return cover;
	}

	public void setCover(boolean cover) {
		this.cover = cover;
	}

	/** The text that goes with the photo when it is uploaded: its title. */
	public String getDescription() {
		return title;
	}

	public long getDate() {
		return dateTaken;
	}

	/** The place in its list, as given to setIndex. */
	public int getPosition() {
		return index;
	}

	public PhotoMeta getMeta() {
		return new PhotoMeta(dateTaken, latitude, longitude);
	}

	@Override
	public int compareTo(Object another) {
        // A non-PhotoItem argument throws ClassCastException.
        PhotoItem other = (PhotoItem) another;
        return compareWith(other);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the path feeds the hash, which matches equals.
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PhotoItem))
			return false;
		PhotoItem other = (PhotoItem) obj;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}
	
	public int compareWith(PhotoItem item){
		int r = -1 ; 
		
		switch(sortMode){
		case 1:		
		case 2:{
			// In both distance modes, items at exactly 0,0 sort after located items, and two such
			// items compare equal.
			if(item.latitude == 0 && item.longitude == 0){ //distance of a is null,do not compare
				return (this.latitude == 0 && this.longitude == 0) ? 0 : -1;
			}else if(this.latitude == 0 && this.longitude == 0){
				return 1;
			}
			
			// Distances are measured from the static reference point, so that point must be set
			// before sorting.
			double distanceB = FormatUtil.distanceMeters( referenceLat, referenceLng,item.latitude,item.longitude);
			double distanceA = FormatUtil.distanceMeters( referenceLat, referenceLng,this.latitude,this.longitude);
			
			if ( 1 == sortMode) { // asc sort by distance
				if (distanceA < distanceB){
					r = -1;
				}else if (distanceA > distanceB){
					r = 1;
				}else{
					// same distance: newest first
					r = this.dateTaken > item.dateTaken ? -1 : this.dateTaken < item.dateTaken ? 1 : 0;
				}
			} else if ( 2 == sortMode) { // desc
				if (distanceA > distanceB){
					r = -1;
				}else if (distanceA < distanceB){
					r = 1;
				}else{
					// same distance: newest first
					r = this.dateTaken > item.dateTaken ? -1 : this.dateTaken < item.dateTaken ? 1 : 0;
				}
			}
		}
			break;
		case 3:
			// With dateTaken 100 against 200 this returns -1, putting the older item first; mode 4
			// reverses this.
			if (this.dateTaken < item.dateTaken){
				r = -1;
			}else if (this.dateTaken > item.dateTaken){
				r = 1;
			}else{
				r = 0;
			}
			break;
		case 4:
			if (this.dateTaken > item.dateTaken){
				r = -1;
			}else if (this.dateTaken < item.dateTaken){
				r = 1;
			}else{
				r = 0;
			}
			break;
		default:
			// Returning 0 makes Collections.sort, which is stable, keep the input order.
			r = 0 ;
		}
		
		return r;
	}
	
}
