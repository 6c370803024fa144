/*
 * Reads local images and videos from the Android media store into PhotoItem lists, builds album
 * lists, and turns gallery media lists into PhotoItems. queryNearby, queryAll and queryLatest only
 * filter or trim what queryMedia returns. queryMedia runs one cursor per media type and builds
 * each row with buildItem. Both the cursor path and the MediaList path drop files of about 10 KB
 * or less. The resolver and content source are shared by all queries until release clears them.
 */
package com.lorvara.photoselector.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorvara.gallery.data.AlbumListing;
import com.lorvara.gallery.data.ContentSource;
import com.lorvara.gallery.data.ImageItem;
import com.lorvara.gallery.data.LocatedItem;
import com.lorvara.gallery.data.MediaFilter;
import com.lorvara.gallery.data.MediaItem;
import com.lorvara.gallery.data.MediaList;
import com.lorvara.gallery.data.MediaUris;
import com.lorvara.gallery.data.VideoItem;
import com.lorvara.photoselector.model.Album;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaLoader {

	Context context;
	ContentSource source;
	
	private ContentResolver resolver;
	
	public MediaLoader(Context activity,ContentSource src){
		context = activity;
		resolver = context.getContentResolver();
		source = src;
	}
	
	
	/**
	 * Uses a default radius of 1000 meters, with no count limit, over images and videos.
	 */
	public List<PhotoItem> queryNearby(double latitude,double longitude){
		return queryNearby(latitude, longitude, 1000, -1,false);
	}
	
	/**
	 * The radius check runs after queryMedia's limit. With count 5, only the newest five images
	 * and five videos are tested, so fewer than five matches may come back.
	 */
	public List<PhotoItem> queryNearby(double latitude,double longitude,int radius,int count,boolean onlyImage){
		List<PhotoItem> result = queryMedia(count, onlyImage);
		List<PhotoItem> relateResult = new ArrayList<PhotoItem>();
		int relateCount = 0;
		for(PhotoItem photo : result){
			
			double distance = FormatUtil.distanceMeters(photo.latitude, photo.longitude, latitude , longitude);
			if( distance < radius ){
				relateResult.add(photo);
				relateCount++;
				// A count of zero or less leaves the number of matches uncapped.
				if(count>0 && relateCount >=count){
					break;
				}
			}
			
		}
		
		return relateResult;
	}
	
	/**
	 * 手机相册中全部本地图片和视频
	 */
	public List<PhotoItem> queryAll(boolean onlyImage){
		return queryMedia(-1, onlyImage);
	}
	
	public MediaItem queryLatest(){
		List<PhotoItem> result = queryMedia(1,false);
		// Up to one image and one video are read and sorted newest first, so the first entry is
		// the newest media. The result is null when none is found.
		return result.size()>0 ? result.get(0).getMedia():null;
	}
	
	/**
	 * 手机相册中最新的count个本地图片和视频 
	 * @param count
	 */
	public List<PhotoItem> queryMedia(int count,boolean onlyImage){
		List<PhotoItem> mediaList = new ArrayList<PhotoItem>();
		
		String limit = "";
		// The limit is added to the sort-order string and applies to each type's query separately,
		// so up to 2×count items can come back when videos are included.
		if(count>0){
			limit = " LIMIT "+count;
		}
		
		//image
		Cursor imageCursor = null;
		// Any exception ends this scan but keeps the items already read, and finally still closes
		// the cursor.
		try{
			imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					ImageItem.PROJECTION, null, null, "datetaken desc"+limit); 
			if( imageCursor!=null ){
	            while(imageCursor.moveToNext()) {
	            	PhotoItem item = buildItem(imageCursor,MediaItem.MEDIA_TYPE_IMAGE,source);
	            	if( item!=null ){
	            		mediaList.add(item);
	            	}
	            }
	        }
		}catch(Exception ex){
		}finally{
			if( imageCursor!=null ){
				imageCursor.close();
			}
		}
		if(!onlyImage){
        //video
			Cursor videoCursor = null;
			try{
				videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  																												
						VideoItem.PROJECTION, null, null, "datetaken desc"+limit); 
				if( videoCursor!=null ){
		            while(videoCursor.moveToNext()) {
		            	PhotoItem item = buildItem(videoCursor,MediaItem.MEDIA_TYPE_VIDEO,source);
		            	if( item!=null ){
		            		mediaList.add(item);
		            	}
		            }
		        }
			}catch(Exception ex){
				
			}finally{
				if( videoCursor!=null ){
					videoCursor.close();
				}
			}
			// This sets the static sort mode shared by every PhotoItem to newest-first. Image-only
			// results skip the sort and keep the query's date order.
			PhotoItem.sortMode = 4;
			Collections.sort(mediaList);
		}
		return mediaList;
	}
	
	public static PhotoItem buildItem(Cursor cursor,int type,ContentSource src){
		PhotoItem item = null;
		// A row gives null when its recorded size or its file length is under 10*1024 = 10240
		// bytes. Column 8 serves as the file path for the length check and for setPath.
		if( cursor!=null &&
			cursor.getLong( cursor.getColumnIndex(MediaStore.MediaColumns.SIZE) ) >= 10*1024 &&
			FileUtils.fileLength(cursor.getString(8))>=10*1024){ //10k
			MediaItem media;
			
			double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			if( type == MediaItem.MEDIA_TYPE_VIDEO ){
				// The path is built from the column 0 value: 42 gives /local/video/item/42.
				String item_path = "/local/video/item/"+cursor.getInt(0);
				media = new VideoItem(MediaUris.parse(item_path), src,cursor);
			}else{
				String item_path = "/local/image/item/"+cursor.getInt(0);
				media = new ImageItem(MediaUris.parse(item_path), src,cursor);
			}
			
			//PhotoItem중에는 Media가 포함되지 않는 경우도 존재한다.
			item = new PhotoItem(media);
		    item.setPath(cursor.getString(8));
		     
		    item.setTitle(media.getName());
		    item.latitude = latitude;
			item.longitude = longitude;
			item.dateTaken = media.getDateTaken();
		}
		 
	    return item;
	}
	
	public List<Album> queryAlbums(MediaFilter filter) {
		List<Album> albums = new ArrayList<Album>();
		try{		
			// The first entry is an "all" album with count 0, no bucket id, marked selected, and
			// the latest media as cover. If an exception occurs, the albums built so far are
			// returned.
			albums.add(new Album("all",0,null,true,queryLatest()));
			
			MediaList listing = new AlbumListing(AlbumListing.ROOT_PATH, filter, source);
		
			// reload has to run before getSubListCount and getSubList read the listing.
			listing.reload(); //리 로드 
			
			int maxNumberOfAlbums = listing.getSubListCount();
	
			for(int cnt = 0; cnt < maxNumberOfAlbums; ++cnt){
				albums.add(new Album(listing.getSubList(cnt)));
			}
		}catch(Exception ex){
			
		}
		return albums;
		
	}
	
	/*
	 *MediaList로부터 PhotoItem리스트를 추출한다. 
	 */
	public List<PhotoItem> toPhotoItems(MediaList list){
		List<PhotoItem> result = new ArrayList<PhotoItem>();
		if(list == null || list.getItemCount() ==0){
			return result;
		}
		int size = list.getItemCount();
		ArrayList<MediaItem> items = list.getItems(0, size);
		
		// If the list returns a different number of items than it reported, an empty result comes
		// back instead of a partial one.
		if( items ==null || items.size() != size){
			return result; //illegal
		}

		for(int i=0; i<size;i++){
			PhotoItem item = new PhotoItem(items.get(i));
			// Every item must be a LocatedItem, or this cast throws ClassCastException.
			item.setPath( ((LocatedItem)items.get(i)).filePath);
			
			long len = FileUtils.fileLength(item.getPath());
			
			// Files must be strictly larger than 10240 bytes here, while buildItem also accepts
			// exactly 10240.
			if(len > 10*1024){ //크기가 10k 이하인 파일은 로딩 하지 않는다. 
				// Coordinates are copied only when they are not both zero. Otherwise the item
				// keeps 0,0, which compareWith treats as having no location.
				if( ((LocatedItem)items.get(i)).latitude!=0d || ((LocatedItem)items.get(i)).longitude!=0d){
					item.latitude = ((LocatedItem)items.get(i)).latitude;
					item.longitude = ((LocatedItem)items.get(i)).longitude;
				}
				item.dateTaken = items.get(i).getDateTaken();
				
				result.add(item);
			}
		}
		
		
		return result;
	}
	
	/**
	 * After this call, queryMedia's query fails inside its try block, so it returns an empty list.
	 */
	public void release(){
		source = null;
		context = null;
		resolver = null;
	}
		
}
