/*
 * Binds a start/end time range of a PartyDetail that is edited through a time picker. activityType
 * chooses the pair that is shown and edited: 2 selects the signup start and end, and any other
 * value the event start and end. Times are kept in the detail as strings of epoch seconds and
 * converted to milliseconds for the picker and display. Each tap first passes canEdit, then sets
 * isEndTime and runs the shared picker listener; every pick result is reported to clickListener
 * with option 0 and redraws the text.
 */
package com.lorvara.spotter.club;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.dialog.TimePickerDialog;
import com.lorvara.spotter.dialog.VipAlertDialog;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.SpanUtils;

import java.util.Date;

public class TimeRangeHolder extends BaseViewHolder {

    TextView startTimeView, endTimeView, descView;
    ImageView labelImage;
    boolean isEndTime;
    /**
     * Starts true; setEditable(false) makes canEdit reject taps with a toast.
     */
    boolean editable = true;
    View.OnClickListener timeClickListener;
    FragmentManager fragmentManager;
    PartyDetail data;
    /**
     * Read by the picker, canEdit and updateTimeText, so it should be set before bind draws the
     * text.
     */
    int activityType;

    public TimeRangeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        startTimeView = (TextView) rootView.findViewById(R.id.tv_starttime);
        endTimeView = (TextView) rootView.findViewById(R.id.tv_endtime);
        labelImage = (ImageView) rootView.findViewById(R.id.iv_label_d);
        descView = (TextView) rootView.findViewById(R.id.tv_description);
        timeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long initTime;
                if(activityType==2){
                    // Stored seconds are parsed and scaled to milliseconds for the picker's
                    // default, e.g. "1700000000" gives 1700000000000.
                    initTime = isEndTime?FormatUtil.parseLong(data.getSignupEndTime())*1000L:FormatUtil.parseLong(data.getSignupStartTime())*1000L;
                }else{
                    initTime = isEndTime?FormatUtil.parseLong(data.getEndTime())*1000L:FormatUtil.parseLong(data.getStartTime())*1000L;
                }
                // Allowed range is one year back to nine years ahead of now, in 365-day years.
                TimePickerDialog dialog = new TimePickerDialog.Builder()
                        .setYearUnit(view.getContext().getString(R.string.year))
                        .setMonthUnit(view.getContext().getString(R.string.month))
                        .setDayUnit(view.getContext().getString(R.string.day))
                        .setHourUnit(view.getContext().getString(R.string.hour))
                        .setMinuteUnit(view.getContext().getString(R.string.minute))
                        .setCyclic(false)
                        .setMinTime(System.currentTimeMillis()-365*86400000L)
                        .setMaxTime(System.currentTimeMillis()+9*365*86400000L)
                        .setDefaultTime(initTime)
                        .setPrimaryColor(0xffeeeeee)
                        .setSecondaryColor(0xffb9b9b9)
                        .setTitleColor(0xff4a4a4a)
                        .build();
                dialog.setListener(new PopupHelper.ResultCallback() {
                    @Override
                    public void onResult(View v, Object result) {
                        // The rules match for both pairs: a new end earlier than the start is
                        // ignored, and a new start after the end moves the end to the start plus
                        // one day.
                        long time = (Long)result;
                        if(activityType==2){
                            if(isEndTime){
                                if(time>= FormatUtil.parseLong(data.getSignupStartTime())*1000L){
                                    // Milliseconds go back to seconds by integer division,
                                    // dropping the sub-second part: 1700000000999 is stored as
                                    // "1700000000".
                                    data.setSignupEndTime(""+(time/1000L));
                                }
                            }else{
                                data.setSignupStartTime(""+(time/1000L));
                                if(time>FormatUtil.parseLong(data.getSignupEndTime())*1000L){
                                    // One day is 86400000 ms, so the stored end is the start plus
                                    // 86400 seconds.
                                    data.setSignupEndTime(""+((time+1*86400000L)/1000L));
                                }
                            }
                            if(clickListener!=null){
                                // Reported even when an end earlier than the start was ignored, so
                                // listeners then receive the unchanged data.
                                clickListener.onItemClick(itemView,data,0);
                            }
                        }else {
                            if (isEndTime) {
                                if (time >= FormatUtil.parseLong(data.getStartTime()) * 1000L) {
                                    data.setEndTime("" + (time / 1000L));
                                }
                            } else {
                                data.setStartTime("" + (time / 1000L));
                                if (time > FormatUtil.parseLong(data.getEndTime()) * 1000L) {
                                    data.setEndTime("" + ((time + 1 * 86400000L) / 1000L));
                                }
                            }
                            if(clickListener!=null){
                                clickListener.onItemClick(itemView,data,0);
                            }
                        }
                        updateTimeText();
                    }
                });
                // fragmentManager must have been set before this runs.
                dialog.show(fragmentManager,"timeholder");
            }
        };
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canEdit(v)){
                    isEndTime = false;
                    timeClickListener.onClick(v);
                }
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canEdit(v)) {
                    isEndTime = true;
                    timeClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * descView is only filled when initViews has already run; the highlighted phrase is drawn in
     * 0xff4a4a4a.
     */
    public void setActivityType(int activityType){
        this.activityType = activityType;
        if(descView!=null){
            if(activityType==2){
                descView.setText(SpanUtils.createColorSpanAt("想延长或提前结束报名?你可以  调整报名时间",
                        "调整报名时间",0xff4a4a4a));
            }else{
                descView.setText(SpanUtils.createColorSpanAt("想延长或提前活动时间?你可以  调整活动时间",
                        "调整活动时间",0xff4a4a4a));
            }
        }
    }

    public void setEditable(boolean able){
        editable = able;
    }

    /**
     * Checks run in order: a locked range shows a toast; then, for activityType 2, a user type
     * from AppPreferences that parses to zero or less opens the VIP dialog. Either way the tap is
     * refused.
     */
    boolean canEdit(View v){
        if(!editable){
            HandlerRegistry.showToast(v.getContext(),"活动开始后不可修改");
            return false;
        }
        if(activityType==2 && FormatUtil.parseInt(AppPreferences.getUvType(v.getContext()))<=0){
            new VipAlertDialog(v.getContext()).show();
            return false;
        }
        return true;
    }

    @Override
    public void bind(Object object, int position) {
        data = (PartyDetail) object;
        updateTimeText();
    }

    /**
     * Shows the pair chosen by activityType. The end shows only the time on the same day, the full
     * dotted date and time in another year, and month.day with time otherwise.
     */
    void updateTimeText(){
        String strStart,strEnd;
        if(activityType==2){
            strStart = data.getSignupStartTime();
            strEnd = data.getSignupEndTime();
        }else{
            strStart = data.getStartTime();
            strEnd = data.getEndTime();
        }
        Date start = new Date(FormatUtil.parseLong(strStart)*1000L);
        startTimeView.setText(DateUtils.formatDateDotted(start)+" "+DateUtils.formatTimeAmPm(start));
        Date end = new Date(FormatUtil.parseLong(strEnd)*1000L);
        if(DateUtils.isSameDay(start,end)){
            endTimeView.setText(DateUtils.formatTimeAmPm(end));
        }else if(!DateUtils.isSameYear(start,end)){
            endTimeView.setText(DateUtils.formatDateDotted(end)+" "+DateUtils.formatTimeAmPm(end));
        }else{
            endTimeView.setText(DateUtils.formatMonthDotDay(end)+" "+DateUtils.formatTimeAmPm(end));
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
