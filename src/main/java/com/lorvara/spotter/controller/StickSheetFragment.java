package com.lorvara.spotter.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.StickSheetAdapter;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotSorter;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 标签图列表，支持分页以及下拉刷新和自动加载
 */
public class StickSheetFragment extends SheetFragment implements
		ItemEventListener {
	protected ArrayList<LayoutItem> items;
	protected PullRefreshLayout.RefreshListener refreshListener;
	protected ArrayList<SpotDetail> moreItems;

	@Override
	protected void readArguments() {
		super.readArguments();
		// 提前添加展示数据
		Bundle args = getArguments();
		if (args != null) {
			String argJson = args.getString("argsJson");
			if (StringUtil.isNotEmpty(argJson)) {
				try {
					JSONObject jArgs = new JSONObject(argJson);
					sheetType = jArgs.optInt("sheetType", -1);
					if (sheetType == -1 && jArgs.optBoolean("useGobalSheet")) {
						LocoApplication app = (LocoApplication) getActivity()
                                .getApplication();
						setSheetData(app.getDataCenter());
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void setupAdapter() {
		if (items == null) {
			items = new ArrayList<>();
		}
		if (moreItems == null) {
			moreItems = new ArrayList<>();
		}
		adapter = new StickSheetAdapter(getActivity());

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		refreshLayout
				.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
					@Override
					public void onRefresh() {
						if (refreshListener != null) {
							if (refreshLayout != null) {
								refreshLayout.setRefreshing(false);
								refreshLayout.setRefreshMoreEnable(true);
							}
							refreshListener.onRefresh();
						} else {
							if (request == null) {
								if (refreshLayout != null) {
									refreshLayout.setRefreshing(false);
								}
								return;
							}
							request.setPage(1);
							RequestHelper.getRequest(dataType, request,
                                    StickSheetFragment.this);
						}
					}

					@Override
					public void onLoadMore() {
						if (request == null || loader == null
								|| loader.canLoadMore()) {
							if (refreshLayout != null) {
								refreshLayout.setRefreshing(false);
								refreshLayout.setRefreshMoreEnable(false);
							}
						} else {
							request.setPage(loader.getNextPage());
							RequestHelper.getRequest(dataType, request,
                                    StickSheetFragment.this);
						}

					}
				});
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		return view;
	}

	/**
	 * 配置下拉刷新或者分页时候的回调
	 *
	 * @param refreshListener
	 */
	public void setMessageListener(PullRefreshLayout.RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * @param sheetData the sheetData to set
	 */
	public void setSheetData(NoteList sheetData) {
		if (loader != sheetData) {
			loader = sheetData;
			items = new ArrayList<>();
			moreItems = new ArrayList<>();
			if (loader != null) {
				ArrayList<SpotSorter> gItems = buildItems((NoteList) loader,
						loader.getNoteItems());
				items.addAll(gItems);
			}
			if (adapter != null) {
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setPageRequest(NoteSearchRequest request) {
		this.request = request;
	}

	@Override
	public PagedGeoRequest createRequest() {
		if (sheetType == -1) {
			return null;
		}
		dataType = 26;
		NoteSearchRequest request = new NoteSearchRequest();
		request.setType(sheetType);
		RequestHelper.getRequest(dataType, request, StickSheetFragment.this);
		return request;
	}

	ArrayList<SpotSorter> buildItems(NoteList news,
			ArrayList<SpotDetail> graphics) {
		return NoteList.groupNotes(news.getFlags(),
				graphics, request == null || news.canLoadMore(), moreItems); // no further page: every post shows
	}

	@Override
	public void onItemEvent(int opCode, Object src, Object extra) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		NoteList news = (NoteList) src;
		if (news.hasError()) {
			return;
		}
		if (loader != null && news.getMode() != 1) {
			loader.appendFrom(news);
			ArrayList<SpotDetail> gItems = news.getNoteItems();
			if (gItems == null || gItems.size() <= 0) {
				// 本次请求没有更多数据，则将缓存的结果作为最后一页显示
				ArrayList<SpotSorter> nItems = NoteList.groupNotes(
                        ((NoteList) loader).getFlags(), moreItems,
                        true, null);
				items.addAll(nItems);
				if (moreItems != null) {
					moreItems.clear();
				}
				if (refreshLayout != null) {
					refreshLayout.setRefreshMoreEnable(false);
				}
			} else {
				gItems.addAll(0, moreItems);
				moreItems = new ArrayList<>();
				ArrayList<SpotSorter> nItems = buildItems(
                        (NoteList) loader, gItems);
				items.addAll(nItems);
				if (refreshLayout != null) {
					refreshLayout.setRefreshMoreEnable(!loader.canLoadMore());
				}
			}
		} else {
			loader = news;
			items.clear();
			moreItems = new ArrayList<>();
			ArrayList<SpotSorter> nItems = buildItems((NoteList) loader,
					loader.getNoteItems());
			items.addAll(nItems);
			if (refreshLayout != null) {
				refreshLayout.setRefreshMoreEnable(!loader.canLoadMore());
			}
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		if (news.getMode() != 1) {
			recyclerView.scrollBy(0, 20);
		}
		// 没有数据显示站位图
		if (emptyContainer != null && emptyContainer.getChildCount() > 0) {
			if (adapter.getItemCount() <= 0) {
				emptyContainer.setVisibility(View.VISIBLE);
				// 隐藏无内容时滚动条背景
				recyclerView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				emptyContainer.setVisibility(View.GONE);
				recyclerView.setBackgroundColor(bgColor);
			}
		}
	}

}
