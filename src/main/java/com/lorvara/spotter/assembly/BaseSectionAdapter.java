package com.lorvara.spotter.assembly;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.lorvara.callback.BaseViewHolder;

import java.util.List;

/**
 * A list whose rows fall into sections by title (getSectionTitle), rows of one section standing
 * together. A section is numbered by the position of its first row.
 */
public abstract class BaseSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected LayoutInflater inflater;
	protected List<?> items;
	protected BaseViewHolder.ClickListener itemClickListener;
	protected BaseViewHolder.LongClickListener longClickListener;

	/** Finds sections from the titles of neighbouring rows. */
	protected final SectionIndexer sectionIndexer = new SectionIndexer();

	public BaseSectionAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<?> items) {
		this.items = items;
	}

	public void setItemClickListener(BaseViewHolder.ClickListener listener) {
		this.itemClickListener = listener;
	}

	public Object getItem(int position) {
		return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
	}

	public int getPositionForSection(int section) {
		return sectionIndexer.getPositionForSection(section);
	}

	public int getSectionForPosition(int position) {
		return sectionIndexer.getSectionForPosition(position);
	}

	/** The title of a section, shown on its first row. */
	public abstract String getSectionTitle(int section);

	protected class SectionIndexer {
		public int getPositionForSection(int section) {
			return section;
		}

		/** Walks back while the row above has the same title. */
		public int getSectionForPosition(int position) {
			String title = getSectionTitle(position);
			int first = position;
			while (first > 0 && title.equals(getSectionTitle(first - 1))) {
				first--;
			}
			return first;
		}
	}
}
