/*
 * Shows one FormItem as a titled input row and keeps the typed text in the item's default value.
 * The title gets a trailing asterisk when the item is required. The watcher set up in initViews
 * writes every change into whichever item bind attached last.
 */
package com.lorvara.spotter.club;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;

public class FormItemViewHolder extends ImageBaseHolder {
    TextView titleView;
    EditText contentEdit;

    FormItem item;

    public FormItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View v) {
        titleView = (TextView)v.findViewById(R.id.tv_title);
        contentEdit = (EditText)v.findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text can change before the first bind, when no item is attached yet.
                if(item != null){
                    item.setDefaultValue(s.toString());
                }
            }
        });
    }

    @Override
    public void bind(Object data, int pos) {
        // Set before setText below so the watcher that call triggers writes into this row's item.
        item = (FormItem)data;
        if(item.isRequired()){
            titleView.setText(item.getKey()+"*");
        }
        else{
            titleView.setText(item.getKey());
        }
        contentEdit.setText(item.getDefaultValue());
    }


}
