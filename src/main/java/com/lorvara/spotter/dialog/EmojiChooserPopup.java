/*
 * Shows sixteen emoji images in a grid inside a popup. The constructor inflates the grid into the
 * inherited anchor view and fills a BaseListAdapter with DrawableResource entries built from fixed
 * code strings. createPopup wraps that view in a full-width window. Taps on items reach the
 * listener passed through setListener.
 */
package com.lorvara.spotter.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lorvara.callback.BaseListAdapter;
import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.datacenter.DrawableResource;
import com.lorvara.util.CoordTransform;

import java.util.ArrayList;
import java.util.List;

public class EmojiChooserPopup extends PopupHelper {

	GridView gridView;
	BaseListAdapter adapter;
	public EmojiChooserPopup(Context context) {
		// Stored in the inherited anchor field, which createPopup then uses as the popup content.
		anchor= LayoutInflater.from(context).inflate(R.layout.ctrl_emojichooser, null,false);
		gridView=(GridView) anchor.findViewById(R.id.gridview);
		adapter=new BaseListAdapter(context, 452);
		initEmojis();
		gridView.setAdapter(adapter);
	}

	private void initEmojis() {
		String[] codes={"e01","e02","e03","e04","e05","e06","e07","e08",
		"e09","e10","e11","e12","e13","e14","e15","e16"};

		List<DrawableResource> items=new ArrayList<>();
		for (int i = 0; i < codes.length; i++) {
			items.add(new DrawableResource(codes[i]));
		}
		adapter.setItems(items);
	}

	public void setListener(BaseViewHolder.ClickListener listener) {
		adapter.setOnItemClickListener(listener);
	}

	@Override
	protected PopupWindow createPopup() {
		// Not focusable, so the window underneath keeps input focus while the grid is shown.
		return new PopupWindow(anchor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	}

	public void showAbove(View view) {
		// The vertical offset lifts the popup past the anchor's own height plus 240dp more; at
		// density 2 with a 100px tall view it is -(480+100) = -580 px.
		showAsDropDown(view, 0, -CoordTransform.dpToPx(240,view.getContext())-view.getHeight());
	}
}
