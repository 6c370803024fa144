/*
 * Shows a QR code for a string and can save a snapshot of the row to the image folder. Call
 * setContents before showQrCode, and setTip before bind. downloadQrImage writes a temporary
 * capture about one second later, and saveQrImage copies that capture only once it exists. recycle
 * deletes the temporary file.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.android.encode.QRCodeEncoder;
import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

public class QrCodeHolder extends BaseViewHolder {

    ImageView qrImageView;
    TextView tipView;
    protected String contents;
    protected String tip;
    protected String imagePath;

    public QrCodeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        qrImageView = (ImageView) rootView.findViewById(R.id.imageview);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
    }

    @Override
    public void bind(Object data, int position) {
        if (StringUtil.isNotEmpty(tip)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else {
            // INVISIBLE rather than GONE, so the tip's space is kept when there is no tip.
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    protected String createSavePath() {
        // The name comes from this holder's hashCode, so repeated saves from one holder target the
        // same path.
        return FileUtils.getImageDir() + "qr_" + hashCode() + ".jpg";
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void saveQrImage() {
        // A file under 100 bytes is taken as not yet captured, so nothing is saved.
        if (FileUtils.fileLength(imagePath) < 100) {
            return;
        }
        String saveTo = createSavePath();
        // The destination path is passed first and the source second.
        if (FileUtils.copyFileByPath(saveTo, imagePath)) {
            HandlerRegistry.showToast(itemView.getContext(), "已保存至" + saveTo);
            try {
                // Asks the media scanner to index the copy so gallery apps can list it. Scanner
                // errors are only printed.
                MediaScannerConnection.scanFile(itemView.getContext(), new String[] {saveTo}, null, null);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    public void showQrCode() {
        // The QR bitmap side is 240 dp, converted to pixels for this device.
        final int dimen = CoordTransform.dpToPx(240f, itemView.getContext());
        Intent intent = new Intent();
        // This intent is never started. It only carries the encode type and data into
        // QRCodeEncoder.
        intent.setAction("com.google.zxing.android.ENCODE");
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", contents);

        try {
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(itemView.getContext(), intent, dimen, false);
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            // A null bitmap means encoding failed. The user gets a toast and the old image stays.
            if (bitmap == null) {
                HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.msg_encode_contents_failed));
                return;
            }
            qrImageView.setImageBitmap(bitmap);
        } catch(Exception e) {}
    }

    public void downloadQrImage() {
        // The capture runs 1000 ms later on the view's UI thread. imagePath keeps its old value
        // until then.
        itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imagePath = FileUtils.getTempImageFile(itemView.getContext()).toString();
                Bitmap b = BitmapUtil.captureView(itemView);
                BitmapUtil.saveBitmap(b, 100, imagePath);
            }
        }, 1000);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Deletes the temporary capture after the base recycle.
        FileUtils.deleteFilePath(imagePath);
    }
}
