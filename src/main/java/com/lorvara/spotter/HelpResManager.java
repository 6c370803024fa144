/*
 * Keeps a singleton map from help page ids to layout resource arrays, plus a per-id "shown" flag
 * in the default shared preferences. On construction the stored "HelpResManagerVersion" is
 * compared with version; only when they differ (first install or a new value) is help_home
 * registered under id 2, and registering also marks it shown. On later launches with the same
 * version the map stays empty, so isShown returns false for every id. release clears the map and
 * drops the instance, so the next getInstance rebuilds it.
 */
package com.lorvara.spotter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class HelpResManager {

	private static volatile HelpResManager instance = null;
	
	private Context context;
	/**
	 * Compared against the stored value; changing it re-runs registration on the next
	 * construction.
	 */
	private int version = 14;

	private Map<Integer, int[]> resources = new HashMap<>();
	
	
	private HelpResManager(Context context) {
		this.context = context;
		if(checkVersion()) {
			//register the home help page
			registerResource(2, new int[]{R.layout.help_home});
		}
		
	}
	
	public static HelpResManager getInstance(Context context) {
		if(instance == null) {
			synchronized(HelpResManager.class) {
				if(instance == null) 
					instance = new HelpResManager(context);
			}
		}
		
		return instance;
	}
	
	private void clearResources() {
		if(resources != null)
			resources.clear();
	}
	
	public void release() {
		if(instance != null)
			instance.clearResources();
		
		instance = null;
	}
	
	/**
	 * Registration and the shown flag go together: right after a version change isShown(2) is
	 * true.
	 */
	private void registerResource(int id, int[] resId) {
		resources.put(id, resId);

        markShown(id);
	}
	
	public int[] getResource(int id) {
		return resources.get(id);
	}
	
	private boolean checkVersion() {
		boolean changed = false;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
		int previous_version = pref.getInt("HelpResManagerVersion", 0);
		// Example: a fresh install reads the default 0, which differs from 14, so 14 is written
		// and true returned; the next construction reads 14 and returns false.
		if(version != previous_version) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("HelpResManagerVersion", version);
			edit.commit();
			changed = true;
		}
		
		return changed;
	}
	
	public boolean isShown(int id) {
		boolean shown = false;
		
		// An unregistered id is reported as not shown, whatever its stored flag says.
		if(getResource(id) != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
			shown = pref.getBoolean("HelpResManager_show" + id, false);
		}
		
		return shown;
	}
	
	private void markShown(int id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("HelpResManager_show" + id, true);
		edit.commit();
	}

	/**
	 * Removing the key makes the flag fall back to the false default in isShown.
	 */
	public void resetShown(int id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.remove("HelpResManager_show" + id);
		edit.commit();
	}
}
