/*
 * Binds the party editor row: name and description fields that write straight into the bound
 * PartyDetail, and a horizontal photo strip. The strip's list ends with one SizedItem placeholder
 * tile; photos are inserted just before it, and rebinding clears everything except that tile. A
 * tap delivering "plus" is forwarded to clickListener with option -3, and a delete (option -1)
 * removes the item from the adapter. getSelectedPhotos reads back every item except the last as
 * PhotoItem.
 */
package com.lorvara.spotter.club;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.LayoutItem;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.ColorPalette;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.spotter.datacenter.SizedItem;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PartyEditHolder extends ImageBaseHolder{

    EditText partyName;
    EditText partyDesc;
    ImageView labelImage;
    RecyclerView recyclerView;
    ItemAdapter adapter;
    /**
     * Photo tiles followed by one SizedItem placeholder at the end; inserts go at size-1 to keep
     * it last.
     */
    ArrayList<LayoutItem> photos;
    PartyDetail partyInfo;

    public PartyEditHolder(View itemView){
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        partyName = (EditText) rootView.findViewById(R.id.et_party_name);
        partyDesc = (EditText) rootView.findViewById(R.id.et_party_desc);
        labelImage = (ImageView) rootView.findViewById(R.id.iv_label);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter(recyclerView.getContext());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View v, Object data, int option) {
                if(data instanceof String && "plus".equals(data)){
                    if(clickListener!=null){
                        clickListener.onItemClick(v,null,-3);
                    }
                }else if(option==-1){//delete
                    // The index is looked up before removal, since the item is gone afterwards;
                    // notifyItemRemoved is skipped when the item was not found.
                    int index = adapter.indexOfItem(data);
                    adapter.removeItem(data);
                    if(index!=-1){
                        adapter.notifyItemRemoved(index);
                    }
                }
            }
        });
        // Starts with only the placeholder, so the strip shows just that tile until photos are
        // added.
        photos = new ArrayList<>();
        photos.add(new SizedItem());
        adapter.setItems(photos);
        partyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires on the setText in bind; partyInfo is assigned first there, so the
                // text lands in the newly bound detail.
                partyInfo.setPartyName(editable.toString());
            }
        });
        partyDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                partyInfo.setPartyDesc(editable.toString());
            }
        });
        // Drawn once here with empty text and the next palette color; bind does not redraw it.
        labelImage.setImageDrawable(new TextCircleDrawable("",-1,CoordTransform.dpToPx(16f,labelImage.getContext()), ColorPalette.nextColor()));
    }

    @Override
    public void bind(Object object,int pos) {
        partyInfo = (PartyDetail) object;
        // Fields are only overwritten when the detail has text, so an empty name or description
        // leaves the field's current text in place.
        if(StringUtil.isNotEmpty(partyInfo.getPartyName())){
            partyName.setText(partyInfo.getPartyName());
        }
        if(StringUtil.isNotEmpty(partyInfo.getPartyDesc())){
            partyDesc.setText(partyInfo.getPartyDesc());
        }
        // Clears all but the last element, the placeholder: [a, b, tile] becomes [tile].
        photos.subList(0, photos.size()-1).clear();
        ArrayList<SpotPhoto> imgs = partyInfo.getImgs();
        if(imgs!=null && imgs.size()>0){
            for(SpotPhoto sp:imgs){
                PhotoItem pi = new PhotoItem();
                pi.setPath(sp.getLabel2());
                pi.setRotation(sp.getOrientation());
                pi.latitude = sp.getLatitude();
                pi.longitude = sp.getLongitude();
                // The photo timestamp is in seconds and dateTaken in milliseconds: 1700000000
                // becomes 1700000000000.
                pi.dateTaken = sp.getTimestamp()*1000L;
                pi.setIndex(302);
                // Insert before the placeholder so it stays at the end.
                photos.add(photos.size()-1,pi);
            }
        }
        adapter.notifyDataSetChanged();
    }

    void addPhotos(List<PhotoItem> newPhotos){
        if(newPhotos!=null){
            for(PhotoItem model:newPhotos){
                // New photos get the same index value as bound ones and go before the placeholder.
                model.setIndex(302);
                photos.add(photos.size()-1,model);
            }
            adapter.notifyDataSetChanged();
        }
    }

    ArrayList<PhotoItem> getSelectedPhotos(){
        ArrayList<PhotoItem> models = new ArrayList<>();
        // Stops one short of the count to skip the trailing placeholder; every other item must be
        // a PhotoItem for the cast to succeed.
        for(int i=0;i<adapter.getItemCount()-1;i++){
            PhotoItem pi = (PhotoItem)adapter.getItem(i);
            models.add(pi);
        }
        return models;
    }
}
