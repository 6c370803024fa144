/*
 * Provides the content of a bill sheet: it shows a total amount and opens CashActivity when the
 * cash label is tapped. Both the label text and the intent extra read the total from the inherited
 * loader, cast to TotalAmountList. The string is parsed and divided by 100, so the loader must be
 * a TotalAmountList whenever either path runs.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.club.CashActivity;
import com.lorvara.spotter.club.TotalAmountList;
import com.lorvara.util.FormatUtil;

public class BillSheetFragment extends SheetFragment {

    TextView amountText;
    TextView cashText;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The view is inflated with attachToRoot false, so the caller decides where to place it.
        return inflater.inflate(R.layout.ctrl_vip_bill, container, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The views are looked up in the view that super.onCreateView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        amountText = (TextView)view.findViewById(R.id.tv_amount);
        cashText = (TextView)view.findViewById(R.id.tv_cash);

        cashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(view.getContext(), CashActivity.class);
                // Example: a total of "1250" is parsed to 1250.0, divided by 100, and sent as the
                // double extra "limit" = 12.5.
                intent.putExtra("limit", FormatUtil.parseDouble(((TotalAmountList)loader).getTotalAmount()) / 100.0);
                view.getContext().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onItemEvent(int eventCode, Object response, Object request) {

        super.onItemEvent(eventCode, response, request);
        // Division binds before string concatenation, so "1250" displays as "12.5元". super runs
        // first so the inherited handling happens before the label is refreshed.
        amountText.setText(""+FormatUtil.parseDouble(((TotalAmountList)loader).getTotalAmount()) / 100.0+"元");
    }
}
