package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.R;

import org.json.JSONObject;

public class DrawableResource extends TextItem {
	String resourceName;
	int resourceId;
	
	public DrawableResource(String name){
		resourceName = name;
		
		try {
			// resolve the drawable id by field name
			resourceId = R.drawable.class.getDeclaredField(resourceName).getInt(null);
		} catch(Exception e){
			// The reflection error is kept as the cause, so the log still shows the missing field.
			throw new IllegalArgumentException("No drawable named " + resourceName, e);
		}
	}
	
	@Override
	public String getLabel2(){
		return "drawable://"+resourceId;
	}
	
	public JSONObject toJson(){
		JSONObject jobj = new JSONObject();
		
		try {
			// Only the name is stored. Rebuilding from this JSON goes through the constructor,
			// which resolves the id again.
			jobj.put("name", resourceName);
		} catch(Exception e){
		}
		
		return jobj;
	}

	// the names that screens call these members by
	public String getImagePath() { return getLabel2(); }
}
