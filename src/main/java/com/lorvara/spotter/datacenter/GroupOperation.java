/*
 * Builds the request URL for one of four group actions, chosen by the action number set before
 * getPath is called: 1 addgroup, 2 deletegroup, 3 addtogroup, 4 deletefromgroup. The labeled
 * fields hold the user ids, group name and grid id. setGroup and setMember copy ids from the given
 * objects into those fields.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.util.StringUtil;

public class GroupOperation extends ApiRequest {
    @LabeledField(value = "f_urids")
    String userIds;
    @LabeledField(value = "f_urid")
    String userId;
    @LabeledField(value = "groupname")
    String groupName;
    @LabeledField(value = "grid")
    String gridId;

    int action;
    Group group;
    User member;
    public GroupOperation() {
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGridId(String gridId) {
        this.gridId = gridId;
    }

    public void setGroup(Group group) {
        this.group = group;
        if (group != null) {
            gridId = ""+group.getGridId();
        }
    }
    public Group getGroup() {
        return group;
    }

    public void setUserIds(String userIds) {
        // A non-empty list is wrapped in parentheses, so "3,7" becomes "(3,7)"; an empty or null
        // value leaves the field unchanged.
        if (StringUtil.isNotEmpty(userIds))
        this.userIds = "("+ userIds + ")";
    }
    public void setMember(User member) {
        this.member = member;
        if (member != null) {
            this.userId = member.getUrid();
        }
    }
    public User getMember() {
        return member;
    }

    @Override
    public String getPath() {
        // Any action other than 1 to 4, including the default 0, gives a null path.
        switch (action) {

            case 1:
                return RemoteServer.getInstance().getApiHost()+ "/user/addgroup?"+getQueryString();
            case 2:
                return RemoteServer.getInstance().getApiHost()+ "/user/deletegroup?"+getQueryString();
            case 3:
                return RemoteServer.getInstance().getApiHost()+ "/user/addtogroup?"+getQueryString();
            case 4:
                return RemoteServer.getInstance().getApiHost()+ "/user/deletefromgroup?"+getQueryString();
        }
        return null;
    }
}
