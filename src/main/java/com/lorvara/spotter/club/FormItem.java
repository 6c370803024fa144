/*
 * Describes one field of a dynamic form: its label key, current value, required flag, a rule code
 * that picks the field kind, and rule data that is either an option list or a single number. The
 * form holders read and write the value while the user edits. Photo fields keep their photo list
 * in items and address fields keep an Address2 in detail. toJson writes the field back out, and
 * the creator restores it from a parcel through readFields.
 */
package com.lorvara.spotter.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.spotter.datacenter.Address2;
import com.lorvara.spotter.datacenter.SpotPhoto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormItem extends ParcelableEntity {

    @JsonKey(key = "key")
    String key;

    @JsonKey(key = "default")
    String defaultValue;

    @JsonKey(key = "required")
    int required;

    @JsonKey(key = "rule")
    int rule;

    @JsonKey(key = "ruledata")
    ArrayList<String> ruleData;

    @JsonKey(key = "ruledata")
    int ruleValue;

    ArrayList<SpotPhoto> items; // 图片类型的图片列表

    Address2 detail; // 地址类型的地址信息

    public static final Parcelable.Creator<FormItem> CREATOR = new Parcelable.Creator<FormItem>() {
        @Override
        public FormItem createFromParcel(Parcel in) {
            FormItem item = new FormItem();
            item.readFields(in);
            return item;
        }

        @Override
        public FormItem[] newArray(int size) {
            return new FormItem[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Never returns null; a missing value reads as an empty string, so callers can split or
     * measure it directly.
     */
    public String getDefaultValue() {
        return defaultValue==null?"":defaultValue;
    }

    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Only the value 1 counts as required; any other number means optional.
     */
    public boolean isRequired() {
        return required == 1;
    }

    public ArrayList<String> getRuleData() {
        return ruleData;
    }

    public void setRuleData(ArrayList<String> list) {
        ruleData = list;
    }

    public void setRule(int type) {
        rule = type;
    }

    public int getRule() {
        return rule;
    }

    public int getRuleValue() {
        return ruleValue;
    }

    public void setDetail(Address2 item) {
        detail = item;
    }

    /**
     * Creates an empty Address2 on first access, so callers never get null.
     */
    public Address2 getDetail() {
        if (detail == null)
            detail = new Address2();
        return detail;
    }

    public ArrayList<SpotPhoto> getItems() {
        return items;
    }

    public void setItems(ArrayList<SpotPhoto> list) {
        items = list;
    }


    /**
     * The value goes under "ruledata" first. Choice and plus/minus rules (10, 3, 6) then overwrite
     * it with the option list, and rules 4 and 5 overwrite it with ruleValue as a string. If a put
     * throws, the partly filled object is still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try{
            object.put("key", key);
            object.put("required", isRequired()?"1":"0");
            object.put("rule", rule);
            object.put("ruledata", getDefaultValue());
            switch (rule) {
                case 10:
                case 3:
                case 6:
                    object.put("ruledata", new JSONArray(getRuleData()));
                    break;
                case 4:
                case 5:
                    object.put("ruledata", ""+ruleValue);
                    break;
            }
        } catch (Exception e) {

        }
        return object;
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    // the names that screens call these members by
    /** The rule is the field's type: 5 photos, 8 address, ... */
    public int getFieldType() { return rule; }
    public ArrayList<SpotPhoto> getPhotos() { return items; }
    public String getValue() { return getDefaultValue(); }
    /** The address that an address field (8) holds. */
    public Address2 getSelectedOption() { return getDetail(); }
}
