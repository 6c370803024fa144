/*
 * Keeps a set of views keyed by string tags and lets one of them be selected at a time, like a tab
 * bar. addTab stores each view, writes its tag onto the view and sends its clicks to one shared
 * click handler. A click on a tag that is not already selected marks that view selected, clears
 * the rest, and reports the change to an optional OnSelectionListener. selectTab takes the same
 * path in code by simulating a click, so the map, the selected tag and the listener are all read
 * from that one handler.
 */
package com.lorvara.spotter.commonview;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SelectableGroup {

    /**
     * Tag of the current selection; stays null until the first click is handled.
     */
    String selectedTag;

    public String getSelectedTag() {
        return selectedTag;
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionListener {
        public void onTabSelected(String tag, View view);

        public void onTabUnselected(String tag, View view);
    }

    OnSelectionListener listener;

    Map<String, View> views = new HashMap<String, View>();

    public SelectableGroup() {

    }

    /**
     * Overwrites the view's tag with the group tag, which the click handler reads back. Returns
     * this so calls can be chained.
     */
    public SelectableGroup addTab(String tag, View view) {
        views.put(tag, view);
        view.setTag(tag);
        view.setOnClickListener(clickListener);

        return this;
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // Clicking the tab that is already selected does nothing, so no callbacks fire again
            // for it.
            if (tag != null && !tag.equals(getSelectedTag())) {
                Set<Entry<String, View>> s = views.entrySet();
                for (Entry<String, View> e : s) {
                    View view = e.getValue();
                    if (view != null) {
                        String t = e.getKey();
                        if (tag.equals(t)) {
                            view.setSelected(true);
                        } else {
                            // Only the previously selected tag gets onTabUnselected, and it fires
                            // before its view is deselected. This works because selectedTag is
                            // still the old value inside the loop.
                            if(listener!=null && t.equals(selectedTag)) {
                                listener.onTabUnselected(t, view);
                            }
                            view.setSelected(false);
                        }
                    }
                }
                // Updated only after the loop so the loop above can still find the old selection.
                selectedTag = tag;

                // Runs after any onTabUnselected, so listeners always see the unselect before the
                // select.
                if(listener!=null) listener.onTabSelected(tag, getView(tag));
            }
        }
    };

    /**
     * Returns null for a tag that was never added.
     */
    public View getView(String tag) {
        View view = null;
        try {
            view = views.get(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * performClick goes through the shared click handler, so selection and callbacks behave as for
     * a real tap. A null or unknown tag is ignored.
     */
    public void selectTab(String tag) {
        if (tag != null) {
            View view = getView(tag);
            if (view != null) {
                view.performClick();
            }
        }
    }
}
