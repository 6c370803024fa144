/*
 * Adapts a list of users into a RecyclerView with a fixed header row at position 0, followed by
 * one row per user shifted down by one. Section lookups come from the inherited sectionIndexer,
 * with position 0 and section 0 pinned to the header so an index jump lands on the first real
 * user. onBindViewHolder uses these lookups to show the index label only on the first row of each
 * section.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.PinyinInitials;

public class FriendListAdapter extends BaseSectionAdapter {
    public FriendListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getPositionForSection(int section) {
        int position = sectionIndexer.getPositionForSection(section);
        // An indexer answer of 0 would point at the header, so it is moved to 1, the first user
        // row.
        return (0 == position) ? 1 : position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The header always belongs to section 0; every other position asks the indexer.
        return 0 == position ? 0 : sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public String getSectionTitle(int section) {
        String title;
        if (0 == section) {
            title = "#";
        } else {
            // The section number itself is passed to getItem as a position. The title is the
            // uppercase pinyin initial of that user's display name, or "#" when no user is there.
            User user = (User) getItem(section);
            if (user == null) {
                title = "#";
            } else {
                String displayName = user.getDisplayName();
                title = ("" + PinyinInitials.pinyinInitial(displayName)).toUpperCase();
            }
        }

        return title;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header row, items start at position 1
        if (position > 0 && position - 1 < items.size()) {
            // With 3 users, positions 1 to 3 return items 0 to 2, and position 4 returns null.
            return items.get(position - 1);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the header, which is still counted when items is null.
        return null != items ? items.size() + 1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewStyle) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewStyle) {
            case 0: {
                View itemView = inflater.inflate(R.layout.item_friend0, viewGroup, false);
                viewHolder = new EmptyViewHolder(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // A header click reports a null item and position -1.
                            itemClickListener.onItemClick(v, null, -1);
                        }
                    }
                });
            }
                break;

            case 1: {
                View itemView = inflater.inflate(R.layout.item_friend1, viewGroup, false);
                viewHolder = new FriendViewHolder(itemView);
            }
                break;

            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (null != items) {
            ((BaseViewHolder)viewHolder).setClickListener(itemClickListener);
            ((BaseViewHolder)viewHolder).setLongClickListener(longClickListener);

            // The header row gets listeners but no data. Users are bound with position - 1, which
            // is their index in items.
            if (position > 0 && getItem(position) != null) {
                User user = (User) getItem(position);
                ((FriendViewHolder) viewHolder).bind(user, position - 1);

                // A row shows its index label only when it is the position its own section maps
                // back to, that is, the first row of that section.
                if (position == getPositionForSection(getSectionForPosition(position))) {
                    ((FriendViewHolder) viewHolder).setIndexVisibility(View.VISIBLE);
                } else {
                    ((FriendViewHolder) viewHolder).setIndexVisibility(View.GONE);
                }
            }
        }
    }
}
