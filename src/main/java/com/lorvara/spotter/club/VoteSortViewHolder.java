/*
 * Header row that toggles a vote list's sort mode between 1 and 2 and shows the matching title,
 * hint and icon.
 */
package com.lorvara.spotter.club;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;

public class VoteSortViewHolder extends BaseViewHolder {
    TextView titleView;
    TextView descView;
    ImageView sortIcon;

    /**
     * The mode starts at 1 and lives in the holder. bind only redraws it, so a newly created
     * holder starts over at 1.
     */
    int sortMode = 1;

    public VoteSortViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        titleView = (TextView)view.findViewById(R.id.tv_title);
        descView = (TextView)view.findViewById(R.id.tv_description);
        sortIcon = (ImageView)view.findViewById(R.id.iv_sort);

        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new mode is set and drawn before the listener is told, and the listener
                // receives it as the click object; tapping in mode 1 passes 2.
                if (sortMode == 1) {
                    sortMode = 2;
                } else {
                    sortMode = 1;
                }
                updateSortView();
                if (clickListener != null) {
                    clickListener.onClick(view, sortMode, getAdapterPosition());
                }
            }
        });
    }

    void updateSortView() {
        if (sortMode == 1) {
            titleView.setText("谁票数最多?");
            descView.setText("点右侧按钮看谁票数最多");
            sortIcon.setImageResource(R.drawable.vote_rank);
        } else {
            titleView.setText("浏览有困难?");
            descView.setText("点右侧按钮按编号排序");
            sortIcon.setImageResource(R.drawable.vote_grid);
        }
    }

    @Override
    public void bind(Object obj, int pos) {
        updateSortView();
    }
}
