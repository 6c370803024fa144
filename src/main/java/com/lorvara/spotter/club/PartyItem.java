/*
 * Party entry that reuses User so party rows can go through user-based code: getUrid returns the
 * host's id and getUsername the party name, while the party count, attendee count and role come
 * from their own JSON keys. It has a fixed layout type, and CREATOR rebuilds it from a parcel
 * through readFields on a fresh object.
 */
package com.lorvara.spotter.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.spotter.datacenter.User;

public class PartyItem extends User {
    public final static Parcelable.Creator<PartyItem> CREATOR = new Parcelable.Creator<PartyItem>() {
        public PartyItem createFromParcel(Parcel in) {
            PartyItem item = new PartyItem();
            item.readFields(in);
            return item;
        }

        public PartyItem[] newArray(int size) {
            return new PartyItem[size];
        }
    };

    @JsonKey(value = "hosturid")
    String hostUid;
    @JsonKey(value = "name")
    String partyName;
    @JsonKey(value = "partynum")
    int partyNum;
    @JsonKey(value = "attendnum")
    int attendNum;
    @JsonKey(value = "role")
    int role;

    /**
     * Replaces the User id with hosturid, so anything keyed by getUrid sees the host rather than
     * the party.
     */
    @Override
    public String getUrid() {
        return hostUid;
    }

    @Override
    public String getUsername() {
        return partyName;
    }

    public int getRole() {
        return role;
    }

    public int getPartyNum() {
        return partyNum;
    }

    public int getAttendNum() {
        return attendNum;
    }

    @Override
    public int getLayoutType() {
        return 503;
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }
}
