package com.lorvara.spotter.assembly;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.CommentItem;

import java.util.List;

/**
 * A take-part's comment page (ShowTakepartCommentActivity): CommentItems that hold the take-part
 * (its image row), a header (type 3) or one comment.
 */
public class CommentAdapter extends ItemAdapter {
	private final Context context;

	public CommentAdapter(Context context, LocoApplication app, List<CommentItem> items, Handler handler) {
		super(context);
		this.context = context;
		setItems(items);
	}

	@Override
	public int getItemViewType(int position) {
		CommentItem item = (CommentItem) getItem(position);
		return item.getTakePart() != null ? 0 : item.getType() == 3 ? 3 : 1;
	}

	@Override
	public Object getItemData(int index) {
		CommentItem item = (CommentItem) getItem(index);
		return item.getTakePart() != null ? item.getTakePart() : item.getComment();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 0:
				return new TakepartImageHolder(context, inflater.inflate(R.layout.item_showtakepart_image, parent, false), false);
			case 3:
				return new HeaderHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
			default:
				return new CommentHolder(inflater.inflate(CommentHolder.layoutId, parent, false));
		}
	}

	/** The row above the comments. */
	static class HeaderHolder extends BaseViewHolder {
		HeaderHolder(View view) {
			super(view);
		}

		@Override
		public void initViews(View view) {
			((TextView) view).setText(R.string.comment_title);
		}

		@Override
		public void bind(Object data, int position) {
		}
	}
}
