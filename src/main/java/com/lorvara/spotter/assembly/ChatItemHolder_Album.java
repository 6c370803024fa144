/*
 * Shows a chat card that wraps one album entry. bind sets a title chosen by the item's type and
 * hands the item's SpotDetail to a nested StickItemHolder. When the item has no SpotDetail yet, a
 * detail request is sent with this holder as listener, and onItemEvent stores the reply on the
 * item and rebinds the nested holder.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.StickDetailRequest;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;

import org.json.JSONObject;

public class ChatItemHolder_Album extends ActivityCardHolder implements
		ItemEventListener {
	TextView titleView;
	StickItemHolder albumHolder;

	public ChatItemHolder_Album(View v) {
		super(v);
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		titleView = (TextView) v.findViewById(R.id.tv_title);
		View albumLayout = v.findViewById(R.id.layout_album);
		albumHolder = new StickItemHolder(albumLayout);
		albumHolder.setImageWidth(CoordTransform.dpToPx(200.0F, v.getContext()));
	}

	@Override
	public void bind(Object object, int position) {
		super.bind(object, position);

		if (titleView != null) {
			// Type 14 gets the unlock title, 6 the burst title and 7 the new-post title; any other
			// type falls back to the recommend title.
			if (item.getType() == 14) {
				titleView.setText(titleView.getContext().getString(
						R.string.notify_unlock));
			} else if (item.getType() == 6) {
				titleView.setText(titleView.getContext().getString(
						R.string.notify_burst));
			} else if (item.getType() == 7) {
				titleView.setText(titleView.getContext().getString(
						R.string.letter_newpost));
			} else {
				titleView.setText(titleView.getContext().getString(R.string.recommend_post));
			}
		}

		albumHolder.setLongClickListener(childLongClickListener);

		try {
			SpotDetail sd = (SpotDetail) item.getData();
			if (sd != null) {
				albumHolder.bind(sd, position);
			} else {
				albumHolder.bind(null, position);
				
				try {
					JSONObject json = new JSONObject(item.getJson());
					StickDetailRequest req = new StickDetailRequest();
					req.setType(4);
					req.setItemId("" + item.getId());
					// The payload key may be upper or lower case; the upper-case key wins when
					// present, and optString gives an empty string for a missing key instead of
					// throwing.
					if (json.has("STID")) {
						req.setStId(json.optString("STID"));
					} else {
						req.setStId(json.optString("stid"));
					}
					if (json.has("AURID")) {
						req.setAurId(json.optString("AURID"));
					} else {
						req.setAurId(json.optString("aurid"));
					}
					RequestHelper.getRequest(10, req, this);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemEvent(int act) {
	}

	@Override
	public void onItemEvent(int act, Object res, Object req) {
		switch (act) {
		case 10:
			StickDetailRequest request = (StickDetailRequest) req;
			int optId = FormatUtil.parseInt(request.getItemId());
			// Holders are recycled, so a reply is applied only while the request's item id, parsed
			// back from text, still equals the current item's id.
			if (optId == item.getId()) {
				SpotDetail sd = (SpotDetail) res;
				item.setData(sd);
				// Stored details are always marked hidden.
				if (!sd.isHidden()) {
					sd.setHidden(true);
				}
				// The current adapter position is used because the position given to bind may be
				// out of date when the reply arrives.
				albumHolder.bind(sd, getAdapterPosition());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemEvent(int act, Object req) {
	}

	@Override
	public void clearListeners() {
		super.clearListeners();
		albumHolder.clearListeners();
	}
}
