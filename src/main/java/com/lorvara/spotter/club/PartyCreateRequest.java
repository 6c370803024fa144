/*
 * Turns a PartyDetail into the form parameters of the party creation call and points the request
 * at the create endpoint. Lists are sent as JSON array text and the fund as a JSON object.
 * Optional parts are put only when present, so the server receives just the keys the party fills
 * in. With no party set, the map is empty.
 */
package com.lorvara.spotter.club;

import com.lorvara.spotter.datacenter.BaseLocationRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.FormatUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyCreateRequest extends BaseLocationRequest {

    PartyDetail party;

    public void setParty(PartyDetail party) {
        this.party = party;
    }

    @Override
    public Map<String, String> getFormParams() {
        Map<String, String> params = new HashMap<>();
        if (party != null) {
            params.put("title", party.getTitle());
            params.put("desc", party.getDescription());
            params.put("userlimit", party.getUserLimit());
            params.put("userdesc", party.getUserDesc());
            PartyHost host = party.getHostInfo();
            if (host != null) {
                params.put("hostphone", host.getHostPhone());
                params.put("hostaddr", host.getHostAddr());
                params.put("hostcontact", host.getHostContact());
            }
            if (party.getRoute() != null) {
                JSONArray array = new JSONArray();
                for (PartyInfo pinfo : party.getRoute()) {
                    array.put(pinfo.toJson());
                }
                params.put("route", array.toString());
            }
            if (party.getImgs() != null) {
                JSONArray photos = new JSONArray();
                for (SpotPhoto photo : party.getImgs()) {
                    photos.put(photo.toJson());
                }
                params.put("imgs", photos.toString());
            }
            // Builds the id list wrapped in parentheses with a comma after each id, so users 11
            // and 12 give "(11,12,)".
            if (party.getUserList() != null && party.getUserList().size() > 0) {
                String urids = "";
                for (User user : party.getUserList()) {
                    urids += user.getUrid() + ",";
                }
                params.put("f_urids", "(" + urids + ")");
            }
            params.put("needconfirm", party.getNeedConfirm() + "");
            JSONObject fund = new JSONObject();
            // Any exception while reading the fund is swallowed. The fund is still sent, holding
            // whatever keys were put before the failure, or "{}" if none were.
            try {
                AmountItem fundInfo = party.getFund();
                if(FormatUtil.parseDouble(fundInfo.getUserAmount()) > 0){
                    fund.put("type", "2");
                    // User amounts are held in hundredths: "1235.0" is sent as 12.35 with type 2,
                    // while an amount of zero or less sends only type 1.
                    fund.put("useramount", FormatUtil.parseDouble(fundInfo.getUserAmount()) / 100 + "");
                }
                else{
                    fund.put("type", "1");
                }
            }catch (Exception e){}
            params.put("fund", fund.toString());
            if(party.getAttendForm() != null && party.getAttendForm().size() > 0) {
                JSONArray attendform = new JSONArray();
                for(FormItem item : party.getAttendForm()) {
                    attendform.put(item.toJson());
                }
                params.put("attendform", attendform.toString());
            }
            if(party.getPartyTags()!= null && party.getPartyTags().size() > 0){
                params.put("ptnids", party.getTagNames());
            }
            // Sign-up times are only sent when the start parses above zero; the end time goes
            // along without its own check.
            if (FormatUtil.parseLong(party.getSignupStartTime()) > 0) {
                params.put("signup_starttime", party.getSignupStartTime() + "");
                params.put("signup_endtime", party.getSignupEndTime() + "");
            }

            // The same rule holds for the party's own start and end times.
            if (FormatUtil.parseLong(party.getStartTime()) > 0) {
                params.put("starttime", "" + party.getStartTime());
                params.put("endtime", "" + party.getEndTime());
            }
        }
        return params;
    }

    @Override
    public String getPath() {
        RemoteServer server = RemoteServer.getInstance();
        // The endpoint is the API host plus the create path and the inherited query string.
        return  server.getApiHost()+"/party/create?"+getQueryString();
    }
}
