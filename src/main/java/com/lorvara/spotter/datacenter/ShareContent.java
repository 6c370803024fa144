/*
 * Carries share data read from JSON: a share URL, title, content, image path and content id. It
 * can be passed through a Parcel, where CREATOR builds an empty instance and lets the inherited
 * readFields fill it, and getCreator returns that same CREATOR.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;

public class ShareContent extends ParcelableEntity {
    
    @JsonKey(key = "shareurl")
    String shareUrl;
    
    @JsonKey(key = "title")
    String title;
    
    @JsonKey(key = "content")
    String content;
    
    @JsonKey(key = "imagepath")
    String imagePath;
    
    @JsonKey(key = "contentId")
    String contentId;
    
    public String getShareUrl() {
        return shareUrl;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getContent() {
        return content;
    }

    /**
     * Only the content id and the image path have setters, so callers can overwrite these two
     * after parsing; the share URL, title and content have getters only.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }
    
    public static final Parcelable.Creator<ShareContent> CREATOR = new Parcelable.Creator<ShareContent>() {
        @Override
        public ShareContent createFromParcel(Parcel in) {
            ShareContent object = new ShareContent();
            object.readFields(in);
            return object;
        }
        @Override
        public ShareContent[] newArray(int size) {
            return new ShareContent[size];
        }
    };
}
