/*
 * Paged list of Coupon items, read from the list under the key coupons.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(itemClass = Coupon.class,listKey = "coupons")
public class CouponList extends PagedList<Coupon> {
}
