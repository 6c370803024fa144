/*
 * Builds the check-in request: the constructor records the best known location, the setters fill
 * the code and type, and getPath appends the query string to the API host's /party/checkin path.
 */
package com.lorvara.spotter.club;

import android.content.Context;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.datacenter.BaseLocationRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class CheckinRequest extends BaseLocationRequest {
    @NamedField(value = "code")
    String code;
    @LabeledField(value = "type")
    String type;

    public CheckinRequest(Context context) {
        setFromLocation(LocoLocation.getInstance(context).getBestLocation());
    }

    /**
     * The code is stored URL-encoded with the platform default charset, so "a b" is kept as "a+b"
     * and getDecodedCode turns it back into "a b"; the argument must not be null.
     */
    public void setCode(String code) {
        this.code= URLEncoder.encode(code);
    }

    public String getDecodedCode() {
        return URLDecoder.decode(code);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes the same field as setType, so whichever of the two runs last decides the type.
     */
    public void setCheckinType(String type) {
        this.type = type;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost()+"/party/checkin?"+getQueryString();
    }
}
