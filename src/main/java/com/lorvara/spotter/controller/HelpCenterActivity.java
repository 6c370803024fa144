/*
 * Shows help entries loaded page by page with request 60 in a pull-to-refresh list. A feedback
 * button opens ChatActivity with a User built from the system account and "system". A refresh
 * resets the help id to "0" and sends the request through getRequest. Load-more sends the current
 * page id through postRequest while the page is not the last one. Each response either replaces
 * helpPage or is appended to it, and helpPage feeds the adapter. A network failure shows a toast.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.HolderType;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.HelpList;
import com.lorvara.spotter.datacenter.HelpRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.HandlerRegistry;

public class HelpCenterActivity extends BaseActivity implements ItemEventListener{

	private RecyclerView recyclerView;
	HelpList helpPage;
	HelpRequest helpRequest;
	PullRefreshLayout refreshLayout;
	ClickableAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_base);
		bindActionBarViews();
		// A single request object is reused for the first load, refreshes and load-more; only its
		// help id is changed.
		helpRequest = new HelpRequest();
		RequestHelper.getRequest(60,helpRequest,this);
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();
		titleView.setText(getString(R.string.app_name));
		rightView.setText(getString(R.string.feedback));
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), ChatActivity.class);
				intent.putExtra("user",new User(AppPreferences.getSystemAccount(view.getContext()), "system"));
				startActivity(intent);
			}
		});
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		adapter = new ClickableAdapter(this,HolderType.QA);
		recyclerView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				helpRequest.setHelpId("0");
				RequestHelper.getRequest(60, helpRequest,HelpCenterActivity.this);
			}

			@Override
			public void onLoadMore() {
				// With no page yet, or on the last page, the spinner is stopped and no request is
				// sent.
				if(helpPage!=null&&helpPage.isLastPage()==false){
					// Example: a page id of 3 becomes the help id "3" for the next request.
					helpRequest.setHelpId(helpPage.getPageId()+"");
					RequestHelper.postRequest(60, helpRequest,HelpCenterActivity.this);
				}
				else
					refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onItemEvent(int requestId) {
		
	}

	@Override
	public void onItemEvent(int requestId, Object response, Object request) {
		// The spinner stops on every response, before any check for errors.
		refreshLayout.setRefreshing(false);
		switch(requestId){
		case 60:
			HelpList helps = (HelpList)response;
			// An error response leaves helpPage and the list unchanged.
			if(helps.hasError()==false){
				// a first page replaces the list, later pages are appended
				if(helpPage==null||helps.getPageCount()<=1)
					helpPage = helps;
				else
					helpPage.appendPage(helps);
				// The adapter always receives the full item list of helpPage, which includes any
				// pages appended so far.
				adapter.setItems(helpPage.getItems());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onItemEvent(int requestId, Object request) {
		if(refreshLayout!=null)
			refreshLayout.setRefreshing(false);
		HandlerRegistry.showToast(this, getString(R.string.neterror));
	}
}
