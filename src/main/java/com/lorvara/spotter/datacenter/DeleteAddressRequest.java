/*
 * Builds the address-book delete request, sending the address book id as the abid query field to
 * the API host.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class DeleteAddressRequest extends ApiRequest {
    @LabeledField(name = "abid")
    int addressBookId;

    public void setAddressBookId(int addressBookId) {
        this.addressBookId = addressBookId;
    }

    @Override
    public String getUrl() {
        return RemoteServer.getInstance().getApiHost() + "/addressbook/delete?" + getQueryString();
    }
}
