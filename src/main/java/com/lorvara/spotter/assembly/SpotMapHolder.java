/*
 * Shows a spot as a static 2D AMap centred on its coordinates with a single marker, plus the
 * landmark name and optional HTML content. inflateView creates the MapView and turns off its
 * gestures and controls, and a mask view on top takes clicks through MapMaskClickListener.
 * needKeptInAdapter returns true, and onDestroy passes the destroy call on to the MapView.
 */
package com.lorvara.spotter.assembly;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.SpotElement;
import com.lorvara.spotter.util.BitmapUtils;
import com.lorvara.util.CoordTransform;
import com.lorvara.spotter.util.HtmlUtils;
import com.lorvara.spotter.util.LinkMovementUtils;
import com.lorvara.util.StringUtil;

public class SpotMapHolder extends BaseHolder {
	public static int LayoutRes = R.layout.item_spotmap;
	
	public SpotMapHolder(View itemView) {
		super(itemView);
	}

	AMap aMap;
	MapView mapView;
	SpotElement spot;

	TextView tv_landmark;
	TextView tv_html;
	View maskView;
	
	
	@Override
	public void inflateView(View itemView) {
		mapView = (MapView)itemView.findViewById(R.id.amap);
		// MapView needs onCreate before getMap is used; null means there is no saved state.
		mapView.onCreate(null);
		
		aMap = mapView.getMap();
		// English locales switch the map labels to English; other locales keep the map's default.
		if(AppPreferences.LOCALE
				.startsWith("en")){
			aMap.setMapLanguage("en");
		}
		
		// With every gesture off, the map cannot be panned or zoomed by touch; taps are handled by
		// the mask view's listener.
		aMap.getUiSettings().setAllGesturesEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		
		tv_landmark = (TextView)itemView.findViewById(R.id.tv_landmark);
		tv_html = (TextView)itemView.findViewById(R.id.tv_html);
		tv_html.setMovementMethod(LinkMovementUtils.a());
		
		maskView = itemView.findViewById(R.id.maskview);
		maskView.setOnClickListener(new MapMaskClickListener(this));
	}

	@Override
	public void setInfo(Object object, int index) {
		spot = (SpotElement) object;
		
		// Removes the previous bind's marker before a new one is added.
		aMap.clear();
		
		// The converted pair is read with index 0 as the latitude and index 1 as the longitude for
		// both the camera and the marker.
		double[] loco = CoordTransform.convert(true, spot
				.getLat(), spot.getLng());
		LatLng centerPoint = new LatLng(loco[0], loco[1]);
		CameraUpdate center = CameraUpdateFactory
				.newLatLngZoom(centerPoint, 14f);
		aMap.moveCamera(center);
		aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromBitmap(BitmapUtils.a(tv_landmark.getContext()
								.getResources()
								.getDrawable(
										R.drawable.point_strokedark))))
				.position(centerPoint));
		
		tv_landmark.setText(spot.getLandmark());
		
		if(StringUtil.isNotEmpty(spot.getContent())){
			tv_html.setVisibility(View.VISIBLE);
			tv_html.setText(HtmlUtils.a(new QuoteTagHandler(this),spot.getContent(),new Html.ImageGetter() {
				
				@Override
				public Drawable getDrawable(String source) {
					return null;
				}
			}));
		}else{
			tv_html.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean needKeptInAdapter() {
		return true;
	}
	
	@Override
	public void onDestroy() {
		// Any exception from the MapView during destroy is swallowed, so this method never throws.
		try{
			mapView.onDestroy();
		}catch(Exception ex){
			
		}
	}
}
