/*
 * JSON model of a certificate application: service type, name, certificate number, user name,
 * contact and a list of SpotPhoto images, each tagged with its JSON key. Setters fill every field
 * for sending, and only the image list has a getter.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

import java.util.ArrayList;

public class CertificateInfo extends JsonModel {

    @JsonKey(key = "stype")
    String serviceType;
    @JsonKey(key = "name")
    String name;
    @JsonKey(key = "certno")
    String certNo;
    @JsonKey(key = "username")
    String userName;
    @JsonKey(key = "contact")
    String contact;
    @JsonKey(key = "imgs")
    ArrayList<SpotPhoto> imgs;

    public void setServiceType(String value) {
        serviceType = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setCertNo(String value) {
        certNo = value;
    }

    public void setUserName(String value) {
        userName = value;
    }

    public void setContact(String value) {
        contact = value;
    }

    public void setImgs(ArrayList<SpotPhoto> value) {
        imgs = value;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show here too.
     */
    public ArrayList<SpotPhoto> getImgs() {
        return imgs;
    }

}
