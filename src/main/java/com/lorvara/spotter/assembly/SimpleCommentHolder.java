/*
 * Binds one comment line: the author's name followed by ":", a relative time, and the comment's
 * text parts. Name clicks and whole-row long presses go to listeners constructed with this holder.
 * setInfo records the position first and then skips binding for anything that is not a
 * CommentInfo.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.CommentInfo;
import com.lorvara.spotter.datacenter.NoteContent;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.util.DateUtils;
import com.lorvara.util.StringUtil;

import java.sql.Date;
import java.util.List;

public class SimpleCommentHolder extends BaseHolder {
	public static int LayoutRes = R.layout.item_comment_simple;

	private TextView tv_name;

	/**
	 * Updated on every bind, even when the object is then rejected.
	 */
	int pos;

	private TextView tv_description;
	TextView tv_time;
	CommentInfo info;

	public SimpleCommentHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void inflateView(View itemView) {
		tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		tv_description = (TextView) itemView.findViewById(R.id.tv_description);
		tv_time = (TextView)itemView.findViewById(R.id.tv_time);

		tv_name.setOnClickListener(new CommentNameClickListener(this));
		
		itemView.setOnLongClickListener(new CommentLongClickListener(this));
	}

	@Override
	public void setInfo(Object object, int position) {
		pos = position;

		// instanceof is already false for null. A rejected object leaves the previous comment on
		// screen.
		if (object == null || !(object instanceof CommentInfo)) {
			return;
		}

		info = (CommentInfo) object;

		UserBase userBase = info.getUser();

		tv_name.setText(userBase.getDisplayName() + ":");
		
		long timestamp = info.getTime();
		// English locales use the English relative-time format. The timestamp is in seconds and
		// long, so 1500000000 becomes 1500000000000 milliseconds without overflow.
		if (AppPreferences.LOCALE
				.startsWith("en")) {
			tv_time.setText(DateUtils.formatTimeAgoEnglish(new Date(
					timestamp * 1000)));
		} else {
			tv_time.setText(DateUtils.formatTimeAgo(new Date(timestamp*1000)));
		}
		
		if (info.getContents() != null && info.getContents().size() > 0) {
			List<NoteContent> contents = info.getContents();
			// Cleared before the appends so that a recycled row never keeps the previous comment's
			// text.
			tv_description.setText("");
			for (int i = 0; i < contents.size(); i++) {
				// Only parts whose getItemType() equals 1 are shown. Each is prefixed with an @ mention when
				// info.getAtUser() has a user with a non-empty, non-zero id.
				if (contents.get(i).getItemType() == 1) {
					UserBase atuser = info.getAtUser();
					if (atuser != null
							&& StringUtil.isNotEmpty(atuser.getUserIdStr())
							&& !"0".equals(atuser.getUserIdStr())) {
						tv_description
								.append("@" + atuser.getDisplayName() + " ");
					} 
					tv_description.append(contents.get(i).getContent());
				}
			}
		} else {
			// A null or empty contents list leaves the description blank.
			tv_description.setText("");
		}
	}

}
