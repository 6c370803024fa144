/*
 * Parcelable confirmation summary read from needconfirm, attendnum and confirmnum, where the two
 * counts arrive as strings. CREATOR rebuilds an instance by calling readFields on a fresh object,
 * and getCreator hands that same creator to the base class.
 */
package com.lorvara.spotter.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FormatUtil;

public class ConfirmInfo extends ParcelableEntity {
    public final static Parcelable.Creator<ConfirmInfo> CREATOR=new Parcelable.Creator<ConfirmInfo>() {
        @Override
        public ConfirmInfo createFromParcel(Parcel in) {
            ConfirmInfo item = new ConfirmInfo();
            item.readFields(in);
            return item;
        }

        @Override
        public ConfirmInfo[] newArray(int size) {
            return new ConfirmInfo[size];
        }
    };

    @JsonKey(value="needconfirm")
    int needConfirm;
    @JsonKey(value = "attendnum")
    String attendNum;
    @JsonKey(value = "confirmnum")
    String confirmNum;

    public int getNeedConfirm() {
        return needConfirm;
    }

    public String getAttendNum() {
        return attendNum;
    }

    public String getConfirmNum() {
        return confirmNum;
    }
    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    // the names that screens call these members by
    public int getPartnerNum() { return FormatUtil.parseInt(getAttendNum()); }
    /**
     * Both count accessors run the raw strings through FormatUtil.parseInt, so callers get ints
     * while the fields keep the server's text.
     */
    public int getCheckedNum() { return FormatUtil.parseInt(getConfirmNum()); }
}
