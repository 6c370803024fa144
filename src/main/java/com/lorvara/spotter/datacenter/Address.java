/*
 * Holds one address record with id, status, kind, rank and error fields. Parsing first delegates
 * to the parent's fromJson and then reads the address id from the "abid" key.
 */
package com.lorvara.spotter.datacenter;

import org.json.JSONObject;

public class Address extends SpotElement {
	private int addressId = 0;
    private int pendingCount = 0;
    private int errorCode = 0;
    private int rank = 0;
    private int kind = 0;
    private String errorMessage = "Unknow error!";
    /**
     * The status defaults to 1 and the code to -1, not 0, until they are set.
     */
    private int status = 1;
    private int code = -1;
    private String text = "";
    private String name = "";

    private int version = 1;
    private int count = 0;
    private boolean selected = false;
	
    public void setStatus(int s) {
        status = s;
    }

    public int getStatus() {
        return status;
    }

	public String getName() {
        return name;
	}

    public void setErrorMessage(String err) {
        errorMessage = err;
    }

    public void setKind(int k) {
        kind = k;
    }

    public int getAddressKind() {
        return kind;
    }

    public void setRank(int r) {
        rank = r;
    }

    public int getRank() {
        return rank;
    }

    public void setAddressId(int id) {
        addressId = id;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setErrorCode(int c) {
        errorCode = c;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // optInt gives 0 when "abid" is absent or cannot be converted, which matches the field's
        // default.
        addressId = json.optInt("abid");
    }

}
