/*
 * Binds an editable host-contact form for phone, address and contact to a PartyHost, writing every
 * edit straight back into the bound object. The three text watchers are added once in initViews
 * and read the item field at edit time, so they always write into the host bound last. bind sets
 * the label circle and copies non-empty stored values into the fields.
 */
package com.lorvara.spotter.club;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvara.spotter.ColorPalette;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;

public class ContactFormHolder extends ImageBaseHolder {
    /**
     * Shared by all three watchers, so bind must set it before the user types.
     */
    PartyHost item;
    EditText phoneEdit;
    EditText addressEdit;
    EditText contactEdit;
    ImageView labelImage;

    public ContactFormHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        phoneEdit = (EditText) itemView.findViewById(R.id.et_phone);
        addressEdit = (EditText) itemView.findViewById(R.id.et_address);
        contactEdit = (EditText) itemView.findViewById(R.id.et_contact);
        labelImage = (ImageView) itemView.findViewById(R.id.iv_label);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including the setText calls in bind, which write the
                // stored value back unchanged.
                item.setHostPhone(editable.toString());
            }
        });
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                item.setHostAddr(editable.toString());
            }
        });
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                item.setHostContact(editable.toString());
            }
        });
    }

    @Override
    public void bind(Object item, int position) {

        this.item = (PartyHost) item;

        // The label is an empty-text white circle sized 16dp, with a fill colour taken from
        // ColorPalette.nextColor on every bind.
        labelImage.setImageDrawable(new TextCircleDrawable("", 0xFFFFFFFF,
                CoordTransform.dpToPx(16.0F, labelImage.getContext()), ColorPalette.nextColor()));

        // Only non-empty values are copied; an empty stored value leaves whatever text the field
        // already shows.
        if (StringUtil.isNotEmpty(this.item.getHostPhone())) {
            phoneEdit.setText(this.item.getHostPhone());
        }
        if (StringUtil.isNotEmpty(this.item.getHostAddr())) {
            addressEdit.setText(this.item.getHostAddr());
        }
        if (StringUtil.isNotEmpty(this.item.getHostContact())) {
            contactEdit.setText(this.item.getHostContact());
        }
    }
}
