/*
 * Shows and edits a party's signup start and end times, which the PartyDetail stores as strings of
 * epoch seconds. Every tap on a time text, the edit link or the switch first goes through
 * checkEditable. That check blocks edits after setEditable(false) and for users who are not VIP.
 * Both time texts share one picker listener, and the pickingEnd flag set just before it opens
 * tells the result which field to write. setFragmentManager must be called before any time is
 * tapped, and updateTimeTexts redraws both texts after each pick.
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
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.FormatUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeRowHolder extends BaseViewHolder {
    PartyDetail item;
    /**
     * Starts false and lives only in this holder; updateSwitch draws it, and it is never read from
     * or written to the item.
     */
    boolean switchOn;

    ImageView switchImage;
    TextView timeText;
    TextView endTimeText;
    View editView;

    /**
     * Defaults to true; after setEditable(false), checkEditable shows a toast and refuses every
     * edit.
     */
    boolean editable = true;

    public TimeRowHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        endTimeText = (TextView) itemView.findViewById(R.id.tv_endtime);
        editView = itemView.findViewById(R.id.tv_formedit);

        switchImage = (ImageView) itemView.findViewById(R.id.switch1);
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkEditable(view)) {
                    switchOn = !switchOn;
                    updateSwitch();
                }
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkEditable(view) && clickListener != null) {
                    // Forwarded with a null item and position 0.
                    clickListener.onItemClick(view, null, 0);
                }
            }
        });

        pickerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View pickerView) {
                // The picker allows one year back and nine years ahead of now, and it always opens
                // on the current time, not the stored value.
                final TimePickerDialog pickerDialog = new TimePickerDialog.Builder()
                        .setYearUnit(pickerView.getContext().getString(R.string.year))
                        .setMonthUnit(pickerView.getContext().getString(R.string.month))
                        .setDayUnit(pickerView.getContext().getString(R.string.day))
                        .setHourUnit(pickerView.getContext().getString(R.string.hour))
                        .setMinuteUnit(pickerView.getContext().getString(R.string.minute))
                        .setCyclic(false)
                        .setMinTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365))
                        .setMaxTime(TimeUnit.DAYS.toMillis(365)*9 + System.currentTimeMillis())
                        .setDefaultTime(System.currentTimeMillis())
                        .setPrimaryColor(0xFFEEEEEE)
                        .setSecondaryColor(0xFFB9B9B9)
                        .setTitleColor(0xFF4A4A4A)
                        .build();
                pickerDialog.setListener(new PopupHelper.ResultCallback() {
                    @Override
                    public void onResult(View view, Object result) {
                        // The result is in milliseconds, while stored values are in seconds, hence
                        // the *1000L and /1000L conversions below.
                        long value = (Long) result;

                        // An end earlier than the start is dropped without a message, and the old
                        // end stays.
                        if (pickingEnd) {
                            if (value >= FormatUtil.parseLong(item.getSignupStartTime())*1000L) {
                                item.setSignupEndTime((value/1000L) + "");
                            }
                        } else {
                            // A new start later than the stored end pushes the end to one day
                            // after the start. For example, a start of 1,000,000 ms with a stored
                            // end of 900 s stores 1000 as the start and (1,000,000 + 86,400,000) /
                            // 1000 = 87400 as the end.
                            item.setSignupStartTime((value/1000L) + "");
                            if (value > FormatUtil.parseLong(item.getSignupEndTime())*1000L) {
                                item.setSignupEndTime(((value + TimeUnit.DAYS.toMillis(1))/1000L) + "");
                            }
                        }
                        updateTimeTexts();
                    }
                });
                pickerDialog.show(fragmentManager, "all");
            }
        };
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkEditable(view)) {
                    // pickingEnd must be set before the shared listener opens the picker, because
                    // the result callback reads it only when the user confirms.
                    pickingEnd = false;
                    pickerClickListener.onClick(view);
                }
            }
        });

        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkEditable(view)) {
                    pickingEnd = true;
                    pickerClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Returns true only when the row is editable and the stored account type parses above zero.
     * Each refusal shows its own message, a toast or the VIP dialog, and returns false.
     */
    boolean checkEditable(View view) {
        if (!editable) {
            HandlerRegistry.showToast(view.getContext(), "报名开始后不可修改");
        } else if (FormatUtil.parseInt(AppPreferences.getUvType(view.getContext())) <=0) {
            (new VipAlertDialog(view.getContext())).show();
        } else {
            return true;
        }
        return false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    View.OnClickListener pickerClickListener;
    FragmentManager fragmentManager;
    boolean pickingEnd;

    @Override
    public void bind(Object item, int position) {
        this.item = (PartyDetail) item;
        // If the start is unset or parses to 0, both texts stay as they are, so the epoch start is
        // never shown.
        if (FormatUtil.parseLong(this.item.getSignupStartTime()) > 0L) {
            updateTimeTexts();
        }
    }

    void updateSwitch() {
        if (switchOn) {
            switchImage.setImageResource(R.drawable.icon_switch_on);
        } else {
            switchImage.setImageResource(R.drawable.icon_switch_off);
        }
    }

    /**
     * The end text leaves out the parts it shares with the start. An end on the same day shows
     * only the time, one in the same year shows month.day and time, and one in a different year
     * shows the full dotted date and time.
     */
    void updateTimeTexts() {
        Date date = new Date(FormatUtil.parseLong(item.getSignupStartTime()) * 1000L);
        timeText.setText(DateUtils.formatDateDotted(date) + " " + DateUtils.formatTimeAmPm(date));

        Date endDate = new Date(FormatUtil.parseLong(item.getSignupEndTime()) * 1000L);
        if (DateUtils.isSameDay(date, endDate)) {
            endTimeText.setText(DateUtils.formatTimeAmPm(endDate));
        } else if (!DateUtils.isSameYear(date, endDate)) {
            endTimeText.setText(DateUtils.formatDateDotted(endDate) + " " + DateUtils.formatTimeAmPm(endDate));
        } else {
            endTimeText.setText(DateUtils.formatMonthDotDay(endDate) +" " + DateUtils.formatTimeAmPm(endDate));
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
