/*
 * Describes one album entry for the picker: name, item count, selected state and a cover media
 * item. It is built either from explicit values or from a gallery MediaList.
 */
package com.lorvara.photoselector.model;

import com.lorvara.gallery.data.MediaItem;
import com.lorvara.gallery.data.MediaList;
import com.lorvara.gallery.util.MediaListHelper;

import java.util.ArrayList;

public class Album {
	
	private String name;
	private int count;
	private String bucketId;
	
	private MediaItem cover;
	
	private MediaList source;
	private boolean selected;
	
	public Album(String albumName, int count, String bucketId, boolean selected,MediaItem cover){
		setName(albumName);
		this.count = count;
		this.bucketId = bucketId;
		this.selected = selected;
		this.cover = cover;
	}
	
	/**
	 * A null list leaves name and cover null, count 0 and source null. Otherwise the cover is the
	 * first item that collectItems gathers when asked for one, or null if it gathers none.
	 * selected starts false.
	 */
	public Album(MediaList mediaList){
		if(mediaList!=null){
			source = mediaList;
			name = source.getName();
			count = source.getItemCount();
			
			ArrayList<MediaItem> result = new ArrayList<MediaItem>();
			MediaListHelper.collectItems(source, 1, result);
			if(result.size()>0){
				cover = result.get(0);
			}
			
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public int getCount() {
		return count;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public MediaList getSource() {
		return source;
	}
	
	public MediaItem getCover() {
		return cover;
	}
	
}
