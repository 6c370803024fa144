/*
 * Shows an invite code with a QR image of the invite URL and lets the user save the whole card as
 * a picture. showQrCode fills in the code text and encodes the URL through the zxing encoder. The
 * save button first needs write-storage permission. It then renders the root layout to a bitmap,
 * writes it as a JPEG and asks the media scanner to index it.
 */
package com.lorvara.spotter.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.android.encode.QRCodeEncoder;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.InviteInfo;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.HandlerRegistry;

public class InviteQrDialog extends Dialog {
	View saveButton;
	ImageView qrImage;
	TextView codeText;
	View rootLayout;

	public InviteQrDialog(Context context) {
		super(context, R.style.dialog_common);
		setContentView(R.layout.dlg_invite_qr_encode);
		rootLayout=findViewById(R.id.layout_root);
		qrImage = findViewById(R.id.iv_qrcode);
		codeText = findViewById(R.id.tv_code);
		saveButton = findViewById(R.id.tv_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DeviceUtils.hasWriteStoragePermission(v.getContext())) {
					// This branch only asks for permission; the result goes to the owner activity
					// under request code 4107, and the user must tap save again.
					DeviceUtils.requestPermissions(getOwnerActivity(), 4107, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				} else {
					// The file name comes from the hash of the stored id, so the same id always
					// maps to one file and a later save overwrites it.
					String filePath = FileUtils.getImageDir() + "invite_qr_" + AppPreferences.getUrid(v.getContext()).hashCode() + ".jpg";
					// Hidden before the capture so the button is not drawn into the saved image;
					// it is shown again on both outcomes.
					saveButton.setVisibility(View.INVISIBLE);
					BitmapUtil.saveBitmap(BitmapUtil.viewToBitmap(rootLayout),100,filePath);
					// A file under 100 bytes counts as a failed write: the button comes back with
					// no message.
					if(FileUtils.fileLength(filePath)<100){
						saveButton.setVisibility(View.VISIBLE);
					}else {
						HandlerRegistry.showToast(getContext(), "已保存至" + filePath);
						try {
							//让系统相册更新后可以看到图片
							MediaScannerConnection.scanFile(getContext(), new String[]{filePath}, null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	public void showQrCode(InviteInfo info){
		if(info==null)
			return;
		codeText.setText(info.getInviteCode());
		// The QR bitmap is 200dp on a side, converted to pixels for this screen.
		int dimen = CoordTransform.dpToPx(200, getContext());
		Intent intent = new Intent();
		intent.setAction("com.google.zxing.android.ENCODE");
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", info.getInviteUrl());
		try {
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(getContext(), intent, dimen, false);
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			// A null bitmap is reported with a toast; exceptions from the encoder are swallowed
			// and leave the image unchanged.
			if (bitmap == null) {
				HandlerRegistry.showToast(getContext(), getContext().getString(R.string.msg_encode_contents_failed));
			} else {
				qrImage.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
		}
	}
}
