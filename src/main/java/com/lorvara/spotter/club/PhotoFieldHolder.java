/*
 * Shows a photo form field as a horizontal list of photo items, optionally ending with an add
 * placeholder. bind converts the field's SpotPhoto list into selector PhotoItems, and addPhotos
 * inserts newly picked ones ahead of the placeholder. getSelectedPhotos and getPhotoCount read the
 * list back without the placeholder. Taps on the add entry go to the owner's click listener, while
 * taps on photos either open a viewer or, when editable, remove the photo.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.NamedItem;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.controller.ShowImageActivity;
import com.lorvara.spotter.datacenter.SizedItem;
import com.lorvara.spotter.datacenter.SpotPhoto;

import java.util.ArrayList;
import java.util.List;

public class PhotoFieldHolder extends ImageBaseHolder {
    TextView titleView;
    RecyclerView photoList;
    ArrayList<LayoutItem> photoItems;
    ItemAdapter photoAdapter;

    FormItem formItem;

    boolean showAdd = true;
    boolean editable = true;

    public PhotoFieldHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_title);
		photoList = (RecyclerView) view.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		photoList.setLayoutManager(layoutManager);

		photoAdapter = new ItemAdapter(itemView.getContext());
		photoList.setAdapter(photoAdapter);
		// Tapping the add entry reports this holder with index -3 to the owner, which uses it to
		// open the picker. In read-only mode, a tap on a named item publishes the field's photos
		// to the application and opens the viewer at that index. In editable mode the tapped item
		// is removed, and the removal is animated only if the item was found.
		photoAdapter.setItemClickListener(new ClickListener() {

			@Override
			public void onClick(View view, Object object, int index) {
				if(object instanceof String && "plus".equals(object)) {
					// 点击添加图片的图标
					if (clickListener != null) clickListener.onClick(view, PhotoFieldHolder.this, -3);
				} else {
					if(!editable) {
						if(object instanceof NamedItem) {
							Intent intent = new Intent(view.getContext(), ShowImageActivity.class);
							((LocoApplication)view.getContext().getApplicationContext()).setSelectedList(formItem.getItems());
							intent.putExtra("index", index);
                            view.getContext().startActivity(intent);
						}
						return;
					}
					int cIndex = photoAdapter.indexOfItem(object);
					photoAdapter.removeItem(object);
					if (cIndex != -1) photoAdapter.notifyItemRemoved(cIndex);
				}
			}
		});
	}

	@Override
	public void bind(Object object, int index) {
		formItem = (FormItem) object;
		
		// Set titleView.
		if (formItem.isRequired()) {
			titleView.setText(formItem.getKey() + "*");
		} else {
			titleView.setText(formItem.getKey());
		}

		// Transform SpotPhoto list to photoSelector's PhotoItem list.
		photoItems = new ArrayList<>();
		ArrayList<SpotPhoto> list = formItem.getItems();
		if (list != null && list.size() > 0) {
			for (SpotPhoto cItem : list) {
				PhotoItem item = new PhotoItem();
				item.setPath(cItem.getLabel2());
				item.setRotation(cItem.getOrientation());
				item.latitude = cItem.getLatitude();
				item.longitude = cItem.getLongitude();
				// Multiplies the stored timestamp by 1000 for dateTaken, e.g. 1500 becomes
				// 1,500,000.
				item.dateTaken = cItem.getTimestamp()*1000L;
				if (editable) {
					item.setIndex(302);
				} else {
					item.setIndex(300);
				}
				photoItems.add(item);
			}
		}

		// Set adapters.
        if (showAdd) {
            // The placeholder goes last, so the helpers below can detect it by checking only the
            // final adapter entry.
            photoItems.add(new SizedItem());
        }
		photoAdapter.setItems(photoItems);
		photoAdapter.notifyDataSetChanged();
	}


	public void setShowAdd(boolean flag) {
		showAdd = flag;
	}

	public void setEditable(boolean flag) {
		editable = flag;
	}

	public FormItem getFormItem() {
		return formItem;
	}

	/**
	 * Needs a prior bind, which creates photoItems. The editable flag picks the same index marker
	 * that bind uses.
	 */
	public void addPhotos(List<PhotoItem> list) {
		if (list != null) {
			for (PhotoItem item : list) {
				if (editable) {
					item.setIndex(302);
				} else {
					item.setIndex(300);
				}
				// Inserting before the placeholder, when present, keeps it last.
				photoItems.add(photoItems.size() - placeholderCount(), item);
			}
			photoAdapter.notifyDataSetChanged();
		}
	}

	public int getPhotoCount() {
		// The placeholder entry, when present, is not counted, e.g. 3 photos plus the placeholder gives 3.
		return photoAdapter.getItemCount() - placeholderCount();
	}

	/**
	 * Returns 1 when the adapter's last entry is the SizedItem placeholder, and 0 otherwise,
	 * including for an empty adapter.
	 */
	private int placeholderCount() {
		int count = photoAdapter.getItemCount();
		return (count > 0 && photoAdapter.getItem(count - 1) instanceof SizedItem) ? 1 : 0;
	}

	public ArrayList<PhotoItem> getSelectedPhotos() {
		ArrayList<PhotoItem> list = new ArrayList<>();
		// Stops before the add placeholder, when present.
		for (int index = 0; index < photoAdapter.getItemCount() - placeholderCount(); index++) {
			list.add((PhotoItem) photoAdapter.getItem(index));
		}
		return list;
	}

}
