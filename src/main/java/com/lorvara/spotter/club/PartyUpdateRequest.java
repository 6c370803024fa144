/*
 * Turns a PartyDetail into the form parameters for the /party/update call. setParty must run
 * before sending: it stores the party and fills pid for the query string. getParams reads every
 * other value from the stored party each time it is called. With no party set, getParams returns
 * an empty map.
 */
package com.lorvara.spotter.club;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

public class PartyUpdateRequest extends ApiRequest {
    @LabeledField(value="pid")
    String pid;

    PartyDetail party;

    public PartyUpdateRequest() {
    }

    public void setParty(PartyDetail party) {
        this.party = party;
        // pid is taken once here, so a later change to the party's id is not seen. getParams, by
        // contrast, reads the party fresh on each call.
        pid=""+party.getPartyId();
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/update?" + getQueryString();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (party != null) {
            // title, desc and userlimit are always put, even when empty. The optional fields below
            // are put only when they are non-empty.
            params.put("title", party.getTitle());
            params.put("desc", party.getDescription());
            params.put("userlimit", party.getUserLimit());

            if (StringUtil.isNotEmpty(party.getUserDesc())) {
                params.put("userdesc", party.getUserDesc());
            }
            PartyHost host = party.getHostInfo();
            if (host != null) {
                if (StringUtil.isNotEmpty(host.getHostPhone())) {
                    params.put("hostphone", host.getHostPhone());
                }
                if (StringUtil.isNotEmpty(host.getHostAddr())) {
                    params.put("hostaddr", host.getHostAddr());
                }
                if (StringUtil.isNotEmpty(host.getHostContact())) {
                    params.put("hostcontact", host.getHostContact());
                }
            }

            // route and imgs are each sent as a JSON array string built from every element's
            // toJson. A null list omits the key, while an empty list sends "[]".
            if (party.getRoute() != null) {
                JSONArray array = new JSONArray();
                for (PartyInfo info : party.getRoute()) {
                    array.put(info.toJson());
                }
                params.put("route", array.toString());
            }

            if (party.getImgs() != null) {
                JSONArray array = new JSONArray();
                for (SpotPhoto p : party.getImgs()) {
                    array.put(p.toJson());
                }
                params.put("imgs", array.toString());
            }

            params.put("needconfirm", "" + party.getNeedConfirm());

            // fund is always sent. It carries type "2" plus the parsed user amount when that
            // amount is above zero, and type "1" otherwise; for example, useramount "30" gives
            // type "2" with useramount "30.0". If reading the fund throws, for instance because it
            // is null, the error is caught and "{}" is sent.
            JSONObject fundJson = new JSONObject();
            try {
                AmountItem fund = party.getFund();
                if (FormatUtil.parseDouble(fund.getUserAmount()) > 0) {
                    fundJson.put("type", "2");
                    fundJson.put("useramount", "" + FormatUtil.parseDouble(fund.getUserAmount()));
                } else {
                    fundJson.put("type", "1");
                }
            } catch (Exception e) {

            }
            params.put("fund", fundJson.toString());

            // Unlike route, attendform and ptnids are omitted for an empty list as well as a null
            // one. ptnids carries getTagNames rather than the tag list itself.
            if (party.getAttendForm() != null && party.getAttendForm().size() > 0) {
                JSONArray array = new JSONArray();
                for (FormItem f : party.getAttendForm()) {
                    array.put(f.toJson());
                }
                params.put("attendform", array.toString());
            }

            if (party.getPartyTags() != null && party.getPartyTags().size() > 0) {
                params.put("ptnids", party.getTagNames());
            }

            // Each time pair is sent only when its start time parses above zero. The end time then
            // goes with it unchecked.
            if (FormatUtil.parseLong(party.getSignupStartTime()) > 0) {
                params.put("signup_starttime", "" + party.getSignupStartTime());
                params.put("signup_endtime", "" + party.getSignupEndTime());
            }

            if (FormatUtil.parseLong(party.getStartTime()) > 0) {
                params.put("starttime", "" + party.getStartTime());
                params.put("endtime", "" + party.getEndTime());
            }
        }
        return params;
    }
}
