/*
 * A paged list of SpotItem2 entries that starts marked as last. Its loaded count is whatever the
 * final entry's parseLocationId returns, and 0 when the list is empty.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(value = SpotItem2.class, group = "spots", label = "addresses", hint="data")
public class SpotList2 extends PagedList<SpotItem2> {
    public SpotList2(){
        setLast(true);
    }

    @Override
    public int getLoadedCount() {
        int size =size();
        if(size<=0){
            return 0;
        }
        return get(size - 1).parseLocationId();
    }
}
