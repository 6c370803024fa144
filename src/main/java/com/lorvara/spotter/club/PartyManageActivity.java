/*
 * Screen where a party's organizer reviews partner counts, cancels the party, opens notices or
 * editing, and scans check-in codes. The party comes either as a parcelable extra or from a detail
 * request sent with code 134. Every detail response replaces the party and redraws both the
 * partner and schedule sections. A Handler registered in HandlerRegistry under this activity's
 * hashCode receives broadcasts: a scanned code starts a check-in request, and message 4235 with
 * arg1 134 asks for the details again. The same key unregisters the handler on destroy and after a
 * successful cancel.
 */
package com.lorvara.spotter.club;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.dialog.FormDialog;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

import java.util.Date;

public class PartyManageActivity extends BaseActivity implements ItemEventListener
{
    /**
     * Party currently shown. It is null until the intent extra or the first detail response fills
     * it, and each later detail response replaces it whole. The click handlers read it without
     * checking, so they assume it is already set.
     */
    PartyDetail party;
    /**
     * Receives HandlerRegistry broadcasts while this activity is registered under its hashCode.
     */
    Handler handler;

    View editPartyLayout;
    TextView partnerNumText;
    TextView partnerConfirmTipText;
    TextView partnerConfirmText;
    View partnerOpLayout;

    TextView scheduleTimeText;
    View scheduleOpLayout;
    View scanText;

    TextView partyTipText;
    TextView cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_party_manage);
        handler = new Handler(){
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 4108:
                        // A check-in starts only when the message carries an object and arg1 is 1.
                        // The object's text is sent as a check-in of type "1" with code 148, and
                        // onItemEvent handles the reply.
                        if(null != msg.obj && msg.arg1 == 1)
                        {
                            CheckinRequest req = new CheckinRequest(PartyManageActivity.this);
                            req.setCode(msg.obj.toString());
                            req.setCheckinType("1");
                            RequestHelper.submit(148, req, PartyManageActivity.this);
                        }
                        break;

                    case 4235:
                        // Details are fetched again only when arg1 names the detail code 134 and a
                        // party is already known, because the request needs its id and organizer.
                        if(msg.arg1 == 134)
                        {
                            if(null != party)
                            {
                                //更新
                                PartyDetailRequest req = new PartyDetailRequest(PartyManageActivity.this);
                                req.setPartyId("" + party.getPartyId());
                                req.setOrganizerId(party.getOrganizer().getUrid());
                                RequestHelper.request(134, req, PartyManageActivity.this);
                            }
                        }
                        break;

                }
            }
        };
        // Registered under hashCode(). onDestroy and the successful-cancel branch use the same key
        // to unregister.
        HandlerRegistry.register(handler, hashCode());

        bindActionBarViews();

        partnerNumText = (TextView) findViewById(R.id.tv_partner_num);
        partnerConfirmText = (TextView) findViewById(R.id.tv_partner_confirm);
        partnerConfirmTipText = (TextView) findViewById(R.id.tv_partner_confirm_tip);
        partnerOpLayout = findViewById(R.id.layout_partner_op);

        scheduleTimeText = (TextView) findViewById(R.id.tv_party_schedule_time);
        cancelText = (TextView) findViewById(R.id.tv_party_cancel);
        scheduleOpLayout = findViewById(R.id.layout_schedule_op);

        partyTipText = (TextView) findViewById(R.id.tv_party_tip);
        editPartyLayout = findViewById(R.id.layout_editparty);
        scanText = findViewById(R.id.tv_scan);

        // The listeners are attached before party is set, which works because they read the field
        // only when clicked.
        setupClickListeners();

        // A party extra means the caller already holds the details, so the screen is drawn at
        // once. Without it, the partyId and organizerId extras build a detail request, and its 134
        // response fills the screen.
        party = getIntent().getParcelableExtra("party");
        if(null!= party)
        {
            refreshPartnerInfo();
            refreshScheduleInfo();
        }
        else
        {
            //直接打开此界面
            PartyDetailRequest req = new PartyDetailRequest(this);
            req.setPartyId(getIntent().getStringExtra("partyId"));
            req.setOrganizerId(getIntent().getStringExtra("organizerId"));
            RequestHelper.request(134, req, this);
        }
    }

    /**
     * Partner confirmation is opened with request code 100, so its counts come back through
     * onActivityResult. Cancel sends an order request with action 2 under code 133. Scan checks
     * the camera permission first, and edit hands the party as JSON to the create screen with
     * isEdit set.
     */
    void setupClickListeners()
    {
        partnerConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PartnerConfirmActivity.class);
                intent.putExtra("party", party);
                startActivityForResult(intent, 100);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //admin cancel party

                PartyOrderRequest req = new PartyOrderRequest();
                //cancel
                req.setAction(2);
                req.setPartyId("" + party.getPartyId());
                req.setOrganizerId(party.getOrganizer().getUrid());
                RequestHelper.request(133, req, PartyManageActivity.this );

            }
        });

        scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With the permission, the scan starts by broadcasting 4104 with arg1 1. Without
                // it, the permission is requested under code 4110, and onRequestPermissionsResult
                // sends the same broadcast once every result is granted.
                if(DeviceUtils.hasCameraPermission(v.getContext()))
                {
                    HandlerRegistry.broadcastWithArgs(4104, 1, 0);
                }
                else
                {
                    DeviceUtils.requestPermission(
                    PartyManageActivity.this, 4110, Manifest.permission.CAMERA);
                }
            }
        });

        editPartyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CreatePartyActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("partyJson", party.toJson().toString());
                startActivity(intent);
            }
        });
    }

    /**
     * The public method takes a View, which matches the signature of an android:onClick handler.
     * It passes the party id as the string extra "id", which PartyNoticesActivity reads.
     */
    public void invokeNotice(View view)
    {
        Intent intent = new Intent(view.getContext(), PartyNoticesActivity.class);
        intent.putExtra("id", "" + party.getPartyId());
        startActivity(intent);
    }


    /**
     * Confirm mode 1 adds the confirmed count after the partner count and labels the action as
     * confirmation. Any other mode shows only the partner count and labels the action as a list.
     * Both branches make the operation layout visible.
     */
    void refreshPartnerInfo()
    {
        if(null == party)
            return;
        //待确认不同
        if(party.getConfirmMode() == 1)
        {
            partnerNumText.setText(getString(R.string.party_manage_partner_num, party.getPartnerNum())
                                    + getString(R.string.party_manage_partner_confirm_num, party.getConfirmNum()));
            partnerConfirmTipText.setText(getString(R.string.party_manage_partner_tip));
            partnerConfirmText.setText(getString(R.string.party_manage_partner_confirm));
            partnerOpLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            partnerNumText.setText(getString(R.string.party_manage_partner_num, party.getPartnerNum()));
            partnerConfirmTipText.setText(getString(R.string.party_manage_partner_tip2));
            partnerConfirmText.setText(getString(R.string.party_manage_partner_list));
            partnerOpLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * States 3 and 4 hide the schedule operations without looking at time. For other states,
     * cancel is offered only when the start is more than an hour ahead. The started tip depends on
     * the status text matching the party_started string exactly.
     */
    void refreshScheduleInfo()
    {
        if(null == party)
            return;
        String statusText = PartyTextFormatter.getStatusText(scheduleTimeText.getContext(), party);
        scheduleTimeText.setText(statusText);

        if(party.getState() == 4 || party.getState() == 3)
        {
            scheduleOpLayout.setVisibility(View.GONE);
        }
        else
        {
            // The start time is parsed as epoch seconds and multiplied by 1000 for Date. A
            // negative result means the start is still in the future.
            double secondsSinceStart = DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getStartTime())*1000L));
            if(secondsSinceStart < 0)
            {
                //一小时内不可取消
                if(secondsSinceStart > -3600)
                {
                    // A secondsSinceStart strictly between -3600 and 0 hides the operations: -1800 hides them,
                    // -7200 shows cancel, and 0 or more also hides them. This return skips the
                    // started tip below.
                    scheduleOpLayout.setVisibility(View.GONE);
                    return;
                }
                else
                {
                    cancelText.setText(getString(R.string.party_manage_schedule_cancel));
                    scheduleOpLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                scheduleOpLayout.setVisibility(View.GONE);
            }
        }

        // This point is reached for states 3 and 4 and for starts at or before now. Nothing here
        // hides the tip, so a tip shown earlier stays visible.
        if(getString(R.string.party_started).equals(statusText))
        {
            partyTipText.setVisibility(View.VISIBLE);
            partyTipText.setText("活动开始后不可以取消");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler that onCreate registered under the same hashCode key.
        HandlerRegistry.unregister(hashCode());
    }

    @Override
    public void onItemEvent(int code) {

    }

    /**
     * Success callback for the three codes this activity sends: 133 for cancel, 134 for details
     * and 148 for check-in.
     */
    @Override
    public void onItemEvent(int code, Object response, Object source) {
        switch (code)
        {
            case 133:
                OrderItem orderItem = (OrderItem)response;
                PartyOrderRequest req = (PartyOrderRequest)source;
                // Only cancel responses (action 2) are handled, and other actions are ignored.
                if(req.getAction() == 2)
                {
                    //cancel
                    if(!orderItem.hasError())
                    {
                        // State code 1 unregisters the handler before broadcasting 4235 with 134,
                        // so this activity does not react to its own reload message. It then shows
                        // the success toast and closes. State code 2 shows a waiting message and
                        // keeps the screen open, and any other code shows the error message.
                        if(orderItem.getStateCode() == 1)
                        {
                            HandlerRegistry.unregister(hashCode());
                            HandlerRegistry.broadcast(4235, Integer.valueOf(134));
                            HandlerRegistry.showToast(this, getString(R.string.cancel_success));
                            finish();
                        }
                        else if(orderItem.getStateCode() == 2)
                        {
                            HandlerRegistry.showToast(this, getString(R.string.wait_check));
                        }
                        else
                        {
                            HandlerRegistry.showToast(this, orderItem.getErrorMessage());
                        }
                    }
                    else
                    {
                        HandlerRegistry.showToast(this, orderItem.getErrorMessage());
                    }
                }
                break;

            case 134:
                // The response replaces the field before the error check, so on error the screen
                // finishes with party holding the error result.
                party = (PartyDetail)response;
                if(party.hasError())
                {
                    //error, 退出
                    HandlerRegistry.showToast(this, party.getErrorMessage());
                    finish();
                }
                else
                {
                    refreshPartnerInfo();
                    refreshScheduleInfo();
                }
                break;

            case 148: //checkin
                PartyHost host = (PartyHost)response;
                if(!host.hasError())
                {
                    // A successful check-in opens a dialog titled with attendee information,
                    // showing the returned user and the forms they filled in.
                    FormDialog dialog = new FormDialog(this, 2);

                    dialog.setTitle("参加者信息");
                    dialog.setUser(host);
                    dialog.setItems(host.getForms());
                    dialog.show();
                }
                else
                {
                    HandlerRegistry.showToast(this, host.getErrorMessage());
                }
                break;

        }
    }

    /**
     * Failure callback for every request code. It only shows a generic network error toast and
     * does not retry.
     */
    @Override
    public void onItemEvent(int code, Object source) {
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case 100:
                // Counts change only for an OK result whose "result" extra holds a ConfirmInfo.
                // The three counts are copied into party, and only the partner section is redrawn.
                if(resultCode == Activity.RESULT_OK)
                {
                    ConfirmInfo confirmInfo = data.getParcelableExtra("result");
                    if(null != confirmInfo)
                    {
                        party.setPartnerNum(confirmInfo.getPartnerNum());
                        party.setConfirmNum(confirmInfo.getConfirmNum());
                        party.setCheckedNum(confirmInfo.getCheckedNum());
                        refreshPartnerInfo();
                    }
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //动态请求权限
        if(grantResults.length == 0)
            return;
        // The first denied result shows the camera reason dialog when the code is 4110 and then
        // returns. So the scan broadcast below runs only when every result is granted, and an
        // empty array returns before either.
        for(int res : grantResults)
        {
            if(res == PackageManager.PERMISSION_GRANTED)
            {

            }
            else
            {
                //display reason

                MessageDialog dialog = new MessageDialog(this);
                switch (requestCode)
                {
                    case 4110:
                        dialog.setMessage("扫描活动签到码需要获取相机权限");
                        // Exceptions from show are swallowed, and the method still returns after
                        // this switch.
                        try {
                            dialog.show();
                        } catch (Exception e) {

                        }
                        break;
                }

                return;
            }
        }
        switch (requestCode)
        {
            // Reached only when every result was granted. It starts the scan with the same
            // broadcast as the scan click handler.
            case 4110:
                //permission granted

                HandlerRegistry.broadcastWithArgs(4104, 1, 0);
                break;
        }

    }
}
