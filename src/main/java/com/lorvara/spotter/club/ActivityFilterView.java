/*
 * Shows a popup list of three time-range filters and reports the picked one to the inherited
 * callback. Each option is a TagItem with id "1", "3" or "0", and they are listed in that order.
 */
package com.lorvara.spotter.club;

import android.content.Context;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.commonview.BaseListPopup;
import com.lorvara.spotter.datacenter.TagItem;

import java.util.ArrayList;

public class ActivityFilterView extends BaseListPopup {
    ArrayList<LayoutItem> options=new ArrayList<>();

    public ActivityFilterView(Context context) {
        super(context);

        options.add(new TagItem("1","时间最近"));
        options.add(new TagItem("3","往期活动"));
        options.add(new TagItem("0","全部时间"));
        setItems(options);

        setOnItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onClick(View view, Object obj, int pos) {
                // The clicked TagItem is passed on unchanged. The popup dismisses even when no
                // callback is set.
                if (callback != null) {
                    callback.onResult(view, obj);
                }
                dismiss();
            }
        });
    }
}
