/*
 * Shows a list in a GridView through an AlbumGridAdapter that the holder creates once. setInfo
 * fills the adapter and attaches it, and onDestroy detaches it.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.GridView;

import com.lorvara.spotter.R;

import java.util.ArrayList;

public class GridHolder_Users extends BaseHolder {
    public static int LayoutRes = R.layout.grid_recommend_users;

    private GridView gridView;
    AlbumGridAdapter adapter;

    public GridHolder_Users(View v) {
        super(v);
        // Made in the constructor, so each bind reuses the same adapter and only swaps its data.
        adapter = new AlbumGridAdapter(v.getContext(), 326);
    }

    @Override
    public void inflateView(View view) {
        gridView = (GridView) view.findViewById(R.id.gridview);
    }

    @Override
    public void setInfo(Object o, int pos) {
        // Input that is not a list is ignored and the grid stays as it was. Any ArrayList is
        // passed on without checking its elements.
        if (o instanceof ArrayList) {
            ArrayList data = (ArrayList) o;
            adapter.setData(data);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        gridView.setAdapter(null);
    }
}
