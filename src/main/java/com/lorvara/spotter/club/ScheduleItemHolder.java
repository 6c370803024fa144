/*
 * Binds one schedule entry of a party, stored in the bound PartyInfo: a start and end time picked
 * from a dialog, a landmark resolved from coordinates when missing, a remark field and a numbered
 * color label. Both time views share one picker listener and tell it which end is being edited
 * through the isEndTime flag, set just before the call. Close and landmark taps are passed to
 * clickListener with the holder itself as data and options -1 and -2. fragmentManager must be set
 * before a time view is tapped, since the picker is shown through it.
 */
package com.lorvara.spotter.club;

import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ColorPalette;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.spotter.datacenter.GeocodeResult;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.dialog.TimePickerDialog;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.StringUtil;

import java.util.Date;

public class ScheduleItemHolder extends ImageBaseHolder{

    PartyInfo info;
    TextView timeView,endTimeView,landmarkView;
    EditText remarkEdit;
    View closeButton;
    ImageView labelImage;
    /**
     * Label color drawn from ColorPalette on every bind, so a rebound item may change color.
     */
    int color;
    FragmentManager fragmentManager;
    /**
     * Set by the tapped time view right before timeClickListener runs; both the dialog's default
     * time and its result handling read it.
     */
    boolean isEndTime;
    View.OnClickListener timeClickListener;

    public ScheduleItemHolder(View itemView){
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        endTimeView = (TextView) rootView.findViewById(R.id.tv_endtime);
        landmarkView = (TextView) rootView.findViewById(R.id.tv_landmark);
        remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
        labelImage = (ImageView) rootView.findViewById(R.id.iv_label);
        closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onItemClick(v,ScheduleItemHolder.this,-1);
                }
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEndTime = false;
                timeClickListener.onClick(v);
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEndTime = true;
                timeClickListener.onClick(v);
            }
        });
        landmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onItemClick(v,ScheduleItemHolder.this,-2);
                }
            }
        });
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires on the setText in bind; info is assigned first there, so the remark
                // goes into the entry being shown.
                info.setDesc(editable.toString());
            }
        });
            // Assigned last in initViews; the time views only call it on tap, after it exists.
            timeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker spans one year before to nine years after now, counting 365-day
                    // years of 86400000 ms, and opens on the end or start time according to
                    // isEndTime.
                    TimePickerDialog dialog = new TimePickerDialog.Builder()
                            .setYearUnit(view.getContext().getString(R.string.year))
                            .setMonthUnit(view.getContext().getString(R.string.month))
                            .setDayUnit(view.getContext().getString(R.string.day))
                            .setHourUnit(view.getContext().getString(R.string.hour))
                            .setMinuteUnit(view.getContext().getString(R.string.minute))
                            .setCyclic(false)
                            .setMinTime(System.currentTimeMillis()-365*86400000L)
                            .setMaxTime(System.currentTimeMillis()+9*365*86400000L)
                            .setDefaultTime(isEndTime?info.getEndTimeMillis():info.getStartTimeMillis())
                            .setPrimaryColor(0xffeeeeee)
                            .setSecondaryColor(0xffb9b9b9)
                            .setTitleColor(0xff4a4a4a)
                            .build();
                    dialog.setListener(new PopupHelper.ResultCallback() {
                        @Override
                        public void onResult(View v, Object result) {
                            // A new end earlier than the start is dropped, leaving the old end. A
                            // new start later than the end pushes the end to one day after the new
                            // start: a start of 10:00 on the 5th with an end of 09:00 that day
                            // makes the end 10:00 on the 6th. The text is refreshed in every case.
                            long time = (Long)result;
                            if(isEndTime){
                                if(time>=info.getStartTimeMillis()){
                                    info.setEndTime(time);
                                }
                            }else{
                                info.setStartTime(time);
                                if(time>info.getEndTimeMillis()){
                                    info.setEndTime(time+86400000L);
                                }
                            }
                            updateTimeText();
                        }
                    });
                    dialog.show(fragmentManager,"all");
                }
            };
    }

    @Override
    public void bind(Object object,int position) {
        info = (PartyInfo) object;
        // Color must be chosen before setLabelNumber, which draws with it.
        color = ColorPalette.nextColor();
        updateTimeText();
        updateLandmark();
        setLabelNumber(position);
        // The remark is cleared when empty, so a recycled holder does not keep the previous
        // entry's text.
        if(StringUtil.isNotEmpty(info.getDesc())){
            remarkEdit.setText(info.getDesc());
        }else{
            remarkEdit.setText("");
        }
    }

    /**
     * Picks one of three end formats: the same day shows only the time, a different year shows the
     * full dotted date and time, and the same year on another day shows month.day and time.
     */
    void updateTimeText(){
        Date start = new Date(info.getStartTimeMillis());
        timeView.setText(DateUtils.formatDateDotted(start)+" "+DateUtils.formatTimeAmPm(start));
        Date end = new Date(info.getEndTimeMillis());
        if(DateUtils.isSameDay(start,end)){
            endTimeView.setText(DateUtils.formatTimeAmPm(end));
        }else if(!DateUtils.isSameYear(start,end)){
            endTimeView.setText(DateUtils.formatDateDotted(end)+" "+DateUtils.formatTimeAmPm(end));
        }else{
            endTimeView.setText(DateUtils.formatMonthDotDay(end)+" "+DateUtils.formatTimeAmPm(end));
        }
    }

    /**
     * Shows the stored landmark, or clears the view and resolves one from the entry's latitude and
     * longitude on TaskExecutor.
     */
    public void updateLandmark(){
        if(StringUtil.isNotEmpty(info.getLandmark())){
            landmarkView.setText(info.getLandmark());
        }else{
            landmarkView.setText("");
            // The entry is captured so the result is saved to the one that was bound when the
            // lookup started.
            final PartyInfo target = info;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    GeocodeResult result = RemoteServer.getInstance().resolveGeoData(target.getLat(), target.getLng());
                    if(result!=null && StringUtil.isNotEmpty(result.getDisplayAddress())){
                        // Posting to landmarkView brings the result back to the view's thread
                        // before the view is touched.
                        landmarkView.post(new Runnable() {
                            @Override
                            public void run() {
                                target.setLandmark(result.getDisplayAddress());
                                // The landmark is stored on the target either way, but only shown
                                // if the holder has not been rebound to another entry meanwhile.
                                if(info==target){
                                    landmarkView.setText(result.getDisplayAddress());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public void setLabelNumber(int number){
        // Draws the given number in a circle with this bind's color; bind passes the adapter
        // position.
        labelImage.setImageDrawable(new TextCircleDrawable(""+number,-1,CoordTransform.dpToPx(16f,labelImage.getContext()),color));
    }

    public PartyInfo getInfo() {
        return info;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
