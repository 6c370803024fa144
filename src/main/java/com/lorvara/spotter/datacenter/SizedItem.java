/*
 * Layout item whose order is its type and whose layout type is 600 for type 0 and 0 for every
 * other type.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LayoutItem;

public class SizedItem implements LayoutItem {
    int type;

    @Override
    public int getOrder() {
        return type;
    }

    @Override
    public int getLayoutType() {
        switch (type) {
            case 0:
                return 600;
        }
        return 0;
    }

    @Override
    public Object getContent() {
        return this;
    }

}
