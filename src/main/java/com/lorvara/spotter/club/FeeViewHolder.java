/*
 * Binds one AmountItem to a list row where the user picks a fee type, types an amount and adds a
 * remark. initViews builds the four type names and wires the listeners once per holder. bind then
 * points the shared fee field at the row's item, and from then on every edit is written straight
 * back into that item. The amount is kept in the item as hundredths and shown divided by 100.
 * setEditable and checkEditable control whether the amount can be edited.
 */
package com.lorvara.spotter.club;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.ColorPalette;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.dialog.ListDialog;
import com.lorvara.spotter.dialog.VipAlertDialog;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FeeViewHolder extends ImageBaseHolder {
    TextView feeTypeView;
    EditText feeEdit;
    EditText remarkEdit;
    ImageView labelView;

    AmountItem fee;
    boolean editable;
    /**
     * Display names in picker order, so position i here is both the picker's list position and the
     * index that bind computes.
     */
    CharSequence[] feeTypeNames;

    public FeeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View v) {
        feeTypeNames = new CharSequence[]{
                v.getContext().getString(R.string.party_fee_type_1),
                v.getContext().getString(R.string.party_fee_type_3),
                v.getContext().getString(R.string.party_fee_type_4),
                v.getContext().getString(R.string.party_fee_type_5),
        };

        feeTypeView = (TextView) v.findViewById(R.id.tv_feetype);
        feeEdit = (EditText) v.findViewById(R.id.et_fee);
        remarkEdit = (EditText) v.findViewById(R.id.et_remark);
        labelView = (ImageView) v.findViewById(R.id.iv_label);

        feeTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDialog dialog = new ListDialog(v.getContext());
                // Passes half the screen height to the dialog as its vertical offset.
                int y = DeviceUtils.getScreenHeight(v.getContext()) / 2;
                dialog.setWindowOffsetY(y);
                List<String> options = new ArrayList<>();
                for(CharSequence item : feeTypeNames){
                    options.add((String)item);
                }
                dialog.setStringItems(options);
                dialog.setOnItemClickListener(new BaseViewHolder.ClickListener() {
                    @Override
                    public void onItemClick(View v, Object data, int pos) {
                        // list positions map to fee types 1, 3, 4 and 5
                        switch (pos){
                            case 0:
                                fee.setType(1);
                                break;
                            case 1:
                                fee.setType(3);
                                break;
                            case 2:
                                fee.setType(4);
                                break;
                            case 3:
                                fee.setType(5);
                                break;
                        }
                        // The picked position indexes feeTypeNames directly, so the label always
                        // shows the entry just chosen.
                        feeTypeView.setText(feeTypeNames[pos]);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        feeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the amount as rounded hundredths in text form. Typing 12.345 gives
                // 1234.5, Math.round makes it 1235, and the double cast plus concatenation stores
                // "1235.0".
                fee.setUserAmount((double) Math.round(FormatUtil.parseDouble(s.toString()) * 100) + "");
            }
        });

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                fee.setNote(s.toString());
            }
        });
        // The label circle takes its color from ColorPalette.nextColor() once, here, so a holder
        // keeps the same color when it is rebound.
        labelView.setImageDrawable(new TextCircleDrawable("", Color.WHITE, CoordTransform.dpToPx(16.0F, labelView.getContext()), ColorPalette.nextColor()));

        feeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // Returning false below lets the EditText still handle the touch; this check
                    // only shows a toast or the VIP dialog when editing is barred.
                    checkEditable(v);
                }
                return false;
            }
        });

    }

    /**
     * Returns true only when the row is editable and the user's uv type parses above zero. A
     * locked row gets a toast saying it can no longer be changed after the activity starts, and a
     * uv type of zero or less gets the VIP alert instead.
     */
    boolean checkEditable(View v){
        if(!editable) {
            HandlerRegistry.showToast(v.getContext(), "活动开始后不可修改");
        }
        else if(FormatUtil.parseInt(
                AppPreferences.getUvType(v.getContext())) <= 0 ){
            VipAlertDialog alert = new VipAlertDialog(v.getContext());
            alert.show();
        }
        else {
            return true;
        }
        return false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Only the amount field stops taking input. The type picker and the remark stay usable.
        feeEdit.setFocusable(editable);
        feeEdit.setFocusableInTouchMode(editable);
    }

    @Override
    public void bind(Object data, int pos) {
        // The item must be assigned before any setText below, because the watchers fire on those
        // calls and write into fee.
        fee = (AmountItem) data;
        if(StringUtil.isNotEmpty(fee.getNote())){
            remarkEdit.setText(fee.getNote());
        }
        if(StringUtil.isNotEmpty(fee.getUserAmount()))
            feeEdit.setText(""+ FormatUtil.parseDouble(fee.getUserAmount()) / 100);
        // fee types 1, 3, 4 and 5 sit at positions 0 to 3 of the names
        int typeIndex = fee.getType() > 2 ? fee.getType() - 2 : fee.getType() - 1;
        if(fee.getType() > 0 && typeIndex < feeTypeNames.length) {
            feeTypeView.setText(feeTypeNames[typeIndex]);
        }
    }

}
