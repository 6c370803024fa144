/*
 * A dialog for publishing a public invitation to a party. It shows the current user through
 * TimeHolder, the party through PartyViewHolder, and a field for the declaration text. publish
 * reads the party's id and host urid, so setParty must be called before it is tapped. The text is
 * checked for length and then posted as request 137. A successful reply closes the dialog and
 * broadcasts 4298 and 14098; failed replies do nothing.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.TimeHolder;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

public class InviteDialog extends Dialog implements ItemEventListener {
    EditText declarationEdit;
    TimeHolder timeHolder;
    PartyViewHolder partyHolder;
    View closeView;
    View publishView;
    PartyDetail party;

    public InviteDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_party_invite_public);
        View userView = findViewById(R.id.layout_user);
        timeHolder = new TimeHolder(userView);
        partyHolder = new PartyViewHolder(findViewById(R.id.layout_party));

        declarationEdit = (EditText) findViewById(R.id.et_declaration);
        closeView = findViewById(R.id.tv_close);
        publishView = findViewById(R.id.tv_publish);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = declarationEdit.getText().toString();
                // The minimum is counted in characters and the maximum in FormatUtil.byteLength
                // units against 400 * 2 = 800; a 9-character text is rejected before the byte
                // check runs.
                if (content.length() < 10) {
                    HandlerRegistry.showToast(getContext(), "多写点才会吸引到对方噢(10个字符以上,400字以内)");
                } else if (FormatUtil.byteLength(content) > 400 * 2) {
                    HandlerRegistry.showToast(getContext(), "写的有点多了哦(10个字符以上,400字以内)");
                } else {
                    PartyInviteRequest request = new PartyInviteRequest();
                    request.setPartyId(""+party.getId());
                    request.setHostUrid(party.getHostInfo().getUrid());
                    // The text is read again from the EditText here rather than reusing content.
                    request.setDescription(declarationEdit.getText().toString());
                    RequestHelper.postRequest(137, request, InviteDialog.this);
                }
            }
        });

    }

    public void setParty(PartyDetail party) {
        this.party = party;
        partyHolder.bind(party, 0);
    }

    public void setHost(PartyHost host) {
        // The host's created time is overwritten with the current time in seconds, which changes
        // the caller's object, and the holder then displays that time.
        host.setCreatedTime("" + DateUtils.currentTimeMillis()/1000L);
        timeHolder.bind(host, 0);
    }

    @Override
    public void onItemEvent(int event) {

    }

    @Override
    public void onItemEvent(int event, Object data, Object arg) {
        switch (event) {
            case 137:
                JsonModel result = (JsonModel) data;
                if (!result.hasError()) {
                    // 4298 is also the message that OrganizerAcitivty's listener closes that
                    // screen on.
                    dismiss();
                    HandlerRegistry.broadcastEmpty(4298);
                    HandlerRegistry.broadcastEmpty(14098);
                }
                break;
        }

    }

    @Override
    public void onItemEvent(int event, Object data) {

    }
}
