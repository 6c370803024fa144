/*
 * Shows one help entry as a row that expands and collapses. bind keeps the entry, fills the title
 * and description text, then calls refresh, which reads the entry's read flag to pick the arrow
 * drawable and to show or hide the description and divider. A tap on the row flips that flag and
 * calls refresh again.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.HelpEntry;

public class ExpandViewHolder extends ImageBaseHolder {

    TextView titleView;
    TextView descView;
    ImageView arrowView;
    View dividerView;

    public ExpandViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The read flag stands in for the expanded state and is kept on the entry, so a
                // recycled row bound to the same entry again reopens in the same state.
                item.setRead(!item.isRead());
                refresh();
            }
        });
    }

    @Override
    public void initViews(View view) {
        titleView = (TextView)view.findViewById(R.id.tv_title);
        descView = (TextView)view.findViewById(R.id.tv_description);
        arrowView = (ImageView)view.findViewById(R.id.iv_arrow);
        dividerView = view.findViewById(R.id.iv_divider);
    }

    void refresh(){
        if(item.isRead()){
            arrowView.setImageResource(R.drawable.arrow_up);
            dividerView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
        }
        else{
            arrowView.setImageResource(R.drawable.arrow_down);
            dividerView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
        }
    }

    HelpEntry item;
    @Override
    public void bind(Object data, int position) {
        item = (HelpEntry)data;
        titleView.setText(item.getTitle());
        descView.setText(item.getContentText());
        refresh();
    }
}
