/*
 * Holds a group from the server: its ids, its name and its member list. JSON is read through
 * JsonKey annotations, and Parcelable support comes from ParcelableEntity. parseJson lets the base
 * class fill the fields, then rebuilds the members by hand from the "members" array. membersToJson
 * writes them back with the same four keys: furid, name, nickname and verify. The members list is
 * null until it is set, parsed or added to.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;

public class Group extends ParcelableEntity {
    @JsonKey(key = "urid")
    private  int userId = 0;
    @JsonKey(key = "GRID")
    private  int gridId = 0;
    @JsonKey(key = "id")
    private  int groupId = 0;
    @JsonKey(key = "GName")
    private   String groupName = "";

    @JsonKey(key = "members")
    private ArrayList<User> members;
   
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGridId(int gridId) {
        this.gridId = gridId;
    }

    public int getGridId() {
        return gridId;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public ArrayList<User> getMembers() {
        return members;
    }
    /**
     * A null argument is ignored; the list is created on first use and the new users are appended,
     * so duplicates are kept.
     */
    public void addMembers(List<User> mems) {
        if (mems == null) return;
        if (this.members == null) {
            this.members = new ArrayList<User>();
        }
        this.members.addAll(mems);
    }
    public void removeMember(User mem) {
        // ArrayList.remove drops only the first element equal to mem under User's equals; with no
        // list there is nothing to remove.
        if (this.members == null) return;
        this.members.remove(mem);
    }

    public JSONArray membersToJson() {
        // With no members this returns an empty array, never null.
        if (members == null)
            return new JSONArray();
        JSONArray array = new JSONArray();
        for (int i = 0; i < members.size(); i++) {
            JSONObject jobj = new JSONObject();
            try {
            jobj.put("furid", members.get(i).getUrid());
            jobj.put("name", members.get(i).getUsername());
            jobj.put("nickname", members.get(i).getDisplayName());
            jobj.put("verify", members.get(i).getVerify());
            } catch (JSONException e) {

            }
            // If a put throws, the object is still added with whatever keys were written before
            // it.
            array.put(jobj);
        }
        return array;
    }
   public void setMembers(ArrayList<User> members) {
        this.members = members;
    }
    /**
     * Replaces the current list with a new one, while a null array leaves the old list in place.
     * Entries that are not JSON objects are skipped, and missing keys become empty strings through
     * optString.
     */
    public void parseMembers(JSONArray mems) {
        if (mems == null) return;
        this.members = new ArrayList<User>();
        try {
        for(int i = 0; i < mems.length(); i++) {
            JSONObject json = mems.optJSONObject(i);
            if (json == null) continue;
            User user = new User();
            user.setUrid(json.optString("furid"));
            user.setUsername(json.optString("name"));
            user.setNickname(json.optString("nickname"));
            user.setVerify(json.optString("verify"));
            this.members.add(user);
        }
        } catch(Exception e) {
          e.printStackTrace();
        }
    }

    @Override
    public void parseJson(JSONObject json) {
        // super.parseJson runs first, so parseMembers, which builds members from the same key, has
        // the final say.
        super.parseJson(json);
        if (json == null) return;
        JSONArray mems = json.optJSONArray("members");
        parseMembers(mems);
    }


    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>()
    { @Override
        public Group createFromParcel(Parcel in) {
        // Builds an empty Group and lets the inherited readFields restore its fields from the
        // parcel.
        Group group = new Group();
        group.readFields(in);
        return group;
    }
        @Override
        public Group[] newArray(int size)
        {
            return new Group[size];
        }
    };

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
           return CREATOR;
    }

}
