/*
 * Holds the settings of an amount field: a display type, the user's amount as text, a limit, a
 * step for plus/minus changes and a note. Only type and userAmount are bound to JSON keys. The
 * creator below restores an instance from a parcel by building an empty object and having the
 * inherited readFields fill it.
 */
package com.lorvara.spotter.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;

public class AmountItem extends ParcelableEntity {
    @JsonKey(key="type")
    int type = 1; // 表单样式状态

    @JsonKey(key="useramount")
    String userAmount; // 用户金额

    int limit;
    int step = 1; // 加减步长

    String note; // 说明

    /**
     * Building the empty item first means the initialisers set type 1 and step 1 before readFields
     * runs.
     */
    public static final Parcelable.Creator<AmountItem> CREATOR = new Parcelable.Creator<AmountItem>() {
        @Override
        public AmountItem createFromParcel(Parcel in) {
            AmountItem item = new AmountItem();
            item.readFields(in);
            return item;
        }

        @Override
        public AmountItem[] newArray(int size) {
            return new AmountItem[size];
        }
    };


    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setUserAmount(String amount) {
        userAmount = amount;
    }

    public String getUserAmount() {
        return userAmount;
    }

    public int getLimit() {
        return limit;
    }

    public int getStep() {
        return step;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String text) {
        note = text;
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }
}
