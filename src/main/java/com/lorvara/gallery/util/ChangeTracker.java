/*
 * Records whether any pair passed to select differed, while returning the second value. Once set,
 * the changed flag stays true for the life of the instance, because no code clears it.
 */
package com.lorvara.gallery.util;

import com.lorvara.gallery.common.ObjectUtil;

public class ChangeTracker {
    private boolean changed = false;

    public int select(int a, int b) {
        if (a != b) {
            changed = true;
        } else {
            b = a;
        }
        return b;
    }

    public long select(long a, long b) {
        if (a != b) {
            changed = true;
        } else {
            b = a;
        }
        return b;
    }
    public double select(double a, double b) {
        // Two NaN values compare unequal here, so they count as a change.
        if (a != b) {
            changed = true;
        } else {
            b = a;
        }
        return b;
    }


    public <T> T select(T a, T b) {
        if (!ObjectUtil.equal(a, b)) {
            changed = true;
        } else {
            b = a;
        }
        return b;
    }

    public boolean isChanged() {
        return changed;
    }
}
