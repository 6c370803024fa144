/*
 * Dialog that shows one coupon's code, validity text and HTML-formatted detail. The constructor
 * inflates the layout, sets a custom font on the code and validity views and makes the close view
 * dismiss the dialog. bindCoupon fills the views afterwards and does nothing for a null coupon,
 * leaving the layout's own text.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;

public class CouponDialog extends Dialog {
    View closeButton;
    TextView codeText;
    TextView expText;
    TextView tipText;

    public CouponDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_coupon);
        closeButton=findViewById(R.id.tv_close);
        codeText=(TextView)findViewById(R.id.tv_code);
        LocoUtils.setFont(codeText,"ptdin_condensed_cyrillic.ttf");
        expText=(TextView)findViewById(R.id.tv_exp);
        LocoUtils.setFont(expText,"ptdin_condensed_cyrillic.ttf");
        tipText=(TextView)findViewById(R.id.tv_tip);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void bindCoupon(Coupon coupon) {
        if (coupon!=null) {
            codeText.setText(coupon.getCode());
            expText.setText(coupon.getValidStr());
            tipText.setText(Html.fromHtml(coupon.getDetail()));
            Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
            // The text size comes from LocoUtils.fitTextSize, given the code string and a fresh
            // anti-aliased Paint, and replaces the layout's size each time a coupon is bound.
            int textSize=LocoUtils.fitTextSize(coupon.getCode(),paint,12,30,200);
            codeText.setTextSize(textSize);
        }
    }
}
