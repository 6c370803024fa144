/*
 * Declares the paged list type for the order list, whose "list" group holds Order items.
 */
package com.lorvara.spotter.mall;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(value = Order.class, group = "list")
public class OrderListResponse extends PagedList<Order> {
}
