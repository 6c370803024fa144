/*
 * Holds one postal address with its contact name and phone, carries it between Android components
 * through Parcel, and exposes JSON-keyed fields for a form value. Region text, district id and
 * full address each fall back from a stored string to values built from the province, city and
 * district tags. The setters for those tags and for pcr and fullAddress therefore decide what the
 * getters return. A checked flag kept as the string "1" lets the address act as a selectable item,
 * and getSignature gives a digest for comparing addresses by content.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.Checkable;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

public class Address2 extends ParcelableEntity implements Checkable {
    /**
     * Unparceling starts from the no-argument constructor and then fills the fields through the
     * inherited readFields.
     */
    public static final Parcelable.Creator<Address2> CREATOR = new Parcelable.Creator<Address2>() {
        public Address2 createFromParcel(Parcel in) {
            Address2 address = new Address2();
            address.readFields(in);
            return address;
        }

        public Address2[] newArray(int size) {
            return new Address2[size];
        }
    };

    @JsonKey(name = "name")
    String name;
    @JsonKey(name = "phone")
    String phone;

    /**
     * province, city and district carry no JSON key and are filled through their setters, while
     * districtId is the keyed value that getDistrictName prefers.
     */
    TagItem province;
    TagItem city;
    TagItem district;
    @JsonKey(name = "diid")
    String districtId;

    @JsonKey(name = "address")
    String address;
    @JsonKey(name = "pcr")
    String pcr;
    @JsonKey(name = "fulladdress")
    String fullAddress;

    String extra;

    @JsonKey(name = "selected")
    String selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public TagItem getProvince() {
        return province;
    }

    public String getProvinceName() {
        return province == null ? null : province.getTagId();
    }

    public void setProvince(TagItem province) {
        this.province = province;
    }

    public TagItem getCity() {
        return city;
    }

    public String getCityName() {
        return city == null ? null : city.getTagId();
    }

    public void setCity(TagItem city) {
        this.city = city;
    }

    public TagItem getDistrict() {
        return district;
    }

    public String getDistrictName() {
        return StringUtil.isNotEmpty(districtId) ? districtId : (district == null ? null : district.getTagId());
    }

    public void setDistrict(TagItem district) {
        this.district = district;
        // A null district leaves districtId as it was, so getDistrictName can still return an id
        // set earlier.
        if (district != null) {
            districtId = district.getTagId();
        }
    }

    public void setPcr(String pcr) {
        this.pcr = pcr;
    }

    public String getRegionName() {
        if (StringUtil.isNotEmpty(pcr)) {
            return pcr;
        }

        // With no pcr, tag names are joined with no separator: province "A", city "B" and no
        // district give "AB", and with no tags the result is the empty string.
        String region = "";
        if (province != null) {
            region += province.getTagName();
        }
        if (city != null) {
            region += city.getTagName();
        }
        if (district != null) {
            region += district.getTagName();
        }
        return region;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public String getFullAddress() {
        return StringUtil.isNotEmpty(fullAddress) ? fullAddress : (getRegionName() + getAddress());
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getSignature() {
        // String concatenation turns a null name, phone or district into the text "null", so two
        // addresses missing the same field still produce equal digests.
        return FormatUtil.md5(getName() + "," + getPhone() + "," + getDistrictName() + "," + getAddress());
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    @Override
    public boolean isChecked() {
        return "1".equals(selected);
    }

    @Override
    public void setChecked(boolean checked) {
        // Unchecking stores an empty string rather than null, and isChecked treats both as
        // unchecked.
        if (checked) {
            selected = "1";
        } else {
            selected = "";
        }
    }

    // the names that screens call these members by
    /** The address as a form value: its own JSON keys. */
    public String getCode() { return toJson().toString(); }
}
