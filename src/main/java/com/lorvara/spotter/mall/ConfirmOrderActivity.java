/*
 * Shows the order-confirmation screen for the cart held by the application's club manager. It
 * picks a delivery address when any chosen SKU needs one, binds the attend form and the chosen
 * goods, and shows the running total. onCreate binds views, wires listeners and fills the
 * sections, then calls updateTotal and sendAddressInfo. Submitting validates through
 * getSubmitError, lets the form holder finish, and then posts a request of type 133. Replies for
 * types 120 and 133 come back through onItemEvent, where a fee reply rewrites the cart's invite
 * text and recalculates the total, and address choices return through onActivityResult with
 * request codes 40 and 41.
 */
package com.lorvara.spotter.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.club.DeliveryRequest;
import com.lorvara.spotter.club.FeeInfo;
import com.lorvara.spotter.club.FormHolder;
import com.lorvara.spotter.club.FormItem;
import com.lorvara.spotter.club.OrderItem;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyOrderRequest;
import com.lorvara.spotter.club.ProductViewHolder;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Address2;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.dao.CityDatabaseHelper;
import com.lorvara.spotter.pay.PaymentChooseActivity;
import com.lorvara.spotter.pay.PaymentInfo;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements ItemEventListener {
	/**
	 * Shared cart state from the application; updateTotal, needsAddress and the submit listener
	 * read it, while the payment panel and the fee reply write to it.
	 */
	PartyDetail cart;
	String inviteCode;//邀请码
	View addressLayout;
	View addressTipView;
	View addressSummaryLayout;
	AddressHolder addressSummaryView;
	ViewGroup productsLayout;
	
	
	EditText messageEdit;//留言
	
	View formLayout;//填写表单
	ImageTextView formFolderView;
	FormHolder formPanel;
	
	View payLayout;//支付方式
	PayMethodHolder payPanel;
	
	TextView expressFeeView;//快递费
	TextView submitView;//提交
	
	String TAG = "ConfirmOrderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_order_confirm);
		// With no club manager there is nothing to confirm, so the screen closes before any view
		// is bound.
		cart = ((LocoApplication)getApplication()).getClubManager();
		if(cart == null){
			finish();
			return;
		}
		inviteCode = getIntent().getStringExtra("inviteCode");
		
		bindActionBarViews();
		bindListeners();
		
		/********************pass data********************/
		//addressView
		if(!needsAddress()){
			addressLayout.setVisibility(View.GONE);
		}else{
			addressLayout.setVisibility(View.VISIBLE);
			CityDatabaseHelper db = CityDatabaseHelper.getInstance(this);
			ArrayList<Address2> list = db.getUserAddresses(AppPreferences.getUrid(this));
			// The first stored address for the current user is preselected; with none saved, the
			// tip view stays visible until the user adds one.
			if(list != null && list.size() > 0){//default select first
				selectedAddress = list.get(0);
			}
			if(selectedAddress == null){
				addressTipView.setVisibility(View.VISIBLE);
			}else{
				addressTipView.setVisibility(View.GONE);
				addressSummaryLayout.setVisibility(View.VISIBLE);
				addressSummaryView.bind(selectedAddress, 0);
			}
		}
		
		//formPanel
		ArrayList<FormItem> formItems = cart.getAttendForm();
		if(formItems != null && formItems.size() > 0){
			formLayout.setVisibility(View.VISIBLE);
			formPanel.bind(formItems, 0);
		}else{
			formLayout.setVisibility(View.GONE);
		}
		
		//goodsLayout
		ArrayList<Goods> goodsArray = cart.getGoods();
		if(goodsArray != null){
			for(int i = 0; i < goodsArray.size(); i++){
				Goods g = goodsArray.get(i);
				// Only goods with a positive count get a row, and the holder receives the index in
				// the full goods list, so row positions can skip numbers.
				if(FormatUtil.parseInt(g.getNum()) > 0){
					View itemView = LayoutInflater.from(this).inflate(R.layout.item_product_confirm, null, false);
					productsLayout.addView(itemView);
					
					ProductViewHolder holder = new ProductViewHolder(itemView);
					holder.bind(g, i);
				}
			}
		}
		
		//update total
		updateTotal();
		//
		sendAddressInfo();
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();
		titleView.setText("确认订单");
		
		addressLayout = findViewById(R.id.layout_address);
		addressTipView = findViewById(R.id.tv_address_tip);
		addressSummaryLayout = findViewById(R.id.layout_address_s);
		addressSummaryView = new AddressHolder(addressSummaryLayout);
		addressSummaryView.setShowDefaultTag(false);
		
		productsLayout = (ViewGroup)findViewById(R.id.layout_products);
		
		messageEdit = (EditText)findViewById(R.id.et_message);
		
		//
		formLayout = findViewById(R.id.layout_form_a);
		formFolderView = (ImageTextView)findViewById(R.id.itv_formfolder);
		formPanel = new FormHolder(formLayout);
		
		//
		payLayout = findViewById(R.id.layout_pay);
		payPanel = new PayMethodHolder(payLayout);
		
		expressFeeView = (TextView)findViewById(R.id.tv_express_fee);
		submitView = (TextView)findViewById(R.id.tv_submit);
	}
	
	void bindListeners(){
		addressLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no address yet the user goes straight to creating one (request 40),
				// otherwise to the address list (request 41); both results land in
				// onActivityResult.
				if(selectedAddress == null){
					Intent intent = new Intent(v.getContext(), EditUserAddressActivity.class);
					startActivityForResult(intent, 40);
				}else{
					Intent intent = new Intent(v.getContext(), UserAddressManageActivity.class);
					startActivityForResult(intent, 41);
				}
			}
		});
		
		addressSummaryView.setClickListener(new BaseViewHolder.ClickListener() {
			@Override
			public void onClick(View v, Object item, int position) {
				// Tapping the summary card reuses the section's own click handling.
				addressLayout.performClick();
			}
		});
		
		formFolderView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//change folder status
				if(formPanel.formLayout.getVisibility() == View.VISIBLE){
					formPanel.formLayout.setVisibility(View.GONE);
					formFolderView.setText("展开");
					formFolderView.setImageResource(R.drawable.arrow_up);
				}else{
					formPanel.formLayout.setVisibility(View.VISIBLE);
					formFolderView.setText("收起");
					formFolderView.setImageResource(R.drawable.arrow_down);
				}
			}
		});
		
		//提交
		submitView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty string means the input passed; any other text is shown and nothing is
				// sent.
				String error = getSubmitError();
				if(StringUtil.isNotEmpty(error)){
					HandlerRegistry.showToast(v.getContext(), error);
					return;
				}
				
				//表单处理与上传
				formPanel.setOnFinishListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						//提交订单
						PartyOrderRequest request = new PartyOrderRequest();
						
						request.setLocation(LocoLocation.getInstance(ConfirmOrderActivity.this).getBestLocation());
						//活动ID
						request.setPid(cart.getPartyId() + "");
						//活动主机号
						request.setHostUri(cart.getHostInfo().getUrid());
						
						//暂存form内容
						if(cart.getAttendForm() != null && cart.getAttendForm().size() > 0){
							JSONObject formObject = new JSONObject();
							for(FormItem item : cart.getAttendForm()){
								try{
									// Rule 5 items are sent as a JSON array of their photos; every
									// other item sends its default value, and rule 8 then
									// overwrites that key with the detail's full address. An
									// exception on one item is caught, so only that item's entry
									// is affected.
									if(item.getRule() == 5){
										JSONArray imgs = new JSONArray();
										for(SpotPhoto photo : item.getItems()){
											imgs.put(photo.toJson());
										}
										
										formObject.put(item.getKey(), imgs);
									}else{
										formObject.put(item.getKey(), item.getDefaultValue());
										
										if(item.getRule() == 8){
											//地址
											formObject.put(item.getKey(), item.getDetail().getFullAddress());
										}
									}
								}catch(Exception ex){
									
								}
							}
							
							Logger.debug(TAG, "form=" + formObject);
							
							request.setForm(formObject.toString());
						}
						
						//product
						if(cart.getGoods() != null && cart.getGoods().size() > 0){
							JSONArray array = new JSONArray();
							for(Goods g : cart.getGoods()){
								try{
									// A goods entry is emitted once per SKU whose cart key parses
									// above zero, with that SKU set as selected first; for
									// example, one goods with two chosen SKUs adds two objects to
									// the array.
									if(FormatUtil.parseInt(g.getNum()) > 0){
										ArrayList<ProductSku> skus = g.getSkus();
										if(skus != null){
											for(int i = 0; i < skus.size(); i++){
												ProductSku sku = skus.get(i);
												//filter specific sku
												if(FormatUtil.parseInt(sku.getCartKey()) > 0){
													g.setSelectedSku(sku);
													array.put(g.toJson());
												}
											}
										}
									}
								}catch(Exception ex){}
							}
							
							Logger.debug(TAG, "products=" + array);
							//
							request.setGoods(array.toString());
							
							// Goods exist but none has a chosen quantity, so the user is asked to
							// pick one and the request is never posted.
							if(cart.getGoods().size() > 0 && array.length() <= 0){
								HandlerRegistry.showToast(v.getContext(), "请选择购买数量");
								return;
							}
						}
						
						//配送信息
						if(selectedAddress != null && needsAddress()){
							// Stores the value getFullAddress() yields back onto the address
							// before it is serialized into the request.
							selectedAddress.setFullAddress(selectedAddress.getFullAddress());
							request.setDeliveryInfo(selectedAddress.toJson().toString());
						}
						
						//状态为已发起
						request.setStatus(6);
						request.setMessage(messageEdit.getText().toString());
						//set payType as orderCount
						request.setPayType(cart.getOrderCount());
						//
						RequestHelper.postRequest(133, request, ConfirmOrderActivity.this);
					}
					
				});
				formPanel.submit();

			}
		});
		
		//payment change
		payPanel.setClickListener(new BaseViewHolder.ClickListener(){

			@Override
			public void onClick(View v, Object item, int position) {
				//item is Integer
				cart.setOrderCount((Integer)item);
			}
			
		});
	}
	
	//是否需要实际收货地址，
	boolean needsAddress(){
		// Scans every goods' SKUs and returns true at the first one that has a positive cart key
		// and delivery type 2 or 3; a null cart or goods list means no address is needed.
		boolean result = false;
		if(cart == null || cart.getGoods() == null){
			return result;
		}
		
		for(Goods g : cart.getGoods()){
			ArrayList<ProductSku> skus = g.getSkus();
			if(skus != null){
				for(int i = 0; i < skus.size(); i++){
					ProductSku sku = skus.get(i);
					//filter specific sku
					if(FormatUtil.parseInt(sku.getCartKey()) > 0){
						//only filter address needed delivery type
						if(sku.getDeliveryType() == 2
								|| sku.getDeliveryType() == 3){
							result = true;
							return true;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The address that submit, sendAddressInfo and the summary card use; it stays null until one
	 * is loaded from the database or returned by an address screen.
	 */
	Address2 selectedAddress;
	//返回 错误信息，如果合法则为""
	String getSubmitError(){
		//检测收货地址
		if(needsAddress() && selectedAddress == null){
			return "请填写收货地址";
		}
		
		//检测支付类型
		if(cart != null && payLayout.getVisibility() == View.VISIBLE){
			// A payment method is required only while the pay section is visible; the payment
			// panel sets the order count, so a count of zero or less means none was picked.
			if(cart.getOrderCount() <= 0){
				return "请选择支付方式";
			}
		}
		
		return "";
	}
	
	//构建配送地址信息
	void sendAddressInfo(){
		// Runs only with an address. The province, city and district tag ids go into the request's
		// product, category and delivery id fields as named, together with goods that have a
		// positive count and a selected SKU; the reply comes back as event 120.
		if(selectedAddress != null){
			DeliveryRequest deliveryRequest = new DeliveryRequest();
			//
			deliveryRequest.setProductId(selectedAddress.getProvince().getTagId());
			deliveryRequest.setCategoryId(selectedAddress.getCity().getTagId());
			deliveryRequest.setDeliveryId(selectedAddress.getDistrict().getTagId());
			//
			if(cart.getGoods() != null && cart.getGoods().size() > 0){
				JSONArray array = new JSONArray();
				for(Goods g : cart.getGoods()){
					try{
						if(FormatUtil.parseInt(g.getNum()) > 0 && g.getSelectedSku() != null){
							array.put(g.toJson());
						}
					}catch(Exception ex){}
				}
				//
				deliveryRequest.setGoods(array.toString());
			}
			RequestHelper.postRequest(120, deliveryRequest, this);
		}
	}
	
	
	//update amount data
	public void updateTotal(){
		// Does nothing until both the cart and the pay section exist; all sums are kept in cents
		// and divided by 100 only for display.
		if(cart != null && payLayout != null){
			PaymentInfo orderInfo = cart.getOrderInfo();
			double amount = 0;//分为单位
			double expressFee = 0;
			// When the cart already holds an order with a code, the button shows that order's
			// stored amount instead of recomputing from the SKUs, and the express fee stays 0.
			if(orderInfo != null && StringUtil.isNotEmpty(orderInfo.getOrderCode())){
				//已有订单
				double paidAmount = FormatUtil.parseDouble(orderInfo.getAmount()) / 100;
				submitView.setText(submitView.getContext()
						.getString(R.string.pay_submit_with_amount, paidAmount + ""));
			}else{
				//invite infomation
				amount += FormatUtil.parseDouble(cart.getInviteText());
				
				//goods
				ArrayList<Goods> goodsArray = cart.getGoods();
				if(goodsArray != null){
					for(int i = 0; i < goodsArray.size(); i++){
						Goods g = goodsArray.get(i);
						ArrayList<ProductSku> skus = g.getSkus();
						if(skus != null){
							for(int idx = 0; idx < skus.size(); idx++){
								ProductSku sku = skus.get(idx);
								// The invite text, which the fee reply stores in cents, is added
								// first. Each SKU with a positive cart key then adds price times
								// that count plus its delivery fee, and the fee also goes into
								// expressFee; for example, price 1500, count 2 and fee 800 add
								// 3800 to amount and 800 to expressFee, shown as 38.0 and 8.0元.
								if(FormatUtil.parseInt(sku.getCartKey()) > 0){
									//计算金额
									amount += FormatUtil.parseInt(sku.getPrice()) * FormatUtil.parseInt(sku.getCartKey()) 
											+ FormatUtil.parseInt(sku.getDeliveryFee());
									
									expressFee += FormatUtil.parseInt(sku.getDeliveryFee());
								}
							}
						}
					}
				}
				
				//
				submitView.setText(submitView.getContext().getString(R.string.pay_submit_with_amount, amount / 100 + ""));
			}
			//
			expressFeeView.setText(expressFee / 100 + "元");
		}
	}

	@Override
	public void onItemEvent(int eventType) {
	}

	@Override
	public void onItemEvent(int eventType, Object item, Object extra) {
		switch (eventType){
		case 120://参加费用
			FeeInfo feeInfo = (FeeInfo)item;
			if(!feeInfo.isSuccess()){//
				// A fee reply that is not successful has its fee stored on the cart multiplied by
				// 100, so "12.5" becomes "1250.0" and updateTotal can add it as cents.
				cart.setInviteText(FormatUtil.parseDouble(feeInfo.getFee()) * 100 + "");
				//重新计算金额
				updateTotal();
			}
			break;
		
		case 133:
			PartyOrderRequest orderRequest = (PartyOrderRequest)extra;
			// Only replies to order requests with status 6 are handled; error codes 250 and 251
			// get their own messages before the generic error check.
			if(6 == orderRequest.getStatus()){
				//(活动报名）-- 提交订单
				OrderItem order = (OrderItem)item;
				if(order.getErrorCode() == 250){
					HandlerRegistry.showToast(this, getString(R.string.party_msg_attended));
				}else if(order.getErrorCode() == 251){
					HandlerRegistry.showToast(this, getString(R.string.party_msg_attend_fail_end));
				}else{
					// This branch runs when the reply has no error. It broadcasts, routes by
					// state code and then always closes the screen.
					if(!order.hasError()){
						HandlerRegistry.broadcastEmpty(4596);
						HandlerRegistry.broadcastWithArgs(4235, 
								134, 
								0);
						if(order.getStateCode() == 1){//待支付
							if(order.getPayInfo() != null){
								//(支付）-- 付款列表
								cart.setOrderInfo(order.getPayInfo());
								Intent paymentIntent = new Intent(this, PaymentChooseActivity.class);
								// The payment screen receives the pay info with its pay type set
								// from the cart's order count, the same value the submit step sent
								// as payType.
								order.getPayInfo().setPayType(cart.getOrderCount());
								paymentIntent.putExtra("orderType", 1);
								paymentIntent.putExtra("payment", order.getPayInfo());
								startActivity(paymentIntent);
								
							}
						}else if(order.getStateCode() == 4){//订单已完成
							HandlerRegistry.showToast(this, "订单已完成." + order.getTicketText());
						}else{
							HandlerRegistry.showToast(this, "下单成功，请到个人中心-我的订单中查看");
						}
						//
						this.finish();
					}else{
						HandlerRegistry.showToast(this, order.getMessage());
					}
				}
			}
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public void onItemEvent(int eventType, Object obj) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 40://新增地址
		case 41://修改地址
			if(resultCode == Activity.RESULT_OK && data != null){
				// Both request codes return the address in the "addr" extra. Its province, city
				// and district are rebuilt from the district name, and only a chain of exactly
				// three entries replaces them.
				Address2 addr = data.getParcelableExtra("addr");
				//fill area TagItem
				CityDatabaseHelper db = CityDatabaseHelper.getInstance(this);
				List<TagItem> chain = db.getAreaChain(addr.getDistrictName());
				if(chain != null && chain.size() == 3){
					addr.setProvince(chain.get(0));
					addr.setCity(chain.get(1));
					addr.setDistrict(chain.get(2));
				}
				
				if(addr != null){
					// The delivery request is resent only when the returned address differs by
					// signature from the current one; the summary card is rebound either way.
					if(selectedAddress == null || !selectedAddress.getSignature().equals(addr.getSignature())){
						selectedAddress = addr;
						//构建配送信息
						sendAddressInfo();
					}
					addressTipView.setVisibility(View.GONE);
					addressSummaryLayout.setVisibility(View.VISIBLE);
					addressSummaryView.bind(selectedAddress, 0);
				}
			}
			break;
		default:
			break;
		}
	}

}
