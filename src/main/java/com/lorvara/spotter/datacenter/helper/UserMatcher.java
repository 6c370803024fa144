package com.lorvara.spotter.datacenter.helper;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.spotter.datacenter.dao.FriendDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the candidates that a group can take in: the signed-in user's friends who are not yet members.
 */
public class UserMatcher {
	private final User loginUser;

	public UserMatcher(User loginUser) {
		this.loginUser = loginUser;
	}

	public List<UserBase> match(LocoApplication app, List<User> members) {
		List<UserBase> result = new ArrayList<UserBase>();
		for (User friend : new FriendDao(app.getDatabase()).findExcluding(app, members)) {
			if (loginUser != null && friend.getUrid().equals(loginUser.getUrid())) continue;
			result.add(new UserBase(friend.getUrid(), friend.getUsername(), friend.getNickname()));
		}
		return result;
	}
}
