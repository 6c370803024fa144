/*
 * Shows a dialog whose layout root is wrapped by a WeixinQrViewHolder with a fixed tip. Each time
 * it is shown, the holder is bound with null and 0, and showTitle and showMessage forward text to
 * its setContents and setWeixinCode.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.lorvara.spotter.R;
import com.lorvara.spotter.club.WeixinQrViewHolder;

public class WeixinQrDialog extends Dialog {

    WeixinQrViewHolder panel;

    public WeixinQrDialog(@NonNull Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_weixin_qr_encode);

        panel = new WeixinQrViewHolder(findViewById(R.id.layout_root));
        panel.setTip("二维码已保存到相册，请用微信识别后报名");

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                panel.bind(null, 0);
                // The QR display and image download wait 300 ms after binding, queued on the
                // holder's root view.
                panel.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        panel.showQrCode();
                        panel.downloadQrImage();
                    }
                }, 300);
            }
        });
    }

    public void showTitle(String title) {
        panel.setContents(title);
    }

    public void showMessage(String message) {
        panel.setWeixinCode(message);
    }
}
