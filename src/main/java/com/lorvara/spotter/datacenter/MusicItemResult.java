/*
 * Parses a paged list of MusicItem entries; the RegisterItem annotation names no list key, unlike
 * the other paged results here.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(itemClass = MusicItem.class)
public class MusicItemResult extends PagedList<MusicItem> {

    public MusicItemResult() {

    }
}
