/*
 * Shows a prompt with two buttons: one opens the verification choice screen and closes the dialog,
 * the other only closes it. Everything is wired in the constructor, so the dialog is ready to show
 * once built.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.VerifyChooseActivity;

/**
 * Prompts the user to go to verification.
 */
public class VipAlertDialog extends Dialog {

    View verifyButton;
    View closeButton;

    public VipAlertDialog(@NonNull Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_vip_alert);

        closeButton = findViewById(R.id.tv_close);
        verifyButton = findViewById(R.id.tv_verify);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is started from the button view's context, before the dialog is
                // dismissed.
                Intent intent = new Intent(v.getContext(), VerifyChooseActivity.class);
                v.getContext().startActivity(intent);
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
