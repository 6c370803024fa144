/*
 * Binds the partner settings of a PartyDetail: a partner limit, a description and a
 * needs-confirmation flag, plus an invite button and an invite count label. Listeners set once in
 * initViews write edits and checkbox changes back into the bound item, and bind copies the stored
 * values into the widgets. The invite icon forwards taps to the shared click listener with
 * position -4. Callers use setInviteCount to show how many partners were invited.
 */
package com.lorvara.spotter.club;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.ColorPalette;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;

public class PartnerFormHolder extends ImageBaseHolder {
    PartyDetail item;

    EditText partnerNumEdit;
    EditText partnerTipEdit;
    ImageView labelImage;
    ImageView inviteIcon;
    TextView inviteNumText;
    CheckBox checkBox;

    public PartnerFormHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        partnerNumEdit = (EditText) itemView.findViewById(R.id.et_partner_num);
        partnerTipEdit = (EditText) itemView.findViewById(R.id.et_partner_tip);
        labelImage = (ImageView) itemView.findViewById(R.id.iv_label);
        inviteIcon = (ImageView) itemView.findViewById(R.id.iv_invite);
        inviteNumText = (TextView) itemView.findViewById(R.id.tv_invite_num);

        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        partnerNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the raw typed string without parsing it, so clearing the field stores an
                // empty limit.
                item.setUserLimit(editable.toString());
            }
        });
        partnerTipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                item.setUserDesc(editable.toString());
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes a boolean, while bind reads the flag back as getNeedConfirm() == 1.
                item.setNeedConfirm(isChecked);
            }
        });
        inviteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // A null item and the fixed position -4 identify this tap as coming from the
                    // invite icon rather than from the row.
                    clickListener.onItemClick(view, null, -4);
                }
            }
        });

        // Both drawables are built once here, not in bind, so this holder keeps the same label
        // colour across rebinds. The invite circle is a white "+" on black at 14dp.
        labelImage.setImageDrawable(new TextCircleDrawable("", 0xFFFFFFFF,
                CoordTransform.dpToPx(16.0F, labelImage.getContext()), ColorPalette.nextColor()));
        inviteIcon.setImageDrawable(new TextCircleDrawable("+", 0xFFFFFFFF,
                CoordTransform.dpToPx(14.0F, labelImage.getContext()), 0xFF000000));
    }

    @Override
    public void bind(Object item, int position) {
        this.item = (PartyDetail) item;
        // If this changes the checkbox state, the change listener writes the same value back into
        // the item.
        checkBox.setChecked(this.item.getNeedConfirm() == 1);
        if (StringUtil.isNotEmpty(this.item.getUserLimit())) {
            partnerNumEdit.setText(this.item.getUserLimit());
        }
        if (StringUtil.isNotEmpty(this.item.getUserDesc())) {
            partnerTipEdit.setText(this.item.getUserDesc());
        }
    }

    public void setInviteCount(int count) {
        if (count > 0) {
            // A count of 3 shows "3" followed by the party_partner_unit string; zero or a negative
            // count clears the label.
            inviteNumText.setText(count + inviteNumText.getContext().getString(R.string.party_partner_unit));
        } else {
            inviteNumText.setText("");
        }
    }
}
