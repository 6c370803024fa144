/*
 * Shows one tag as an image-and-title cell with a check mark that follows the tag's checked flag.
 * initViews finds the views and installs the click handler, and bind stores the tag, sets its
 * name, loads the image from its label2 resolved to a full URL, and shows or hides the check. A
 * click marks the stored tag checked, then passes it and the adapter position to the click
 * listener if one is set.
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

public class CheckableItemViewHolder extends ImageBaseHolder {

    TextView titleText;
    View checkIcon;

    TagItem item;

    public CheckableItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView=(ImageView)itemView.findViewById(R.id.imageview);
        titleText=(TextView)itemView.findViewById(R.id.textview);
        checkIcon=itemView.findViewById(R.id.iv_check);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setChecked(true);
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
        if (item.isChecked()) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check's space in the layout, so the cell does
            // not shift between states.
            checkIcon.setVisibility(View.INVISIBLE);
        }
    }
}
