/*
 * Holds one page of notes parsed from a JSON reply, along with the item count, a notes list and a
 * users list read under their own keys. parseJson runs the parent parse and then stamps each item
 * with the mode stored by setPageSize, so that setter has to be called first. The paging cursor is
 * the stid of the last item, not a count. The static groupNotes uses no instance state: it walks a
 * note list once with a state machine keyed on picType and packs the notes into SpotSorter groups
 * for display.
 */
package com.lorvara.spotter.datacenter;

import java.util.ArrayList;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;
import com.lorvara.util.FormatUtil;

/**
 * 标注列表
 */
@RegisterItem(value=SpotDetail.class, group="notes")
public class NoteList extends PagedList<SpotDetail> {
	@JsonKey(key="itemnum")
	String itemNum;
	@JsonKey(key="withnotes")
	ArrayList<SpotDetail> notes;
	@JsonKey(key="users")
	ArrayList<User> users;
	/**
	 * Filled by setPageSize rather than by the reply, and read back through getMode.
	 */
	int mode;
	
	/**
	 * A one-element array so that callers can hold on to it and hand it to groupNotes, which reads
	 * flags[0] as the starting owner value.
	 */
	boolean[] flags = new boolean[]{false};
	
	public boolean[] getFlags() {
		return flags;
	}
	
	public int getItemNum() {
		return FormatUtil.parseInt(itemNum);
	}
	public ArrayList<SpotDetail> getNotes() { return notes; }
	
	/**
	 * Returns the stid of the last entry from get, not a count; 0 when size is zero or negative.
	 */
	@Override
	public int getLoadedCount() {
		int len = size();
		if(len <= 0)
			return 0;
		return get(len-1).getStid();
	}
	
	public ArrayList<User> getUsers() { return users; }
	
	/**
	 * The page size is not kept as a size: it is stored as mode, which parseJson then writes onto
	 * every parsed note as its sort index.
	 */
	@Override
	public void setPageSize(int size) {
		mode = size;
	}
	
	@Override
	public void parseJson(JSONObject obj) {
		super.parseJson(obj);
		
		// Only modes 0, 1 and 2 are written to the notes; any other value leaves their sort index
		// as parsed.
		if(getItems() != null && (mode == 0 || mode == 2 || mode == 1)) {
			for(SpotDetail note : getItems()) {
				note.setSortIndex(mode);
			}
		}
	}
	
	/**
	 * 按记录类型对列表进行分组凝聚
	 * @param flags 首项为分组的起始 owner 标志
	 * @param notes	列表记录
	 * @param retain 未凝聚的记录是否保留
	 * @param optionals 若不保留，则存放未够分组的备选数据
	 * @return 返回分好组的记录
	 */
	public static ArrayList<SpotSorter> groupNotes(boolean[] flags, ArrayList<SpotDetail> notes, boolean retain, ArrayList<SpotDetail> optionals) {
		// A null list gives null, while an empty list gives an empty result.
		if(notes == null) {
			return null;
		}
		
		// Starts from flags[0], or false for a null or empty array. The value is toggled only in
		// this local copy, so flags[0] itself is left as it was.
		boolean isOwner = flags != null && flags.length > 0 ? flags[0] : false;
		
		ArrayList<SpotSorter> result = new ArrayList<SpotSorter>();
	
		ArrayList<SpotDetail> sublist = new ArrayList<SpotDetail>();
		// state 表示 sublist 中尚未凝聚的记录类型组合，0 为空
		int state = 0;
		
		// Worked example with a starting owner of false: picTypes 1, 3, 2, 3 go to states 1, 7 and
		// 8, and the last 3 completes one 106 group of all four. That group gets owner false, and
		// the next 103, 106 or 107 group gets true.
		for(int i=0; i<notes.size(); i++) {
			SpotDetail spot = notes.get(i);
			
			// Each state names what sublist is holding, counted by picType with order ignored:
			// 1={1}, 2={2}, 3={3}, 4={1,2}, 5={2,3}, 6={3,3}, 7={1,3}, 8={1,2,3}, 9={3,3,3},
			// 10={1,3,3}, 11={1,3,3,3}. A group is emitted as soon as a pattern is complete: 101
			// two 1s, 102 two 2s, 103 one 1 and two 2s, 104 one 2 and two 3s, 105 four 3s, 106 one
			// each of 1 and 2 plus two 3s, 107 one 1 and four 3s.
			switch(state) {
			case 0:
				// In every state a record whose picType is not 1, 2 or 3 matches no branch and is
				// skipped, so it appears neither in the result nor in optionals.
				if(spot.picType == 1) {
					sublist.add(spot);
					state = 1;
				}
				else if(spot.picType == 2) {
					sublist.add(spot);
					state = 2;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					state = 3;
				}
				break;
				
			case 1:
				if(spot.picType == 1) {
					sublist.add(spot);
					// The group takes the sublist object itself, so a fresh list has to replace it
					// before any further adds, or the emitted group would keep growing.
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 101;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;     // 凝聚完成，返回状态0
				}
				else if(spot.picType == 2) {
					sublist.add(spot);
					state = 4;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					state = 7;
				}
				
				break;
				
			case 2:
				if(spot.picType == 1) {
					sublist.add(spot);
					state = 4;
				}
				else if(spot.picType == 2) {
					sublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 102;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					state = 5;
				}
				
				break;
			
			case 3:
				if(spot.picType == 1) {
					sublist.add(spot);
					state = 7;
				}
				else if(spot.picType == 2) {
					sublist.add(spot);
					state = 5;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					state = 6;
				}
				
				break;
				
			case 4:
				if(spot.picType == 1) {
					// A second 1 is split off with the waiting 1 as a 101 pair, and the other
					// records keep waiting. Because {1,2} can have arrived in either order, the 1
					// sits at index 0 or 1 and is removed from there, which leaves {2} and state
					// 2.
					ArrayList<SpotDetail> subsublist = new ArrayList<SpotDetail>();
					SpotDetail first = sublist.get(0);
					if(first.picType == 1) {
						subsublist.add(first);
						subsublist.add(spot);
						SpotSorter sorter = new SpotSorter();
						sorter.items = subsublist;
						sorter.listType = 101;
						result.add(sorter);
						sublist.remove(0);
					}
					else {
						subsublist.add(sublist.get(1));
						subsublist.add(spot);
						SpotSorter sorter = new SpotSorter();
						sorter.items = subsublist;
						sorter.listType = 101;
						result.add(sorter);
						sublist.remove(1);
					}
					state = 2;
				}
				else if(spot.picType == 2) {
					sublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 103;
					// The owner value is attached to, and then flipped by, only the 103, 106 and
					// 107 groups; the other codes leave it unchanged.
					sorter.owner = isOwner;
					isOwner = !isOwner;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;     // 凝聚完成，返回状态0
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					state = 8;
				}
				
				break;
				
			case 5:
				if(spot.picType == 1) {
					sublist.add(spot);
					state = 8;
				}
				else if(spot.picType == 2) {
					ArrayList<SpotDetail> subsublist = new ArrayList<SpotDetail>();
					SpotDetail first = sublist.get(0);
					if(first.picType == 2) {
						subsublist.add(first);
						subsublist.add(spot);
						SpotSorter sorter = new SpotSorter();
						sorter.items = subsublist;
						sorter.listType = 102;
						result.add(sorter);
						sublist.remove(0);
					}
					else {
						subsublist.add(sublist.get(1));
						subsublist.add(spot);
						SpotSorter sorter = new SpotSorter();
						sorter.items = subsublist;
						sorter.listType = 102;
						result.add(sorter);
						sublist.remove(1);
					}
					state = 3;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 104;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;     // 凝聚完成，返回状态0
				}
				
				break;
				
			case 6:
				if(spot.picType == 1) {
					sublist.add(spot);
					state = 10;
				}
				else if(spot.picType == 2) {
					sublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 104;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;     // 凝聚完成，返回状态0
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					state = 9;
				}
				
				break;
				
			case 7:
				if(spot.picType == 1) {
					ArrayList<SpotDetail> subsublist = new ArrayList<SpotDetail>();
					SpotDetail first = sublist.get(0);
					if(first.picType == 1) {
						subsublist.add(first);
						subsublist.add(spot);
						SpotSorter sorter = new SpotSorter();
						sorter.items = subsublist;
						sorter.listType = 101;
						result.add(sorter);
						sublist.remove(0);
					}
					else {
						subsublist.add(sublist.get(1));
						subsublist.add(spot);
						SpotSorter sorter = new SpotSorter();
						sorter.items = subsublist;
						sorter.listType = 101;
						result.add(sorter);
						sublist.remove(1);
					}
					state = 3;
				}
				else if(spot.picType == 2) {
					sublist.add(spot);
					state = 8;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					state = 10;
				}
				
				break;

			case 8:
				if(spot.picType == 1) {
					ArrayList<SpotDetail> subsublist = new ArrayList<SpotDetail>();
					// In states 8, 10 and 11 the single waiting 1 can be at any index, so it is
					// searched for. Pairing it leaves only 2s and 3s behind, which the next state
					// reflects.
					for(int k=0; k<sublist.size(); k++) {
						SpotDetail item = sublist.get(k);
						if(item.picType == 1) {
							subsublist.add(item);
							subsublist.add(spot);
							SpotSorter sorter = new SpotSorter();
							sorter.items = subsublist;
							sorter.listType = 101;
							result.add(sorter);
							sublist.remove(k);
							break;
						}
					}
					state = 5;
				}
				else if(spot.picType == 2) {
					// The waiting 3 is pulled out so that the 1, the 2 and the new 2 form a 103
					// group, and that 3 starts the next sublist, hence state 3. Example: waiting
					// 3, 1, 2 plus a 2 gives the group 1, 2, 2 and leaves 3.
					for(int k=0; k<sublist.size(); k++) {
						SpotDetail sr = sublist.get(k);
						if(sr.picType == 3) {
							sublist.remove(k);
							sublist.add(spot);
							SpotSorter sorter = new SpotSorter();
							sorter.items = sublist;
							sorter.listType = 103;
							sorter.owner = isOwner;
							isOwner = !isOwner;
							result.add(sorter);
							sublist = new ArrayList<SpotDetail>();
							sublist.add(sr);
							break;
						}
					}
					state = 3;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 106;
					sorter.owner = isOwner;
					isOwner = !isOwner;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;     // 凝聚完成，返回状态0
				}
				
				break;
				
			case 9:
				if(spot.picType == 1) {
					sublist.add(spot);
					state = 11;
				}
				else if(spot.picType == 2) {
					// With three 3s waiting, a 2 takes the first two into a 104 group and the
					// third stays behind, hence state 3.
					ArrayList<SpotDetail> subsublist = new ArrayList<SpotDetail>();
					subsublist.add(sublist.get(0));
					subsublist.add(sublist.get(1));
					subsublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = subsublist;
					sorter.listType = 104;
					result.add(sorter);
					sublist.remove(subsublist.get(0));
					sublist.remove(subsublist.get(1));
					state = 3;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 105;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;     // 凝聚完成，返回状态0
				}
				
				break;
				
			case 10:
				if(spot.picType == 1) {
					ArrayList<SpotDetail> subsublist = new ArrayList<SpotDetail>();
					for(int k=0; k<sublist.size(); k++) {
						SpotDetail item = sublist.get(k);
						if(item.picType == 1) {
							subsublist.add(item);
							subsublist.add(spot);
							SpotSorter sorter = new SpotSorter();
							sorter.items = subsublist;
							sorter.listType = 101;
							result.add(sorter);
							sublist.remove(k);
							break;
						}
					}
					state = 6;
				}
				else if(spot.picType == 2) {
					sublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 106;
					sorter.owner = isOwner;
					isOwner = !isOwner;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;     // 凝聚完成，返回状态0
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					state = 11;
				}
				
				break;
				
			case 11:
				if(spot.picType == 1) {
					ArrayList<SpotDetail> subsublist = new ArrayList<SpotDetail>();
					for(int k=0; k<sublist.size(); k++) {
						SpotDetail item = sublist.get(k);
						if(item.picType == 1) {
							subsublist.add(item);
							subsublist.add(spot);
							SpotSorter sorter = new SpotSorter();
							sorter.items = subsublist;
							sorter.listType = 101;
							result.add(sorter);
							sublist.remove(k);
							break;
						}
					}
					state = 9;
				}
				else if(spot.picType == 2) {
					// 从尾部向前查找，不检查首位
					for(int k=sublist.size()-1; k>0; k--) {
						SpotDetail sr = sublist.get(k);
						if(sr.picType == 3) {
							sublist.remove(k);
							sublist.add(spot);
							SpotSorter sorter = new SpotSorter();
							sorter.items = sublist;
							sorter.listType = 106;
							sorter.owner = isOwner;
							isOwner = !isOwner;
							result.add(sorter);
							sublist = new ArrayList<SpotDetail>();
							sublist.add(sr);
							break;
						}
					}
					state = 3;
				}
				else if(spot.picType == 3) {
					sublist.add(spot);
					SpotSorter sorter = new SpotSorter();
					sorter.items = sublist;
					sorter.listType = 107;
					sorter.owner = isOwner;
					isOwner = !isOwner;
					result.add(sorter);
					sublist = new ArrayList<SpotDetail>();
					state = 0;     // 凝聚完成，返回状态0
				}
				
				break;
			}
		}
		
		// Records still waiting at the end form an incomplete group, and the state is 1 to 11
		// here. With retain, that state becomes the group's listType, which cannot clash with the
		// codes 101 to 107. Example: picTypes 1, 2, 1 emit one 101 pair and leave a single 2 with
		// listType 2. Without retain the records go to optionals when it is non-null, and
		// otherwise they are dropped.
		if(sublist.size() > 0) {
			// 根据retain选择打包剩余对象
			if(retain == true) {
				SpotSorter sorter = new SpotSorter();
				sorter.items = sublist;
				sorter.listType = state;
				result.add(sorter);
			}
			else {			// 否则加入optionals外存器
				if(optionals != null) {
					optionals.addAll(sublist);
				}
			}
		}

		return result;
	}
	

	// the names that screens call these members by
	public ArrayList<SpotDetail> getSpotList() { return getItems(); }
	public void setSpotList(ArrayList<SpotDetail> list) { setItems(list); }
	/** The stid of the last entry, which the next page starts after. */
	public int getCursor() { return getLoadedCount(); }
	public void updateFrom(NoteList page) { appendFrom(page); }
	public int getMode() { return mode; }
}
