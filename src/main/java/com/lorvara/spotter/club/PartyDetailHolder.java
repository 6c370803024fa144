/*
 * Renders a full-screen party poster (organizer, party card, optional sponsor strip and a QR code
 * of the share URL), then saves a screenshot of it as a JPEG. bind resets the capture state and,
 * when share info exists, schedules QR encoding and saving 300 ms later; saveImage captures a
 * further 100 ms after that. The result goes to the ItemEventListener as a path on success or
 * without one otherwise, and setListener replays a result that finished before the listener was
 * attached. Delayed work runs on the injected Handler when one is set, otherwise on the item view.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.android.encode.QRCodeEncoder;
import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;

/**
 * 活动海报: PartyCardHolder
 */
public class PartyDetailHolder extends BaseViewHolder {

    ImageView qrCodeView;
    PartyOrganizerViewHolder organizerView;
    PartyCardHolder partyView;
    ItemListHolder sponsorView;
    View sponsorLayout;
    PartyDetail party;
    Handler handler;
    /**
     * Null until a capture runs; bind clears it so an old path is never reported for a new party.
     */
    String imagePath;
    ItemEventListener listener;
    boolean useContentCapture = true;    // content capture
    /**
     * Set once a capture attempt finishes, whether or not the file was written.
     */
    boolean imageReady;

    public PartyDetailHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qrcode);
        organizerView = new PartyOrganizerViewHolder(view.findViewById(R.id.layout_organizer));

        partyView = new PartyCardHolder(view.findViewById(R.id.layout_party));
        partyView.setTitle("fontfzqkys.ttf");

        // 赞助
        sponsorLayout = view.findViewById(R.id.layout_party_sponsor);
        sponsorView = new ItemListHolder(sponsorLayout);

        // Forwards clicks on the party card to this holder's clickListener, read at click time so
        // a listener set after initViews is still used.
        partyView.setClickListener(new ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, item, position);
                }
            }
        });

        // 设置宽高: 屏幕尺寸
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.width = DeviceUtils.getScreenWidth(view.getContext());
        param.height = DeviceUtils.getScreenHeight(view.getContext());
        view.setLayoutParams(param);
    }

    @Override
    public void bind(Object item, int position) {
        party = (PartyDetail) item;
        imagePath = null;
        imageReady = false;
        if (party != null) {
            organizerView.bind(party.getHostInfo(), 0);

            // 高度
            ViewGroup.LayoutParams param = partyView.itemView.getLayoutParams();
            param.width = DeviceUtils.getScreenWidth(partyView.itemView.getContext());
            param.height = DeviceUtils.getScreenHeight(partyView.itemView.getContext());

            if (party.getSponsors() != null && party.getSponsors().size() > 0) {
                sponsorLayout.setVisibility(View.VISIBLE);
                sponsorView.bind(party.getSponsors(), 0);
                // For example, on a 1920 px tall screen where 50 dp is 150 px, the card becomes
                // 1770 px tall.
                param.height -= CoordTransform.dpToPx(50, itemView.getContext());
            }
            else {
                sponsorLayout.setVisibility(View.GONE);
            }

            // Layout params must be applied before partyView.bind so the card lays out at the
            // adjusted height.
            partyView.itemView.setLayoutParams(param);
            partyView.bind(party, 0);

            final ShareContent content = party.getShareInfo();
            // Without share info there is no QR code and no capture, so imagePath stays null and
            // the listener is not called from bind.
            if (content != null) {
                // 保存图片
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        encodeQrCode(content.getShareUrl());
                        saveImage();
                    }
                }, 300);
            }
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    void encodeQrCode(String url) {
        // The QR bitmap is 80 dp square, converted to pixels for this device.
        int size = CoordTransform.dpToPx(80, itemView.getContext());

        // zxing library encoder : QRCodeEncoder
        Intent intent = new Intent ();
        // The Intent only carries the encoder's input (text type and data); it is handed to
        // QRCodeEncoder and not sent anywhere.
        intent.setAction ("com.google.zxing.android.ENCODE");
        intent.putExtra ("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra ("ENCODE_DATA", url);
        // Any encoding failure is ignored, leaving whatever image qrCodeView already showed.
        try {
            QRCodeEncoder encoder = new QRCodeEncoder(itemView.getContext(), intent, size, false);
            Bitmap bitmap = encoder.encodeAsBitmap();
            if (bitmap != null) {
                qrCodeView.setImageBitmap(bitmap);
            }
        } catch (Exception ex) { }
    }

    void saveImage() {
        // delay
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The file name depends only on the party id, so capturing the same party again
                // overwrites the same file.
                imagePath = FileUtils.getImageDir() + "party_" + party.parseLocationId() + ".jpg";
                if (useContentCapture) {
                    BitmapUtil.saveBitmap(BitmapUtil.captureContent(itemView), 100, imagePath);
                } else {
                    BitmapUtil.saveBitmap(BitmapUtil.captureView(itemView), 100, imagePath);
                }

                if (listener != null) {
                    // A file longer than 50 bytes counts as a saved image; anything shorter, or a
                    // missing file, is reported without a path.
                    if (FileUtils.fileLength(imagePath) > 50) {
                        listener.onItemEvent(0, imagePath, null);
                    } else {
                        listener.onItemEvent(0, null);
                    }
                }

                // Set after the listener call, so setListener can tell a finished but failed
                // capture from one still pending.
                imageReady = true;
            }
        }, 100);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setUseContentCapture(boolean useContentCapture) {
        this.useContentCapture = useContentCapture;
    }

    /**
     * If the image already exists, the path is delivered at once; if capture finished without a
     * usable file, the listener gets the no-path event; otherwise it is called later from
     * saveImage.
     */
    public void setListener(ItemEventListener listener) {
        this.listener = listener;

        // check:
        if (listener != null) {
            if (FileUtils.fileLength(imagePath) > 50) {
                listener.onItemEvent(0, imagePath, null);
            } else if (imageReady) {
                listener.onItemEvent(0, null);
            }
        }
    }

    void postDelayed(final Runnable task, long delay) {
        // A null task is ignored.
        if (task != null) {
            if (handler != null) {
                handler.postDelayed(task, delay);
            } else {
                itemView.postDelayed(task, delay);
            }
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // After recycling, delayed tasks are posted through itemView until setHandler is called
        // again.
        handler = null;
    }
}
