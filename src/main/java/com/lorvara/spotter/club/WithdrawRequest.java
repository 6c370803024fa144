/*
 * Withdrawal request for /fund/withdraw on the API host: setters store the amount, bank, bank
 * number, bank name and phone, and getPath appends getQueryString() to the path.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class WithdrawRequest extends ApiRequest {
    @LabeledField(value = "amount")
    String amount;
    @NamedField(value = "bank")
    String bank;
    @NamedField(value = "bankno")
    String bankNo;
    @NamedField(value = "bankname")
    String bankName;
    @LabeledField(value = "phone")
    String phone;


    /**
     * The amount is kept as the string given, with no parsing or range check here.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost()+"/fund/withdraw?" + getQueryString();
    }
}
