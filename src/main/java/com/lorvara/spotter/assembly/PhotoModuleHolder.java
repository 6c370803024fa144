/*
 * Groups up to five StickPhotoViewHolder sub-holders, one for each of item_1 to item_5 found in
 * the layout, and spreads a list of StickInfo over them in order. setTimeNotifyer should come
 * before setInfo, because each filled sub-holder subscribes to whatever notifier is stored at that
 * moment. onDetached and onDestroy are passed on to every sub-holder.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.StickInfo;
import com.lorvara.spotter.util.TimeNotifier;

import java.util.ArrayList;
import java.util.List;

public class PhotoModuleHolder extends BaseHolder {

	List<StickPhotoViewHolder> subHolders;

	TimeNotifier timeNotifyer;
	
	public PhotoModuleHolder(View itemView) {
		super(itemView);

	}

	@Override
	public void inflateView(View inflatedView) {
		// A missing item view is skipped, so later views move down an index: without item_2, the
		// sub-holder for item_3 sits at index 1.
		subHolders = new ArrayList<StickPhotoViewHolder>();
		StickPhotoViewHolder holder1 = null ;
		View view = inflatedView.findViewById(R.id.item_1);
		if(view!=null){
			holder1 = new StickPhotoViewHolder(view);
			subHolders.add( holder1 );
		}
		view = inflatedView.findViewById(R.id.item_2);
		if(view!=null){
			holder1 = new StickPhotoViewHolder(view);
			subHolders.add( holder1 );
		}
		view = inflatedView.findViewById(R.id.item_3);
		if(view!=null){
			holder1 = new StickPhotoViewHolder(view);
			subHolders.add( holder1 );
		}
		view = inflatedView.findViewById(R.id.item_4);
		if(view!=null){
			holder1 = new StickPhotoViewHolder(view);
			subHolders.add( holder1 );
		}
		view = inflatedView.findViewById(R.id.item_5);
		if(view!=null){
			holder1 = new StickPhotoViewHolder(view);
			subHolders.add( holder1 );
		}
	}

	public void setTimeNotifyer(TimeNotifier timeNotifyer){
		this.timeNotifyer = timeNotifyer ;
	}
	
	@Override
	public void setInfo(Object object, int position) {
		if(object instanceof ArrayList){
			List<StickInfo> stickInfos = (ArrayList<StickInfo>) object ;
			if(stickInfos!=null)
			for(int i=0;i<subHolders.size(); i++){
				// With three infos and five sub-holders, slots 0 to 2 are subscribed and filled
				// and slots 3 and 4 get null.
				if(i < stickInfos.size()){
					subHolders.get(i).subscribe(timeNotifyer);
					subHolders.get(i).setInfo( stickInfos.get(i),i);
				}else{
					subHolders.get(i).setInfo( null,i);
				}
			}
		}
	}
	
	@Override
	public boolean needKeptInAdapter(){
		return true ;
	}

	@Override
	public void onDetached(){
		super.onDetached();
		timeNotifyer = null ;
		for(int i=0;i<subHolders.size(); i++){
			subHolders.get(i).onDetached();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		for(int i=0;i<subHolders.size(); i++){
			subHolders.get(i).onDestroy();
		}
		// Once the list is cleared, a later setInfo or onDetached loops over nothing.
		subHolders.clear();
		
	}
}
