/*
 * Paged list of PartyItem entries, registered with PartyItem as its item class.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(itemClass = PartyItem.class)
public class PartyList2 extends PagedList<PartyItem> {
}
