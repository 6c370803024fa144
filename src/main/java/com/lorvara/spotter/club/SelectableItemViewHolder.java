/*
 * Shows one tag as an image with a title whose selected state follows the tag's checked flag. bind
 * stores the tag, sets its name and loads the image from label2 resolved to a full URL. A click
 * passes the stored tag and the adapter position to the click listener if one is set, and unlike
 * the checkable holder it leaves the tag unchanged.
 */
package com.lorvara.spotter.club;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.TagItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SelectableItemViewHolder extends ImageBaseHolder {

    TextView titleText;

    TagItem item;

    public SelectableItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView=(ImageView)itemView.findViewById(R.id.imageview);
        titleText=(TextView)itemView.findViewById(R.id.textview);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null)
                    clickListener.onItemClick(v,item,getAdapterPosition());
            }
        });
    }

    @Override
    public void bind(Object data, int pos) {
        item=(TagItem)data;
        titleText.setText(item.getTagName());
        ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveOriginalUrl(item.getLabel2()), imageView);
        // Selection is shown only through the title's selected state, so the cell has no separate
        // check view.
        titleText.setSelected(item.isChecked());
    }
}
