package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.resource.DrawableIds;

import org.json.JSONObject;

public class DrawableResource extends TextItem {
	String resourceName;
	int resourceId;
	
	public DrawableResource(String name){
		resourceName = name;
		
		try {
			// resolve the drawable id by field name
			resourceId = DrawableIds.class.getDeclaredField(resourceName).getInt(null);
		} catch(Exception e){
		}
	}
	
	@Override
	public String getLabel2(){
		return "drawable://"+resourceId;
	}
	
	/**
	 * Only the name is written, not the resolved id.
	 */
	public JSONObject toJson(){
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("name", resourceName);
		} catch(Exception e){
		}
		
		return jobj;
	}
}
