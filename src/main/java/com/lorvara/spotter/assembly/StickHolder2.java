/*
 * Shows a spot post: a title from its first photo's info, a landmark line led by a map-marker icon
 * glyph, and either one large image or a horizontal strip of photo thumbnails. Tapping the row or
 * any thumbnail stores the post's note on the LocoApplication and starts StickDetailActivity.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StickHolder2 extends ImageBaseHolder {
    RecyclerView recyclerView;
    TextView titleView, landmarkView;
    ClickableAdapter adapter;

    SpotDetail stick;
    ArrayList<SpotPhoto> stickList;

    public StickHolder2(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View holderView) {
        imageView = (ImageView)holderView.findViewById(R.id.imageview);
        titleView = (TextView)holderView.findViewById(R.id.tv_title);
        landmarkView = (TextView)holderView.findViewById(R.id.tv_landmark);
        // The font is loaded from assets so that the fa_map_marker string renders as an icon glyph
        // in the landmark line.
        landmarkView.setTypeface(Typeface.createFromAsset(landmarkView.getContext().getAssets(), "fontawesome-webfont.ttf"));

        recyclerView = (RecyclerView)holderView.findViewById(R.id.recyclerview);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(holderView.getContext(), 1);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        // One adapter is created per holder, and each bind gives it new photos instead of
        // replacing it.
        adapter = new ClickableAdapter(holderView.getContext(), HolderType.ThumbImage60);
        recyclerView.setAdapter(adapter);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(stick == null) {
                    return;
                }
                Intent intent = new Intent(view.getContext(), StickDetailActivity.class);
                LocoApplication app = (LocoApplication) (view.getContext().getApplicationContext());
                // The note is handed over through the application object before the activity
                // starts; the intent itself carries no extras.
                app.setCurrentNote(stick.getNote());
                view.getContext().startActivity(intent);
            }
        });

        adapter.setItemClickListener(new BaseViewHolder.ClickListener(){
            @Override
            public void onItemClicked(View view, Object item, int position) {
                // Thumbnail taps reuse the row's click handler, so both open the same detail
                // screen.
                itemView.performClick();
            }
        });
    }

    @Override
    public void bind(Object item, int position) {
        stick = (SpotDetail)item;
        // A non-null stick must have a note with a non-null photo list and first photo, or the
        // calls below throw.
        if(stick != null){
            stickList = stick.getNote().getPhotos();

            PostDetail note = stick.getNote();
            if(StringUtil.isNotEmpty(note.getFirstPhoto().getInfo())) {
                titleView.setText(note.getFirstPhoto().getInfo());
                titleView.setVisibility(View.VISIBLE);
            }
            else{
                titleView.setVisibility(View.GONE);
            }

            String mapMarkerString = landmarkView.getContext().getString(R.string.fa_map_marker);
            String stickTitle = mapMarkerString + " " + stick.getStLandmark();
            landmarkView.setText(stickTitle);

            // With more than one photo the thumbnail strip shows. With exactly one, a thumbnail
            // URL built from getLabel2 loads into the large image. With none, both are hidden.
            if(stickList.size() > 1) {
                recyclerView.setVisibility(View.VISIBLE);
                // Clears any picture left from a previous bind before the view is hidden.
                imageView.setImageResource(0);
                imageView.setVisibility(View.GONE);
            }
            else if(stickList.size() == 1) {
                recyclerView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                final String imagePath = RemoteServer.getInstance().resolveThumbUrl(stick.getLabel2());
                ImageLoader.getInstance().displayImage(imagePath, imageView);
            }
            else {
                recyclerView.setVisibility(View.GONE);
                imageView.setImageResource(0);
                imageView.setVisibility(View.GONE);
            }
        }
        else{
            // With no stick the row is emptied, but the strip stays visible, bound to a null list.
            stickList = null;
            titleView.setText("");
            landmarkView.setText("");
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter gets the photo list in every case, even when the strip is hidden.
        adapter.setItems(stickList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void recycle() {
        // Detaches the adapter attached in initViews.
        recyclerView.setAdapter(null);
    }
}
