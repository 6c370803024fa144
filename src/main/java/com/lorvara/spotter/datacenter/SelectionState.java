/*
 * Tracks a selection as one integer state plus at most one id list. The constructor and reset give
 * state 2 with no lists, clearSelection gives 0 and selectAll gives 3. A non-empty selected list
 * gives 1 and a non-empty excluded list gives 4, and setting either list clears the other.
 */
package com.lorvara.spotter.datacenter;

import java.util.List;

public class SelectionState {
    private int state = 2;
    private List<Integer> selectedIds = null;
    private List<Integer> excludedIds = null;

    public SelectionState() {
        state = 2;
        selectedIds = null;
        excludedIds = null;
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        // A null or empty list is ignored, leaving the state and both lists unchanged; the same
        // holds for setExcludedIds.
        if (selectedIds != null && selectedIds.size() > 0) {
            this.selectedIds = selectedIds;
            this.excludedIds = null;
            state = 1;
        }
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setExcludedIds(List<Integer> excludedIds) {
        if (excludedIds != null && excludedIds.size() > 0) {
            this.excludedIds = excludedIds;
            this.selectedIds = null;
            state = 4;
        }
    }

    public List<Integer> getExcludedIds() {
        return excludedIds;
    }

    public void reset() {
        state = 2;
        excludedIds = null;
        selectedIds = null;
    }

    public void clearSelection() {
        state = 0;
        excludedIds = null;
        selectedIds = null;
    }

    public void selectAll() {
        state = 3;
        excludedIds = null;
        selectedIds = null;
    }

    public int getState() {
        return state;
    }
}
