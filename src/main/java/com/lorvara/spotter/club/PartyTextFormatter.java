/*
 * Static helpers that turn a PartyDetail's state codes, second-based timestamps and amounts into
 * display strings and spans for party screens. Timestamps arrive as strings, are parsed with
 * FormatUtil.parseLong and are multiplied by 1000 to build Dates. DateUtils.secondsSince gives a
 * negative count while the moment is still ahead. States 4 and 3 map to the canceled and finished
 * texts, and 2 means signup is closed where it is checked; other states fall through to time-based
 * text.
 */
package com.lorvara.spotter.club;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.lorvara.spotter.R;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;

import java.util.Date;

/**
 * 活动日期，费用、状态等显示文字
 */

public class PartyTextFormatter {

	public static String getStatusText(Context context, PartyDetail party){
		String text = "";
		if(party.getState() == 4){
			text = context.getString(R.string.party_canceled);
		}else if(party.getState() == 3){
			text = context.getString(R.string.party_finished);
		}else{
			// nowSec is negative before the start. Example: a start 5400 s ahead gives -5400,
			// which fails > -3600 but passes > -86400, so the text is 5400/3600 = 1 with "小时", the
			// fraction dropped.
			long nowSec = DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getStartTime()) * 1000));
			if(nowSec < 0){
				if(nowSec > -3600){
					text = context.getString(R.string.party_manage_schedule_near);
				}else if(nowSec > -3600 * 24){	//24小时内
					text = context.getString(R.string.party_manage_schedule_wait, 
							((int)(-nowSec/3600)) + "小时");
				}else if((nowSec > -3600 * 24 * 365)){	//365天内
					text = context.getString(R.string.party_manage_schedule_wait, 
							((int)(-nowSec/(3600 * 24))) + "天");
				}else{
					text = context.getString(R.string.party_manage_schedule_wait, 
							((int)(-nowSec/(3600 * 24 * 30))) + "月");
				}
			}else{
				// Once the start time is reached, zero or positive nowSec shows the started text
				// whatever the end time is.
				text = context.getString(R.string.party_started);	//进行中
			}
		}
		return text;
	}
	
	public static Spannable getDistanceSpannable(Context context, PartyDetail party){
		Spannable text = null;
		if(party.getState() == 4 
				||party.getState() == 3 
				||party.getState() == 2){
			String status = "";
			if(party.getState() == 4){
				status = context.getString(R.string.party_canceled);
			}else if(party.getState() == 3){
				status = context.getString(R.string.party_finished);
			}else if(party.getState() == 2){
				status = "已截止报名";
			}
			text = SpanUtils.createLinkSpan(status, context.getResources().getColor(R.color.dark), 12, "");
		}else{
			long nowSec = DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getSignupStartTime()) * 1000));
			// Signup is taken as not yet open when getCountdown is positive or the signup start is
			// still ahead. In either case the text is recomputed from the signup start time.
			if(party.getCountdown() > 0 || nowSec < 0){
				//报名未开始
				String countdown = PartyTextFormatter.getStartCountdown(party);
				text = SpanUtils.createLinkSpan("距离报名开始:  ", 
						context.getResources().getColor(R.color.orange), 12, 
						countdown);
			}else if(FormatUtil.parseLong(party.getSignupEndTime()) == 0){
				text = SpanUtils.createLinkSpan(getStatusText(context, party), 
						context.getResources().getColor(R.color.dark), 12, 
						"");
			}else{
				String countdown = PartyTextFormatter.getSignupCountdown(party);
				text = SpanUtils.createLinkSpan("距离报名截止:  ", 
						context.getResources().getColor(R.color.orange), 12, 
						countdown);
			}
		}
		return text;
	}
	
	public static Spannable getSignupSpannable(Context context, PartyDetail party){
		Spannable text = null;
		if(party.getState() == 4 || party.getState() == 3){
			text = null;	//活动已取消、结束
		}else if(party.getState() == 2){
			text = SpanUtils.createLinkSpan("已截止报名", 
					context.getResources().getColor(R.color.dark), 12, 
					"");
		}else{
			// Above 600, the text comes from getStartCountdown, which reads the signup start time
			// rather than the countdown value. At 600 or below, the countdown value itself is
			// passed to DateUtils.formatDateTimeMillis.
			if(party.getCountdown() > 0){
				String countdown = "";
				if(party.getCountdown() > 600){
					countdown = PartyTextFormatter.getStartCountdown(party);
				}else{
					countdown = DateUtils.formatDateTimeMillis(party.getCountdown());
				}
				text = SpanUtils.createLinkSpan("距离报名开始:  ", 
						context.getResources().getColor(R.color.white), 12, 
						countdown);
			}else if(FormatUtil.parseLong(party.getSignupEndTime()) != 0){
				Date endDate = new Date(FormatUtil.parseLong(party.getSignupEndTime()) * 1000);
				String endText = DateUtils.formatDateDotted(endDate);
				String endTimeText = DateUtils.formatHourMinute(endDate); 
				endText = endText + " " + endTimeText;
				
				// A deadline at midnight is shown as the date alone, so formatDateDotted is called
				// again to rebuild endText without the appended time.
				if("00:00".equals(endTimeText)){
					endText = DateUtils.formatDateDotted(endDate);
				}
				
				text = SpanUtils.createLinkSpan("报名截止日期:  ", 
						context.getResources().getColor(R.color.white), 12, 
						endText);
			}
		}
		return text;
	}
	
	//报名截止倒计时，分钟级别
	public static String getSignupCountdown(PartyDetail party){
		// Example: a deadline 90,000 s ahead gives -90000. That fails > -86400, so the text is
		// 90000/86400 = 1 day and 90000/3600 % 24 = 25 % 24 = 1 hour.
		long countdown = DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getSignupEndTime()) * 1000));
		String cntdnText = "";
		if(countdown < 0){
			if(countdown > -3600){
				cntdnText = ((int)(-countdown/60)) + "分钟";
			}else if(countdown > -86400){
				cntdnText = ((int)(-countdown/3600)) + "小时";
			}else{
				cntdnText = ((int)(-countdown/86400)) + "天" + ((int)(-countdown/3600%24)) + "小时";
			}
		}else{
			// A deadline that has been reached or passed returns the signup-closed text rather
			// than an empty string.
			cntdnText = "已截止报名";
		}
		
		return cntdnText;
	}
	
	//报名开始倒计时，秒级别
	public static String getStartCountdown(PartyDetail party){
		long countdown = DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getSignupStartTime()) * 1000));
		String cntdnText = "";
		// Unlike getSignupCountdown, a start that has already been reached returns the empty
		// string. Under one minute the text is in seconds: -45 gives 45 % 60 = 45.
		if(countdown < 0){
			if(countdown > -60){
				cntdnText = ((int)(-countdown%60)) + "秒";
			}else if(countdown > -3600){
				cntdnText = ((int)(-countdown/60)) + "分钟";
			}else if(countdown > -86400){
				cntdnText = ((int)(-countdown/3600)) + "小时";
			}else{
				cntdnText = ((int)(-countdown/86400)) + "天" + ((int)(-countdown/3600%24)) + "小时";
			}
		}
		
		return cntdnText;
	}
	
	public static String getPartyDateRange(PartyDetail party){
		Date startDate = new Date(FormatUtil.parseLong(party.getStartTime()) * 1000);
		Date endDate = new Date(FormatUtil.parseLong(party.getEndTime()) * 1000);
		// Example: a start and end on the same day give formatDate of the start alone. Different
		// days in the same year drop the year from the end date, and different years show both
		// full dotted dates.
		if(DateUtils.isSameDay(startDate, endDate)){	//是同一天
			return DateUtils.formatDate(startDate);
		}else if(DateUtils.isSameYear(startDate, endDate)){
			return DateUtils.formatDateDotted(startDate) + " - " + DateUtils.formatMonthDotDay(endDate);
		}
		return DateUtils.formatDateDotted(startDate) + " - " + DateUtils.formatDateDotted(endDate);
	}
	
	public static String getPartyDateRangeFull(PartyDetail party){
		Date startDate = new Date(FormatUtil.parseLong(party.getStartTime()) * 1000);
		Date endDate = new Date(FormatUtil.parseLong(party.getEndTime()) * 1000);
		// This differs from getPartyDateRange only in the same-day case, which adds the start and
		// end hour and minute after the dotted date.
		if(DateUtils.isSameDay(startDate, endDate)){	//是同一天
			return DateUtils.formatDateDotted(startDate) + " " 
			+ DateUtils.formatHourMinute(startDate) 
			+ " - " + DateUtils.formatHourMinute(endDate);
		}else if(DateUtils.isSameYear(startDate, endDate)){
			return DateUtils.formatDateDotted(startDate) + " - " + DateUtils.formatMonthDotDay(endDate);
		}
		return DateUtils.formatDateDotted(startDate) + " - " + DateUtils.formatDateDotted(endDate);
	}
	
	public static Spannable getDateSpannable(Context context, Date date){
		// A time that formats as "00:00" is treated as a date-only value, so the hour and minute
		// are left off.
		if("00:00".equals(DateUtils.formatHourMinute(date))){
			return new SpannableString(DateUtils.formatDateDotted(date));
		}else{
			return new SpannableString(DateUtils.formatDateDotted(date) + " " + DateUtils.formatHourMinute(date));
		}
	}
	
	public static String getFeeText(Context context, AmountItem fundItem){
		String fee = "";
		// A null fundItem yields the empty string.
		if(fundItem != null){
			double amount = FormatUtil.parseDouble(fundItem.getUserAmount());
			// Amounts are in hundredths: a user amount of "1250" shows as 12.5 after trimDecimal,
			// followed by the fee unit. Zero or negative amounts show the free text.
			if(amount <= 0){	//免费
				fee = context.getString(R.string.party_fee_type_1);
			}else{
				fee = FormatUtil.trimDecimal("" + FormatUtil.parseDouble(fundItem.getUserAmount())/100.0) + context.getString(R.string.party_feeunit);
			}
		}
		return fee;
	}
	
	public static Spannable getFeeSpannable(Context context, AmountItem fundItem, int textColor, int textSize){
		Spannable sp = null;
		if(fundItem != null){
			String oneLine = FormatUtil.trimDecimal("" + FormatUtil.parseDouble(fundItem.getUserAmount())/100.0);
			if(FormatUtil.parseDouble(fundItem.getUserAmount()) <= 0){	//免费
				sp = SpanUtils.createLinkSpan(context.getString(R.string.party_fee_type_1), textColor, textSize, "");
			}else if(fundItem.getType() == 1){
				sp = SpanUtils.createLinkSpan(context.getString(R.string.party_fee_type_1), textColor, textSize, "");
			}else{
				// The amount is given its own line as the first part, with the fee unit passed as
				// the second part.
				sp = SpanUtils.createLinkSpan(oneLine + "\n", textColor, textSize, context.getString(R.string.party_feeunit));
			}
		}
		return sp;
	}
	
	public static String getPartnerText(Context context, PartyDetail party){
		String partnerText = "";
		// The like count is shown as given when it parses above zero, and as "0" otherwise. A user
		// limit of zero or less shows as unlimited. Example: likes "8" and limit "20" give "8/20"
		// plus the partner unit.
		if(FormatUtil.parseInt(party.getLikeNum()) > 0){
			partnerText += party.getLikeNum();
		}else{
			partnerText += "0";
		}
		if(FormatUtil.parseInt(party.getUserLimit()) <= 0){
			partnerText += "/不限";
		}else{
			partnerText += "/" + party.getUserLimit()+ context.getString(R.string.party_partner_unit);
		}
		return partnerText;
	}
	
	public static Spannable getPartnerSpannable(Context context, PartyDetail party){
		// These are the same numbers as getPartnerText, split so that the count is the first
		// argument of createSmallSpan and the limit part is the second.
		String oneLine = FormatUtil.parseInt(party.getLikeNum()) > 0 ? party.getLikeNum() : "0";
		String subLines = "";
		if(FormatUtil.parseInt(party.getUserLimit()) <= 0){
			subLines = "/不限";
		}else{
			subLines = "/" + party.getUserLimit()+ context.getString(R.string.party_partner_unit);
		}
		return SpanUtils.createSmallSpan(oneLine, subLines);
	}
}
