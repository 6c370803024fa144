/*
 * Shows one spot passed in the "spot" intent extra, with a header, a SpotStickSheetFragment for
 * its contents, and a bottom bar that toggles the spot as a saved address and shares it with
 * friends. onCreate reads the extras, fills in a missing landmark on a background job, binds the
 * views, attaches the fragment and routes vertical swipes from dispatchTouchEvent to hiding or
 * showing the bottom bar. The favourite and share buttons send requests through RequestHelper with
 * this activity as listener, and the results return through the onItemEvent overloads under
 * category 27, 28 or 29, which update AddressDao and the button label. A handler registered under
 * this activity's hash code finishes it on message 4287 and is unregistered in onDestroy.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.spotter.DataSync;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.MemberAdapter;
import com.lorvara.spotter.assembly.SpotDetailHolder;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.AddressBookAddRequest;
import com.lorvara.spotter.datacenter.AddressBookShareRequest;
import com.lorvara.spotter.datacenter.DeleteAddressRequest;
import com.lorvara.spotter.datacenter.LandmarkJob;
import com.lorvara.spotter.datacenter.LocationInfo2;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.AddressDao;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.dialog.BindAccountDlg;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.PinyinInitials;
import com.lorvara.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpotDetailActivity extends BaseActivity implements ItemEventListener
{
	/**
	 * Views bound in bindActionBarViews; layoutBottom is the bar animated by the swipe gestures
	 * and holds favView and sendView.
	 */
	View sendView,layoutTop,layoutBottom,ivCreate;
	TextView favView;
	SpotStickSheetFragment stickSheet;
	SpotLocation2 spot;
	SpotDetailHolder spotHeader;
	/**
	 * When true the bottom bar is never made visible, neither in onCreate nor by showBottomBar.
	 */
	boolean fromRecommendNews;
	GestureHandler gestureHelper;
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ctrl_spot_detail);
		
		// Without a spot extra the activity finishes at once and none of the fields below are set,
		// which is why dispatchTouchEvent checks gestureHelper for null.
		Intent intent=getIntent();
		spot=intent.getParcelableExtra("spot");
		String furid=intent.getStringExtra("furid");
		fromRecommendNews = intent.getBooleanExtra("fromRecommendNews", false);
		
		if(spot==null)
			finish();
		else
		{
			handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case 4287:
						SpotDetailActivity.this.finish();
						break;
					}
				}
			};
			// Registered under hashCode so that onDestroy can remove it with the same key.
			HandlerRegistry.register(handler, this.hashCode());
			// A spot with no landmark gets one resolved from its latitude and longitude on the app
			// thread pool.
			if(!StringUtil.isNotEmpty(spot.getLandmark()))
			{
				// resolve the landmark name from the coordinates
				LandmarkJob j=new LandmarkJob();
				j.setTarget(new SpotItem2(spot.getLatitude(),spot.getLongitude()));
				app.getThreadPool().submit(j,new DataCallback<SpotItem2>()
				{
					@Override
					public void onResult(final AsyncResult<SpotItem2> result)
					{
						// The callback may run off the UI thread, so the landmark is written to
						// spot on the UI thread; the share dialog reads it from spot later.
						if(!result.isCancelled()&&result.get()!=null)
							SpotDetailActivity.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									spot.setLandmark(result.get().getLandmark());
								}
							});
					}
				});
			}						
			// Must run before bindClickListeners, which uses favView and sendView assigned here,
			// and before the layoutBottom visibility call just below.
			bindActionBarViews();
			bindClickListeners();
			if(fromRecommendNews == false) {
				layoutBottom.setVisibility(View.VISIBLE);
			}
			
			try
			{
				// The sheet gets the same spot plus the "furid" extra; if the transaction throws,
				// the error is printed and the activity stays open without the sheet.
				FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
				stickSheet=(SpotStickSheetFragment)Fragment.instantiate(this,SpotStickSheetFragment.class.getName());
				Bundle bdl=new Bundle();
				bdl.putString("furid", furid);
				bdl.putParcelable("spot", spot);
				stickSheet.setArguments(bdl);
				ft.replace(R.id.layout_contents, stickSheet, "SpotDetail");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commitAllowingStateLoss();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

	        gestureHelper = new GestureHandler(new GestureHandler.VerticalSwipeListener() {
				
				@Override
				public void onSwipeUp() {
					hideBottomBar();
				}
				
				@Override
				public void onSwipeDown() {
					showBottomBar();
				}
			});
	        // Once the initial data is fetched, the favourite label is set from the local address
	        // table.
	        DataSync.fetchInitialData(app,new Runnable(){
	        	@Override
	        	public void run(){
	        		refreshFavState();
	        	}
	        });
		}
	}
	
	@Override
	protected View createActionBarView()
	{
		// Inflated with no parent, so layout params come from the caller that attaches it.
		return getLayoutInflater().inflate(R.layout.action_bar_spot, null);
	}

	@Override
	protected void bindActionBarViews()
	{
		backButton = (ImageView) findViewById(R.id.xivback);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SpotDetailActivity.this.onBackPressed();
			}
		});
		
		ivCreate = findViewById(R.id.iv_create);
		
		ivCreate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The editor receives the spot wrapped in a LocationInfo2 under the "jumpter"
				// extra.
				LocationInfo2 locInfo = new LocationInfo2(spot);
				Intent intent = new Intent(SpotDetailActivity.this, PosteditorActivity.class);
				intent.putExtra("jumpter", locInfo);
				startActivity(intent);
			}
			
		});
		
		layoutTop=findViewById(R.id.layout_top);
		spotHeader=new SpotDetailHolder(layoutTop);
		spotHeader.bind(spot,0);
		
		layoutBottom=findViewById(R.id.layout_bottom);
		favView=(TextView)findViewById(R.id.tv_fav);
		sendView=findViewById(R.id.tv_send);
	}

	/**
	 * Adds the favourite toggle and the share button handlers.
	 */
	void bindClickListeners(){
		this.favView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Context sp=v.getContext();
				// Account state 1 opens the bind dialog and sends nothing.
				if(AppPreferences.getAccountState(sp)==1){
					new BindAccountDlg(sp).show();
					return;
				}
				// Disabled until a category 27 or 28 result re-enables it in an onItemEvent
				// overload, so repeated taps cannot send overlapping requests.
				favView.setEnabled(false);
				AddressDao dao=new AddressDao(app.getDatabase());
				SpotItem2 address=dao.findByLocation(SpotDetailActivity.this,spot.getLatitude(),spot.getLongitude());
				// A missing row or an id of 0 or less counts as not saved and sends an add request
				// (28); any positive id sends a delete request (27) for that id.
				if(address==null||address.getId()<=0){
					AddressBookAddRequest req=new AddressBookAddRequest();
					req.setLocation(spot);
					RequestHelper.getRequest(28,req,SpotDetailActivity.this);
				}else{
					DeleteAddressRequest req=new DeleteAddressRequest();
					req.setAddressBookId(address.getId());
					RequestHelper.getRequest(27,req,SpotDetailActivity.this);
				}
			}
		});
		
		this.sendView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The dialog is built only after the supplemental data fetch finishes, so the
				// friend list read below reflects it.
				DataSync.fetchSupplementalData(app,new Runnable(){
					@Override
					public void run(){
						final Context context=SpotDetailActivity.this;
						View vDlg = LayoutInflater.from(context).inflate(R.layout.dlg_shareaddress,new LinearLayout(context),false);
						TextView tvSugSpots = (TextView) vDlg.findViewById(R.id.xlandmark);
						tvSugSpots.setText(spot.getLandmark());
						final RecyclerView listView=(RecyclerView)vDlg.findViewById(R.id.recyclerview);
						LinearLayoutManager llm=new LinearLayoutManager(context);
						llm.setOrientation(LinearLayoutManager.VERTICAL);
						listView.setLayoutManager(llm);
						FriendDao friendDao=new FriendDao(app.getDatabase());
						// The friends shown are those FriendDao returns for arguments 1 and 1,
						// sorted by the string form of each name's pinyinInitial value.
						List<User> list=friendDao.findBySyncStatus(context,1,1);
						Collections.sort(list,new Comparator(){
							public int compareUsers(User u1,User u2){
								return (""+PinyinInitials.pinyinInitial(u1.getName())).compareTo(""+PinyinInitials.pinyinInitial(u2.getName()));
							}
							@Override
							public int compare(Object o1,Object o2){
								return compareUsers((User)o1,(User)o2);
							}
						});
						final MemberAdapter adapter=new MemberAdapter(context);
						adapter.setSelectable(true);
						adapter.setData(list);
						listView.setAdapter(adapter);
						AlertDialog.Builder dlg=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
						DialogInterface.OnClickListener confirmLis = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Checked urids are joined with commas, e.g. 12 and 34 give
								// "12,34," which is trimmed to "12,34" and sent as "(12,34)"; with
								// nothing checked a toast is shown and no request is sent.
								String uurids="";
								List<User> usrs=adapter.getCheckedItems();
								for(int i=0;i<usrs.size();i++)
									uurids+=usrs.get(i).getUrid()+",";
								if(uurids.isEmpty())
									HandlerRegistry.showToast(context, SpotDetailActivity.this.getString(R.string.error_empty_guser));
								else{
									// drop the trailing comma
									uurids=uurids.substring(0,uurids.length()-1);
									AddressBookShareRequest req=new AddressBookShareRequest();
									req.setLocation(spot);
									req.setToUrids("("+uurids+")");
									RequestHelper.postRequest(29, req, SpotDetailActivity.this);
								}
							}
						};
						dlg.setPositiveButton(SpotDetailActivity.this.getString(R.string.confirm),confirmLis);
						dlg.setNegativeButton(SpotDetailActivity.this.getString(R.string.cancel),null);
						AlertDialog customAlertDialog = dlg.create();
						// The custom view is set on the created dialog before show, so it appears
						// above the confirm and cancel buttons.
						customAlertDialog.setView(vDlg);
						customAlertDialog.show();
					}
				});
			}
		});
	}
	
	/**
	 * Sets the label from the same lookup the favourite click uses, so the label matches the
	 * request a click would send.
	 */
	void refreshFavState(){
		AddressDao dao=new AddressDao(app.getDatabase());
		SpotItem2 address=dao.findByLocation(this,spot.getLatitude(),spot.getLongitude());
		if(address==null||address.getId()<=0){
			favView.setText(this.getString(R.string.fav_spot));
		}else{
			favView.setText(this.getString(R.string.unfav_spot));
		}
	}
	
	/**
	 * Skips if already hidden; fillAfter keeps the bar at its slid-out position until
	 * onAnimationEnd sets it GONE and clears the animation.
	 */
	void hideBottomBar(){
		if(layoutBottom.getVisibility()==View.GONE)
			return;
		Animation anim= AnimationUtils.loadAnimation(this,R.anim.translate_down_out);
		anim.setFillAfter(true);
		layoutBottom.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutBottom.setVisibility(View.GONE);
				layoutBottom.clearAnimation();
			}
		});
	}
	
	/**
	 * The GONE state set by hideBottomBar is what lets this run; if already VISIBLE it returns at
	 * once.
	 */
	void showBottomBar(){
		if(fromRecommendNews == true) {
			return;
		}
		if(layoutBottom.getVisibility()==View.VISIBLE)
			return;
		Animation anim= AnimationUtils.loadAnimation(this,R.anim.translate_up_in);
		anim.setFillAfter(true);
		layoutBottom.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutBottom.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture helper sees every touch before normal dispatch, so swipes register even when
		// a child view consumes the event.
		if(gestureHelper != null){
			gestureHelper.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onItemEvent(int category)
	{
	}

	@Override
	public void onItemEvent(int category, Object obj)
	{
		// Re-enables the favourite button for either favourite request, then shows the network
		// error toast for every category.
		if(category==27||category==28) favView.setEnabled(true);
		switch(category){
		default:
			HandlerRegistry.showToast(this, this.getString(R.string.neterror));
		}
	}

	@Override
	public void onItemEvent(int category, Object obj, Object extra)
	{
		JsonModel json;
		switch(category){
		case 28:
			// favourite added
			favView.setEnabled(true);
			// For category 28 obj is the returned SpotItem2 and extra the original
			// AddressBookAddRequest, whose location is copied onto the item before it is saved
			// locally.
			SpotItem2 item=(SpotItem2)obj;
			if(!item.hasError()){
				SpotLocation2 loc=((AddressBookAddRequest)extra).getLocation();
				item.copyLocationFrom(loc);
				AddressDao dao=new AddressDao(app.getDatabase());
				dao.save(this,item);
				HandlerRegistry.showToast(this, this.getString(R.string.sav_addrok));
				favView.setText(this.getString(R.string.unfav_spot));
			}else{
				// Error code 2 shows the same label and toast as success but writes no local row;
				// code 1 and all other codes show different failure toasts.
				if(2==item.getErrorCode()){
					favView.setText(this.getString(R.string.unfav_spot));
					HandlerRegistry.showToast(this, this.getString(R.string.sav_addrok));
				}else if(1==item.getErrorCode()){
					HandlerRegistry.showToast(this, this.getString(R.string.sav_addrfail2));
				}else{
					HandlerRegistry.showToast(this, this.getString(R.string.sav_addrfail));
				}
			}
			break;
		case 27:
			// favourite removed
			favView.setEnabled(true);
			json=(JsonModel)obj;
			if(!json.hasError()){
				AddressDao dao=new AddressDao(app.getDatabase());
				// The local row is deleted by the spot's coordinates rather than by the id sent in
				// the request.
				dao.deleteByLocation(this,spot.getLatitude(),spot.getLongitude());
				HandlerRegistry.showToast(this, this.getString(R.string.str_optsuccess));
				favView.setText(this.getString(R.string.fav_spot));
			}else
				HandlerRegistry.showToast(this, this.getString(R.string.str_opterror));
			break;
		case 29:
			// address shared
			json=(JsonModel)obj;
			if(!json.hasError()){
				HandlerRegistry.showToast(this, this.getString(R.string.share_addrok));
			}else
				HandlerRegistry.showToast(this, this.getString(R.string.share_addrfail));
			break;
		}
	}
	
	
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Removes the handler registered in onCreate, then clears the app's note list.
    	HandlerRegistry.unregister(this.hashCode());
    	app.setNoteList((NoteList)null);
    }
}
