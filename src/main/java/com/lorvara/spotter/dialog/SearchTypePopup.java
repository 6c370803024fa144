/*
 * Shows a full-screen, non-focusable list popup of four search categories and reports the chosen
 * one to the inherited callback before closing. The base list popup supplies the RecyclerView and
 * anchor; this class provides the inflated layout through createContentView and the window through
 * createPopup, adds a 1 dp divider, and makes the empty area dismiss on tap.
 */
package com.lorvara.spotter.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.BaseListPopup;
import com.lorvara.spotter.commonview.DividerItemDecoration;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.TypedValue2;
import com.lorvara.util.CoordTransform;

import java.util.ArrayList;

public class SearchTypePopup extends BaseListPopup {
    View emptyView;
    ArrayList<LayoutItem> searchTypes;

    @Override
    public View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.ctrl_searchtype_chooser, null, false);
    }

    @Override
    protected PopupWindow createPopup() {
        // Both dimensions fill the parent, so the popup covers the screen and the empty area
        // around the list can take the taps that close it.
        return new PopupWindow(anchor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    public SearchTypePopup(Context context) {
        super(context);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, CoordTransform.dpToPx(1, context),
                context.getResources().getColor(R.color.divider_line)));
        // A tap on this area closes the popup without calling callback.
        emptyView = anchor.findViewById(R.id.iv_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        searchTypes = new ArrayList<>();
        TypedValue2 typedValue = new TypedValue2();
        // Every entry uses the same type 27 wrapped in TypedValue2, and each TagItem pairs an id
        // with its label; the ids 0, 1, 3 and 5 are not consecutive, so code reading the choice
        // should match on the id rather than on the position.
        typedValue.setType(27);
        typedValue.setValue(new TagItem("0", "搜全部"));
        searchTypes.add(typedValue);

        typedValue = new TypedValue2();
        typedValue.setType(27);
        typedValue.setValue(new TagItem("1", "搜活动"));
        searchTypes.add(typedValue);

        typedValue = new TypedValue2();
        typedValue.setType(27);
        typedValue.setValue(new TagItem("3", "搜用户"));
        searchTypes.add(typedValue);

        typedValue = new TypedValue2();
        typedValue.setType(27);
        typedValue.setValue(new TagItem("5", "搜约伴"));
        searchTypes.add(typedValue);

        setItems(searchTypes);
        setOnItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // The callback, when set, runs before dismiss; with none set a tap just closes the
                // popup.
                if (callback != null) {
                    callback.onResult(view, item);
                }
                dismiss();
            }
        });
    }
}
