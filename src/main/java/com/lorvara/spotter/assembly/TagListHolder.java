/*
 * Wraps a TiledTagView with an optional title and forwards configuration calls to it. When a tag
 * is tapped, the selection is updated first: the tag is toggled in multi-select mode, and in
 * single mode the selection is cleared and only that tag is selected. The tap is then reported to
 * the inherited clickListener with the tag's data item. bind replaces the data and rebuilds the
 * tag views, while setData only replaces the data.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.TiledTagView;

import java.util.ArrayList;

public class TagListHolder extends ImageBaseHolder {
    TiledTagView tagView;
    TextView titleView;

    boolean multiSelect;
    boolean clickEnabled = true;

    /**
     * Optional object copied onto the clicked tag's view before the listener runs, so the listener
     * can tell which holder the click came from.
     */
    Object tag;

    public TagListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        titleView = (TextView)view.findViewById(R.id.tv_title);
        tagView = (TiledTagView)view.findViewById(R.id.tiledview);
        tagView.setOnItemClickListener(new ClickListener() {
            @Override
            public void onItemClick(View itemView, Object item, int position) {
                // clickEnabled starts true and nothing in this class changes it. When it is false,
                // selection stays as it was but the listener below is still notified.
                if (clickEnabled) {
                    if (multiSelect) {
                        tagView.toggleItem(position);
                    } else {
                        tagView.clearSelection();
                        tagView.setItemSelected(true, position);
                    }
                }

                if (clickListener != null) {
                    if (tag != null) {
                        // itemView here is the clicked tag's view passed in by TiledTagView, not
                        // this holder's row view.
                        itemView.setTag(tag);
                    }
                    clickListener.onItemClick(itemView, tagView.getItem(position), position);
                }
            }
        });
    }

    public void setItemLayout(int res) {
        tagView.setItemViewRes(res);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setInflateItemWithHolderType(boolean inflate) {
        tagView.setInflateItemWithViewHolderType(inflate);
    }

    public void setChildPaddingWidth(int width) {
        tagView.setChildPaddingWidth(width);
    }

    public void setChildPaddingHeight(int height) {
        tagView.setChildPaddingHeight(height);
    }

    public void setMaxHeight(int height) {
        tagView.setMaxHeight(height);
    }

    public void setMaxLines(int lines) {
        tagView.setMaxLines(lines);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public void bind(Object object, int position) {
        // The item is cast to a raw ArrayList, so any other type throws a ClassCastException.
        tagView.setDatas((ArrayList)object);
        tagView.refreshItems();
    }

    /**
     * Removes the child views only; the data set through bind or setData stays in the tag view.
     */
    public void clearTags() {
        tagView.removeAllViews();
    }

    public void setData(Object object) {
        // Unlike bind, this does not call refreshItems, so the shown tags stay as they are until
        // they are rebuilt.
        tagView.setDatas((ArrayList)object);
    }

    public View getItemView(int itemViewType, int position, Object item) {
        return tagView.addItemView(itemViewType, position, item);
    }

    public ArrayList<Object> getSelectedTags() {
        return tagView.getSelects();
    }

    public void clickChild(int position) {
        // The child index is taken as the tag position. An index with no child makes this a no-op.
        View child = tagView.getChildAt(position);
        if (child != null) {
            child.performClick();
        }
    }
}
