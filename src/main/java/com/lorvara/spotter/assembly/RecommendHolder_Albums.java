/*
 * Shows a list of StickInfo albums in a grid. It uses one AlbumGridAdapter per holder, built in
 * the constructor with an AlbumsItemClickListener for item clicks. Each setInfo with an ArrayList
 * replaces the adapter's data and sets the adapter on the grid again.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.StickInfo;

import java.util.ArrayList;

public class RecommendHolder_Albums extends BaseHolder {
	public static int LayoutRes = R.layout.grid_recommend_albums;
	
	private TextView tvtitle;
    private GridView gridView;  
    AlbumGridAdapter adapter ;  
    
    public RecommendHolder_Albums(View itemView) {
		super(itemView);
		adapter = new AlbumGridAdapter(itemView.getContext(), 224);
		adapter.setOnItemClickListener(new AlbumsItemClickListener(this));
	}
    
	@Override
	public void inflateView(View inflatedView)  {
		tvtitle =  (TextView) inflatedView.findViewById(R.id.xtvtitle);
        gridView=(GridView) inflatedView.findViewById(R.id.gridview);
	}
	
	@Override
	public void setInfo(Object object, int position) {

		// Other objects leave the grid showing its previous data.
		if (object instanceof ArrayList) {
			ArrayList<StickInfo> list = (ArrayList<StickInfo>) object ;
			adapter.setData(list);
			gridView.setAdapter(adapter);
		}
	}

}
