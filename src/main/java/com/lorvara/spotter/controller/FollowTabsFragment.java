/*
 * Before the base tab screen starts, this fragment rewrites its own arguments into a two-tab
 * description. Each tab is labelled with a count, and both tabs are given the same user id. Values
 * come from individual extras or, when present, from an argsJson string. The result is written
 * back as argsJson, and only then does the base onCreate run.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvara.spotter.R;
import com.lorvara.spotter.club.NavigationItem;
import com.lorvara.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowTabsFragment extends TabsFragment {
	String fromUrid;
	String fromUname;
	String followsNum;
	String fansNum;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		Bundle args = getArguments();
		fromUrid = args.getString("fromUrid");
		fromUname = args.getString("fromUname");
		followsNum = args.getString("followsNum");
		fansNum = args.getString("fansNum");
		
		// A parseable argsJson overrides all four extras. optString turns any missing key into an
		// empty string, and a parse error leaves the extras' values in place.
		String argsJson = args.getString("argsJson");
		if(StringUtil.isNotEmpty(argsJson)){
			try {
				JSONObject jobj = new JSONObject(argsJson);
				fromUrid = jobj.optString("fromUrid");
				fromUname = jobj.optString("fromUname");
				followsNum = jobj.optString("followsNum");
				fansNum = jobj.optString("fansNum");
			} catch(Exception e){
			}
		}
		
		try {
			// Only fromUrid is forwarded to the tabs; the name and counts stay here for the
			// labels.
			JSONObject jobj = new JSONObject();
			
			try {
				jobj.put("fromUrid", fromUrid);
			} catch(Exception e){
			}
			
			JSONObject jresult = new JSONObject();
			JSONArray tabsArray = new JSONArray();
			NavigationItem menuItem = new NavigationItem();
			// String concatenation prints the count as-is: "12" gives the follows label plus
			// "(12)", and a null count gives "(null)".
			menuItem.setName(getString(R.string.follows) + "(" + followsNum + ")");
			menuItem.setFragment(FollowersSheetFragment.class.getName());
			menuItem.setSheetType(2);
			menuItem.setArgsJson(jobj.toString());
			tabsArray.put(menuItem.toJson());
			
			// The same NavigationItem is reused for the second tab after the first tab's JSON has
			// already been added to the array.
			menuItem.setName(getString(R.string.fans) + "(" + fansNum + ")");
			menuItem.setFragment(UserSheetFragment.class.getName());
			menuItem.setSheetType(5);
			menuItem.setArgsJson(jobj.toString());
			tabsArray.put(menuItem.toJson());
			
			jresult.put("tabs", tabsArray);
			
			// This overwrites the incoming argsJson with {"tabs":[...]}. It happens before
			// super.onCreate so the base class sees the tab list.
			args.putCharSequence("argsJson", jresult.toString());
		} catch(Exception e){
		}
		
		super.onCreate(savedInstanceState);
	}
}
