/*
 * Adds to the address row a check mark for the default address and a choose area that asks for
 * this address to become the default. Row clicks and text come from the parent; this class reads
 * the address field that the parent's bind sets.
 */
package com.lorvara.spotter.mall;

import android.view.View;

import com.lorvara.spotter.R;

public class SelectableAddressHolder extends AddressHolder {
    View chooseLayout;
    View checkView;
    View editView;
    View deleteView;

    public SelectableAddressHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        super.initViews(itemView);
        // Edit and delete views are found but get no listeners here.
        chooseLayout = itemView.findViewById(R.id.layout_choose);
        checkView = itemView.findViewById(R.id.iv_check);
        editView = itemView.findViewById(R.id.tv_edit);
        deleteView = itemView.findViewById(R.id.tv_delete);

        chooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the address that is already the default does nothing.
                if ("1".equals(address.getExtra())) {
                    return;
                }
                if (clickListener != null) {
                    // Reports the string "default" instead of the address, so the listener can
                    // tell this tap from a row tap.
                    clickListener.onItemClick(v, "default", getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bind(Object item, int position) {
        // super.bind runs first because it sets the address field that the check below reads.
        super.bind(item, position);
        if ("1".equals(address.getExtra())) {
            checkView.setSelected(true);
        } else {
            checkView.setSelected(false);
        }
    }
}
