/*
 * Binds one address into a row of name, phone and full-address text, and reports row taps and long
 * presses with the bound address. An address whose extra value is "1" counts as the default; if
 * the tag is on, its text starts with a red "[默认地址]" prefix. The row view and the current address
 * are shared by the listeners set up once in initViews and the data written on each bind.
 */
package com.lorvara.spotter.mall;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.Address2;
import com.lorvara.util.SpanUtils;

public class AddressHolder extends BaseViewHolder {
    TextView nameView;
    TextView phoneView;
    TextView addressView;

    /**
     * Read only in bind, so a change shows only on the next bind; on by default.
     */
    boolean showDefaultTag = true;
    /**
     * Set by bind and read by the listeners, so a tap always reports the address bound last.
     */
    Address2 address;

    public AddressHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
        addressView = (TextView) itemView.findViewById(R.id.tv_address);
        // A tap sends the row view, the bound address and the current adapter position; with no
        // listener set it does nothing.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, address, getAdapterPosition());
                }
            }
        });
        // A long press returns the listener's result, and returns false with no listener, so the
        // press is not consumed.
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    return longClickListener.onItemLongClick(AddressHolder.this.itemView, address, getAdapterPosition());
                }
                return false;
            }
        });
    }

    public void setShowDefaultTag(boolean showDefaultTag) {
        this.showDefaultTag = showDefaultTag;
    }

    @Override
    public void bind(Object item, int position) {
        address = (Address2) item;
        nameView.setText(address.getName());
        phoneView.setText(address.getPhone());
        // Both conditions must hold; with the tag off, or any extra other than "1", the plain full
        // address is shown.
        if (showDefaultTag && "1".equals(address.getExtra())) {
            String defaultTag = "[默认地址]";
            // The tag is joined to the front of the address, and the same tag string is passed so
            // that createColorSpanAt can color that part with the red color resource.
            CharSequence addressText = SpanUtils.createColorSpanAt(defaultTag + address.getFullAddress(), defaultTag, addressView.getContext().getResources().getColor(R.color.red));
            addressView.setText(addressText);
        } else {
            addressView.setText(address.getFullAddress());
        }
    }

}
