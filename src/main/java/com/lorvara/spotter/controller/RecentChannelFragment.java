/*
 * Shows a paged feed of SpotDetail entries fetched with command 26. Pull-to-refresh reloads the
 * first page, and load-more fetches from the last page's cursor. onItemEvent merges each result
 * into items and channelPage and hands the list to the adapter. A Handler registered under this
 * fragment's hash code patches or removes entries when a matching item changes or is deleted
 * elsewhere. Tapping an entry's share control opens a share dialog; for other users' entries it
 * also offers a complaint dialog whose report goes out as command 12.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.StickSheetAdapter;
import com.lorvara.spotter.commonview.DividerItemDecoration;
import com.lorvara.spotter.commonview.FootprintViewGroup;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ReportRequest2;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.share.SpotterShareDialog;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecentChannelFragment extends ScrollableFragment implements ItemEventListener{
	String tag = "RecentChannelFragment";
	private RecyclerView recyclerView;
	private PullRefreshLayout refreshLayout;
	FootprintViewGroup footprintView;
	ItemAdapter adapter;
	NoteSearchRequest request;
	Handler handler;
	ArrayList<LayoutItem> items;
	/**
	 * Latest page state. It is replaced by a first-page result and merged with later pages through
	 * updateFrom, and its cursor and isLast drive load-more.
	 */
	NoteList channelPage;
	/**
	 * Entries put in front of the next non-empty appended page, after which a fresh list replaces
	 * it. A first-page result also resets it.
	 */
	ArrayList<SpotDetail> pendingItems;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handles change and delete broadcasts. Both cases act only when arg1 is 26 and obj is a
		// SpotDetail whose stid matches a listed entry.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
					// an item changed elsewhere: sync its flag, count and comment number
					case 4237:
					{
						int cn = msg.arg1;
						if(cn != 26||!(msg.obj instanceof SpotDetail))break;
						SpotDetail sd = (SpotDetail)msg.obj;
						SpotDetail channel = findChannelById(sd.getStid());
						if(channel == null){
							break;
						}
						int enlc = channel.getEnlCount();
						// The count moves only when the flags differ, so a repeated broadcast does
						// not count twice. For example, count 5 and unflagged, with the incoming
						// entry flagged, becomes count 6 and flagged.
						if(sd.isEnlFlagged()!=channel.isEnlFlagged()){
							if(sd.isEnlFlagged()){
								enlc++;
								channel.setEnlTag(enlc);
								channel.setEnlFlagged(true);
							}else{
								enlc--;
								channel.setEnlTag(enlc);
								channel.setEnlFlagged(false);
							}
							adapter.notifyItemChanged(adapter.indexOfItem(channel));
						}
						if(sd.getCommentNum()!=channel.getCommentNum()){
							channel.setCommentNum(sd.getCommentNum());
							adapter.notifyItemChanged(adapter.indexOfItem(channel));
						}
					}
						break;
					// an item was deleted elsewhere
					case 4238:
					{
						int cn = msg.arg1;
						if(cn != 26||!(msg.obj instanceof SpotDetail))break;
						SpotDetail sd = (SpotDetail)msg.obj;
						SpotDetail channel = findChannelById(sd.getStid());
						if(channel!=null){
							// The index is read before removal so that removeItemAt and
							// notifyItemRemoved refer to the same position.
							int idx = adapter.indexOfItem(channel);
							adapter.removeItemAt(idx);
							adapter.notifyItemRemoved(idx);
						}
					}
						break;
				}
			}
		};
		// Registered under hashCode so that onDestroy can unregister with the same key.
		HandlerRegistry.register(handler,hashCode());
		items = new ArrayList<>();
		pendingItems = new ArrayList<>();
		// The adapter outlives the view: it is built once here, and onCreateView, onResume,
		// onDestroyView and onLowMemory only attach or detach it.
		adapter = new StickSheetAdapter(getActivity());
		adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
			@Override
			public void onClick(View itemView, Object data, int position) {
				// Only the tag "sharemore" on a SpotDetail row opens sharing; other taps are
				// ignored here.
				if("sharemore".equals(data)&&adapter.getItemData(position) instanceof SpotDetail){
					final SpotDetail spot = (SpotDetail)adapter.getItemData(position);
					SpotterShareDialog shareDialog = new SpotterShareDialog(getActivity());
					shareDialog.setOwnerActivity(getActivity());
					shareDialog.setContentId(""+spot.getStid());
					shareDialog.setScene(SpotterShareDialog.ShareScene.Stick);
					if(spot!=null) {
						// Copies the cached thumbnail to the temp image file so the dialog can
						// share a local path. Any failure is swallowed, and the dialog keeps only
						// the remote URL set below.
						try {
							FileUtils.copyFile(FileUtils.getTempImageFile(getContext()),
									ImageLoader.getInstance().getDiskCache().get(RemoteServer.getInstance().resolveThumbUrl(spot.getLabel2())));
							shareDialog.setImagePath("file://" + FileUtils.getTempImageFile(getContext()));
						} catch (Exception e) {}
					}
					shareDialog.setImageUrl(RemoteServer.getInstance().resolveThumbUrl(spot.getLabel2()));
					ShareContent sc = spot.getShareInfo();
					// Title, summary and target URL are used only when a non-empty share URL
					// exists; otherwise the title panel is hidden.
					if(sc!=null&& StringUtil.isNotEmpty(sc.getShareUrl())){
						shareDialog.setTitle(sc.getTitle());
						shareDialog.setSummary(sc.getContent());
						shareDialog.setTargetUrl(sc.getShareUrl());
					}else
					{
						shareDialog.hideTitleAndPanel();
					}
					// The complaint option is added only when the entry's user id differs from the
					// stored user id parsed to an int.
					if(spot.getUserId() != FormatUtil.parseInt(AppPreferences.getUrid(getContext()))) {
						shareDialog.setOptionListener(1, R.drawable.complain, R.string.complain, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showComplainDialog(spot);
							}
						});
					}
					shareDialog.showOptionLayout();
					shareDialog.show();
				}
			}
		});
		// Stid "0" asks for the first page. Load-more later replaces it with the page cursor, and
		// refresh and scrollToTop set it back to "0".
		request = new NoteSearchRequest();
		request.setType(16);
		request.setStid("0");
		RequestHelper.postRequest(26,request,this);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Logger.debug(tag,"onCreateView");
		// With no container no view is built and the view fields stay null, which is why later
		// code checks them for null.
		if(container == null)return null;
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.ctrl_recentchannel,container, false);
		refreshLayout = (PullRefreshLayout)v.findViewById(R.id.refreshLayout);
		recyclerView = (RecyclerView)v.findViewById(R.id.recyclerview);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		// Dividers 8dp high in the page background colour separate the entries.
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
				1, CoordTransform.dpToPx(8.0f,getContext()),getResources().getColor(R.color.page_bg)));
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				request.setStid("0");
				RequestHelper.postRequest(26,request,RecentChannelFragment.this);
			}

			@Override
			public void onLoadMore() {
				// Requests more only when a page exists and is not the last; otherwise it just
				// stops the spinner.
				if(channelPage!=null&&!channelPage.isLast()) {
					request.setStid("" + channelPage.getCursor());
					RequestHelper.postRequest(26, request, RecentChannelFragment.this);
				}else
				{
					refreshLayout.setRefreshing(false);
				}
			}
		});
		// When the view is recreated after data already arrived, the cached page's footprints are
		// drawn again.
		if(channelPage!=null)
		{
			showFootprints(channelPage.getSpotList());
		}
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reattaches the adapter if onLowMemory or onDestroyView detached it.
		if(recyclerView != null&&recyclerView.getAdapter()==null)
		{
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Linear scan of the adapter's items that returns the first SpotDetail with this stid. It
	 * returns null when nothing matches or the adapter has no items.
	 */
	public SpotDetail findChannelById(int id){
		SpotDetail extra = null;
		if(adapter==null||adapter.getItems()==null){
			return null;
		}
		for(Object i:adapter.getItems()){
			if(i instanceof SpotDetail){
				if(id==((SpotDetail) i).getStid()){
					extra = (SpotDetail)i;
					break;
				}
			}
		}
		return extra;
	}

	/**
	 * Builds a single-choice list of complaint reasons inside an AlertDialog; confirming sends the
	 * chosen reason for spot as command 12.
	 */
	void showComplainDialog(final SpotDetail spot){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(R.layout.dlg_complain,new LinearLayout(getContext()),false);
		final ListView listView = (ListView)contentView.findViewById(R.id.xlists);
		final ArrayAdapter<String> Madapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.complains));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listView.setItemChecked(position,true);
			}
		});
		listView.setAdapter(Madapter);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// getCheckedItemPosition returns -1 when nothing is chosen, so confirming without
				// a choice sends nothing.
				int selectIdx = listView.getCheckedItemPosition();
				if(-1!=selectIdx){
					if(spot==null)return;
					ReportRequest2 request = new ReportRequest2();
					request.setStick(spot);
					// The reason text is read again from the same array by the checked index and
					// URL-encoded before sending.
					request.setReason(FormatUtil.urlEncode(getResources().getStringArray(R.array.complains)[selectIdx]));
					RequestHelper.getRequest(12, request, RecentChannelFragment.this);
				}
			}
		};
		builder.setPositiveButton(getString(R.string.confirm),listener);
		builder.setNegativeButton(getString(R.string.cancel),null);
		AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.select_reason);
		dialog.setView(contentView);
		dialog.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets the footprint view and detaches the adapter; onCreateView or onResume attaches it
		// again.
		if(footprintView!=null)
			footprintView.reset();
		if(recyclerView!=null)
			recyclerView.setAdapter(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate and uses the same hashCode key, so later
		// broadcasts no longer reach this handler.
		HandlerRegistry.unregister(hashCode());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only a fragment that is not visible drops its adapter; onResume puts it back.
		if(!isVisible()&&recyclerView!=null){
			recyclerView.setAdapter(null);
		}
	}

	@Override
	public void scrollToTop() {
		if(recyclerView!=null)
		{
			recyclerView.scrollToPosition(0);
		}
		// Scrolling to the top also reloads the first page.
		if(request!=null) {
			request.setStid("0");
			RequestHelper.postRequest(26,request,this);
		}
	}

	@Override
	public void onItemEvent(int cmdId) {

	}

	@Override
	public void onItemEvent(int cmdId, Object result, Object outobj) {
		// Every result, whatever its command, first stops the refresh spinner.
		if(refreshLayout!=null)refreshLayout.setRefreshing(false);
		switch(cmdId)
		{
			// Report results for commands 12 and 16 only show a success or error toast.
			case 12:
			case 16:
			{
				if(!((JsonModel)result).hasError()){
					HandlerRegistry.showToast(getContext(),getContext().getString(R.string.str_optsuccess));
				}else{
					HandlerRegistry.showToast(getContext(),getContext().getString(R.string.str_opterror));
				}
			}
			break;
			case 26:
			{
				NoteList spots = (NoteList)result;
				if(!spots.hasError()){
					if(refreshLayout!=null)refreshLayout.setRefreshMoreEnable(true);
					// The branch follows the shared request's current stid. "0", or no earlier
					// page, replaces all items; any cursor value appends a page.
					if(channelPage==null||"0".equals(request.getStid())){
						channelPage = spots;
						items.clear();
						pendingItems = new ArrayList<>();
						items.addAll(spots.getSpotList());
					}else{
						channelPage.updateFrom(spots);
						ArrayList<SpotDetail> nlist = spots.getSpotList();
						if(nlist!=null&&nlist.size()>0) {
							// Pending entries go in front of the new page and the combined list is
							// appended. Load-more stays enabled until channelPage reports the last
							// page.
							nlist.addAll(0,pendingItems);
							pendingItems = new ArrayList<>();
							items.addAll(spots.getSpotList());
							if(refreshLayout!=null) {
								refreshLayout.setRefreshMoreEnable(!channelPage.isLast());
							}
						}else{
							// An empty or missing page ends paging: pending entries are dropped
							// and load-more is disabled.
							if(nlist!=null)items.addAll(nlist);
							if(pendingItems!=null) {
								pendingItems.clear();
							}
							if(refreshLayout!=null)refreshLayout.setRefreshMoreEnable(false);
						}
						// Appended pages add footprints in the secondary colour without clearing
						// the marks of earlier pages.
						showSecondaryFootprints(spots.getSpotList());
					}
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					// After an appended page the list is scrolled down 20 pixels.
					if(!"0".equals(request.getStid())){
						recyclerView.scrollBy(0,20);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onItemEvent(int cmdId, Object error) {
		// Failure stops the spinner and shows a network error toast only while the fragment is
		// visible.
		if(refreshLayout!=null)refreshLayout.setRefreshing(false);
		if(this.isVisible())
			HandlerRegistry.showToast(getActivity(),getString(R.string.neterror));
	}



	/**
	 * Clears all footprints, marks each site in the main colour at its parsed latitude and
	 * longitude, then recentres. It does nothing when sites or the footprint view is null.
	 */
	void showFootprints(ArrayList<SpotDetail> sites) {
		if(sites==null||footprintView==null)return;
		footprintView.clearFootprint();
		for(SpotDetail site:sites)
		{
			footprintView.setFootprintColorAt(FormatUtil.parseDouble(site.getStLat()),
					FormatUtil.parseDouble(site.getStLng()),R.color.main_color);
		}
		footprintView.animateToCurrentCenter();
	}

	/**
	 * Like showFootprints, but it keeps existing marks and uses the secondary colour.
	 */
	void showSecondaryFootprints(ArrayList<SpotDetail> sites) {
		if(sites==null||footprintView==null)return;
		for(SpotDetail site:sites)
		{
			footprintView.setFootprintColorAt(FormatUtil.parseDouble(site.getStLat()),
					FormatUtil.parseDouble(site.getStLng()),R.color.main_color2);
		}
		footprintView.animateToCurrentCenter();
	}
}
