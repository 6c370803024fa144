/*
 * Shows a dialog with an optional title above a vertical RecyclerView list backed by an
 * ItemAdapter. The constructor first sets the content layout and creates the adapter, then looks
 * up the views and attaches the adapter, so the setters work once construction has finished. Items
 * come in either as plain strings, each wrapped in a TypedItem of type 3, or as ready LayoutItems,
 * and each setter replaces the adapter's list and refreshes it. A tap on a row is routed to one of
 * two caller listeners, with the ClickListener taking precedence.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.DividerItemDecoration;
import com.lorvara.spotter.datacenter.TypedItem;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一个带有标题，内部带有一个RecyclerView的对话框
 */
public class ListDialog extends Dialog {
    protected RecyclerView recyclerView;
    private TextView titleView;

    BaseViewHolder.ClickListener itemClickListener;
    AdapterView.OnItemClickListener adapterItemClickListener;
    ItemAdapter adapter;

    public ListDialog(Context context) {
        super(context, R.style.dialog_common);
        // setupDialog must run before initViews: it calls setContentView, without which
        // findViewById returns null, and it creates the adapter that initViews attaches.
        setupDialog(context);
        initViews();
    }

    private void setupDialog(Context context) {
        // The title-less window feature has to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.listdlg);
        adapter = new ItemAdapter(context);
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Only one listener fires per tap, so when both are set the AdapterView listener
                // is never called. The fallback passes a null parent and an id of 0, so such a
                // listener must not rely on either.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, item, position);
                } else if (adapterItemClickListener != null) {
                    adapterItemClickListener.onItemClick(null, view, position, 0);
                }
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL, getContext().getResources().getColor(R.color.divider_line)));
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setWindowOffsetY(int offsetY) {
        // The dialog is pinned to the top of the screen and centred horizontally, and the window's
        // y attribute then pushes it down by offsetY pixels from there.
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        getWindow().getAttributes().y = offsetY;
    }

    public void setHeaderText(String text) {
        // Text that StringUtil.isNotEmpty rejects hides the title row entirely instead of leaving
        // a blank line.
        if (titleView != null) {
            if (StringUtil.isNotEmpty(text)) {
                titleView.setText(text);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public void setListWidth(int width) {
        // The RecyclerView already has layout params from the inflated layout once initViews has
        // run; width is in pixels or a LayoutParams constant such as MATCH_PARENT.
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.width = width;
        recyclerView.setLayoutParams(layoutParams);
    }

    public void setStringItems(List<String> strings) {
        ArrayList<LayoutItem> itemList = new ArrayList<>();
        // A null list gives the adapter an empty list instead of throwing, which clears the
        // dialog.
        if (strings != null) {
            for (String item : strings) {
                itemList.add(new TypedItem(item, 3));
            }
        }
        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();
    }

    public void setItems(List<? extends LayoutItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void setOnAdapterItemClickListener(AdapterView.OnItemClickListener listener) {
        this.adapterItemClickListener = listener;
    }

    public void setOnItemClickListener(BaseViewHolder.ClickListener listener) {
        this.itemClickListener = listener;
    }
}
