/*
 * Manages four tab views as an exclusive set. Each TabItemHolder reports its tap to one shared
 * clickListener. That listener marks the tapped tab selected, deselects every other tab, and
 * notifies the TabListener with the tab's key. bindStats fills the counts, labels and keys, and
 * the last two tabs differ between one's own profile and another user's. The first bindStats call,
 * while no tab is selected, selects the first tab through a simulated click.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.view.View;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.datacenter.UserStats;

public class UserTabs {

    /**
     * The most recently tapped tab. It is null until the first click, real or simulated.
     */
    TabItemHolder selected;
    TabItemHolder[] tabs;

    Context context;
    ClickListener clickListener;
    TabListener listener;

    public UserTabs(View view) {
        context = view.getContext();
        clickListener = new ClickListener() {
            @Override
            public void onItemClick(View itemView, Object item, int position) {
                // TabItemHolder passes itself as the item, which is why the cast holds.
                selected = (TabItemHolder)item;
                selected.setSelected(true);
                // Other tabs are deselected and reported before onTabSelected fires for the new
                // tab.
                deselectOthers(selected);
                if (listener != null) {
                    listener.onTabSelected(selected, selected.key);
                }
            }
        };
        initTabs(view);
    }

    private void deselectOthers(TabItemHolder tab) {
        for (int i = 0; i < tabs.length; ++i) {
            // Every other tab gets onTabDeselected, even one that was not selected before.
            if (tabs[i] != tab) {
                tabs[i].setSelected(false);
                if (listener != null) {
                    listener.onTabDeselected(tabs[i], tabs[i].key);
                }
            }
        }
    }

    public void initTabs(View view) {
        // The view must contain item_1 to item_4. Each tab's index matches its role in bindStats.
        tabs = new TabItemHolder[4];
        tabs[0] = new TabItemHolder(view.findViewById(R.id.item_1));
        tabs[1] = new TabItemHolder(view.findViewById(R.id.item_2));
        tabs[2] = new TabItemHolder(view.findViewById(R.id.item_3));
        tabs[3] = new TabItemHolder(view.findViewById(R.id.item_4));

        tabs[0].setListener(clickListener);
        tabs[1].setListener(clickListener);
        tabs[2].setListener(clickListener);
        tabs[3].setListener(clickListener);
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public void bindStats(UserStats stats, boolean self) {
        tabs[0].setNumText(stats.getTraceNum());
        tabs[0].setNameText(context.getString(R.string.trace));
        tabs[0].setKey(UserCenterActivity.traceFragmentTag);

        tabs[1].setNumText(stats.getPostNum());
        tabs[1].setNameText(context.getString(R.string.posts));
        tabs[1].setKey(UserCenterActivity.userPostFragmentTag);

        // Own profile: favorites and a combined friends count. Another user's profile: separate
        // follows and fans tabs, each with a different fragment key.
        if (self) {
            tabs[2].setNumText(stats.getAddressAndCollectNumText());
            tabs[2].setNameText(context.getString(R.string.favs));
            tabs[2].setKey(UserCenterActivity.spotsFragmentTag);

            tabs[3].setNumText(stats.getAttentionAndFansTotal());
            tabs[3].setNameText(context.getString(R.string.friends));
            tabs[3].setKey(UserCenterActivity.followFansFragmentTag);
        } else {
            tabs[2].setNumText(stats.getAttentionNumText());
            tabs[2].setNameText(context.getString(R.string.follows));
            tabs[2].setKey(UserCenterActivity.followersSheetFragmentTag);

            tabs[3].setNumText(stats.getFansNumText());
            tabs[3].setNameText(context.getString(R.string.fans));
            tabs[3].setKey(UserCenterActivity.userSheetFragmentTag);
        }

        if (selected == null) {
            // The click goes through clickListener, so the TabListener also hears about this first
            // selection. Later binds keep the current tab.
            tabs[0].click();
        }
    }

    public String getSelectedKey() {
        // Returns null until a tab has been selected.
        return selected == null ? null : selected.key;
    }

    public interface TabListener {
        void onTabSelected(TabItemHolder holder, String key);
        void onTabDeselected(TabItemHolder holder, String key);
    }
}
