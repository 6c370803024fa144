/*
 * Holds one chat message read from JSON through JsonKey annotations and tells a list which row
 * layout it needs. The layout depends on the message type and on whether fromUserId equals the
 * static currentUserId. That id is shared by every message, so it must be set before rows are laid
 * out. A direction value and a payload object are kept beside the JSON fields; getData and
 * getPayload read the same payload field.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;

public class ChatMessage extends JsonModel implements LayoutItem {
    @JsonKey(key="MSID")
    int messageId;

    /**
     * The sender id comes from FromURID or, per the annotation, the FURID alt key. It starts as an
     * empty string rather than null because getLayoutType calls equals on it.
     */
    @JsonKey(key="FromURID", altKey="FURID")
    String fromUserId = "";

    @JsonKey(key="FromUser")
    String fromUser;

    @JsonKey(key="Fnickname")
    String fromNickname;

    @JsonKey(key="Content")
    String content;

    @JsonKey(key="CreatedTime")
    long createdTime;

    @JsonKey(key="Type")
    int type;

    Object payload;
    int direction;

    /**
     * Static and shared by every message; while it is null, every sender comparison is false and
     * each message gets its received-side layout.
     */
    public static String currentUserId;

    public int getMessageId() {
        return messageId;
    }
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getFromUserId() {
        return fromUserId;
    }
    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUser() {
        return fromUser;
    }
    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }
    public String getFromNickname() {
        return fromNickname;
    }

    public String getContentText() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * The message type doubles as the sort order for LayoutItem.
     */
    @Override
    public int getOrder() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    // the names that chat rows and ChatActivity use
    public int getId() { return messageId; }
    public int getType() { return type; }
    public String getUserIdStr() { return fromUserId; }
    public String getUserName() { return fromUser; }
    /** Party and album rows carry a JSON object as content. */
    public String getJson() { return content; }
    /**
     * Content is parsed as a JSON object on each call; text that is not JSON gives "", and so does
     * a missing invitecode key, through optString.
     */
    public String getInviteCode() {
        try { return new org.json.JSONObject(content).optString("invitecode"); } catch (Exception e) { return ""; }
    }
    public Object getData() { return payload; }
    public void setData(Object data) { payload = data; }
    /** ChatActivity sets -1 when sending failed, 1 while sending, 0 once the server confirmed. */
    public boolean isSendFailed() { return direction == -1; }

    public Object getPayload() {
        return payload;
    }
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * direction holds the send state that ChatActivity sets: 1 while sending, -1 when sending
     * failed, 0 once sent (and for every received message). isIncoming is the failed state.
     */
    public boolean isOutgoing() {
        return direction == 1;
    }
    public boolean isIncoming() {
        return direction == -1;
    }
    public void setDirection(int direction) {
        this.direction = direction;
    }

    // Layout type depends on the message type and on whether the current user sent it.
    @Override
    public int getLayoutType() {
        // For types with two layouts the second value is the received one: type 0 from the current
        // user gives 436, from anyone else 435. Types 5, 6, 7 and 14 share type 2's received
        // value, and type 10 shares type 1's. Types 30 and 31 map alike, and any type not listed
        // falls through to 446.
        switch (type) {
            case 0:
                return fromUserId.equals(currentUserId) ? 436 : 435;
            case 1:
                return fromUserId.equals(currentUserId) ? 438 : 437;
            case 2:
                return fromUserId.equals(currentUserId) ? 441 : 440;
            case 3:
                return 445;
            case 5:
            case 6:
            case 7:
            case 14:
                return 440;
            case 10:
                return 437;
            case 15:
                return 447;
            case 16:
                return fromUserId.equals(currentUserId) ? 449 : 448;
            case 17:
                return fromUserId.equals(currentUserId) ? 451 : 450;
            case 18:
                return fromUserId.equals(currentUserId) ? 454 : 453;
            case 19:
                return 455;
            case 30:
                return fromUserId.equals(currentUserId) ? 458 : 457;
            case 31:
                return fromUserId.equals(currentUserId) ? 458 : 457;
            case 40:
            case 50:
            case 51:
            case 52:
            case 53:
                return 401;
        }

        return 446;
    }

    @Override
    public Object getContent() {
        // The message itself is the row content.
        return this;
    }
}
