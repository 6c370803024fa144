/*
 * Screen where the user picks Alipay or WeChat Pay for an order and starts payment. onCreate fills
 * the summary from intent extras. If a PaymentInfo came with the intent, payment starts at once
 * with its URLs; otherwise the commit button sends a pay request with id 121. Replies return
 * through the onItemEvent callbacks: a 121 reply launches the chosen payment helper, and a 160
 * order-state reply, requested on every resume, reports success and leaves the screen.
 */
package com.lorvara.spotter.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.OrderItem;
import com.lorvara.spotter.commonview.RadioGroupHelper;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.dialog.CommonDialog;
import com.lorvara.spotter.mall.CheckOrderRequest;
import com.lorvara.spotter.mall.OrderSheetActivity;
import com.lorvara.spotter.wxapi.WXPayHelper;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

public class PaymentChooseActivity extends BaseActivity implements ItemEventListener {
	TextView productName;
	TextView quantityText;
	TextView totalPriceText;
	TextView commitButton;
	TextView cancelButton;
	RadioButton weixinRadio;
	RadioButton aliRadio;
	RadioGroupHelper payGroup;
	/**
	 * Set from the intent, then overwritten by the PaymentInfo order code when one is present;
	 * both the pay and state requests send it.
	 */
	String orderCode;
	// 1: Alipay, 2: WeChat Pay
	int payType = 1;
	int orderType;
	boolean fromOrderList;
	/**
	 * Shown in the back-press dialog; it keeps this default until a 160 reply reports the order
	 * paid or finished.
	 */
	String statusMessage="待支付!";
	PaymentInfo paymentInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paychoose);
		Intent intent = getIntent();
		String proname = intent.getStringExtra("name");
		String num = intent.getStringExtra("num");
		String totalprice = intent.getStringExtra("amount");
		orderCode = intent.getStringExtra("orderCode");
		orderType = intent.getIntExtra("orderType", 0);
		fromOrderList = intent.getBooleanExtra("fromOrderList", false);
		paymentInfo = intent.getParcelableExtra("payment");
		// Created without a Looper, so it runs on the thread calling onCreate. Alipay results sent
		// from AlipayHelper's background thread can therefore show toasts here. Codes other than
		// 111 and 112 are ignored.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case 111:
					if(msg.arg1==2 && msg.arg2==1){//weixin error, the wxapi is uninstalled
						HandlerRegistry.showToast(PaymentChooseActivity.this, "请先安装微信客户端");
					}else{
						HandlerRegistry.showToast(PaymentChooseActivity.this, getString(R.string.pay_failure));
					}
					break;
				case 112:
					HandlerRegistry.showToast(PaymentChooseActivity.this, getString(R.string.pay_cancel));
					break;
				}
			
			}
			
		};
		// Registered under id 121; onDestroy unregisters the same id.
		HandlerRegistry.register(handler, 121);
		
		super.bindActionBarViews();
		productName = (TextView) findViewById(R.id.textview);
		quantityText = (TextView) findViewById(R.id.tv_num);
		totalPriceText = (TextView) findViewById(R.id.tv_totalprice);
		commitButton = (TextView) findViewById(R.id.tv_commit);
		cancelButton=(TextView)findViewById(R.id.tv_cancel);
		

		weixinRadio=(RadioButton) findViewById(R.id.pay_weixin);
		aliRadio=(RadioButton) findViewById(R.id.pay_ali);	
		
		// Tapping anywhere in the row forwards the click to its radio button.
		findViewById(R.id.layout_pay_weixin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weixinRadio.performClick();
			}
		});
		findViewById(R.id.layout_pay_ali).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aliRadio.performClick();
			}
		});

		
		
		productName.setText(proname);
		quantityText.setText(num);
		
		totalPriceText.setText("¥"+totalprice);

		payGroup = new RadioGroupHelper();
		payGroup.add(aliRadio).add(weixinRadio);
		
		commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If neither button is selected, payType keeps its earlier value, 1 at start, so
				// Alipay is requested.
				RadioButton checkedRadio=payGroup.getSelected();

				if (weixinRadio.equals(checkedRadio)) {
					payType = 2;	
				} else if (aliRadio.equals(checkedRadio)) {
					payType = 1;
				}
				PayRequest payRequest = new PayRequest();
				payRequest.setOrderType(orderType);
				payRequest.setPayType(payType);
				payRequest.setOrderCode(orderCode);
				// 121: pay request
				RequestHelper.getRequest(121, payRequest, PaymentChooseActivity.this);
			}
		});
		
		// A PaymentInfo extra already carries payment data, so payment starts here without a 121
		// request.
		if(paymentInfo!=null) {
			
			orderCode = paymentInfo.getOrderCode();
			// The amount is divided by 100 before display, so a parsed 1250 shows as ¥12.5.
			totalPriceText.setText("¥"+FormatUtil.parseDouble(paymentInfo.getAmount()) / 100d);
			// Only payType 2 chooses WeChat; every other value falls to Alipay. A helper runs only
			// when its URL is non-empty.
			switch (paymentInfo.getPayType()) {
			case 2:
				payGroup.select(weixinRadio);
				if(StringUtil.isNotEmpty(paymentInfo.getWxpayUrl())) {
					WXPayHelper wxPayHelper = new WXPayHelper(this);
					wxPayHelper.pay(paymentInfo.getWxpayUrl());
				}
				break;
			default:
				payGroup.select(aliRadio);
				if(StringUtil.isNotEmpty(paymentInfo.getAlipayUrl())) {
					// Passing handler lets Alipay outcomes reach handleMessage above.
					AlipayHelper alipayHelper = new AlipayHelper(this, handler);
					alipayHelper.pay(paymentInfo.getAlipayUrl());
				}
				break;
			}
			
		}
		
		
	}
	
	/**
	 * Requests the order state with id 160; the reply is handled in the 160 case of onItemEvent.
	 */
	void queryOrder(){
		CheckOrderRequest checkOrderRequest=new CheckOrderRequest();
		checkOrderRequest.setOrderCode(orderCode);
		checkOrderRequest.setType(orderType);
		// 160: order state query
		RequestHelper.getRequest(160, checkOrderRequest, this);
	}


	/**
	 * Queries on every resume, including the first, so the order state is rechecked whenever the
	 * screen returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		queryOrder();
	}

	/**
	 * Unless opened from the order list, back shows a dialog with statusMessage. Any dismissal
	 * finishes the activity, and the confirm button also opens OrderSheetActivity.
	 */
	@Override
	public void onBackPressed() {
		if(!fromOrderList) {
			CommonDialog prompt = new CommonDialog(this);
			prompt.setContent(statusMessage);
			prompt.setConfirm("查看订单", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent orderSheetIntent = new Intent(v.getContext(), OrderSheetActivity.class);
			        startActivity(orderSheetIntent);
				}
			});
			prompt.setCancel("返回", null);
			prompt.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			prompt.show();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Disables commit; both result callbacks below enable it again.
	 */
	@Override
	public void onItemEvent(int itemId) {
		commitButton.setEnabled(false);
	}

	@Override
	public void onItemEvent(int itemId, Object item, Object request) {
		commitButton.setEnabled(true);
		switch (itemId) {
		case 121:
			// The reply is matched to the payType stored on the request, not the current field, so
			// a radio change after commit does not affect it.
			PayRequest payRequest=(PayRequest)request;
			PaymentInfo paymentInfo=(PaymentInfo)item;
			if(!paymentInfo.hasError()){
				// Values other than 1 and 2 start no payment.
				switch (payRequest.getPayType()) {
				case 1:
					// Alipay
					AlipayHelper alipayHelper = new AlipayHelper(this, handler);
					alipayHelper.pay(paymentInfo.getAlipayUrl());
					break;
				case 2:
					WXPayHelper wxPayHelper = new WXPayHelper(this);
					wxPayHelper.pay(paymentInfo.getWxpayUrl());
					break;
				}
			}else{
				HandlerRegistry.showToast(this, paymentInfo.getMessage());
			}
			break;
		case 160:
			OrderItem orderItem = (OrderItem) item;
			if (!orderItem.hasError()) {
				// states 2, 3 and 4 mean the order has been paid; 4 means it is finished
				if (orderItem.getStateCode() == 2 || orderItem.getStateCode() == 3 || orderItem.getStateCode() == 4) {
					orderItem.setStatusText(orderCode);
					HandlerRegistry.broadcast(110, orderItem);
					if(orderItem.getStateCode() == 4){
						statusMessage="订单已完成";
					}else{
						statusMessage="支付成功!";
					}
					HandlerRegistry.showToast(this, statusMessage);
					// Shows the status dialog, or closes directly when fromOrderList is set.
					onBackPressed();
				} else if (orderItem.getStateCode() != 1) {
					
					// Reached for state codes outside 1 to 4; state 1 and replies with errors show
					// nothing.
					HandlerRegistry.showToast(this, orderItem.getMessage());
				}
			}
			break;
		}
	}

	/**
	 * Any request failure re-enables commit and shows the network-error text.
	 */
	@Override
	public void onItemEvent(int itemId, Object error) {
		commitButton.setEnabled(true);
		HandlerRegistry.showToast(this, getString(R.string.neterror));
	}
	
	Handler handler;
	String TAG="PaymentChooseActivity";

	@Override
	protected void onDestroy() {
		super.onDestroy();

		HandlerRegistry.unregister(121);
	}

}
