/*
 * Carries the fade settings of one stick. The tagged fields come from JSON keys, and
 * SpotDetail.parseJson fills in the stick id, user id and fade flag from its parent record.
 * Instances are rebuilt from a Parcel through CREATOR. As a LayoutItem it reports order 7, layout
 * type 0 and itself as content.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.ParcelableEntity;

public class FadeInfo extends ParcelableEntity implements LayoutItem {
    @JsonKey(key = "stid")
    private int stid =0;
    @JsonKey(key = "urid")
    private int userId=0;
    @JsonKey(key = "isfade")
    int fadeFlag;
    @JsonKey(key = "fd_end")
    long fadeEnd;
    @JsonKey(key = "fd_all")
    int fadeAll;
    @JsonKey(key = "fd_num")
    int fadeNum;
    @JsonKey(key = "fd_op")
    int fadeOp;

    public long getFadeEnd(){
        return fadeEnd;
    }


    /**
     * A total of zero is reported as 1, and any other value, negative ones included, is returned
     * unchanged: 0 gives 1 and 5 gives 5.
     */
    public int getFadeAll(){
        return fadeAll==0? 1 :fadeAll;
    }

    public int getFadeNum() {
        return fadeNum;
    }

    public void setFadeNum(int fadeNum) {
        this.fadeNum = fadeNum;
    }

    public int getFadeOp() {
        return fadeOp;
    }

    public void setFadeOp(int fadeOp) {
        this.fadeOp = fadeOp;
    }

    public void setStid(int stid){
        this.stid = stid;
    }

    public void setUserId(int urid){
        this.userId = urid;
    }

    public void setFadeFlag(int fadeFlag){
        this.fadeFlag = fadeFlag;
    }

    public static final Parcelable.Creator<FadeInfo> CREATOR = new
            Parcelable.Creator<FadeInfo>() {

                public FadeInfo createFromParcel(Parcel source) {
                    // The no-argument constructor gives a blank instance, and the inherited
                    // readFields then loads it from the parcel.
                    FadeInfo fadeInfo =new FadeInfo();
                    fadeInfo.readFields(source);

                    return fadeInfo;
                }

                public FadeInfo[] newArray(int size) {
                    return new FadeInfo[size];
                }

            };

    public Parcelable.Creator<? extends ParcelableEntity> getCreator(){
        return CREATOR;
    }

    @Override
    public int getOrder() {
        return 7;
    }


    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public Object getContent() {
        return this;
    }
}
