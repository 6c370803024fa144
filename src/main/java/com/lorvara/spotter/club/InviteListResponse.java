package com.lorvara.spotter.club;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

/**
 * Paged list of PartyInvite items, registered under the "result" group.
 */
@RegisterItem(value=PartyInvite.class, group="result")
public class InviteListResponse extends PagedList<PartyInvite> {
}
