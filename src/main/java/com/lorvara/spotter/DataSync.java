/*
 * Performs one-time downloads that fill the local database: spot addresses and the friend list.
 * Each method first checks a flag in AppPreferences and, if it is set, only runs onDone. Otherwise
 * it posts a request through RequestHelper, and the result callback replaces the stored rows and
 * then sets the flag so that later calls skip the network. The flag is set only when the reply
 * reports no error, so a failed fetch is tried again on the next call.
 */
package com.lorvara.spotter;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.FriendList;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.spotter.datacenter.SpotList2;
import com.lorvara.spotter.datacenter.SpotSheetRequest;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.spotter.datacenter.dao.AddressDao;
import com.lorvara.spotter.datacenter.dao.FriendDao;

public class DataSync {
    /**
     * The lock covers only the flag check and the post, not the reply, so the flag stops repeat
     * requests only after a successful reply has been stored.
     */
    public static synchronized void fetchInitialData(final LocoApplication app, final Runnable onDone) {
        if (AppPreferences.isSpotsSynced(app)) {
            if (onDone != null) onDone.run();
            return;
        }
        SpotSheetRequest spotRequest = new SpotSheetRequest();
        spotRequest.setSheetType(6);
        // The request code selects the model class that DataType parses the reply into, which is
        // why the item can be cast to SpotList2.
        RequestHelper.postRequest(25, spotRequest, new ItemEventListener() {
            @Override
            public void onItemEvent(int taskCode) {}

            @Override
            public void onItemEvent(int taskCode, Object item, Object params) {
                SpotList2 list = (SpotList2) item;
                if (!list.hasError()) {
                    AddressDao dao = new AddressDao(app.getDatabase());
                    // Clearing first means the table ends up holding exactly the downloaded list
                    // rather than a merge with old rows.
                    dao.clearAll();
                    for (SpotItem2 spot : list) {
                        dao.insertAddress(app, spot);
                    }
                    AppPreferences.setSpotsSynced(app, true);
                }
                if (onDone != null) onDone.run();
            }

            @Override
            public void onItemEvent(int taskCode, Object item) {}
        });
    }

    public static synchronized void fetchSupplementalData(final LocoApplication app, final Runnable onDone) {
        if (AppPreferences.isFriendsSynced(app)) {
            if (onDone != null) onDone.run();
            return;
        }
        UserListRequest friendRequest = new UserListRequest();
        friendRequest.setMode(2);
        RequestHelper.postRequest(50, friendRequest, new ItemEventListener() {
            @Override
            public void onItemEvent(int taskCode) {}

            @Override
            public void onItemEvent(int taskCode, Object item, Object params) {
                FriendList friendList = (FriendList) item;
                if (!friendList.hasError()) {
                    new FriendDao(app.getDatabase()).replaceAll(app, friendList.getFriends());
                    AppPreferences.setFriendsSynced(app, true);
                }
                if (onDone != null) onDone.run();
            }

            @Override
            public void onItemEvent(int taskCode, Object item) {
                if (onDone != null) onDone.run();
            }
        });
    }
}
