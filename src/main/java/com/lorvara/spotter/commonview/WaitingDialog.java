/*
 * A dialog without a title, on a transparent window background, that shows a message line and is
 * not dismissed by touching outside it. setMessage replaces the shown text.
 */
package com.lorvara.spotter.commonview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class WaitingDialog extends Dialog {

    TextView messageView;

    public WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waittingdlg);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setCanceledOnTouchOutside(false);

        messageView = (TextView) findViewById(R.id.tv_message);

    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

}
