/*
 * Holds a content text, phone and cert type read from JSON keys, and can be passed through a
 * Parcel. CREATOR makes an empty instance and lets the inherited readFields fill it. getCreator
 * gives the base class that same CREATOR.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;

public class ContentResult extends ParcelableEntity {
    @JsonKey(key = "content")
    String content;
    @JsonKey(key = "tel")
    String tel;
    @JsonKey(key = "certtype")
    int certType;
    
    public String getContent() {
        return content;
    }
    
    public String getTel() {
        return tel;
    }
    
    public int getCertType() {
        return certType;
    }

    /**
     * Returns this class's own CREATOR, so anything the base class rebuilds through it comes back
     * as a ContentResult rather than the base type.
     */
    @Override
    public Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }
    public static final Parcelable.Creator<ContentResult> CREATOR = new Parcelable.Creator<ContentResult>() {
        @Override
        public ContentResult createFromParcel(Parcel in) {
            ContentResult object = new ContentResult();
            object.readFields(in);
            return object;
        }
        @Override
        public ContentResult[] newArray(int size) {
            return new ContentResult[size];
        }
    };
}
