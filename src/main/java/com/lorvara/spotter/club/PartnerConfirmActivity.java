/*
 * Lists a party's partners, using data type 135 and sheet type 9, with a confirm button in the
 * action bar. Confirming joins the labels of every checked partner into a parenthesised,
 * comma-separated list and sends it as request 142. A successful reply is returned to the caller
 * as the "result" extra before the screen finishes. A reply carrying an error shows its message,
 * and any two-argument event shows the network error toast.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SheetActivity;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

public class PartnerConfirmActivity extends SheetActivity implements ItemEventListener {

    /**
     * Read from the intent and used both to build the list request and to confirm, so it must be
     * present in the launching intent.
     */
    PartyDetail party;

    @Override
    public void initContentView() {
        setContentView(R.layout.ctrl_partner_confirm);
    }

    @Override
    public void loadIntentArgs() {
        party = getIntent().getParcelableExtra("party");
        // These fields are set before super.loadIntentArgs() runs.
        dataType = 135;
        sheetType = 9;
        super.loadIntentArgs();
    }

    @Override
    protected void onSetup() {
        requestFactory = new SheetFragment.RequestFactory() {
            @Override
            public PagedGeoRequest createRequest(ItemEventListener callback) {
                UserListRequest request = new UserListRequest();
                request.setMode(9);
                request.setPid("" + party.getPartyId());
                request.setAuroraId(party.getHostInfo().getLabel());
                RequestHelper.getRequest(135, request, callback);
                return request;
            }
        };
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        rightView.setText(getString(R.string.confirm));
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the sheet has a loader.
                if(getSheetFragment().getLoader() == null) return;
                String ids = getSelectedPartners();
                // With nothing checked the ids string is empty, so a hint toast is shown and no
                // request is sent.
                if(!StringUtil.isNotEmpty(ids)){
                    HandlerRegistry.showToast(PartnerConfirmActivity.this, getString(R.string.party_partner_select_tip));
                    return;
                }
                PartyConfirmRequest request = new PartyConfirmRequest();
                request.setPartyId("" + party.getPartyId());
                // The ids are wrapped in parentheses, so checked labels a and c are sent as
                // "(a,c)".
                request.setUserIds("("+ids+")");
                RequestHelper.getRequest(142, request, PartnerConfirmActivity.this);
            }
        });
    }

    PartyHost partnerAt(int pos){
        // Every loaded item must be a PartyHost, or the cast throws.
        return (PartyHost) getSheetFragment().getLoader().get(pos);
    }

    /**
     * Walks all loaded partners in list order and adds a comma only before the second and later
     * labels. For labels a, b, c with a and c checked, it returns "a,c", and with none checked it
     * returns "".
     */
    String getSelectedPartners(){
        String ids = "";
        PartyUserList partners = (PartyUserList) getSheetFragment().getLoader();
        for(int i = 0; i < partners.count(); i++){
            if(partnerAt(i).isChecked()) {
                if(ids.length() > 0) ids += ",";
                ids += partnerAt(i).getLabel();
            }
        }
        return ids;
    }

    @Override
    public void onItemEvent(int eventType, Object data, Object input) {
        switch (eventType) {
            case 142:
                ConfirmInfo result = (ConfirmInfo) data;
                // On success the ConfirmInfo goes back to the caller with RESULT_OK and this
                // screen closes. On error it stays open with the server's message.
                if(!result.hasError()) {
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    HandlerRegistry.showToast(this, result.getMessage());
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int eventType, Object data) {
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

    @Override
    public void onItemEvent(int eventType) {
    }
}
