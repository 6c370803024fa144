/*
 * Notification list entry holding a type, subtype, sender, time, state and a raw value string.
 * getViewType maps five notification types to one view code and every other type to a second code.
 * The two value checks read value only when the type is 11.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ListItem;

public class LocoNotification extends SpotElement implements ListItem {
	private int unread = 0;
	private boolean read = false;
    private int notificationType;
    private int subType;
    private String extra;
    private String remark;
    private long time;
    private int state;
    UserBase sender;
    StickInfo stickInfo;
    String value;

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

	@Override
	public int getItemType() {
		return notificationType;
	}

    public void setType(int type) {
        notificationType = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void resetState(int state){
        this.state = state;
    }

    /**
     * Types 2, 3, 5, 6 and 13 give 442, and any other type gives 443; for example, type 7 yields
     * 443.
     */
    @Override
	public int getViewType() {
        int viewType = 443;
        switch (notificationType){
            case 2:
            case 3:
            case 5:
            case 6:
            case 13:
                viewType = 442;
                break;
        }

		return viewType;
	}

	/**
	 * Returns an empty string rather than null when no sender has been set.
	 */
	public String getSenderId(){
        return sender!=null?sender.getUserIdStr():"";
    }

    public void setSender(UserBase sender) {
        this.sender = sender;
    }

    public UserBase getSender() {
        return sender;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public StickInfo getStickInfo() {
        return stickInfo;
    }

    public void setStickInfo(StickInfo stickInfo) {
        this.stickInfo = stickInfo;
    }

    /**
     * Both checks are false for any type other than 11. For type 11 with value "1", only this one
     * is true. Calling equals on the literal also covers a null value.
     */
    public boolean isValueOne(){
        return 11 == notificationType ? "1".equals(value) : false;
    }

    public boolean isValueTwo(){
        return 11 == notificationType ? "2".equals(value) : false;
    }

	@Override
	public Object getItem() {
		return this;
	}
}
