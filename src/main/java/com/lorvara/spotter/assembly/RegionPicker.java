/*
 * Drives three linked wheels for choosing a province, a city and a district from
 * CityDatabaseHelper. Each list depends on the choice above it. updateProvinceWheel fills the
 * provinces and calls updateCityWheel, which loads that province's cities and calls
 * updateDistrictWheel, which loads the districts. A wheel change re-enters this chain at the level
 * below the wheel that moved. The province, city and district fields hold the current picks.
 * bindWheels has to run before setSelectedRegion, because the update methods use all three wheels.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.view.View;

import com.lorvara.spotter.commonview.wheel.WheelAdapterBase;
import com.lorvara.spotter.commonview.wheel.WheelChangeListener;
import com.lorvara.spotter.commonview.wheel.WheelConfig;
import com.lorvara.spotter.commonview.wheel.WheelView;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.dao.CityDatabaseHelper;

import java.util.List;

public class RegionPicker implements WheelChangeListener {
	
	/**
	 * The lists for the current choice; cities and districts are replaced on every update below
	 * them.
	 */
	List<TagItem> provinces, cities, districts;
	TagItem province, city, district;
	/**
	 * Ids to preselect. They are compared with getTagId, not with the display name.
	 */
	String provinceName, cityName, districtName;
	private WheelView provinceWheel, cityWheel, districtWheel;
	/**
	 * Only read in bindWheels, so it takes effect only if set before that call. While hidden,
	 * districts are still loaded and picked.
	 */
	private boolean hideDistrict = false;
	private Context context;
	/**
	 * Passed to every adapter through setConfig; its cyclic flag is applied to all three wheels.
	 */
	WheelConfig listener;
	
	public RegionPicker(Context context, WheelConfig listener) {
		this.context = context;
		this.listener = listener;
		// Provinces are read once here; cities and districts are queried again on each change.
		loadProvinces(context);
	}
	
	public void setHideDistrict(boolean hide) {
		hideDistrict = hide;
	}
	
	public void setSelectedRegion(String province, String city, String district) {
		provinceName = province;
		cityName = city;
		districtName = district;
		// Rebuilds all three wheels from the province down. Any name that is not found falls back
		// to the first entry of its list.
		updateProvinceWheel();
	}
	
	public void bindWheels(WheelView province, WheelView city, WheelView district)
	{
		provinceWheel = province;
		cityWheel = city;
		districtWheel = district;
		
		// Registering this object means every scroll calls onWheelChanged with the wheel that
		// moved.
		provinceWheel.addChangeListener(this);
		cityWheel.addChangeListener(this);
		districtWheel.addChangeListener(this);
		
		if (hideDistrict) {
			districtWheel.setVisibility(View.GONE);
		} else {
			districtWheel.setVisibility(View.VISIBLE);
		}
	}
	
	public TagItem getProvince() {
		return province;
	}
	
	public TagItem getCity() {
		return city;
	}
	
	public TagItem getDistrict() {
		return district;
	}
	
	/**
	 * Linear search by tag id. It returns -1 for a null name, a list not yet loaded or no match,
	 * and the update methods then pick index 0.
	 */
	int indexOfProvince(String provinceName) {
		if (null == provinceName)
			return -1;
		
		if (null == provinces)
			return -1;
		
		for (int i=0; i < provinces.size(); i++) {
			TagItem provinceItem = provinces.get(i);
			if (provinceName.equals(provinceItem.getTagId())) {
				return i;
			}
		}
		
		return -1;
	}
	
	int indexOfCity(String name) {
		if (null == name)
			return -1;
		
		if (null == cities)
			return -1;
		
		for (int i=0; i<cities.size(); i++) {
			TagItem c = cities.get(i);
			if (name.equals(c.getTagId())) {
				return i;
			}
		}
		
		return -1;
	}
	
	int indexOfDistrict(String name) {
		if (null == name)
			return -1;
		
		if (null == districts)
			return -1;
		
		for (int i=0; i<districts.size(); i++) {
			TagItem d = districts.get(i);
			if (name.equals(d.getTagId())) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	
	/**
	 * Labels come from getTagName for TagItem elements and from toString for anything else; an
	 * index outside the array gives null. The update methods pass Object arrays from List.toArray,
	 * which is why TagItem is checked per element.
	 */
	public class ArrayWheelAdapter<T> extends WheelAdapterBase {
		// items
		private T items[];
		
		/**
	     * Constructor
	     * @param items the items
	     */
	    public ArrayWheelAdapter(Context context, T items[]) {
	    	super(context);
	    	this.items = items;
	    }
	    
	    @Override
	    public CharSequence getItemText(int index) {
	        if (index >= 0 && index < items.length) {
	        	T item = items[index];
	        	if (item instanceof TagItem) {
	        		return ((TagItem) item).getTagName();
	        	}
	        	
	        	return item.toString();
	        }
	        return null;
	    }
	    
	    @Override
	    public int getItemCount() {
	        return items.length;
	    }
	}
	
	protected void loadProvinces(Context context) {
		CityDatabaseHelper helper = CityDatabaseHelper.getInstance(context);
		provinces = helper.getProvinces();
    }
	
	private void updateProvinceWheel() {
		int provinceIndex = indexOfProvince(provinceName);
		ArrayWheelAdapter adapter = new ArrayWheelAdapter(context, provinces.toArray());
		adapter.setConfig(listener);
        provinceWheel.setViewAdapter(adapter);
        
        // A saved province that is not in the list selects the first entry.
        if (-1 != provinceIndex) {
        	provinceWheel.setCurrentItem(provinceIndex);
        }
        else {
        	provinceWheel.setCurrentItem(0);
        }
        
        // The config's cyclic flag applies to all three wheels, not only this one.
        provinceWheel.setCyclic(listener.cyclic);
        cityWheel.setCyclic(listener.cyclic);
        districtWheel.setCyclic(listener.cyclic);
        
        // Cascades so that the cities and districts match the province now selected.
        updateCityWheel();
	}
	
	private void updateCityWheel() {
		int currentProvinceIndex = provinceWheel.getCurrentItem();
		// The wheel index maps straight into provinces; an empty list makes get throw here.
		province = provinces.get(currentProvinceIndex);
		
		CityDatabaseHelper helper = CityDatabaseHelper.getInstance(context);
		// cityName is matched against the new list. For example, if the user scrolls to a province
		// that lacks the saved city, indexOfCity returns -1 and the wheel goes to index 0.
		cities = helper.getCities(province.getTagId());
		
		int cityIndex = indexOfCity(cityName);
		ArrayWheelAdapter adapter = new ArrayWheelAdapter(context, cities.toArray());
		adapter.setConfig(listener);
        cityWheel.setViewAdapter(adapter);
        
        if (-1 != cityIndex) {
        	cityWheel.setCurrentItem(cityIndex);
        }
        else {
        	cityWheel.setCurrentItem(0);
        }
        
        updateDistrictWheel();
	}

	private void updateDistrictWheel() {
		int currentCityIndex = cityWheel.getCurrentItem();
		city = cities.get(currentCityIndex);
		
		CityDatabaseHelper helper = CityDatabaseHelper.getInstance(context);
		// Districts are looked up by both the province id and the city id.
		districts = helper.getDistricts(province.getTagId(), city.getTagId());
		
		int districtIndex = indexOfDistrict(districtName);
		ArrayWheelAdapter adapter = new ArrayWheelAdapter(context, districts.toArray());
		adapter.setConfig(listener);
        districtWheel.setViewAdapter(adapter);
        
        if (-1 != districtIndex) {
        	districtWheel.setCurrentItem(districtIndex);
        }
        else {
        	districtWheel.setCurrentItem(0);
        }
        // district is taken from the wheel's current item, which is the index just set above.
        int currentIndex = districtWheel.getCurrentItem();
        district = districts.get(currentIndex);
        
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		// Moving the province wheel reloads cities and districts, and moving the city wheel
		// reloads districts only. Moving the district wheel only updates the field from newValue.
		if (wheel == provinceWheel) {
			updateCityWheel();
		}
		else if (wheel == cityWheel) {
			updateDistrictWheel();
		}
		else if (wheel == districtWheel) {
			district = districts.get(newValue);
		}
	}
	
}
