/*
 * Pops up a list of four fixed sort options, built as TagItems with ids "0" to "3". Tapping one
 * hands the tapped item and its view to the inherited callback, if one is set, and then always
 * closes the popup.
 */
package com.lorvara.spotter.club;

import android.content.Context;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.commonview.BaseListPopup;
import com.lorvara.spotter.datacenter.TagItem;

import java.util.ArrayList;

public class SortMenuDialog extends BaseListPopup {

    ArrayList<LayoutItem> sortOptions = new ArrayList<>();

    public SortMenuDialog(Context context) {
        super(context);

        // The ids "0" to "3" are what a receiver of the callback gets in each TagItem; the second
        // argument is the text shown.
        sortOptions.add(new TagItem("0", "智能排序"));
        sortOptions.add(new TagItem("1", "离我最近"));
        sortOptions.add(new TagItem("2", "人气最高"));
        sortOptions.add(new TagItem("3", "免费活动"));

        setItems(sortOptions);
        setOnItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                // The callback is optional; with none set, a tap only closes the popup.
                if (callback != null){
                    callback.onResult(view, item);
                }
                dismiss();
            }
        });
    }
}
