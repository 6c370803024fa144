/*
 * Builds a report about another user, sent to the report route with the target's id under "rurid"
 * and an operation under "op". setTarget picks the operation from the target's relation.
 * reasonType and target are held on the object without a field label, and they are read through
 * their getters.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class ReportRequest extends ApiRequest {

    public ReportRequest() {

    }

    @LabeledField(name = "rurid")
    String rurId;

    public void setRurId(String rurId) {
        this.rurId = rurId;
    }

    @LabeledField(name = "op")
    String op;

    public void setOp(String op) {
        this.op = op;
    }

    public String getOp() {
        return op;
    }

    int reasonType;

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    public int getReasonType() {
        return reasonType;
    }

    RelationInfo target;

    /**
     * The target must not be null, because isRelated is called on it. A related target sets op to
     * "2" and any other target sets "3", which replaces any op set earlier.
     */
    public void setTarget(RelationInfo target) {
        this.target = target;
        if(target.isRelated())
            setOp("2");
        else setOp("3");
    }

    public RelationInfo getTarget() {
        return target;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/report?" + getQueryString();
    }
}
