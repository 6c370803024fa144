/*
 * Adds a creation time to the friend row. After the parent binds the PartyHost, its created time
 * is parsed as seconds and multiplied by 1000 to give milliseconds, for example 60 becomes 60000.
 * DateUtils then formats the result.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.club.PartyHost;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;

public class TimeHolder extends BaseFriendViewHolder {

	TextView timeView;
	
	public TimeHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		timeView = (TextView) view.findViewById(R.id.tv_time);
	}
	
	@Override
	public void bind(Object data, int position) {
		super.bind(data, position);
		PartyHost item = (PartyHost) data;
		long time = FormatUtil.parseLong(item.getCreatedTime()) * 1000L;
		timeView.setText(DateUtils.formatDateMillis(time));
	}

}
