/*
 * Wraps one tab view made of a count text, a name text and an underline. A tap on the view
 * forwards this holder as the clicked item to the registered ClickListener, always with position
 * 0. key is set by the owner and read back by UserTabs to identify the tab.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.spotter.R;

public class TabItemHolder {
    View itemView;
    TextView numText, nameText;
    View lineView;

    String key;
    ClickListener listener;

    public TabItemHolder(View itemView) {
        this.itemView = itemView;
        numText = (TextView)itemView.findViewById(R.id.tv_num);
        nameText = (TextView)itemView.findViewById(R.id.tv_name);
        lineView = itemView.findViewById(R.id.iv_tabline);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setListener has been called does nothing.
                if (listener != null) {
                    listener.onItemClick(v, TabItemHolder.this, 0);
                }
            }
        });
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Besides toggling the underline, this sets the selected state on both texts so that
     * state-based text colors can follow it.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
        numText.setSelected(selected);
        nameText.setSelected(selected);
    }

    public void setNumText(String text) {
        numText.setText(text);
    }

    public void setNameText(String text) {
        nameText.setText(text);
    }

    /**
     * Simulates a tap so that a programmatic selection takes the same listener path as a real one.
     */
    public void click() {
        itemView.performClick();
    }
}
