/*
 * Lets the user pick a map spot and returns it to the caller as a "spot" result extra. A typed
 * query is looked up on a background executor, first through RemoteServer with AddressParser, then
 * through the platform Geocoder if that finds nothing. The results come back to the main thread as
 * handler messages that show or dismiss the progress dialog and fill the result list. Every camera
 * move overwrites currentLocation and redraws the single pin. The confirm button, a result-list
 * tap or a back press ends the activity, and each of those paths returns a location built a
 * different way.
 */
package com.lorvara.spotter.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.assembly.MapHolder;
import com.lorvara.spotter.assembly.LocationListAdapter;
import com.lorvara.spotter.datacenter.PlaceInfo;
import com.lorvara.spotter.datacenter.AddressParser;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.LatLng2;
import com.lorvara.util.MathUtil;
import com.lorvara.util.StringUtil;
import com.lorvara.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchSpotActivity extends BaseActivity
{
	
    /**
     * Receives the query; its text is filtered by searchWatcher for apostrophes and length.
     */
    private EditText searchInput;
    /**
     * Shows displayedResults through spotAdapter; hidden whenever it is empty or a result is
     * chosen.
     */
    private ListView resultList;
    private ListView guessList;
    View guessLayout;
    View searchButton;
    private LocationListAdapter spotAdapter;
    
	// Map related
	MapHolder mapAssembly;
	/**
	 * Handle returned by MapHolder.addMarkerResource, replaced on every updateMarker call and
	 * converted back to a position in onBackPressed.
	 */
	private Object pinMarker;
	
	/**
	 * Point returned by the confirm button; starts from LocoLocation and then follows the map
	 * camera through the status listener in initMap.
	 */
	private LatLng2 currentLocation;
	/**
	 * Set from calcZoomLevel(6400.0), since 1920000 / 300.0 = 6400.0, and reused when jumping to a
	 * tapped search result.
	 */
	float zoomLevel;
	
	/**
	 * Written only on the main thread by the runnable posted from doSearch; null or empty when
	 * both lookups found nothing.
	 */
	private List<PlaceInfo> searchResults;
	/**
	 * Copy of the last non-empty searchResults; it is the list the adapter and both item-click
	 * listeners index into.
	 */
	private List<PlaceInfo> displayedResults;
	/**
	 * Query captured by doSearch and read by the background task.
	 */
	private String searchKeyword;
	private ProgressDialog progressDialog;
	/**
	 * Created in onCreate on the main thread, so every message case and posted runnable runs on
	 * the UI thread.
	 */
	private Handler handler;
	
	/**
	 * Read from the launching intent (default false); only controls whether a back press returns
	 * the pin position.
	 */
	boolean needBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ctrl_searchspot);
	    
	    needBack = this.getIntent().getBooleanExtra("needBack", false);
	    
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getString(R.string.waiting));
	    // Back can cancel the dialog but touching outside cannot; cancelling only dismisses it,
	    // and a search still running will later send its dismiss message anyway.
	    progressDialog.setCancelable( true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
	    
        handler = new Handler(){
            public void handleMessage(Message msg) {
                // Any exception thrown by a case is printed and swallowed so the handler keeps
                // running.
                try {
                    switch (msg.what)
                    {
                        case 4097:
                            if (progressDialog != null)
                                progressDialog.show();
                            break;

                        
                        case 4099:
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            break; 
                            
                        case 4201:
                        	DeviceUtils.hideKeyboard(searchInput);
                        	// Only a non-empty result replaces the list: if one search finds 3
                        	// places and the next finds none, the old 3 are shown again.
                        	if (searchResults != null && searchResults.size() > 0)
                        	{
                        		displayedResults = new ArrayList<PlaceInfo>();
                        		displayedResults.addAll(searchResults);
                        	}
                        		
                        	if (displayedResults != null && displayedResults.size() > 0)
                        	{
                        		resultList.setVisibility(View.VISIBLE);
                        		spotAdapter.setItems(displayedResults.toArray());
                        		spotAdapter.notifyDataSetChanged();
                        	}
                        	else
                        	{
                        		resultList.setVisibility(View.GONE);
                        	}
                        	break;
            	        
                        case 4204:
                        	// Skips re-centering when a valid location is already known, so camera
                        	// moves the user made are not overwritten.
                        	if (currentLocation != null && currentLocation.isValid())
                        		break;
                        	currentLocation = LocoLocation.getInstance(SearchSpotActivity.this).getLocation();
                    	    zoomLevel =  (float)MathUtil.calcZoomLevel(1920000 / 300.0);
                    	    mapAssembly.animateToZoom(currentLocation, zoomLevel);
                    	    updateMarker(true);
                    	    break;
                            
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
	    
	    // initViews must run before bindListeners and before the adapter is set, because both use
	    // the views it looks up.
	    initViews();
	    bindListeners();
	    
	    spotAdapter = new LocationListAdapter(LayoutInflater.from(context));
        // A LocoLocation of exactly (0, 0) is treated as having no fix, so distances are shown
        // only when either coordinate is non-zero.
        if (LocoLocation.getInstance(context).getLatitude() != 0 || LocoLocation.getInstance(context).getLongitude() != 0)
        {
        	spotAdapter.setShowDistance(true);
        	spotAdapter.setCurrentLocation(new LatLng2(LocoLocation.getInstance(context).getLatitude(), LocoLocation.getInstance(context).getLongitude()));
        }
        resultList.setAdapter(spotAdapter);
        
        // Runs after the views exist because it needs mapAssembly, and it fills currentLocation
        // before the delayed permission check reads it.
        initMap();
        
        // After 3000 ms, coarse location permission is requested with code 4109 if no valid
        // location was obtained; onDestroy removes this runnable if the activity closes first.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (currentLocation != null && currentLocation.isValid())
                    return;
                
                if (!DeviceUtils.hasCoarseLocationPermission(SearchSpotActivity.this))
                {
                    DeviceUtils.requestPermissions(SearchSpotActivity.this, 4109, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
        }, 3000);
	}

	void initViews()
	{
	    super.bindActionBarViews();
	    this.titleView.setText(this.getString(R.string.choose_newspot));
	    this.rightView.setText(getString(R.string.confirm));
	    
	    searchButton = this.findViewById(R.id.iv_search);
	    searchInput = (EditText)findViewById(R.id.et_search);
	    resultList = (ListView)findViewById(R.id.listview);
	    
	    this.mapAssembly = new MapHolder(this.findViewById(R.id.layout_root));
	    // The map starts hidden; gestures are enabled so camera moves reach the status listener
	    // set in initMap.
	    this.mapAssembly.setMapVisible(false);
	    this.mapAssembly.setGesturesEnabled(true);
	    
	    guessLayout = this.findViewById(R.id.layout_guess);
	    guessList = (ListView)findViewById(R.id.lv_guess);
	    guessLayout.setVisibility(View.GONE);
	}
	
	private void bindListeners()
	{
	    searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSearch();
            }
        });
	    
        searchInput.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                switch (keyCode)
                {
                    // Returning false lets the edit text still handle the key after the keyboard
                    // is hidden.
                    case 66:
                        hideKeyboard();
                        break;
                }
                return false;
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The action is consumed even when the text is blank, but a search starts only for
                // non-blank input.
                if (3 == actionId)
                {
                    if (searchInput.getText().toString().trim().length() > 0)
                    {
                        doSearch();
                    }
                    return true;
                }
                return false;
            }
        });
	 
        rightView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns the point under the camera as last reported to the map listener, not the
                // pin handle.
                Intent data = new Intent();
                data.putExtra("spot", currentLocation);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        
        searchWatcher = new TextWatcher()
        {
        	CharSequence previousText = "";
            int selectionStart = 0;
            int selectionEnd = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any text containing an apostrophe is rolled back to the last text without one,
                // with the cursor at the change start; typing ' after "abc" restores "abc" with
                // the cursor at 3.
                String text = searchInput.getText().toString();
                if(text.contains("'"))//注意编辑内容允许存在斜杠，反斜杠，双斜杠等，如有必要请修改模式串
                {
                    searchInput.setText(lastValidText);
                    searchInput.setSelection(start);
                }
                else
                {
                    // Remembers text without an apostrophe as the rollback target; the setText
                    // above re-enters this method and just stores the restored text again.
                    lastValidText = text;
                }
            }
            /**
             * @param s
             *      之前的内容
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            	previousText = s;
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                selectionStart = searchInput.getSelectionStart();
                selectionEnd = searchInput.getSelectionEnd();
                if (s.length() <= 0)
                    resultList.setVisibility(View.GONE);
                // The watcher is detached while s is trimmed so that the delete below does not
                // re-enter afterTextChanged, then it is attached again.
                searchInput.removeTextChangedListener(searchWatcher);
                try {
                    // Once the text reaches maxTextLength (512), the characters past 511 just
                    // before the cursor are removed and the cursor goes back to where they began.
                    // Any failure here, such as an index error, is swallowed.
                    if (s.length() > maxTextLength - 1) {
                        // 删除多余输入的字（不会显示出来）
                        int tempSelection = selectionEnd - (s.length() - (maxTextLength - 1));
                        // With 515 characters and the cursor at the end, tempSelection is 515 -
                        // (515 - 511) = 511, so characters 511 to 514 are removed and 511 remain.
                        s.delete(tempSelection, selectionEnd);
                        searchInput.setSelection(tempSelection);// 设置光标在最新输入的字符,不加此句重置时光标将在0处
                    }
                } catch (Exception e) {
                }
                searchInput.addTextChangedListener(searchWatcher);// 添加TextWatcher
             
            }
        };
        searchInput.addTextChangedListener(searchWatcher);
        
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// The position is valid for displayedResults because the adapter was filled from
            	// that same list in the result case.
            	LatLng2 spot = new LatLng2(displayedResults.get(position).getLatitude(), displayedResults.get(position).getLongitude());
            	mapAssembly.animateToZoom(spot, zoomLevel);
                updateMarker(true);
                
                resultList.setVisibility(View.GONE);
                // Clearing the text also reaches afterTextChanged, whose empty-text branch hides
                // the list as well.
                searchInput.setText("");
            }
                
        });
        guessLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the guess header toggles the guess list between shown and hidden.
                if (guessList.getVisibility() != View.VISIBLE)
                    guessList.setVisibility(View.VISIBLE);
                else
                    guessList.setVisibility(View.GONE);
            }
        });
        guessList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Unlike the result list, a tap here ends the activity at once with the chosen
                // point instead of moving the map.
                LatLng2 spot = new LatLng2(displayedResults.get(position).getLatitude(), displayedResults.get(position).getLongitude());
                Intent data = new Intent();
                data.putExtra("spot", spot);
                setResult(RESULT_OK, data);
                finish();
            }
        });
	}
	
	private TextWatcher searchWatcher;
	private String lastValidText = "";
    /**
     * Caps the query at maxTextLength - 1, that is 511 characters, through the trimming in
     * afterTextChanged.
     */
    private int maxTextLength = 512;

	void doSearch()
    {
        // Empty input does nothing; otherwise the dialog is shown before the background task
        // starts.
        if (StringUtil.isNotEmpty(searchInput.getText().toString()))
        {
        	HandlerRegistry.sendEmpty(handler, 4097);
            this.searchKeyword = searchInput.getText().toString();
            TaskExecutor.execute(new Runnable(){
                @Override
                public void run()
                {
                    // The remote lookup is tried first; the Geocoder is used only when it parses
                    // to null or an empty list.
                    String addressStr = RemoteServer.getInstance().getAddressUrl(searchKeyword);
                    List<PlaceInfo> results = AddressParser.parseGeocodeResults(addressStr);
                    if (results == null || results.size() <= 0)
                    {
		                try
		                {
		                	// getFromLocationName throws IOException when the service is
		                	// unreachable. The exception is caught and results stays empty
		                	// or null.
		                	List<Address> addresses = new Geocoder(SearchSpotActivity.this).getFromLocationName(searchKeyword, 5);
		                	// Asks for at most 5 matches; each Address becomes a PlaceInfo through
		                	// fillFromAddress.
		                	if (addresses != null && addresses.size() > 0)
		                	{
		                		results = new ArrayList<PlaceInfo>();
		                		for (int i = 0; i < addresses.size(); i++)
		                		{
		                			PlaceInfo item = new PlaceInfo();
		                			item.fillFromAddress(addresses.get(i));
		                			results.add(item);
		                		}
		                	}
		                }
		                catch (Exception e)
		                {
		                	e.printStackTrace();
		                }
                    }
                    
                    // A final copy is needed for the inner runnable because results may be
                    // reassigned above.
                    final List<PlaceInfo> found = results;
                    // The assignment is posted rather than done here so that searchResults is
                    // written on the main thread, where the result case reads it.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            searchResults = found;
                        }
                    });
                    // The dismiss is sent first, then the result display, so the dialog is gone
                    // before the list is shown.
                    HandlerRegistry.sendEmpty(handler, 4099);
                    HandlerRegistry.sendEmpty(handler, 4201);
                }
            });
        }
    }
	
    private void initMap()
    {
    	// Keeps a location that was set earlier; otherwise starts from the device's last known
    	// location.
    	if (currentLocation == null)
    		currentLocation = LocoLocation.getInstance(SearchSpotActivity.this).getLocation();
	    zoomLevel =  (float)MathUtil.calcZoomLevel(1920000 / 300.0);
	    this.mapAssembly.animateToZoom(currentLocation, zoomLevel);
	    updateMarker(true);
	    
        this.mapAssembly.setMapStatusListener(new MapHolder.MapStatusListener()
        {
            @Override
            public void onMapStatusChanging(LatLng2 cameraPosition)
            {
                Logger.debug("MapView", "onCameraChange, cameraPosition=" + cameraPosition);
                // While the camera moves, the pin is redrawn without animation; only the final
                // position below animates the marker.
                currentLocation = cameraPosition;
                updateMarker(false);
            }

            @Override
            public void onMapStatusChanged(LatLng2 cameraPosition)
            {
                Logger.debug("MapView", "onCameraChangeFinish, cameraPosition=" + cameraPosition);
                currentLocation = cameraPosition;
                updateMarker(true);
            }
        });
    }
    
    /**
     * Redraws the single pin at currentLocation; focusToMarker also animates the marker to that
     * point.
     */
    void updateMarker(boolean focusToMarker)
    {
		// Clearing the whole map first ensures only one pin exists and pinMarker always refers to
		// it.
		mapAssembly.clearMap();
		this.pinMarker = this.mapAssembly.addMarkerResource(currentLocation, R.drawable.pin_red);
		if (focusToMarker)
			this.mapAssembly.animateMarkerTo(pinMarker, currentLocation);
    }

    public void hideKeyboard()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure, such as a missing window token, is ignored.
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // The first back press only closes an open result list; a later one leaves the activity.
        if (resultList.getVisibility() == View.VISIBLE)
        {
            resultList.setVisibility(View.GONE);
        }
        else
        {
            // Without needBack or a pin, no result is set before finishing.
            if (pinMarker != null && needBack)
            {
                Intent data = new Intent();
                // The returned point comes from the marker itself via toGeoPoint rather than from
                // currentLocation.
                LatLng2 loc = MapHolder.toGeoPoint(pinMarker);
                data.putExtra("spot", loc);
                setResult(RESULT_OK, data);
            }
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroy()
    {
    	// Drops pending messages and the delayed permission check so they cannot touch views after
    	// the map is recycled.
    	handler.removeCallbacksAndMessages(null);
    	this.mapAssembly.recycle();
    	super.onDestroy();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted entries are skipped; the first denied entry decides the outcome.
        for (int i = 0; i < grantResults.length; i++)
        {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                continue;
            
            MessageDialog dlg = new MessageDialog(this);
            // Only request code 4109 shows a message; other codes show nothing.
            switch (requestCode)
            {
                case 4109:
                    dlg.setContent("\u5f00\u542f\u4f4d\u7f6e\u4fe1\u606f\u6743\u9650\uff0c\u5c06\u5730\u56fe\u5b9a\u4f4d\u5230\u5f53\u524d\u4f4d\u7f6e\u9644\u8fd1");
                    // Failures while showing the dialog are swallowed.
                    try
                    {
                        dlg.show();
                    }
                    catch (Exception e)
                    {
                    }
                    break;

                default:
                    break;
            }
            
            // Stops after the first denied permission, so at most one dialog appears per result.
            break;
        }
    }
}
