/*
 * Draws one party notice as a list row: its time, content and audience. Copy and delete controls
 * appear only for notices that are not yet confirmed. Delete sends a request with code 127, and
 * this holder receives its callbacks: the start callback opens a waiting dialog. On success it
 * broadcasts 4238 with arg1 129 and the deleted notice, so the list showing data type 129 can drop
 * the row.
 */
package com.lorvara.spotter.club;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

import java.util.Date;

public class PartyNoticeHolder extends BaseViewHolder implements ItemEventListener
{
    TextView timeText;
    TextView contentText;
    TextView atText;

    View dividerView;
    View opLayout;

    View copyView;
    View deleteView;

    /**
     * Notice bound most recently. Each bind call reassigns it, and the click handlers read it.
     */
    PartyNotice notice;

    /**
     * Copy of notice taken when delete starts. The success broadcast therefore names the notice
     * that was deleted, even if bind has since moved this holder to another notice.
     */
    private PartyNotice deletingNotice;

    WaitingDialog progressDialog;

    public PartyNoticeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View base) {
        timeText = (TextView) base.findViewById(R.id.tv_time);
        contentText = (TextView) base.findViewById(R.id.tv_content);
        atText = (TextView) base.findViewById(R.id.tv_at);
        dividerView = base.findViewById(R.id.iv_line);
        opLayout = base.findViewById(R.id.layout_op);

        copyView = base.findViewById(R.id.tv_copy);
        deleteView = base.findViewById(R.id.tv_delete);

        atText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A party id above 0 means the notice is addressed to one party's participants, so
                // a tap opens that party. Ids not above 0 match the all-members text in bind and
                // ignore the tap.
                if(FormatUtil.parseInt(notice.getPartyId()) > 0)
                {
                    Intent intent = new Intent(v.getContext(), PartyActivity.class);
                    intent.putExtra("partyId", notice.getPartyId());
                    intent.putExtra("organizerId", notice.getHostUrid());
                    v.getContext().startActivity(intent);
                }
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyContent();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remove
                deleteNotice();
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        notice = (PartyNotice) data;
        // The notice time is epoch seconds stored as text, scaled to milliseconds for Date.
        Date date = new Date(FormatUtil.parseLong(notice.getNoticeTime())*1000L);
        // Unconfirmed notices read as scheduled sends, with a highlighted time and the divider and
        // copy/delete controls shown. Confirmed notices show a grey plain time and hide both.
        if(!notice.isConfirmed())
        {
            //未发送
            timeText.setTextColor(0xff8778ff);
            dividerView.setVisibility(View.VISIBLE);
            opLayout.setVisibility(View.VISIBLE);
            timeText.setText("将于 " + DateUtils.formatDateDotted(date) + " " + DateUtils.formatTimeAmPm(date) + " 发送");
        }
        else
        {
            timeText.setTextColor(0xff9b9b9b);
            dividerView.setVisibility(View.GONE);
            opLayout.setVisibility(View.GONE);
            timeText.setText(DateUtils.formatDateDotted(date) + " " + DateUtils.formatTimeAmPm(date));
        }

        contentText.setText(notice.getContentText());

        if(FormatUtil.parseInt(notice.getPartyId()) > 0)
        {
            atText.setText("@参加了[" + notice.getTitle() + "]的人");
        }
        else
        {
            //所有人
            atText.setText("@所有成员");
        }
    }

    void copyContent()
    {
        try {
            // A failure to get the clipboard or set its text is only logged, and no toast is
            // shown.
            ClipboardManager cm = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(notice.getContentText());
            HandlerRegistry.showToast(itemView.getContext(), "复制成功");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void deleteNotice()
    {
        PartyNoticeDeleteRequest req = new PartyNoticeDeleteRequest();
        deletingNotice = notice;
        req.setNoticeId(deletingNotice.getNoticeId());
        // The holder itself is the listener, so the start, success and failure callbacks below all
        // belong to this delete.
        RequestHelper.request(127, req, this);
    }

    /**
     * Called when the request starts. The dialog is kept in a field so either completion callback
     * can dismiss it.
     */
    @Override
    public void onItemEvent(int code)
    {
        //delete
        progressDialog = new WaitingDialog(itemView.getContext());
        progressDialog.show();
    }

    @Override
    public void onItemEvent(int code, Object response, Object source)
    {
        if(null != progressDialog)
            progressDialog.dismiss();
        // The row is not removed here. The 4238 broadcast lets the list that owns it find the item
        // by key and remove it.
        JsonModel result = (JsonModel)response;
        if(!result.hasError())
        {
            HandlerRegistry.broadcastWithArgsAndObject(4238, 129, 0, deletingNotice);
        }
        else
        {
            HandlerRegistry.showToast(itemView.getContext(), result.getErrorMessage());
        }
    }

    /**
     * On failure only the dialog closes, and no message is shown.
     */
    @Override
    public void onItemEvent(int code, Object errorInfo)
    {
        if(null != progressDialog)
            progressDialog.dismiss();
    }
}
