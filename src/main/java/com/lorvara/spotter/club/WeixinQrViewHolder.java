/*
 * QR code card with a button that opens WeChat. downloadQrImage waits one second, snapshots the
 * whole card view into a temp image file, stores that path in imagePath and hands over to
 * saveQrImage. createSavePath names the saved file from the hash of the code given to
 * setWeixinCode.
 */
package com.lorvara.spotter.club;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.QrCodeHolder;
import com.lorvara.spotter.wxapi.WXApiManager;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.FileUtils;

public class WeixinQrViewHolder extends QrCodeHolder {
    View wxButton;
    String weixinCode;

    public WeixinQrViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        super.initViews(itemView);
        wxButton=itemView.findViewById(R.id.tv_wx);
        wxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WXApiManager.getInstance(v.getContext()).openApp();
                } catch (Exception e) {
                    // opening WeChat is best effort
                }
            }
        });
    }

    /**
     * Must be called with a non-null code before createSavePath runs, because that method hashes
     * it; the same code always maps to the same file name.
     */
    public void setWeixinCode(String code) {
        weixinCode=code;
    }

    @Override
    public void downloadQrImage() {
        itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imagePath= FileUtils.getTempImageFile(itemView.getContext()).toString();
                BitmapUtil.saveBitmap(BitmapUtil.getViewBitmap(itemView),100,imagePath);
                saveQrImage();
            }
        },1000L);
    }

    @Override
    protected String createSavePath() {
        return FileUtils.getImageDir()+"qr_weixin_"+weixinCode.hashCode()+".jpg";
    }

}
