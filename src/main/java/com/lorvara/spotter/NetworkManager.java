package com.lorvara.spotter;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.base.DataCallback;

/**
 * Sends a request through RequestHelper (a GET) for screens that take the reply as a DataCallback:
 * loading, then the parsed reply with the request, or the failure.
 */
public class NetworkManager {

    public static void request(int type, ApiRequest request, final DataCallback callback) {
        RequestHelper.getRequest(type, request, new ItemEventListener() {
            @Override
            public void onItemEvent(int event) {
                callback.onDataLoading(event);
            }

            @Override
            public void onItemEvent(int event, Object obj) {
                callback.onDataLoadFailure(event);
            }

            @Override
            public void onItemEvent(int event, Object obj, Object obj2) {
                callback.onDataLoadSucess(event, obj, obj2);
            }
        });
    }
}
