/*
 * Turns this fragment's arguments into a two-tab description, one tab for photos and one for
 * spots. Each label carries a count, and both tabs receive the same fromUrid. Values are read from
 * extras and can be overridden by a parseable argsJson string. The tab list then replaces argsJson
 * before the base onCreate runs. Unlike the follow tabs, no sheet type is set on either item.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvara.spotter.R;
import com.lorvara.spotter.club.NavigationItem;
import com.lorvara.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoSpotTabsFragment extends TabsFragment {
	String fromUrid;
	String photosNum;
	String spotsNum;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		Bundle args = getArguments();
		fromUrid = args.getString("fromUrid");
		photosNum = args.getString("photosNum");
		spotsNum = args.getString("spotsNum");
		
		String argsJson = args.getString("argsJson");
		// A valid argsJson replaces all three extras, with missing keys becoming empty strings.
		// Bad JSON keeps the extras' values.
		if(StringUtil.isNotEmpty(argsJson)){
			try {
				JSONObject jobj = new JSONObject(argsJson);
				fromUrid = jobj.optString("fromUrid");
				photosNum = jobj.optString("photosNum");
				spotsNum = jobj.optString("spotsNum");
			} catch(Exception e){
			}
		}
		
		try {
			JSONObject jobj = new JSONObject();
			
			try {
				jobj.put("fromUrid", fromUrid);
			} catch(Exception e){
			}
			
			JSONObject jresult = new JSONObject();
			JSONArray tabsArray = new JSONArray();
			// One item is mutated for both tabs; each state is added through toJson before the
			// next changes.
			NavigationItem menuItem = new NavigationItem();
			// For example, photosNum "5" yields the photos string followed by "(5)".
			menuItem.setName(getString(R.string.photos) + "(" + photosNum + ")");
			menuItem.setFragment(FavStickSheetFragment.class.getName());
			menuItem.setArgsJson(jobj.toString());
			tabsArray.put(menuItem.toJson());
			
			menuItem.setName(getString(R.string.spots) + "(" + spotsNum + ")");
			menuItem.setFragment(SpotSheetFragment.class.getName());
			menuItem.setArgsJson(jobj.toString());
			tabsArray.put(menuItem.toJson());
			
			jresult.put("tabs", tabsArray);
			
			// Runs before super.onCreate, replacing the original argsJson with the generated tab
			// list.
			args.putCharSequence("argsJson", jresult.toString());
		} catch(Exception e){
		}
		
		super.onCreate(savedInstanceState);
	}
}
