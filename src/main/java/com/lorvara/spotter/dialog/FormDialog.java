/*
 * Presents a form, with an optional host header and payment choice, in one of two layouts:
 * formType 2 loads the info layout and any other value the submit layout. Because the layouts
 * differ, the optional views are null-checked before use. Submitting goes through FormHolder,
 * whose finish callback forwards to the caller's submit listener and closes the dialog.
 * setPayProvider feeds refreshPayInfo, which puts the amount on the submit button and syncs the
 * pay-method checks with the provider's stored choice. Dismissing unregisters this dialog's
 * handler.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserBaseHolderWithFollow;
import com.lorvara.spotter.club.AmountItem;
import com.lorvara.spotter.club.FormHolder;
import com.lorvara.spotter.club.FormItem;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyHost;
import com.lorvara.spotter.pay.PaymentInfo;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

public class FormDialog extends Dialog {
	int type=1;
	View closeButton;
	TextView titleView;
	View topLayout;
	View userLayout;
	UserBaseHolderWithFollow userHolder;
	PartyHost user;
	TextView submitButton;
	LinearLayout formLayout;
	ScrollView scrollView;
	FormHolder formHelper;

	View payLayout;
	View aliPayView,weixinPayView,aliCheck,weixinCheck;
	PartyDetail payProvider;
	View.OnClickListener submitListener;
	public FormDialog(Context context,int formType) {
		super(context, R.style.dialog_common);
		this.type=formType;
		switch (formType){
			case 2:
				setContentView(R.layout.dlg_form_info);
				break;
			default:
				setContentView(R.layout.dlg_form_submit);
				break;
		}

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Handlers are keyed by this dialog's hashCode; doing this on dismiss frees the
				// entry however the dialog was closed.
				HandlerRegistry.unregister(FormDialog.this.hashCode());
			}
		});

		closeButton = findViewById(R.id.iv_close);
		titleView = findViewById(R.id.tv_title);
		userLayout = findViewById(R.id.layout_user);
		if (userLayout != null)
			userHolder = new UserBaseHolderWithFollow(userLayout);
		topLayout = findViewById(R.id.layout_top);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		formLayout = (LinearLayout) findViewById(R.id.layout_form);
		formHelper = new FormHolder(scrollView);
		// FormHolder fills the scroll view and is given the same form type used to pick the
		// layout.
		formHelper.setFormType(formType);

		payLayout = findViewById(R.id.layout_pay);
		aliPayView = findViewById(R.id.layout_pay_ali);
		weixinPayView = findViewById(R.id.layout_pay_weixin);
		aliCheck = findViewById(R.id.iv_check1);
		weixinCheck = findViewById(R.id.iv_check2);
		if (aliPayView != null) {
			aliPayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The chosen method is stored on payProvider as 1 or 2, the same values
					// refreshPayInfo reads back, so a provider must be set before these views are
					// tapped.
					payProvider.setOrderCount(1);
					aliCheck.setSelected(true);
					weixinCheck.setSelected(false);
				}
			});
		}

		if (weixinPayView != null) {
			weixinPayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					payProvider.setOrderCount(2);
					aliCheck.setSelected(false);
					weixinCheck.setSelected(true);
				}
			});
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}

		// Only layouts with a submit button get submit handling; otherwise no finish listener is
		// registered.
		if(submitButton!=null){
			formHelper.setOnFinishListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(submitListener!=null){
						submitListener.onClick(null);
					}
					dismiss();
				}
			});

			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog closes only when FormHolder calls the finish listener set above,
					// not directly on this tap.
					formHelper.submit();
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence text) {
		titleView.setText(text);
	}

	/**
	 * A null user leaves the header as the layout had it.
	 */
	public void setUser(PartyHost user){
		this.user=user;
		if(user!=null){
			userLayout.setVisibility(View.VISIBLE);
			userHolder.bind(user,0);
		}
	}

	public void setItems(ArrayList<FormItem> items) {
		if (items != null && items.size() > 0) {
			formHelper.bind(items, 0);
			// Forms with more than 10 items get a fixed-height scroll area: 350dp when the pay
			// section is visible and 450dp otherwise. setPayProvider must run first for the
			// smaller height to apply.
			if (items.size() > 10) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
				if (payLayout!=null&&payLayout.getVisibility() == View.VISIBLE)
					params.height = CoordTransform.dpToPx(350, scrollView.getContext());
				else
					params.height = CoordTransform.dpToPx(450, scrollView.getContext());
				scrollView.setLayoutParams(params);
			}
			if (topLayout != null)
				topLayout.setVisibility(View.VISIBLE);
		} else {
			if (topLayout != null)
				topLayout.setVisibility(View.GONE);
		}
	}

	public void setPayProvider(PartyDetail provider) {
		this.payProvider = provider;
		refreshPayInfo();
	}



	/**
	 * 刷新支付金额信息。
	 */
	public void refreshPayInfo() {
		// Does nothing until a provider is set and the layout has a pay section.
		if (payProvider != null && payLayout != null) {
			PaymentInfo paymentInfo = payProvider.getOrderInfo();
			if (paymentInfo != null&& StringUtil.isNotEmpty(paymentInfo.getOrderCode())) {
				if (submitButton != null) {
					// Amounts are held in hundredths: an amount of "1250" shows as 12.5.
					submitButton.setText(submitButton.getContext().getString(R.string.pay_submit_with_amount, "" + FormatUtil.parseDouble(paymentInfo.getAmount()) / 100.0));
				}
				payLayout.setVisibility(View.VISIBLE);
			}else {
				AmountItem item = payProvider.getFund();
				// This path runs when there is no order code. A type-2 fund with a positive user
				// amount shows the pay section; anything else hides it.
				if (item != null&&item.getType()==2&&FormatUtil.parseInt(item.getUserAmount())>0) {
					// 显示金额框
					if (submitButton != null) {
						// Example: user amount 3, step 500 and limit 1000 give (3*500+1000)/100.0
						// = 25.0.
						String amount = "" + (FormatUtil.parseDouble(item.getUserAmount()) * item.getStep() + item.getLimit()) / 100.0;
						submitButton.setText(submitButton.getContext().getString(R.string.pay_submit_with_amount, amount));
					}
					payLayout.setVisibility(View.VISIBLE);
				} else
					payLayout.setVisibility(View.GONE);
			}

			// Any other stored value leaves both check marks as they are.
			switch (payProvider.getOrderCount()) {
				case 1:
					aliCheck.setSelected(true);
					weixinCheck.setSelected(false);
					break;
				case 2:
					aliCheck.setSelected(false);
					weixinCheck.setSelected(true);
					break;
			}
		}
	}

	public void setSubmitListener(View.OnClickListener listener){
		this.submitListener=listener;
	}
}
