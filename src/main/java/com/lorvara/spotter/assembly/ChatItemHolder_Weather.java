/*
 * Shows a weather-gift chat card: bind picks a tip text from the payload's op code and shows the
 * thumbnail of the related spot, and a tap on the card opens StickDetailActivity. When the item
 * has no SpotDetail, bind builds a partial one from the payload ids and stores it on the item, so
 * later binds and the click handler reuse it. If that detail has no image URL, a detail request is
 * sent with this holder as listener. The reply then replaces the item data and loads the
 * thumbnail.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.StickDetailRequest;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ChatItemHolder_Weather extends ActivityCardHolder implements
		ItemEventListener {

	ImageView photoView;
	TextView textView;
	String youLabel;

	public ChatItemHolder_Weather(View v) {
		super(v);
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		textView = (TextView) v.findViewById(R.id.tv_tip);
		photoView = (ImageView) v.findViewById(R.id.iv_photo);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpotDetail sd = (SpotDetail) item.getData();
				if (sd != null) {
					Intent intent = new Intent(v.getContext(),
							StickDetailActivity.class);
					// A note already loaded on the spot is handed over through the application
					// object; otherwise the activity gets the spot id and owner id as extras.
					if (sd.getNote() != null) {
						((LocoApplication) photoView.getContext()
								.getApplicationContext()).setCurrentNote(sd
								.getNote());
					} else {
						intent.putExtra("fromType", 4);
						intent.putExtra("Id", "" + sd.getStid());
						intent.putExtra("source", "" + sd.getUserId());
					}
					v.getContext().startActivity(intent);
				}
			}
		});
		// youLabel is set last in initViews so a subclass can overwrite it after calling super.
		youLabel = textView.getContext().getString(R.string.you);		
	}

	@Override
	public void bind(Object object, int position) {
		super.bind(object, position);
		// display different text according to the operation
		try {
			JSONObject json = new JSONObject(item.getJson());
			String msg = "";
			// Ops 1 to 4 pick the sunshine, cloud, wind and cold tips; a missing or other op gives
			// the general weather message. Each one is formatted with youLabel.
			switch (json.optInt("op")) {
			case 1:
				msg = textView.getContext().getString(R.string.tip_got_sunshine, youLabel);
				break;
			case 2:
				msg = textView.getContext().getString(R.string.tip_got_cloud, youLabel);
				break;
			case 3:
				msg = textView.getContext().getString(R.string.tip_got_wind, youLabel);
				break;
			case 4:
				msg = textView.getContext().getString(R.string.tip_got_cold, youLabel);
				break;
			default:
				msg =  textView.getContext().getString(R.string.message_giveweather, youLabel);
				break;
			}
			textView.setText(msg);

			SpotDetail sd = (SpotDetail) item.getData();
			if (sd == null) {
				sd = new SpotDetail();
				// The upper-case key is read first; the spot id falls back to stid and the user id
				// to URID, and optInt gives 0 when neither key exists.
				if (json.has("STID")) {
					sd.setStid(json.optInt("STID"));
				} else {
					sd.setStid(json.optInt("stid"));
				}

				if (json.has("AURID")) {
					sd.setUserId(json.optInt("AURID"));
				} else {
					sd.setUserId(json.optInt("URID"));
				}
				item.setData(sd);
			}
			if (StringUtil.isNotEmpty(sd.getImageUrl())) {
				ImageLoader.getInstance().displayImage(
						RemoteServer.getInstance().resolveThumbUrl(sd.getImageUrl()),
						photoView);
			} else {
				// get spot_detail
				StickDetailRequest req = new StickDetailRequest();
				req.setType(4);
				req.setItemId("" + item.getId());
				req.setStId("" + sd.getStid());
				req.setAurId("" + sd.getUserId());
				RequestHelper.getRequest(10, req, this);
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
			// Only a reply for the item this recycled holder still shows is applied; it is marked
			// hidden and its thumbnail loaded.
			if (optId == item.getId()) {
				SpotDetail sd = (SpotDetail) res;
				item.setData(sd);
				if (!sd.isHidden()) {
					sd.setHidden(true);
				}
				ImageLoader.getInstance().displayImage(
						RemoteServer.getInstance().resolveThumbUrl(sd.getImageUrl()),
						photoView);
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
		// Cancelling the pending load keeps a finished download from landing in a view that now
		// shows another item.
		ImageLoader.getInstance().cancelDisplayTask(photoView);
	}
}
