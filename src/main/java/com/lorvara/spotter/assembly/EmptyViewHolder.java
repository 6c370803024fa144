/*
 * Holder with no views to look up and nothing to bind; its layout shows as inflated.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

public class EmptyViewHolder extends ImageBaseHolder {
    public EmptyViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View itemView) {

    }

    @Override
    public void bind(Object object, int position) {

    }
}
