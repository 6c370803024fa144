/*
 * A parcelable holder for one relation flag, which is true only when relation is the string 1. Its
 * creator makes an empty instance and reads the fields back from the parcel into it, so the class
 * needs its no-argument constructor.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;

public class RelationInfo extends ParcelableEntity {

    @JsonKey(name = "relation")
    String relation;

    public boolean isRelated() {
        return "1".equals(relation);
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<RelationInfo> CREATOR = new Parcelable.Creator<RelationInfo>() {
        @Override
        public RelationInfo createFromParcel(Parcel in) {
            RelationInfo info = new RelationInfo();
            info.readFields(in);
            return info;
        }

        @Override
        public RelationInfo[] newArray(int size) {
            return new RelationInfo[size];
        }
    };
}
