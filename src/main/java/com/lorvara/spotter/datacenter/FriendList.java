/*
 * A paged list of users, tagged for the item names result, users and friends, that also acts as a
 * single layout item whose content is the whole list. Its loaded count is the key of the last
 * user, not the number of users.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(itemClass = User.class, name = "result", alias = "users", secondAlias = "friends")
public class FriendList extends PagedList<User> implements LayoutItem {

    public java.util.ArrayList<User> getFriends() {
        return getItems();
    }

    @Override
    public int getOrder() {
        // The order is the layout type, so both return 103.
        return getLayoutType();
    }

    @Override
    public int getLayoutType() {
        return 103;
    }

    @Override
    public Object getContent() {
        return getList();
    }

    @Override
    public int getLoadedCount() {
        // Example: users with keys 12, 30 and 57 give 57, and an empty list gives 0.
        int count;
        int size = size();
        if (size <= 0) {
            count = 0;
        } else {
            count = get(size - 1).getKey();
        }
        return count;
    }

    // the names that screens call these members by
    public void addUser(User user) { add(user); }
    public java.util.ArrayList<User> getUsers() { return getItems(); }
}
