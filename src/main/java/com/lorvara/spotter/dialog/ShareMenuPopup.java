/*
 * Shows a list popup of four share-menu actions, each a TagItem whose id from 1 to 4 identifies
 * the action, and passes the tapped item to the inherited callback before closing.
 */
package com.lorvara.spotter.dialog;

import android.content.Context;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.commonview.BaseListPopup;
import com.lorvara.spotter.datacenter.TagItem;

import java.util.ArrayList;

public class ShareMenuPopup extends BaseListPopup {

    public ShareMenuPopup(Context context) {
        super(context);

        // items
        ArrayList<LayoutItem> items = new ArrayList<>();
        items.add(new TagItem("1", "在浏览器打开"));
        items.add(new TagItem("2", "复制链接"));
        items.add(new TagItem("3", "生成二维码"));
        items.add(new TagItem("4", "刷新"));
        setItems(items);
        setOnItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // With no callback set, a tap only dismisses the popup; list order matches the
                // ids.
                if (callback != null) {
                    callback.onResult(view, item);
                }
                dismiss();
            }
        });
    }

}
