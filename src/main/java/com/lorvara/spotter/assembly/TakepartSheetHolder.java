/*
 * Section showing a horizontal strip of participant thumbnails with a count label and a show-more
 * link. bind gives the list to a ClickableAdapter and hides the whole section when the list is
 * null or empty, while showCount sets the count text separately. A thumbnail tap and the show-more
 * link both open TakepartSheetActivity, with the tapped position or 0 as the index.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseRecyclerAdapter;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.TakepartSheetActivity;

import java.util.ArrayList;

public class TakepartSheetHolder extends BaseViewHolder {

    View container;
    RecyclerView recycler;
    View moreView;
    ClickableAdapter adapter;
    LayoutInflater inflater;
    TextView countText;
    ArrayList<LayoutItem> items;

    public TakepartSheetHolder(View v) {
        super(v);
    }

    @Override
    public void initViews(View v) {
        container = v;

        inflater = LayoutInflater.from(v.getContext());
        countText = (TextView) v.findViewById(R.id.tv_num);
        moreView = v.findViewById(R.id.tv_showmore);

        recycler = (RecyclerView) v.findViewById(R.id.recyclerview);

        // A grid with one span, turned horizontal, lays the thumbnails out as a single scrolling
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(v.getContext(), 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        adapter = new ClickableAdapter(v.getContext(), HolderType.ThumbImage60);
        recycler.setAdapter(adapter);

        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, Object data, int position) {
                Intent intent = new Intent(view.getContext(), TakepartSheetActivity.class);
                // The tapped thumbnail's position is sent as the start index for the sheet screen.
                intent.putExtra("index", position);
                view.getContext().startActivity(intent);
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), TakepartSheetActivity.class);
                intent.putExtra("index", 0);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        // Unchecked cast: the caller must bind an ArrayList of LayoutItem or null.
        items = (ArrayList<LayoutItem>) data;

        if (items != null && items.size() > 0) {
            container.setVisibility(View.VISIBLE);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            // The link appears only with more than nine thumbnails; exactly nine hides it.
            if (items.size() > 9) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
        } else {
            container.setVisibility(View.GONE);
        }

    }

    public void showCount(int count) {
        // The count is turned into a string and formatted into the takeparts resource.
        countText.setText(countText.getContext().getString(R.string.takeparts, "" + count));
    }

    @Override
    public void clearListeners() {
        super.clearListeners();

        // Detaching the adapter makes the inner RecyclerView let go of its item views.
        recycler.setAdapter(null);
    }
}
