/*
 * A list row that edits a party notice and sends it to the server. bind stores the PartyNotice and
 * shows its time and title. Later edits write straight back into that same object: the text
 * watcher copies the content and the time picker stores the chosen time as Unix seconds through
 * setTime. submit builds a request from the notice's party id, time and content and posts it as
 * request 126, and the onItemEvent overloads handle the reply. bind has to run before any typing,
 * tap or submit, because every one of those paths dereferences notice.
 */
package com.lorvara.spotter.club;

import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.dialog.TimePickerDialog;
import com.lorvara.spotter.listener.ItemCallback;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.Date;

public class CreatePartyNoticeHolder extends BaseViewHolder implements ItemEventListener {
    /**
     * Shared by every handler below and changed in place, so the object the caller passed to bind
     * ends up holding the edited content and time.
     */
    PartyNotice notice;
    EditText contentEdit;
    TextView timeView;
    TextView titleView;
    TextView commitView;
    View titleLayout;

    FragmentManager fragmentManager;
    ItemCallback callback;
    boolean titleVisible;

    WaitingDialog waitingDialog;

    public CreatePartyNoticeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        contentEdit = (EditText) itemView.findViewById(R.id.et_content);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        // The watcher stays attached for the life of the holder and always writes into whichever
        // notice is currently bound.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full text is copied after every change, so submit reads the latest content
                // from the model and never from the EditText.
                notice.setContent(s.toString());
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v);
            }
        });
        titleView = (TextView)itemView.findViewById(R.id.tv_title);
        titleLayout = itemView.findViewById(R.id.layout_title);
        if (titleLayout != null) {
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title row is reported to the owner as the item "title" at position 0, so
                    // the owner, not this holder, decides what a tap there does.
                    if (clickListener != null) {
                        clickListener.onItemClicked(v, "title", 0);
                    }
                }
            });
        }
        commitView = (TextView)itemView.findViewById(R.id.tv_commit);
        // The commit button and title views may be absent from some layouts, so they are
        // null-checked here, in setTitleVisible and in bind.
        if (commitView != null) {
            commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden title row takes no space in the list.
     */
    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
        if (titleLayout != null) {
            if (visible) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    public void setFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
    }

    @Override
    public void bind(Object object, int position) {
        notice = (PartyNotice) object;
        // noticeTime is stored as seconds in a string and converted to milliseconds, e.g. "90"
        // becomes 90000 ms; setTime then writes the value back in seconds.
        setTime(FormatUtil.parseLong(notice.getNoticeTime()) * 1000L);

        if (titleView != null) {
            // A party id above zero shows that party's title; zero or an unparseable id shows the
            // all-members label.
            if (FormatUtil.parseInt(notice.getPartyId()) > 0) {
                titleView.setText(notice.getTitle());
            } else {
                titleView.setText("所有成员");
            }

        }
    }

    public void submit() {
        // Blank content stops here with a toast, and no request is sent.
        if (!StringUtil.isNotBlank(notice.getContentText())) {
            HandlerRegistry.showToast(itemView.getContext(), "请填写通知内容");
            return;
        }
        PartyNoticeRequest request = new PartyNoticeRequest();
        request.setPartyId(notice.getPartyId());
        request.setNoticeTime(notice.getNoticeTime());
        request.setContent(notice.getContentText());

        // Replies come back to this holder through the onItemEvent overloads below.
        RequestHelper.postRequest(126, request, this);
    }

    public void showTimePicker(View v) {
        // Defaults to the current time unless the notice already has a time, which is converted
        // from seconds to milliseconds.
        long timeNow = System.currentTimeMillis();
        long defTime = timeNow;
        if (StringUtil.isNotBlank(notice.getNoticeTime())) {
            defTime = FormatUtil.parseLong(notice.getNoticeTime()) * 1000L;
        }
        // 31536000000 ms is 365 days, so the picker allows one year back and nine years ahead of
        // the moment it opens.
        TimePickerDialog tpp = new TimePickerDialog.Builder()
                .setYearUnit(v.getContext().getString(R.string.year))
                .setMonthUnit(v.getContext().getString(R.string.month))
                .setDayUnit(v.getContext().getString(R.string.day))
                .setHourUnit(v.getContext().getString(R.string.hour))
                .setMinuteUnit(v.getContext().getString(R.string.minute))
                .setCyclic(false)
                .setMinTime(System.currentTimeMillis() - 31536000000L)
                .setMaxTime(31536000000L * 9L + System.currentTimeMillis())
                .setDefaultTime(defTime)
                .setPrimaryColor(0xffeeeeee)
                .setSecondaryColor(0xffb9b9b9)
                .setTitleColor(0xff4a4a4a)
                .build();
        tpp.setListener(new PopupHelper.ResultCallback() {
            @Override
            public void onResult(View sender, Object result) {
                // The picker result is in milliseconds, and setTime both updates the label and
                // stores the value in the notice.
                setTime((Long)result);
            }
        });
        tpp.show(fragmentManager, "timeholder");
    }

    /**
     * Integer division drops the milliseconds when storing, e.g. 90500 ms is saved as "90".
     */
    void setTime(long time) {
        Date date = new Date(time);
        String desc = DateUtils.formatDateDotted(date);
        desc += " " + DateUtils.formatTimeAmPm(date);
        timeView.setText(desc);
        notice.setNoticeTime(""+time/1000);
    }

    @Override
    public void recycle() {
        // The fragment manager reference is dropped on recycle, so setFragmentManager must be
        // called again before the picker is shown after the next bind.
        super.recycle();
        fragmentManager = null;
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public void onItemEvent(int event) {
        // The single-argument overload shows the waiting dialog.
        if (waitingDialog != null) {
            waitingDialog.show();
        }
    }

    @Override
    public void onItemEvent(int event, Object data, Object arg) {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        // Success broadcasts 4235 with 129 and passes the reply to the callback; a server error
        // shows the server's message instead.
        JsonModel result = (JsonModel) data;
        if (!result.hasError()) {
            HandlerRegistry.broadcast(4235, 129);
            if (callback != null) {
                callback.onItem(result);
            }
        } else {
            HandlerRegistry.showToast(itemView.getContext(), result.getMessage());
        }
    }

    @Override
    public void onItemEvent(int event, Object data) {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.neterror));
    }
}
