/*
 * Builds a sectioned recommendation list from one command-32 response: banners, up to two hot
 * posts, activities and users, each turned into typed LayoutItems for the ItemAdapter. Data is
 * requested in onCreate, on pull-to-refresh, and in onResume whenever the list is still empty;
 * load-more is disabled. Taps route by data class: link items open further list screens, banners
 * open a party or a web page, and post rows mark their spot on the footprint map. Each successful
 * load also broadcasts the response's rank info as message 14096.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.commonview.FootprintViewGroup;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.BannerRequest;
import com.lorvara.spotter.datacenter.HomeData;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.TypedItem;
import com.lorvara.spotter.datacenter.TypedValue2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendChannelFragment extends ScrollableFragment implements ItemEventListener{
	String tag = "RecommendChannelFragment";
	private RecyclerView recyclerView;
	private PullRefreshLayout refreshLayout;
	FootprintViewGroup footprintView;
	ItemAdapter adapter;
	List<LayoutItem> items;
	/**
	 * Last successful response; a tap on the hot-post link reads its post list.
	 */
	HomeData homeData;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = new ArrayList<>();
		// Created once here; the view lifecycle only attaches and detaches it.
		adapter = new ItemAdapter(getActivity());
		loadData();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Logger.debug(tag,"onCreateView");
		if(container == null)return null;
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.ctrl_recommendchannel,container, false);
		footprintView = (FootprintViewGroup)v.findViewById(R.id.footprint_map);
		// Zoom is turned off on the footprint map.
		footprintView.setZoomAble(false);
		recyclerView = (RecyclerView)v.findViewById(R.id.recyclerview);
		refreshLayout = (PullRefreshLayout)v.findViewById(R.id.refreshLayout);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
		// This list has no paging, so load-more is disabled and onLoadMore only stops the spinner.
		refreshLayout.setRefreshMoreEnable(false);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				LocoApplication app = (LocoApplication)getActivity().getApplication();
				RequestHelper.postRequest(32,new BannerRequest(app),RecommendChannelFragment.this);
			}

			@Override
			public void onLoadMore() {
				refreshLayout.setRefreshing(false);
			}
		});
		adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
			// These listener fields remember the last tapped post row and its spot from one tap to
			// the next.
			View currentView;
			SpotDetail currentSpot;

			@Override
			public void onClick(View itemView, Object data, int position) {
				if(data instanceof TypedItem){
					// 16: open the hot post list, 15: open the activity list
					if(((TypedItem) data).getExtra()==16){
						// The hot posts are passed through the application's data center rather
						// than the intent, and the args JSON carries useGobalSheet set to true.
						// Any exception is swallowed, so a failure opens nothing.
						NoteList mlist = new NoteList();
						mlist.setSpotList(homeData.getHotPosts());
						LocoApplication application = (LocoApplication)getActivity().getApplication();
						application.setDataCenter(mlist);
						try {
							Intent intent = new Intent(itemView.getContext(), WrapFragmentActvitity.class);
							intent.putExtra("title",((TypedItem) data).getText());
							intent.putExtra("fragmentName",StickSheetFragment.class.getName());
							JSONObject augs = new JSONObject();
							augs.put("useGobalSheet",true);
							intent.putExtra("argsJson",augs.toString());
							startActivity(intent);
						}catch(Exception e){}
					}else if(((TypedItem) data).getExtra()==15){
						Intent intent = new Intent(itemView.getContext(), WrapFragmentActvitity.class);
						intent.putExtra("fragmentName",MissionChannelFragment.class.getName());
						startActivity(intent);
					}
				}
				if(data instanceof Banner){
					Banner banner = (Banner)data;
					if(banner.getJumpType()==1){
						// Jump type 1 opens a party. The parsed PartyDetail is stored on the
						// banner, so later taps skip parsing. A parse failure opens nothing and
						// stores nothing.
						PartyDetail partyDetail = (PartyDetail)banner.getExtra();
						if(partyDetail==null) {
							partyDetail = new PartyDetail();
							try {
								partyDetail.parseJson(new JSONObject(banner.getPartyInfo()));
							}catch (Exception e){return;}
							banner.setExtra(partyDetail);
						}
						Intent intent = new Intent(itemView.getContext(), PartyActivity.class);
						intent.putExtra("partyId", "" + partyDetail.getPartyId());
						intent.putExtra("organizerId", partyDetail.getHostInfo().getUrid());
						startActivity(intent);
					}else{
						// Other jump types open the banner URL in a web view activity; an empty
						// URL opens nothing.
						if(!StringUtil.isNotEmpty(banner.getUrl()))return;
							Intent intent = new Intent(itemView.getContext(), TBSWebViewActivity.class);
						intent.putExtra("uri", banner.getUrl());
						startActivity(intent);
					}
				}
				if(data instanceof SpotDetail){
					// Only one post row is tracked. Tapping a different row sets the previous
					// row's view to GONE and clears the previous spot's hidden flag.
					if(currentView!=null&&currentView!=itemView){
						currentView.setVisibility(View.GONE);
					}
					if(currentSpot!=null&&currentSpot!=data){
						currentSpot.setHidden(false);
					}
					currentView = itemView;
					currentSpot = (SpotDetail)data;
					// A spot whose hidden flag is set gets a cross at its parsed coordinates;
					// otherwise the map zoom is reset.
					if(currentSpot.isHidden()) {
						footprintView.showCrossAt(FormatUtil.parseDouble(currentSpot.getStLat()),FormatUtil.parseDouble(currentSpot.getStLng()));
					}else{
						footprintView.resetZoom();
					}
				}
			}
		});
		if(homeData!=null)
		{
			showFootprints(homeData.getSpotList());
		}
		return v;
	}


	@Override
	public void onResume() {
		Logger.debug(tag,"onResume");
		super.onResume();
		if(recyclerView != null&&recyclerView.getAdapter()==null )
		{
			recyclerView.setAdapter(adapter);
		}
		// The map is refreshed on each resume and reset in onStop.
		if(footprintView!=null) {
			footprintView.refreshMap();
		}
		// Reloads whenever the list is empty, for example after the first request failed.
		if(items == null||items.size()<=0){
			loadData();
		}
	}

	void loadData(){
		LocoApplication app = (LocoApplication)getActivity().getApplication();
		RequestHelper.postRequest(32,new BannerRequest(app),RecommendChannelFragment.this);
	}

	@Override
	public void onStop() {
		Logger.debug(tag,"onStop");
		super.onStop();
		if(footprintView!=null)footprintView.resetMap();
	}

	void showFootprints(ArrayList<SpotDetail> sites) {
		if(sites==null||footprintView==null)return;
	}



	@Override
	public void onDestroyView() {
		Logger.debug(tag,"onDestroyView");
		// Detaches the adapter and resets the map before the superclass tears down the view. Both
		// are skipped if the view was never built.
		if(recyclerView!=null){
			recyclerView.setAdapter(null);
			footprintView.reset();
		}
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(!isVisible()&&recyclerView!=null){
			recyclerView.setAdapter(null);
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug(tag,"onDestroy");
		super.onDestroy();
	}

	@Override
	public void scrollToTop() {
		if(recyclerView!=null)
		{
			recyclerView.scrollToPosition(0);
		}
	}

	@Override
	public void onItemEvent(int cmdId) {

	}

	@Override
	public void onItemEvent(int cmdId, Object result, Object outobj) {
		// Every result stops the spinner before it is handled.
		if(refreshLayout!=null)refreshLayout.setRefreshing(false);
		switch(cmdId)
		{
			case 32: {
				HomeData defData = (HomeData)result;
				// Only a successful response rebuilds the list; an error leaves the previous items
				// and homeData in place.
				if(!defData.hasError()){
					items.clear();
					homeData = defData;
					ArrayList<Banner> banners = defData.getBanners();

					// All banners go into a single item of type 100.
					if(banners!=null&&banners.size()>0){
						TypedItem title = defData.getBannerTitle();
						if(title!=null&& StringUtil.isNotEmpty(title.getText())){
						}
						TypedValue2<Object> banns= new TypedValue2<>();
						banns.setValue(banners);
						banns.setType(100);
						items.add(banns);
					}

					ArrayList<SpotDetail> hots = defData.getHotPosts();
					if(hots!=null&&hots.size()>0){
						TypedItem title = new TypedItem("精彩故事",5);
						items.add(title);
						// at most two hot posts, alternating left and right cells
						for(int i=0,j=0;i<hots.size()&&j<2;i++,j++) {
							int upItem = 31;
							if (i % 2 != 0) {
								upItem = 30;
							}
							TypedValue2<Object> hot = new TypedValue2<>();
							hot.setValue(hots.get(i));
							hot.setType(upItem);
							items.add(hot);
						}
						if(hots.size()>2) {
							TypedItem link = new TypedItem("更多故事",16);
							items.add(link);
						}
					}

					ArrayList<ActivityInfo> activities = defData.getActivities();
					// The activities get a title only if the response supplies a non-empty one.
					// They share one item of type 102, plus a link with extra 15 when there are
					// more than two.
					if(activities!=null&&activities.size()>0&&activities.size()>0){
						TypedItem title = defData.getActivityTitle();
						if(title!=null&&StringUtil.isNotEmpty(title.getText()))items.add(title);
						TypedValue2<Object> acts = new TypedValue2<>();
						acts.setValue(activities);
						acts.setType(102);
						items.add(acts);
						if(activities.size()>2) {
							TypedItem link = new TypedItem("查看更多",15);
							items.add(link);
						}
					}

					ArrayList<User> users = defData.getUsers();
					if(users!=null&&users.size()>0){
						// Users get a fixed header with extra 17 and one item of type 103 that
						// holds the whole list.
						TypedItem title = new TypedItem("可能感兴趣的人",17);
						if(title!=null&&StringUtil.isNotEmpty(title.getText()))items.add(title);
						TypedValue2<Object> acts = new TypedValue2<>();
						acts.setValue(users);
						acts.setType(103);
						items.add(acts);
					}

					TypedItem suggestionItem = new TypedItem("按我的喜好推荐活动",8);
					suggestionItem.setExtra(1);
					suggestionItem = new TypedItem("为我推荐附近的活动",8);
					suggestionItem.setExtra(2);
					suggestionItem = new TypedItem("为我推荐气味相投的朋友",8);
					suggestionItem.setExtra(3);

					// The rebuilt list is handed to the adapter and fully redrawn, then the rank
					// info is broadcast to registered handlers.
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					HandlerRegistry.broadcast(14096,defData.getRankInfo());
				}
			}
			break;
		}
	}

	@Override
	public void onItemEvent(int cmdId, Object error) {
		// Failure stops the spinner and shows a toast only while visible. Items are kept, so
		// onResume retries only if they are still empty.
		if(refreshLayout!=null)refreshLayout.setRefreshing(false);
		if(this.isVisible())
			HandlerRegistry.showToast(getActivity(),getString(R.string.neterror));
	}
}
