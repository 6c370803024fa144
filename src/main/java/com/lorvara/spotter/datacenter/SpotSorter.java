/*
 * Groups a list of SpotDetail rows into one layout item and picks the row layout from listType,
 * owner, the pin flag and the picture types of the first rows. The first non-pinned call to
 * getLayoutType also orders the list by picture type, possibly rotating it. It then sets sorted,
 * so later calls leave the order alone.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LayoutItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SpotSorter implements LayoutItem {
    ArrayList<SpotDetail> items;
    int listType;
    boolean owner;
    boolean isPinned;
    boolean sorted;

    @Override
    public int getOrder() {
        return listType;
    }

    /**
     * getFirstPos and getSecondPos give the picture type of the first or second row, or -1 when
     * the list is null or too short.
     */
    int getFirstPos(){
        return items == null || items.size() < 1 ? -1 : items.get(0).getPicType();
    }

    int getSecondPos(){
        return items == null || items.size() < 2 ? -1 : items.get(1).getPicType();
    }

    void sortAscending(){
        if (!sorted && items != null) {
            Collections.sort(items, new Comparator<SpotDetail>() {
                @Override
                public int compare(SpotDetail lhs, SpotDetail rhs) {
                    return lhs.getPicType() - rhs.getPicType();
                }
            });
        }
    }

    void sortDescending(){
        if (!sorted && items != null) {
            Collections.sort(items, new Comparator<SpotDetail>() {
                @Override
                public int compare(SpotDetail lhs, SpotDetail rhs) {
                    return rhs.getPicType() - lhs.getPicType();
                }
            });
        }

    }

    /**
     * Moves the first row to the end, so [a,b,c] becomes [b,c,a]; rotateBackward does the
     * opposite, giving [c,a,b].
     */
    void rotateForward(){
        if (!sorted && items!=null && items.size()>1) {
            SpotDetail first = items.remove(0);
            items.add(first);
        }
    }

    void rotateBackward(){
        if (!sorted && items != null && items.size() > 1) {
            SpotDetail last = items.remove(items.size()-1);
            items.add(0, last);
        }
    }

    @Override
    public int getLayoutType() {
        int layout = 2;
        // A pinned group always uses layout 20 and never sorts or sets sorted.
        if (isPinned) {
            layout = 20;
        } else {
            // a case whose condition does not hold falls through to the next group
            switch (listType) {
                case 2:
                case 102:
                    layout = 11;
                    break;
                case 3:
                case 6:
                case 9:
                case 105:
                    layout = 14;
                    break;
                // If owner is false, case 103 runs the case 4 branch instead: layout 7, sorted
                // ascending.
                case 103:
                    if (owner) {
                        layout = 8;
                        sortDescending();
                        break;
                    }

                case 4:
                    layout = 7;
                    sortAscending();
                    break;
                // Without a first picture type of 3, this goes on to case 5: layout 12, sorted
                // ascending.
                case 104:
                    if (getFirstPos() == 3) {
                        layout = 13;
                        sortDescending();
                        break;
                    }

                case 5:
                    layout = 12;
                    sortAscending();
                    break;
                // A non-owner falls through to layout 9, sorted ascending.
                case 107:
                    if (owner) {
                        layout = 10;
                        sortDescending();
                        break;
                    }
                case 7:
                case 10:
                case 11:
                    layout = 9;
                    sortAscending();
                    break;
                // Checks run in order. Owner gives layout 5, sorted ascending then rotated
                // forward. Otherwise a first type of 3 gives 6, sorted descending. Otherwise a
                // second type of 3 gives 4, sorted descending then rotated backward. Anything else
                // reaches case 8, giving layout 3 sorted ascending. For example, a non-owner with
                // types [1,3,2] gets layout 4, and the list becomes [3,2,1] and then [1,3,2].
                case 106:
                    if (owner) {
                        layout = 5;
                        sortAscending();
                        rotateForward();
                        break;
                    }
                    if (getFirstPos() == 3) {
                        layout = 6;
                        sortDescending();
                        break;
                    }
                    if (getSecondPos() == 3) {
                        layout = 4;
                        sortDescending();
                        rotateBackward();
                        break;
                    }

                case 8:
                    sortAscending();
                    layout = 3;
                    break;
                default:
                    break;
            }
            // sorted is set only after the switch, so rotations in the same call still run.
            // Unlisted listType values keep layout 2 but are marked sorted as well.
            sorted = true;
        }
        return layout;
    }


    @Override
    public Object getContent() {
        return items;
    }
}
