package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.Banner;

public class KeyValueHolder extends BaseViewHolder {
    TextView keyView, valueView;

    public KeyValueHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View holderView) {
        keyView = (TextView)holderView.findViewById(R.id.tv_key);
        valueView = (TextView)holderView.findViewById(R.id.tv_value);
    }

    @Override
    public void bind(Object item, int position) {
        // item must be a non-null Banner. The key shows its title and the value shows its
        // getContentText text.
        Banner banner = (Banner)item;
        keyView.setText(banner.getTitle());
        valueView.setText(banner.getContentText());
    }
}
