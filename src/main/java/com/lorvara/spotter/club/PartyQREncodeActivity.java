/*
 * Shows a party poster with a QR code built from the intent extras id, name, text, time and tip.
 * The holder is bound with no data first. 300 ms later it shows the QR code and then starts
 * downloading the image. Sharing opens only when the click source is "share" and the image file
 * holds at least 100 bytes. onDestroy recycles the holder before the base teardown.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.share.SpotterShareDialog;
import com.lorvara.util.FileUtils;

import java.io.File;

public class PartyQREncodeActivity extends BaseActivity
{

    PartyPosterHolder posterHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_party_qr_encode);

        posterHolder = new PartyPosterHolder(findViewById(R.id.layout_root));
        Intent intent = getIntent();
        posterHolder.setPartyId(intent.getStringExtra("id"));
        posterHolder.setPartyName(intent.getStringExtra("name"));
        posterHolder.setContents(intent.getStringExtra("text"));
        posterHolder.setStartTime(intent.getStringExtra("time"));
        posterHolder.setTip(intent.getStringExtra("tip"));
        // Every field is set through a setter beforehand, so bind gets null data and position 0.
        posterHolder.bind(null, 0);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        posterHolder.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onClick(View view, Object source, int position) {
                //文件过小时不分享
                if("share".equals(source) && FileUtils.fileLength(posterHolder.getImagePath()) >= 100L)
                {
                    SpotterShareDialog dialog = new SpotterShareDialog(PartyQREncodeActivity.this);
                    dialog.setOwnerActivity(PartyQREncodeActivity.this);
                    dialog.setContentId(posterHolder.getPartyId());
                    dialog.setScene(SpotterShareDialog.ShareScene.Party);
                    // The image is passed as a file Uri string. Exceptions from building it or
                    // showing the dialog are swallowed, so a failed share does nothing visible.
                    try {
                        dialog.setImagePath(Uri.fromFile(new File(posterHolder.getImagePath())).toString());
                        dialog.show();
                    } catch (Exception e) {

                    }
                }
            }
        });

        //延迟
        posterHolder.itemView.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // The QR code is shown before the image download starts.
                posterHolder.showQrCode();
                posterHolder.downloadQrImage();
            }
        }, 300L);

    }

    @Override
    protected void onDestroy() {
        // The holder is recycled before super.onDestroy runs.
        posterHolder.recycle();
        super.onDestroy();
    }

}
