/*
 * Payment data for one order, filled from JSON keys named by JsonKey annotations and passed
 * between screens as a Parcelable. CREATOR builds an empty instance and fills it with readFields.
 * getCreator returns that same CREATOR.
 */
package com.lorvara.spotter.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;

public class PaymentInfo extends ParcelableEntity {
	public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {

		@Override
		public PaymentInfo createFromParcel(Parcel source) {
			PaymentInfo paymentInfo = new PaymentInfo();
			paymentInfo.readFields(source);
			return paymentInfo;
		}

		@Override
		public PaymentInfo[] newArray(int size) {
			return new PaymentInfo[size];
		}
	};

	@JsonKey(key = "alipay")
	String alipayUrl;
	
	@JsonKey(key = "wxpay")
	String wxpayUrl;

	@JsonKey(key = "ordercode")
	String orderCode;
	
	/**
	 * Starts as 1; PaymentChooseActivity treats any value but 2 as Alipay.
	 */
	@JsonKey(key = "paytype")
	int payType=1;
	
	/**
	 * Kept as a string; PaymentChooseActivity parses it and divides by 100 for display.
	 */
	@JsonKey(key = "amount")
	String amount;

	@JsonKey(key = "orderextra")
	String orderExtra;

	/**
	 * Returns the same orderCode as getOrderCode.
	 */
	public String getOrderId() {
		return orderCode;
	}

	public void setOrderExtra(String orderExtra) {
		this.orderExtra = orderExtra;
	}
	
	public String getAlipayUrl() {
		return alipayUrl;
	}
	
	public String getWxpayUrl() {
		return wxpayUrl;
	}
	
	public String getOrderCode() {
		return orderCode;
	}
	
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
	public int getPayType() {
		return payType;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getAmount() {
		return amount;
	}



	@Override
	public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
		return CREATOR;
	}

}
