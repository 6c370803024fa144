package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of UserBase. */
class UserBaseCreator extends ParcelableInfo.InfoCreator<UserBase> {
	UserBaseCreator() {
		super(UserBase.class);
	}
}
