/*
 * Parcelable coupon offer with a tip, detail, action label, enabled flag, a list of level rules
 * and the current level. parseJson fills it by hand from server keys that differ from the field
 * annotations, such as title for tip and CPID for the id, and does not call the base parser.
 * CREATOR rebuilds an instance through readFields on a fresh object.
 */
package com.lorvara.spotter.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.spotter.datacenter.TagItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponInfo extends ParcelableEntity {
    public final static Parcelable.Creator<CouponInfo> CREATOR=new Parcelable.Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel in) {
            CouponInfo item = new CouponInfo();
            item.readFields(in);
            return item;
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };

    @JsonKey(value="id")
    String cpid;
    @JsonKey(value="tip")
    String tip;
    @JsonKey(value = "detail")
    String detail;
    @JsonKey(value = "action")
    String action;
    @JsonKey(value = "enable")
    int enabled;
    @JsonKey(value = "rules")
    ArrayList<TagItem> rules;
    @JsonKey(value = "curlevel")
    TagItem curLevel;

    public String getCpid() {
        return cpid;
    }

    public String getTip() {
        return tip;
    }

    public String getDetail() {
        return detail;
    }

    public String getAction() {
        return action;
    }

    /**
     * Only an active value of exactly 1 counts as enabled; a missing key gives 0 from optInt, so
     * false.
     */
    public boolean isEnabled() {
        return enabled==1;
    }

    public ArrayList<TagItem> getRules() {
        return rules;
    }

    public TagItem getCurLevel() {
        return curLevel;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json!=null) {
            tip= json.optString("title");
            detail = json.optString("detail");
            cpid=json.optString("CPID");
            enabled=json.optInt("active");
            action=json.optString("btnstr");
            JSONArray levelArray=json.optJSONArray("levels");
            // Levels are read only when the array exists and is non-empty; otherwise curLevel and
            // rules keep their earlier values, null on a fresh instance. The current level comes
            // from the top-level nownum and nowdesc, not from the array.
            if (levelArray!=null && levelArray.length()>0) {
                curLevel=new TagItem(json.optString("nownum"),json.optString("nowdesc"));
                rules=new ArrayList<>();
                for(int i=0;i<levelArray.length();i++) {
                    JSONObject item=levelArray.optJSONObject(i);
                    // Entries that are not objects are skipped, so levels [{"num":"3","desc":"x"},
                    // 5] yields one rule; a missing num or desc becomes an empty string.
                    if (item!=null) {
                        rules.add(new TagItem(item.optString("num"), item.optString("desc")));
                    }
                }
            }
        }
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }
}
