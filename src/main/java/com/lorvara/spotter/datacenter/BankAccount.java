/*
 * Holds one bank account record built from JSON: each field is tagged with the key it is read
 * under (bank, bankno, bankname, phone), and parse passes a JSONObject straight to the inherited
 * parseJson.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class BankAccount extends JsonModel {
    @JsonKey(key="bank")
    String bankType;

    @JsonKey(key="bankno")
    String bankNumber;

    @JsonKey(key="bankname")
    String bankName;

    @JsonKey(key="phone")
    String phone;

    public String getBankType() {
        return bankType;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getPhone() {
        return phone;
    }

    // the names that screens call these members by
    public void parse(org.json.JSONObject json) { parseJson(json); }
}
