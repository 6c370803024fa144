/*
 * Binds a list of ListItem photos into a single-row horizontal strip, hiding the whole row when
 * the list is null or empty. inflateView looks up the views, builds the grid and adapter, and
 * attaches listeners that receive this holder. setInfo uses those fields, so it must run after
 * inflateView. updateNumView fills the count text separately from setInfo, and onDetached unhooks
 * the adapter from the RecyclerView.
 */
package com.lorvara.spotter.assembly;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.base.ListItem;

import java.util.ArrayList;

public class TakePartsHolder extends BaseHolder {

    TextView tv_num;
    View tv_more;

    RecyclerView recyclerView;
    NoteImageAdapter adapter;
    LayoutInflater inflater;

    View rootView;

    ArrayList<ListItem> photos;

    public TakePartsHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View v) {
        rootView = v;
        inflater = LayoutInflater.from(v.getContext());
        tv_num = (TextView) v.findViewById(R.id.tv_num);
        tv_more = v.findViewById(R.id.tv_showmore);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        // A span count of 1 with horizontal orientation lays the items out as one scrolling row.
        GridLayoutManager lm = new GridLayoutManager(v.getContext(), 1);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        adapter = new NoteImageAdapter(v.getContext(), 330);
        recyclerView.setAdapter(adapter);

        adapter.setItemListener(new TakePartsItemListener(this));
        tv_more.setOnClickListener(new TakePartsMoreListener(this));
    }

    @Override
    public void setInfo(Object data, int pos) {
        // Unchecked cast: any non-ArrayList argument throws ClassCastException, while null is
        // handled below by hiding the row.
        photos = (ArrayList<ListItem>) data;
        if (photos != null && photos.size() > 0) {
            rootView.setVisibility(View.VISIBLE);
            adapter.setData(photos);
            adapter.notifyDataSetChanged();
            // The more view shows only past nine items: 10 photos show it, 9 hide it.
            if (photos.size() > 9) {
                tv_more.setVisibility(View.VISIBLE);
            } else {
                tv_more.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    public void updateNumView(int num) {
        tv_num.setText(tv_num.getContext().getString(R.string.takeparts, num));
    }

    @Override
    public void onDetached() {
        super.onDetached();
        recyclerView.setAdapter(null);
    }
}
