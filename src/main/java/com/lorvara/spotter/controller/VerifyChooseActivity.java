/*
 * Shows either three verification choices or, when the launching intent carries a reply with a
 * positive certificate type, the pending-review state for that type. Picking a choice stores 1, 2
 * or 3 in verifyType and passes it to VerifyActivity as "verifyType", then closes this screen.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.ContentResult;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.SpanUtils;

public class VerifyChooseActivity extends BaseActivity {
    View chooseLayout;
    View personLayout,orgLayout,businessLayout;

    View stateLayout;
    ImageView vipIcon;
    TextView stateText;
    TextView phoneView;
    TextView descriptionText;

    View.OnClickListener choiceListener;
    int verifyType;
    /**
     * Read from the "reply" parcelable extra; it may be null, in which case the choices are shown.
     */
    ContentResult reply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_verify_choose);
        bindActionBarViews();
        reply = getIntent().getParcelableExtra("reply");
        // A positive certificate type means an application is already pending. The screen then
        // shows the status panel and broadcasts 4436. Types other than 1 to 3 leave the icon and
        // status text as laid out.
        if(reply!=null && reply.getCertType()>0){
            chooseLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            HandlerRegistry.broadcastEmpty(4436);
            switch (reply.getCertType()){
                case 1:
                    vipIcon.setImageResource(R.drawable.vip_yellow);
                    stateText.setText("你申请了个人VIP认证，正在等候审核");
                    break;
                case 2:
                    vipIcon.setImageResource(R.drawable.vip_blue);
                    stateText.setText("你申请了团队认证，正在等候审核");
                    break;
                case 3:
                    vipIcon.setImageResource(R.drawable.vip_blue2);
                    stateText.setText("你申请了企业认证，正在等候审核");
                    break;
            }
            descriptionText.setText(reply.getContent());
            // Only the phone number within the sentence is coloured. Tapping the view opens the
            // dialer with that number.
            phoneView.setText(SpanUtils.createColorSpanAt("可拨打"+reply.getTel()+"查询审核进度",reply.getTel(),0xff05bebe));
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startActivity throws when no app handles ACTION_DIAL; the exception is
                    // caught and printed so the screen stays open.
                    try{
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+reply.getTel()));
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            chooseLayout.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        chooseLayout = findViewById(R.id.layout_choose);

        stateLayout = findViewById(R.id.layout_state);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        stateText = (TextView) findViewById(R.id.tv_state);
        phoneView = (TextView) findViewById(R.id.tv_phone);

        personLayout = findViewById(R.id.layout_person);
        orgLayout = findViewById(R.id.layout_org);
        businessLayout = findViewById(R.id.layout_business);
        // These listeners refer to choiceListener, which is assigned further down. This works
        // because it is only read when a click happens, after this method has returned.
        personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyType = 1;
                choiceListener.onClick(v);
            }
        });
        orgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyType = 2;
                choiceListener.onClick(v);
            }
        });
        businessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyType = 3;
                choiceListener.onClick(v);
            }
        });

        choiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),VerifyActivity.class);
                intent.putExtra("verifyType", verifyType);
                startActivity(intent);
                // Closing the chooser means going back from the form skips this screen.
                finish();
            }
        };
    }
}
