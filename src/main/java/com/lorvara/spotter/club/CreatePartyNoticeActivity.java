/*
 * Screen for writing a party notice: it starts a PartyNotice for the intent's partyId, stamped
 * with the current time in seconds, and binds it to a holder spanning the whole window. Clicking
 * in the holder opens a party picker limited to the current user as organizer. The picked party
 * (request 102) re-targets the notice and rebinds the holder. When the holder calls back, a
 * broadcast is sent and the screen closes.
 */
package com.lorvara.spotter.club;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.spotter.listener.ItemCallback;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.util.HandlerRegistry;

public class CreatePartyNoticeActivity extends BaseActivity{
    CreatePartyNoticeHolder noticeHolder;
    PartyNotice notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvara.spotter.R.layout.ctrl_create_partynotice);
        String partyId=getIntent().getStringExtra("partyId");
        boolean showPartyTitle=getIntent().getBooleanExtra("showTitle",false);
        notice=new PartyNotice();
        notice.setPartyId(partyId);
        notice.setNoticeTime(""+System.currentTimeMillis()/1000);
        View decorView=getWindow().getDecorView();
        // The holder wraps the decor view, so it can find views anywhere in the window.
        noticeHolder=new CreatePartyNoticeHolder(decorView);
        noticeHolder.setTitleVisible(showPartyTitle);
        noticeHolder.bind(notice,0);
        noticeHolder.setFragmentManager(getSupportFragmentManager());
        noticeHolder.setCallback(new ItemCallback() {
            @Override
            public void onItem(Object entity) {
                HandlerRegistry.broadcastWithArgs(4235, 129, 0);
                finish();
            }
        });
        noticeHolder.setClickListener(new ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                Intent intent=new Intent(view.getContext(),FilterPartySheetActivity.class);
                intent.putExtra("organizerId",AppPreferences.getUrid(view.getContext()));
                startActivityForResult(intent,102);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 102:{
                if(resultCode == Activity.RESULT_OK && data!=null) {
                    PartyDetail party=data.getParcelableExtra("party");
                    if(party!=null){
                        // The notice takes the picked party's id and host, and a title built from
                        // its name; rebinding shows the new values.
                        notice.setPartyId(""+party.getId());
                        notice.setHostUrid(party.getHostInfo().getUrid());
                        notice.setTitle("参加了["+party.getName()+"]的人");
                        noticeHolder.bind(notice,0);
                    }
                }
                break;
            }
        }
    }
}
