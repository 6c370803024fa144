/*
 * Holds one shop order parsed from JSON: its code, time, state, amount, goods, party info and
 * delivery details. It turns the numeric state into a display label, treats only "1" as
 * cancelable, and gathers the ticket cards of all its goods into one list.
 */
package com.lorvara.spotter.mall;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.TicketCard;
import com.lorvara.spotter.datacenter.Address2;

import java.util.ArrayList;

public class Order extends JsonModel {
	@JsonKey(key = "ordercode")
	String orderCode;
	@JsonKey(key="ordertime")
	private String orderTime;
	@JsonKey(key="orderstate")
	private String orderState;
	@JsonKey(key="cancelable")
	String cancelable;
	@JsonKey(key="deliverymsg")
	String deliveryMsg;
	@JsonKey(key="deliveryurl")
	String deliveryUrl;
	@JsonKey(key="amount")
	String amount;
	@JsonKey(key="partyinfo")
	PartyDetail partyInfo;
	@JsonKey(key="goods")
	ArrayList<Goods> goods;
	@JsonKey(key="deliveryinfo")
	Address2 deliveryInfo;
	@JsonKey(key="contactphone")
	String contactPhone;
	
	
	public String getOrderCode() {
		return orderCode;
	}
	public String getOrderTime() {
		return orderTime;
	}
	
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	
	public String getOrderState() {
		return orderState;
	}
	
	public String getStateText(){
		//1已创建，待支付2待发货3待收货4已完成10已取消
		if("1".equals(orderState)){
			return "待付款";
		}else if("2".equals(orderState)){
			return "待发货";
		}else if("3".equals(orderState)){
			return "待收货";
		}else if("4".equals(orderState)){
			return "已完成";
		}else if("10".equals(orderState)){
			return "已取消";
		}
		return orderState;
	}
	
	/**
	 * True only for the exact string "1"; null or "0" give false.
	 */
	public boolean isCancelable(){
		return "1".equals(cancelable);
	}
	
	public String getDeliveryMsg(){
		return deliveryMsg;
	}
	
	public String getDeliveryUrl(){
		return deliveryUrl;
	}
	
	public String getAmount() {
		return amount;
	}
	public PartyDetail getPartyInfo() {
		return partyInfo;
	}
	public ArrayList<Goods> getGoods() {
		return goods;
	}
	public Address2 getDeliveryInfo() {
		return deliveryInfo;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	
	/**
	 * Returns a new list each call, empty when there are no goods. Goods with no ticket list are
	 * skipped, and cards keep their goods order.
	 */
	public ArrayList<TicketCard> getSkuList(){
		ArrayList<TicketCard> partySkuList = new ArrayList<TicketCard>();
		ArrayList<Goods> goodsList = getGoods();
		if(goodsList != null){
			for(int i=0; i<goodsList.size(); i++){
				Goods goods = goodsList.get(i);
				ArrayList<TicketCard> cardList = goods.getTicketList();
				if(cardList != null){
					partySkuList.addAll(cardList);
				}
			}
		}
		return partySkuList;
	}
}
