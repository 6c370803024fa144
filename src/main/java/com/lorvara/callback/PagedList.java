/*
 * Holds the items of a paged list read from JSON together with the current page, the page count
 * and a total kept as text. Each new page is merged in by appendFrom at the end or copyFrom at the
 * front; both take the page number from the new data and decide noMore from that page's size and
 * position. canLoadMore combines last, noMore, page, pages and threshold into one answer. Many
 * short members only forward to size, get, canLoadMore, appendFrom and addAt under other names.
 */
package com.lorvara.callback;

import com.lorvara.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class PagedList<T> extends JsonModel implements Iterable<T>
{
	@JsonKey(key = "list")
	ArrayList<T> items;
	
	int pageSize;
	
	int pageCount;

	@JsonKey(key = "pages")
	private int pages = 1;
	
	@JsonKey(key = "page")
	private int page = 0;
	
	@JsonKey(key = "total", altKey="totalnum")
	private String total;
	
	/**
	 * When true, the end of data is judged only by noMore and by each new page's size, ignoring
	 * page and pages.
	 */
	boolean last = false;
	
	//是否已经加载到了所有数据
	private boolean noMore = false;

	private int loadedCount = 0;
	
	/**
	 * A page holding fewer items than this is taken as the final one.
	 */
	protected int threshold = 3;		//用于计算是否还有更多
	
	
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}
	
	public int getPageSize()
	{
		return pageSize;
	}
	
	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}
	
	public int getPageCount()
	{
		return pageCount;
	}
	
	public void setLast(boolean last)
	{
		this.last = last;
	}
	
	public boolean isLast()
	{
		return last;
	}
	
	public void setNoMore(boolean noMore)
	{
		this.noMore = noMore;
	}
	
	public boolean canLoadMore() 
	{
		boolean canMore = true;
		
		if (last) canMore = noMore;
		else
		{
			// Example: page 2 of 2 gives true; page 1 of 5 holding 2 items with threshold 3 also
			// gives true; page 1 of 5 with 10 items gives false unless noMore is set.
			canMore = noMore || ((page >= pages) || (page == 1 && size() < threshold))? true : false;
		}
			
			
		return canMore;
	}
	
	public int getTotal()
	{
		// total is kept as text, so the number is parsed on each read.
		return FormatUtil.parseInt(total);
	}

	public void setTotal(int total) 
	{
		this.total = total + "";
	}
			
	public void setPage(int page)
	{
		this.page = page;
	}
	
	public int getPage() 
	{
		return page;
	}
	
	public int getNextPage() 
	{
		return page + 1;
	}
	
	public int getLoadedCount()
	{
		return loadedCount;
	}
	
	public void setItems(ArrayList<T> items) 
	{
		this.items = items;
	}
	
	public ArrayList<T> getItems()
	{
		return items;
	}

	/**
	 * A negative offset shrinks the limit by the same amount: offset -2, limit 5 becomes offset 0,
	 * limit 3 and returns items 0 to 2; offset 4, limit 10 on six items returns items 4 and 5.
	 */
	public ArrayList<T> subList(int offset, int limit)
	{
		ArrayList<T> list = new ArrayList<T>();
		
		if (offset < 0) 
		{
			limit += offset;
			offset = 0;
		}
		
		if (offset >= size() || offset < 0 || limit <= 0)
			return list;
		
		int count = offset + limit;
		if (offset + limit >= size()) count = size();
		for (int i = offset; i < count; i++)
		{
			list.add(get(i));
		}
		
		return list;
	}
	
	
	public int size()
	{
		return getItems() == null ? 0 : getItems().size();
	}
	
	public void addAt(int index, T item)
	{
		// A null item is dropped; with no list yet the index is ignored and a new one-item list is
		// made.
		if (item == null) return;
		
		if (getItems() == null)
		{
			ArrayList<T> tmpItemList = new ArrayList<T>();
			tmpItemList.add(item);
			setItems(tmpItemList);
		}
		else
		{
			getItems().add(index, item);
		}
	}
	
	public void add(T item)
	{
		if (item == null) return;
		
		if (getItems() == null)
		{
			ArrayList<T> tmpItemList = new ArrayList<T>();
			tmpItemList.add(item);
			setItems(tmpItemList);
		}
		else
		{
			getItems().add(item);
		}
	}
	
	public void addAllFirst(ArrayList<T> items)
	{
		if (items == null)
			return;
		
		if (getItems() == null)
		{
			// With no list yet the passed list itself becomes the backing list, so later adds
			// change the caller's list too.
			setItems(items);
		}
		else
		{
			getItems().addAll(0, items);
		}
	}
	
	public void addItems(ArrayList<T> items)
	{
		if (items == null)
			return;
		
		if (getItems() == null)
		{
			setItems(items);
		}
		else
		{
			getItems().addAll(items);
		}
	}
	
	public void copyFrom(PagedList<T> data)
	{
		if (data == null) return;
		
		addAllFirst(data.getItems());
		setPage(data.getPage());
		
		if (last)
		{
			// Example: with threshold 3, a page of 2 items sets noMore true and a page of 5 sets
			// it false.
			setNoMore(data.size() >= threshold ? false : true);
		}
		else
		{
			// Example: page 3 of 3 sets noMore true whatever the size; page 1 of 3 sets it only
			// when the page holds fewer than threshold items.
			setNoMore(page >= pages || data.size() < threshold ? true : false);
		}
		
		setMessage(data.getMessage());
		setErrorCode(data.getErrorCode());
	}
	
	public void appendFrom(PagedList<T> data)
	{
		// A null or empty page marks the end and leaves page, message and error code as they were.
		if (data != null && data.count() > 0)
		{
			addItems(data.getItems());
			setPage(data.getPage());
			
			if (last)
			{
				setNoMore(data.size() >= threshold ? false : true);
			}
			else
			{
				setNoMore(page >= pages || data.size() < threshold ? true : false);
			}
			setMessage(data.getMessage());
			setErrorCode(data.getErrorCode());
		}
		else
			setNoMore(true);		
	}
	
	public T get(int index) 
	{
		// Also gives null when no list is held, because count is then 0.
		return (index < 0 || index >= count()) ? null : getItems().get(index);
	}
	
	public T removeAt(int index) 
	{
		return (index < 0 || index >= count()) ? null : getItems().remove(index);
	}
	
	public boolean removeItem(T item)
	{
		// Removes the first item equal to the argument.
		return item == null ? false : getItems().remove(item);
	}

	public void clearItems() 
	{
		if (getItems() != null)
		{
			getItems().clear();
		}
	}
	
	public int count()
	{
		return size();
	}

	/**
	 * Runs after each page is read: a list whose items come from other keys builds them here.
	 */
	public ArrayList<T> buildItems()
	{
		return getItems();
	}

	@Override
	public void parseJson(JSONObject root)
	{
		super.parseJson(root);
		// buildItems runs only when JSON was given, and loadedCount records the size right after
		// this parse.
		if (root != null) buildItems();
		loadedCount = size();
	}

	// The same members under the names that other lists and screens call them by
	public ArrayList<T> getList() { return getItems(); }

	public int getItemCount() { return size(); }

	public T getItem(int index) { return get(index); }

	@Override
	public Iterator<T> iterator() 
	{
		// With no list, iteration yields nothing instead of failing.
		return getItems() != null ? getItems().iterator() : Collections.<T>emptyList().iterator();
	}
	
	public void reverse()
	{
		if (size() > 0)
		{
			// Each item is inserted at the front of a new list, which then replaces the old one,
			// so a list fetched earlier by getItems keeps the old order.
			ArrayList<T> tempList = new ArrayList<T>();
			for (T item: getItems())
			{
				tempList.add(0, item);
			}
			
			setItems(tempList);
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString() + ", datas=[");
		if (getItems() != null)
		{
			Iterator<T> it = getItems().iterator();
			while (it.hasNext())
			{
				sb.append("{" + it.next() + "}");
			}
		}
		
		sb.append("]");

		return sb.toString();
	}

	// the names that screens call these members by
	public int getCount() { return size(); }
	public int getSize() { return size(); }
	public boolean isEmpty() { return size() == 0; }
	/** canLoadMore is true when no further page is expected. */
	public boolean isLastPage() { return canLoadMore(); }
	public boolean isEnd() { return canLoadMore(); }
	public void append(PagedList<T> data) { appendFrom(data); }
	public void merge(PagedList<T> data) { appendFrom(data); }
	public ArrayList<T> getDataList() { return getItems(); }
	public void insert(int index, T item) { addAt(index, item); }

	/** A sheet of notes hands its items under this name. */
	public ArrayList<T> getNoteItems() { return getItems(); }
}
