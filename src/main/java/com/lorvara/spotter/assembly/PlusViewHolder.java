/*
 * Holds the add tile of a list: it binds no data, and a tap on the row reports the string "plus"
 * with the adapter position to the base holder's click listener, so the listener can tell it apart
 * from photo taps.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

public class PlusViewHolder extends ImageBaseHolder {

    public PlusViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, "plus", getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
    }
}
