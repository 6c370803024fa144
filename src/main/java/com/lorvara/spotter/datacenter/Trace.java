/*
 * A Spot extended with the visiting user and two local flags, newTrace and hidden. parse lets Spot
 * read the JSON first and then builds the visitor from separate flat keys.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.lorvara.util.DateUtils;

import java.sql.Date;

import org.json.JSONObject;

public class Trace extends Spot {

	UserBase visitor;
	boolean newTrace;
	boolean hidden;

	public UserBase getVisitor() {
		return visitor;
	}
	
	public void setNewTrace(boolean newTrace) {
		this.newTrace = newTrace;
	}
	
	public boolean isNewTrace() {
		return newTrace;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public int getKind() {
		return 233;
	}

	/**
	 * Builds "date\ntime" and sets a 10 dip size on the range from index 4 to timeStr.length()+5.
	 * The start is fixed while the end depends on the time text, so a five-character time gives
	 * indices 4 to 10, whatever the date length.
	 */
	public static Spannable formatTraceTime(long time){
		Date date = new Date(time);
		String dateStr = DateUtils.formatDate(date);
		String timeStr = DateUtils.formatHourMinute(date);
		SpannableString ss = new SpannableString(dateStr+"\n"+timeStr);
		AbsoluteSizeSpan dateSize = new AbsoluteSizeSpan(10, true);  
		ss.setSpan(dateSize, 4, timeStr.length()+5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return ss;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// The visitor is built only when f_urid is present; otherwise it is left unchanged.
		// Missing fusername or nickname keys become "" through optString.
		if (json.has("f_urid")) {
			this.visitor = new UserBase();
			this.visitor.setUserIdStr(json.optString("f_urid"));
			this.visitor.setUserName(json.optString("fusername"));
			this.visitor.setNickname(json.optString("nickname"));
		}
		
	}
	
	public static final Parcelable.Creator<Trace> CREATOR = new TraceCreator();
}
