package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

/**
 * A paged list whose items are Group entries read from the "groups" key.
 */
@RegisterItem(value = Group.class, group = "groups")
public class GroupList extends PagedList<Group> {

    // the names that screens call these members by
    public java.util.ArrayList<Group> getGroups() { return getItems(); }
}
