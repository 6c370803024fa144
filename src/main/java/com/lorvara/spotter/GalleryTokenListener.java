/*
 * Saves token in AppPreferences as the gallery report token when the reply's JsonModel reports no
 * error. The context and token fields must be set before the reply arrives, and start and error
 * events are ignored.
 */
package com.lorvara.spotter;

import android.content.Context;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.datacenter.AppPreferences;

final class GalleryTokenListener implements ItemEventListener {
    Context context;

    String token;

    @Override
    public void onItemEvent(int taskCode) {
    }

    @Override
    public void onItemEvent(int taskCode, Object item, Object params) {
        if (!((JsonModel) item).hasError()) {
            AppPreferences.setGalleryReportToken(this.context, this.token);
        }
    }

    @Override
    public void onItemEvent(int taskCode, Object item) {
    }
}
