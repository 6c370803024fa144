/*
 * Finds a cached friend by numeric id, searching the friends FriendDao returns for the query
 * values 1 and 1, and returns null when none match.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.datacenter.dao.FriendDao;

import java.util.List;

public class DataFinder {
	public static User findById(LocoApplication app, int id){
		
		List<User> localFriends = new FriendDao(app.getDatabase()).findBySyncStatus(app, 1, 1);
		
		for(int i=0; i<localFriends.size(); i++){
			// Each urid is parsed as an integer, so a non-numeric urid throws
			// NumberFormatException and ends the search.
			if(Integer.valueOf(localFriends.get(i).getUrid()) == id)
				return localFriends.get(i);
		}
		
		return null;
	}

}
