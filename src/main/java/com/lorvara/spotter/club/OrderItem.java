/*
 * Holds an order result as a JsonModel. The payment info, attendee count, ticket text and state
 * come from the annotated keys. statusText has no key, so only setStatusText fills it. The state
 * string is turned into a number on request, and the result code is the inherited error code.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.pay.PaymentInfo;
import com.lorvara.util.FormatUtil;

public class OrderItem extends JsonModel {

    @JsonKey(key = "orderinfo")
    PaymentInfo payInfo;

    @JsonKey(key = "attend")
    int attendCount;

    @JsonKey(key = "ticketstr")
    String ticketText;

    /**
     * altKey names a second JSON key, orderstate, that is bound to the same field as state.
     */
    @JsonKey(key = "state", altKey = "orderstate")
    String orderState;

    String statusText;

    public int getStateCode(){
        // The state is stored as a string and parsed on every call through FormatUtil.parseInt;
        // how it handles null or non-numeric text depends on that helper.
        return FormatUtil.parseInt(orderState);
    }

    public void setStatusText(String statusText){
        this.statusText = statusText;
    }

    public String getStatusText(){
        return statusText;
    }

    public int getAttendCount(){
        return attendCount;
    }

    public String getTicketText(){
        return ticketText;
    }

    public PaymentInfo getPayInfo(){
        return payInfo;
    }

    // the order code that PaymentChooseActivity puts in through setStatusText
    public String getOrderId(){
        return statusText;
    }

    public String getOrderState(){
        return orderState;
    }

    /**
     * This is an alias for the inherited getErrorCode.
     */
    public int getResultCode(){
        return getErrorCode();
    }
    
}
