/*
 * Lets the user choose how a post is shared through an expandable list with five headers: public,
 * anonymous, private, chosen friends and excluded groups. setupAdapter reads the current mode from
 * the app's SelectionState. loadFriends and loadGroups turn its stored ids into per-row checked
 * flags and index-to-id maps. Expanding a header or ticking a child row changes the local
 * shareMode and maps, and the header checkboxes redraw from shareMode. Nothing reaches
 * SelectionState until Done commits it for the current mode; Back finishes with RESULT_CANCELED
 * and leaves it untouched.
 */
package com.lorvara.spotter.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.DataSync;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.ShareUserHolder;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Group;
import com.lorvara.spotter.datacenter.GroupList;
import com.lorvara.spotter.datacenter.ListGroupsRequest;
import com.lorvara.spotter.datacenter.SelectionState;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.datacenter.dao.GroupDao;
import com.lorvara.util.PinyinInitials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishModeActivity extends BaseActivity {

	private ExpandableListView listView;
	private ShareModeAdapter adapter;
	private SelectionState shareManager = null;
	/**
	 * Header labels, indexed by the SHAREMODE_* positions in ShareModeAdapter, so their order must
	 * match those constants.
	 */
	List<String> modeLabels = null;
	// 0 = private, 1 = friends, 2 = public, 3 = anonymous, 4 = excluded groups
	private int shareMode;
	
	// data source
	private List<User> friends;
	private List<Group> groups;
	/**
	 * Parallel to friends and groups: entry i says whether row i is ticked, recreated at the
	 * list's size on each non-empty reload.
	 */
	private boolean[] friendChecked = null;
	private boolean[] groupChecked = null;
	
	/**
	 * Keyed by row index in the sorted list and valued by the friend or group id; the values are
	 * what Done commits.
	 */
	private Map<Integer, Integer> selectedFriends = null;
	private Map<Integer, Integer> selectedGroups = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ctrl_sharemode);
		
		bindActionBarViews();

		// setupAdapter attaches the adapter to the listView found in bindActionBarViews, and
		// setListeners uses that adapter, so this order is needed.
		setupAdapter();
		
		setListeners();
		
		// Reloads friends once the background fetch finishes; loadFriends keeps ticks made on this
		// screen by matching their ids again.
		DataSync.fetchSupplementalData(app, new Runnable(){
			@Override
			public void run() {
				loadFriends();
				adapter.notifyDataSetChanged();
			}
			
		});
		
		// Groups are requested from the server only until the sync flag is set; otherwise the
		// database copy read in setupAdapter is used.
		if (!AppPreferences.isGroupSynced(app)) {
			RequestHelper.getRequest(65, new ListGroupsRequest(), new ItemEventListener(){
	
				@Override
				public void onItemEvent(int cookie) {
				}
	
				@Override
				public void onItemEvent(int cookie, Object object, Object request) {
					GroupList result = (GroupList) object;
					groups = result.getGroups();
					
					//Save to local db
					new GroupDao(app.getDatabase()).replaceAll(getBaseContext(), groups);
					
					// The database is replaced before loadGroups so the reload reads the fetched
					// rows, and setting the flag skips this request on later opens. The two empty
					// callbacks leave the local groups as they were.
					AppPreferences.setGroupSynced(getBaseContext(), true);
					
					// loadGroups rereads the saved groups from the database, replacing the list
					// just taken from the response.
					loadGroups();
					adapter.notifyDataSetChanged();
				}
	
				@Override
				public void onItemEvent(int cookie, Object object) {
					
				}
				
			});
		}
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();

		backButton.setVisibility(View.VISIBLE);
		rightView.setVisibility(View.VISIBLE);

		rightView.setText(getString(R.string.done));

		listView = (ExpandableListView) findViewById(R.id.main_expandablelistview);

		titleView.setText(getString(R.string.title_sharemode));
	}

	private void setListeners() {
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the gesture's later events coming here; the
				// button dims to 0.3 while pressed and finishes the screen on release.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton.setAlpha(0.3f);
					return true;
				case MotionEvent.ACTION_CANCEL:
					backButton.setAlpha(1f);
					return true;
				case MotionEvent.ACTION_UP: {
					backButton.setAlpha(1f);
					
					Intent data = new Intent();
					setResult(RESULT_CANCELED, data);
					finish();
					
					return true;
				}
				default:
					return false;
				}
			}
		});
		
		rightView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//commit changes
				switch (shareMode) {
				// shareMode codes differ from header positions: 0 private, 2 public and 3
				// anonymous each commit with a SelectionState call that takes no ids.
				case 0:
					shareManager.clearSelection();
					break;
				case 1:
					// The map holds the friends chosen before and those toggled on this screen; with
					// none, the ids already held by shareManager are left unchanged.
					if (selectedFriends != null && selectedFriends.size() > 0) {
						List<Integer> ids = new ArrayList<Integer>();
						for(Map.Entry<Integer, Integer> item : selectedFriends.entrySet()) {
							ids.add(item.getValue());
						}
						
						shareManager.setSelectedIds(ids);
					}
					break;
				case 2:
					shareManager.reset();
					break;
				case 3:
					shareManager.selectAll();
					break;
				case 4:
					// As with friends, a null or empty map leaves SelectionState's excluded ids as
					// they were.
					if (selectedGroups != null && selectedGroups.size() > 0) {
						List<Integer> ids = new ArrayList<Integer>();
						for(Map.Entry<Integer, Integer> item : selectedGroups.entrySet()) {
							ids.add(item.getValue());
						}
						
						shareManager.setExcludedIds(ids);
					}
					break;
				default:
					break;
				}
				
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
				
			}
		});
		
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
				// Only the three modes without children are chosen by expanding; friends and
				// excluded groups become the mode when a child row is ticked.
				switch (groupPosition) {
				case ShareModeAdapter.SHAREMODE_PUBLIC:
					setPublicMode();
					break;
				case ShareModeAdapter.SHAREMODE_ANONYMOUS:
					setAnonymousMode();
					break;
				case ShareModeAdapter.SHAREMODE_PRIVATE:
					setPrivateMode();
					break;
				default:
					break;
				}

				// Collapses every other header so at most one stays open.
				int count = adapter.getGroupCount();
				for(int i = 0; i < count; i++) {
					if (i != groupPosition) {
						listView.collapseGroup(i);
					}
				}
			}
		
		});

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Returning false lets the list expand or collapse the header as usual, which
				// fires the expand listener above.
				boolean handled = false;

				return handled;
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {

				// The row's own checkbox is toggled first and its new state picks select or
				// deselect; childPosition indexes friends or groups directly.
				CheckBox cb = (CheckBox) v.findViewById(R.id.cb_select);
				cb.toggle();

				switch(groupPosition) {
				case ShareModeAdapter.SHAREMODE_EXCEPTS:
					if (cb.isChecked()) {
						selectGroup(childPosition, groups.get(childPosition).getGridId());
					} else {
						deselectGroup(childPosition);
					}
					// Group rows redraw at once; friend rows rely on the User's checked flag set
					// below, and the adapter is refreshed there only when the mode changes.
					adapter.notifyDataSetChanged();
					break;
				case ShareModeAdapter.SHAREMODE_FRIENDS:
					User friend = (User) adapter.getChild(groupPosition, childPosition);
					friend.setChecked(cb.isChecked());
					if (cb.isChecked()) {
						selectFriend(childPosition, Integer.valueOf(friends.get(childPosition).getUrid()));
					} else {
						deselectFriend(childPosition);
					}
					break;
				default:
					break;
				}
				
				return false;
			}

		});
	}

	public void setupAdapter() {
		shareManager = app.getSelectionState();
		
		// The starting mode comes from SelectionState; for example, state 1 shows the friends
		// header ticked.
		shareMode = shareManager.getState();
		
		modeLabels = new ArrayList<String>();
		modeLabels.add(getString(R.string.strpublic));
		modeLabels.add(getString(R.string.stranonymous));
		modeLabels.add(getString(R.string.strprivate));
		modeLabels.add(getString(R.string.strfriend));
		modeLabels.add(getString(R.string.strgroup));
		
		adapter = new ShareModeAdapter();
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);

		loadFriends();
		loadGroups();
	}

	public void loadFriends() {
		FriendDao friendDao = new FriendDao(app.getDatabase());
		friends = friendDao.findBySyncStatus(app, 1, 1);
		
		// With no friends loaded, the flags and maps from the previous load are left in place.
		if (friends != null && friends.size() > 0) {
			
			// Sorts only by the first pinyin initial of each display name, compared as
			// one-character strings; two names with the same initial keep their earlier order
			// because Collections.sort is stable.
			Collections.sort(friends, new Comparator(){
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareUsers((User)lhs, (User)rhs);
				}
				
				public int compareUsers(User user1, User user2) {
					String theUser1Initial = "" + PinyinInitials.pinyinInitial(user1.getDisplayName());
					String theUser2Initial = "" + PinyinInitials.pinyinInitial(user2.getDisplayName());
					
					return theUser1Initial.compareTo(theUser2Initial);
				}
			});

			// Every reload rebuilds the selection maps from the friends already chosen in
			// shareManager and those toggled on this screen.
			List<Integer> toggledIds = (selectedFriends != null)
					? new ArrayList<Integer>(selectedFriends.values()) : null;
			// toggledIds was copied above before the map is replaced. Ids are matched against the
			// newly sorted list, so a friend with id 42 held at index 0 who is now at index 3
			// becomes entry {3: 42}. Ids no longer in the list are dropped.
			friendChecked = new boolean[friends.size()];
			selectedFriends = new HashMap<Integer, Integer>();
			
			List<Integer> selectedIds = shareManager.getSelectedIds();
			if (selectedIds != null) {
				for(int i = 0; i < selectedIds.size(); i++) {
					int friendId = selectedIds.get(i);
					for(int j = 0; j < friends.size(); j++) {
						if (friendId == Integer.valueOf(friends.get(j).getUrid())) {
							friendChecked[j] = true;
							friends.get(j).setChecked(true);
							selectedFriends.put(j, friendId);
							break;
						}
					}
				}
			}
			
			if (toggledIds != null) {
				for(int i = 0; i < toggledIds.size(); i++) {
					int friendId = toggledIds.get(i);
					for(int j = 0; j < friends.size(); j++) {
						if (friendId == Integer.valueOf(friends.get(j).getUrid())) {
							friendChecked[j] = true;
							friends.get(j).setChecked(true);
							selectedFriends.put(j, friendId);
							break;
						}
					}
				}
			}
		}
	}

	public void loadGroups() {
		GroupDao groupDao = new GroupDao(app.getDatabase());
		groups = groupDao.findBySyncStatus(app, 1, 1);
		
		if (groups != null && groups.size() > 0) {
			// Unlike loadFriends, the map is rebuilt only from SelectionState's excluded ids, so
			// ticks made on this screen before a reload are not carried over.
			groupChecked = new boolean[groups.size()];
			selectedGroups = new HashMap<Integer, Integer>();
			
			List<Integer> excluded = shareManager.getExcludedIds();
			if (excluded != null) {
				for(int i = 0; i < excluded.size(); i++) {
					int gid = excluded.get(i);
					for(int j = 0; j < groups.size(); j++) {
						if (gid == Integer.valueOf(groups.get(j).getGridId())) {
							groupChecked[j] = true;
							selectedGroups.put(j, gid);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * These set shareMode for the header just expanded, using the mode codes listed on the
	 * shareMode field rather than header positions.
	 */
	public void setPublicMode() {
		shareMode = 2;
	}
	
	public void setAnonymousMode() {
		shareMode = 3;
	}
	
	public void setPrivateMode() {
		shareMode = 0;
	}

	/**
	 * Returns -1 when index is past the flag array, -2 for a non-positive id, and otherwise 0
	 * after ticking the row. The first tick switches to friends mode (1) and redraws the header
	 * checkboxes.
	 */
	public int selectFriend(int index, int itemId) {
		if (index > friendChecked.length - 1) {
			return -1;
		}
		
		if (itemId <= 0) {
			return -2;
		}
		
		friendChecked[index] = true;
		
		if (selectedFriends == null) {
			selectedFriends = new HashMap<Integer, Integer>();
		}
		
		selectedFriends.put(index, itemId);
		
		if (shareMode != 1) {
			shareMode = 1;
			adapter.notifyDataSetChanged();
		}
		
		return 0;
	}
	
	/**
	 * Removing the last ticked friend while in friends mode falls back to public (2). Returns -1
	 * if index is out of range or no map exists yet.
	 */
	public int deselectFriend(int index) {
		if (index > friendChecked.length - 1) {
			return -1;
		}
		
		friendChecked[index] = false;
		if (selectedFriends != null) {
			selectedFriends.remove(index);
			
			if (selectedFriends.size() <= 0) {
				if (shareMode == 1) {
					shareMode = 2;
					adapter.notifyDataSetChanged();
				}
			}
			
			return 0;
		}
				
		return -1;
	}

	/**
	 * Same return codes as selectFriend, but the first tick switches to excluded-groups mode (4).
	 */
	public int selectGroup(int index, int itemId) {
		if (index > groupChecked.length - 1) {
			return -1;
		}
		
		if (itemId <= 0) {
			return -2;
		}
		
		groupChecked[index] = true;
		
		if (selectedGroups == null) {
			selectedGroups = new HashMap<Integer, Integer>();
		}
		
		selectedGroups.put(index, itemId);
	
		if (shareMode != 4) {
			shareMode = 4;
			adapter.notifyDataSetChanged();
		}
		
		return 0;
	}
	
	/**
	 * Mirrors deselectFriend, falling back to public once no group is ticked in excluded-groups
	 * mode.
	 */
	public int deselectGroup(int index) {
		if (index > groupChecked.length - 1) {
			return -1;
		}
		
		groupChecked[index] = false;
		selectedGroups.remove(index);
		
		if (selectedGroups.size() <= 0) {
			if (shareMode == 4) {
				shareMode = 2;
				adapter.notifyDataSetChanged();
			}
		}
		
		return 0;
	}

	/**
	 * Header positions 0 to 4 are these constants. Children exist only under friends, as User
	 * rows, and under excluded groups, as group-name rows.
	 */
	class ShareModeAdapter extends BaseExpandableListAdapter {
		static final int SHAREMODE_PUBLIC = 0;
		static final int SHAREMODE_ANONYMOUS = 1;
		static final int SHAREMODE_PRIVATE = 2;
		static final int SHAREMODE_FRIENDS = 3;
		static final int SHAREMODE_EXCEPTS = 4;
		
        
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object item = null;
			
			switch (groupPosition) {
			case SHAREMODE_FRIENDS:
				if (friends != null) {
					item = friends.get(childPosition);
					break;
				}
				// no friends loaded: falls through to the group lookup
			case SHAREMODE_EXCEPTS:
				if (groups != null) {
					String groupName = groups.get(childPosition).getGroupName();
					item = groupName;
				}
				break;
			}
			
			return item;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Group rows are bound from groups and groupChecked on every call, so a recycled view
			// shows the current tick.
			if (groupPosition == SHAREMODE_EXCEPTS) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_sharemode_child, null);
				}
	
				TextView tvDisplayName = (TextView) convertView.findViewById(R.id.second_textview);
				CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				
				String groupName = groups.get(childPosition).getGroupName();
				tvDisplayName.setText(groupName);
				cbSelect.setChecked(groupChecked[childPosition]);
			} else if (groupPosition == ShareModeAdapter.SHAREMODE_FRIENDS) {
				
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_sharemode_friendchild, null);
				}
				
				// The holder is cached in the view's tag, so a recycled friend row reuses it
				// instead of building a new one.
				ShareUserHolder holder = (ShareUserHolder) convertView.getTag();
	            if (holder == null) {
	            	holder = new ShareUserHolder(convertView);
	            }
	            
            	holder.bind(getChild(groupPosition, childPosition), childPosition);
            	
            	convertView.setTag(holder);
			}

			// Other headers report no children, so only the two branches above produce rows.
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == SHAREMODE_FRIENDS && friends != null) {
				return friends.size();
			} else if (groupPosition == SHAREMODE_EXCEPTS && groups != null) {
				return groups.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return modeLabels.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return modeLabels.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_sharemode_parent, null);
			}

			TextView label = (TextView) convertView
					.findViewById(R.id.parent_textview);

			CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.cb_sharemode);

			// Each header's checkbox is ticked only when shareMode equals that position's mode
			// code; for example, position 0 (public) is ticked when shareMode is 2.
			switch(groupPosition){

			case SHAREMODE_PUBLIC:
				if (shareMode == 2) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				break;
			case SHAREMODE_ANONYMOUS:
				if (shareMode == 3) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				break;
			case SHAREMODE_PRIVATE:
				if (shareMode == 0) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				break;
			case SHAREMODE_FRIENDS:
				if (shareMode == 1) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				break;
			case SHAREMODE_EXCEPTS:
				if (shareMode == 4) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				break;
			}

			label.setText(modeLabels.get(groupPosition));

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, as returned by getGroupId and getChildId.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

        @Override
		public int getChildTypeCount() {
			return 2;
		}

        /**
         * Two view types keep the list from passing a recycled friend row, which carries a
         * ShareUserHolder layout, to a group row, or the reverse.
         */
        @Override
		public int getChildType(int groupPosition, int childPosition) {
			if (groupPosition == SHAREMODE_FRIENDS) {
				return 1;
			} else {
				return 0;
			}
		}

	}
}
