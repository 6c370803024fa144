/*
 * Binds a phone number to the user in two network steps: request an SMS code, then submit the
 * phone, the code and the returned SMS id. The code request starts a 60-second countdown on a
 * java.util.Timer that blocks repeat requests. Its ticks are posted back to the UI thread to
 * update the button. Both responses arrive in onItemEvent: code 48 stores the SMS id or aborts the
 * countdown, and code 47 closes the screen on success. onDestroy cancels any countdown still
 * running.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.LocoEditable;
import com.lorvara.spotter.datacenter.SendMsgRequest;
import com.lorvara.spotter.datacenter.SmsIdResult;
import com.lorvara.spotter.datacenter.UpdateUserRequest;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

//手机绑定界面
public class BindPhoneActivity extends FragmentActivity implements ItemEventListener {

    View closeButton;

    LocoEditable phoneInput;
    LocoEditable checkCodeInput;
    TextView requestCodeButton;
    TextView confirmButton;

    View phoneLayout;
    View checkCodeLayout;

    /**
     * While this is above 0 the request button ignores clicks. It is set to 60 on each request and
     * reset to 0 on a failed request.
     */
    int countdownSeconds;
    TimerTask countdownTask;
    Timer countdownTimer;

    /**
     * This stays null until a code-48 response without an error arrives. The confirm button
     * refuses to submit while it is null.
     */
    SmsIdResult checkCodeResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_bind_phone);

        initViews();
    }

    public void initViews() {

        phoneLayout = findViewById(R.id.layout_phone);
        phoneInput = (LocoEditable)findViewById(R.id.et_phone);
        phoneInput.getEditText().setHint(R.string.hintphone);
        // Phone input is capped at 11 characters and the check code at 10, both with a phone
        // keypad.
        phoneInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

        checkCodeLayout = findViewById(R.id.layout_checkcode);
        checkCodeInput = (LocoEditable)findViewById(R.id.et_checkcode);
        checkCodeInput.setTextHint(R.string.hint_checkcode);
        checkCodeInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        checkCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        requestCodeButton = (TextView) findViewById(R.id.tv_checkcode);
        requestCodeButton.setText(R.string.requestcode);

        requestCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks made during a countdown fall through and do nothing.
                if (countdownSeconds <= 0) {

                    String phone = phoneInput.getText();
                    if (StringUtil.isValid(phone)) {

                        SendMsgRequest request = new SendMsgRequest();
                        request.setPhone(phone);
                        request.setAction("bind");
                        // The response arrives in onItemEvent under code 48. The action "bind"
                        // marks the purpose of the SMS.
                        RequestHelper.getRequest(48, request, BindPhoneActivity.this);

                        // The countdown starts before the response arrives. A failed response
                        // stops it again in onItemEvent.
                        countdownSeconds = 60;
                        countdownTimer = new Timer();
                        countdownTask = new TimerTask() {

                            @Override
                            public void run() {

                                // This decrement runs on the Timer thread. The view changes are
                                // posted through checkCodeInput.post so they run on the UI thread.
                                countdownSeconds --;

                                checkCodeInput.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The period is 1000 ms with a delay of 0, so the first
                                        // tick runs at once and shows "59s". After the sixtieth
                                        // tick the count is 0, so the timer is cancelled and the
                                        // button label is restored.
                                        if (countdownSeconds > 0) {
                                            requestCodeButton.setText(countdownSeconds + "s");
                                        } else {

                                            if(countdownTimer != null){
                                                countdownTimer.cancel();
                                                countdownTimer.purge();
                                                countdownTimer = null;
                                            }
                                            if(countdownTask != null){
                                                countdownTask.cancel();
                                                countdownTask = null;
                                            }

                                            requestCodeButton.setText(R.string.requestcode);
                                        }
                                    }
                                });
                            }
                        };
                        countdownTimer.schedule(countdownTask, 0, 1000);

                    } else if (!StringUtil.isValid(phone)){

                        HandlerRegistry.showToast(BindPhoneActivity.this, getString(R.string.alert_noPhone));
                    }
                }
            }
        });

        closeButton = findViewById(R.id.tv_close);

        confirmButton = (TextView)findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are trimmed here, unlike in the code-request path. The checks run in
                // this order: phone, then a received SMS id, then the entered code. The first
                // failure shows its toast.
                String phone = phoneInput.getText().trim();
                String checkCode = checkCodeInput.getText().trim();
                if (!StringUtil.isValid(phone)) {

                    HandlerRegistry.showToast(BindPhoneActivity.this, getString(R.string.alert_noPhone));
                } else if (checkCodeResult == null) {

                    HandlerRegistry.showToast(BindPhoneActivity.this, getString(R.string.alert_noRequestcode));
                } else if (!StringUtil.isValid(checkCode)) {

                    HandlerRegistry.showToast(BindPhoneActivity.this, getString(R.string.alert_noCheckcode));
                } else if (checkCodeResult != null){
                    UpdateUserRequest request = new UpdateUserRequest();
                    request.setPhone(phone);
                    request.setCode(checkCode);
                    // The SMS id from the code response is sent along with the entered code and
                    // posted under code 47.
                    request.setSmsId(checkCodeResult.getSmsId());
                    RequestHelper.postRequest(47, request, BindPhoneActivity.this);
                }


            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Timer thread could otherwise keep posting updates to this activity's views after it
        // is destroyed.
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
        }
        if(countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer.purge();//从定时器任务队列中移除被取消的任务
            countdownTimer = null;
        }
    }

    @Override
    public void onItemEvent(int eventCode) {

    }

    @Override
    public void onItemEvent(int eventCode, Object object) {

    }

    @Override
    public void onItemEvent(int eventCode, Object response, Object request) {

        switch (eventCode)
        {
            case 48 :
                // Stored only when it carries no error. An error is shown as a toast and ends the
                // countdown so a new code can be requested.
                SmsIdResult smsIdResult = (SmsIdResult)response;
                if (smsIdResult.hasError()) {
                    checkCodeResult = null;
                    HandlerRegistry.showToast(BindPhoneActivity.this, smsIdResult.getMessage());
                    if(countdownTimer != null){
                        countdownTimer.cancel();
                        countdownTimer.purge();
                        countdownTimer = null;
                    }
                    if(countdownTask != null){
                        countdownTask.cancel();
                        countdownTask = null;
                    }
                    // Setting this to 0 reopens the guard in the request-button handler, so the
                    // user can ask for a new code at once.
                    countdownSeconds = 0;
                    requestCodeButton.setText(R.string.requestcode);
                } else {
                    checkCodeResult = smsIdResult;
                }
                break;
            case 47 :

                // On success a toast is shown and the screen closes. On error the server message
                // is shown and the inputs stay, so the user can retry.
                JsonModel jsonModel = (JsonModel)response;
                if (!jsonModel.hasError()) {
                    HandlerRegistry.showToast(BindPhoneActivity.this, getString(R.string.str_optsuccess));
                    BindPhoneActivity.this.finish();
                } else {
                    HandlerRegistry.showToast(BindPhoneActivity.this, jsonModel.getMessage());
                }
                break;
            default:
                break;
        }

    }
}
