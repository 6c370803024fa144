/*
 * Offers two choices for a post's location, the current place or another address, each calling an
 * optional caller listener and then closing the dialog. Views are looked up and wired in onCreate,
 * so the setters can be called any time before a tap. The current-place choice is hidden when
 * LocoLocation reports that no landmark is fixed.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;

/**
 * 两种方式的选择：使用当前地点；使用其它地址
 */
public class PostAlertDialog extends Dialog {

    View currentButton;
    View otherButton;
    View.OnClickListener currentListener;
    View.OnClickListener otherListener;


    public PostAlertDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.ctrl_postalert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentButton = findViewById(R.id.tv_current);
        otherButton = findViewById(R.id.tv_other);

        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, and a missing listener still lets the
                // tap close the dialog.
                if (currentListener != null) {
                    currentListener.onClick(v);
                }
                dismiss();
            }
        });

        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherListener != null) {
                    otherListener.onClick(v);
                }
                dismiss();
            }
        });

        // Checked once, when onCreate runs on first show; a landmark fixed later does not bring
        // the button back for this instance.
        if (!LocoLocation.getInstance(getContext().getApplicationContext()).isLandmarkFixed()) {
            currentButton.setVisibility(View.GONE);
        }
    }

    public PostAlertDialog setOtherListener(View.OnClickListener listener) {
        this.otherListener = listener;
        return this;
    }

    public PostAlertDialog setCurrentListener(View.OnClickListener listener) {
        this.currentListener = listener;
        return this;
    }
}
