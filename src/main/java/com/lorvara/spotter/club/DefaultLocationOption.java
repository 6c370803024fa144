/*
 * A fixed, stateless list entry for the all-locations choice: it always reports not loaded,
 * returns a constant label, order 0 and layout type 642, and serves itself as content.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.HasLabel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.Loadable;

public class DefaultLocationOption implements LayoutItem, Loadable, HasLabel {

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public String getLabel() {
        return "全部地点 > ";
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 642;
    }

    @Override
    public Object getContent() {
        return this;
    }
}
