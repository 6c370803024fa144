/*
 * Pairs two RecommendAlbumHolder cells, built from item_1 and item_2 when present, and fills them
 * in order from a list of StickInfo. The module's own itemClickListener is passed down to each
 * filled cell.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.StickInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendPhotoModuleHolder extends BaseHolder {
	public static int LayoutRes = R.layout.item_recommedphoto_module;

	List<RecommendAlbumHolder> subHolders;

	public RecommendPhotoModuleHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void inflateView(View inflatedView) {

		subHolders = new ArrayList<RecommendAlbumHolder>();
		View view = null ;
		view = inflatedView.findViewById(R.id.item_1);
		if(view!=null){
			subHolders.add( new RecommendAlbumHolder(view));
		}
		view = inflatedView.findViewById(R.id.item_2);
		if(view!=null){
			subHolders.add( new RecommendAlbumHolder(view));
		}
		
	}

	@Override
	public void setInfo(Object object, int position) {

		if (object instanceof ArrayList) {
			List<StickInfo> stickInfos = (ArrayList<StickInfo>) object;
			if(stickInfos!=null)
			for (int i = 0; i < subHolders.size(); i++) {
				// When the list is shorter than the cells, the rest get null, and
				// RecommendAlbumHolder.setInfo turns such a cell invisible; a one-item list leaves
				// the second cell blank.
				if (i < stickInfos.size()) {
					subHolders.get(i).setOnItemClickListener(itemClickListener);
					subHolders.get(i).setInfo(stickInfos.get(i), i);
				} else {
					subHolders.get(i).setInfo(null, i);
				}
			}
		}
	}

	@Override
	public boolean needKeptInAdapter() {
		return true;
	}

	@Override
	public void onDestroy() {
		// Passes destroy on to each cell; the list itself is kept.
		for (int i = 0; i < subHolders.size(); i++) {
			subHolders.get(i).onDestroy();
		}
	}
}
