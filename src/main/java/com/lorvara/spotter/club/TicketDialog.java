/*
 * Shows a ticket's front and back as two pages of a ViewPager. Both faces are inflated as separate
 * views that are never added to the dialog; bindTicket fills them in. BitmapUtil.captureView then
 * snapshots each face into frontBitmap or backBitmap, and the pager pages show those snapshots as
 * images. Each async load redraws a face and schedules a delayed recapture followed by
 * refreshPages; these loads are the avatar, the party image, the backgrounds and the QR code. A
 * fixed capture of both faces after 300ms runs in every case. The save button joins the two
 * snapshots side by side into one JPEG file. The pager has no pages until bindTicket has set the
 * ticket.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.FileUtils;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;
import com.lorvara.util.HandlerRegistry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class TicketDialog extends Dialog {

    /**
     * This is set by bindTicket. The pager's page count and the saved file name both depend on it.
     */
    TicketCard ticket;
    /**
     * These are snapshots of the two faces. They stay null until the first capture and are cleared
     * when the dialog is closed.
     */
    Bitmap frontBitmap;
    Bitmap backBitmap;

    View frontView;
    ImageView frontBgImage;
    View backView;
    ImageView backBgImage;
    ImageView partyImage;
    TextView codeText;
    TextView useTimeText;
    TextView tipText;
    TextView titleText;
    UserHolder2 userHolder;
    TextView ticketNameText;
    TextView landmarkText;
    TextView timeText;
    ImageView qrImage;

    View closeButton;
    View saveButton;
    ViewPager viewPager;
    TicketPagerAdapter pagerAdapter;
    TextView pageText;
    
    public TicketDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.ctrl_viewpager);

        closeButton = findViewById(R.id.tv_close);
        saveButton = findViewById(R.id.tv_save);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageText = (TextView) findViewById(R.id.tv_page);

        // Both faces are inflated with no parent and are used only as sources for captureView; the
        // pager shows bitmaps of them, not the views.
        frontView = LayoutInflater.from(context).inflate(R.layout.ticket_front, null, false);
        backView = LayoutInflater.from(context).inflate(R.layout.ticket_backend, null, false);

        frontBgImage = (ImageView) frontView.findViewById(R.id.iv_bg);
        codeText = (TextView) frontView.findViewById(R.id.tv_code_big);
        codeText.setTypeface(Typeface.createFromAsset(codeText.getContext().getAssets(), "ptdin_condensed_cyrillic.ttf"));
        useTimeText = (TextView) frontView.findViewById(R.id.tv_usetime);
        useTimeText.setTypeface(Typeface.createFromAsset(codeText.getContext().getAssets(), "ptdin_condensed_cyrillic.ttf"));
        partyImage = (ImageView) frontView.findViewById(R.id.iv_party);
        tipText = (TextView) frontView.findViewById(R.id.tv_tip);

        userHolder = new UserHolder2(frontView.findViewById(R.id.layout_user));
        // The avatar shows a white placeholder while it loads.
        DisplayImageOptions userOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.white).build();
        userHolder.setImageOptions(userOptions);
        // When the avatar finishes loading, the front face has changed, so it is captured again
        // 100ms later and the pages are rebuilt.
        userHolder.setImageListener(new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frontBitmap = BitmapUtil.captureView(frontView);
                        refreshPages();
                    }
                }, 100);
            }
        });

        backBgImage = (ImageView) backView.findViewById(R.id.iv_bg);
        ticketNameText = (TextView) backView.findViewById(R.id.tv_ticketname);
        titleText = (TextView) backView.findViewById(R.id.tv_title);
        timeText = (TextView) backView.findViewById(R.id.tv_time);
        timeText.setTypeface(Typeface.createFromAsset(codeText.getContext().getAssets(), "ptdin_condensed_cyrillic.ttf"));
        landmarkText = (TextView) backView.findViewById(R.id.tv_landmark);
        landmarkText.setTypeface(Typeface.createFromAsset(landmarkText.getContext().getAssets(), "fontawesome-webfont.ttf"));

        qrImage = (ImageView) backView.findViewById(R.id.iv_qrcode);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap references are dropped before dismissing, so the snapshots are not
                // kept by a closed dialog.
                frontBitmap = null;
                backBitmap = null;
                dismiss();
            }
        });
        if (saveButton != null){
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // combineBitmaps returns null while either snapshot is missing. With these
                    // values the canvas is 1200 + 2*20 = 1240 pixels square.
                    Bitmap bitmap = combineBitmaps(frontBitmap, backBitmap, 1200, 1200, 20, 10);
                    // The name comes from the ticket code's hashCode, so saving the same ticket
                    // again writes to the same path.
                    String filePath = FileUtils.getImageDir() + "party_tick" + ticket.getCode().hashCode() + ".jpg";
                    if (BitmapUtil.saveBitmap(bitmap, 100, filePath)){
                        HandlerRegistry.showToast(getContext(), "已保存至" + filePath);
                        try {
                            // The media scan makes the new file visible to other apps; a failure
                            // here is only printed.
                            MediaScannerConnection.scanFile(getContext(), new String[]{filePath}, null, null);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // There are always two pages, so position 0 shows "1/2" and position 1 shows
                // "2/2".
                pageText.setText((position + 1) + "/2");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The adapter is created here but only attached in refreshPages, once the first snapshots
        // exist.
        pagerAdapter = new TicketPagerAdapter();
    }

    public void bindTicket(TicketCard ticket) {
        this.ticket = ticket;

        codeText.setText(ticket.getCode());
        // Finds the first size from 7 up at which byteLength*size/2 exceeds 100, or ends at 31 if
        // none does. For example, 20 bytes gives 20*10/2=100, which does not exceed 100, then
        // 20*11/2=110, so the size is 11. With 30 bytes or more, 7 is chosen at once.
        int byteLength = FormatUtil.byteLength(ticket.getValidStr());
        int textSize = 7;
        for(; textSize<=30; textSize++){
            if (byteLength * textSize * 1 / 2 > 100){
                break;
            }
        }
        useTimeText.setTextSize(textSize);
        useTimeText.setText(ticket.getValidStr());
        tipText.setText(ticket.getDesc());

        // The back header is sized line by line: each line gets its own size from fitTextSize,
        // with 10 and 19dp as bounds and 190dp as the width.
        titleText.setText(buildScaledText(ticket.getBackHeader(), CoordTransform.dpToPx(19, getContext()), CoordTransform.dpToPx(190, getContext())));
        ticketNameText.setText(ticket.getBackTitle());
        // Binding the owner starts the avatar load whose listener, set in the constructor,
        // recaptures the front.
        userHolder.bind(ticket.getOwner(), 0);

        PartyDetail party = ticket.getParty();
        // party is used without a null check, so the ticket must carry one.
        String imageUrl = RemoteServer.getInstance().resolveImageUrl(party.getImageUrl());
        ImageLoader.getInstance().displayImage(imageUrl, partyImage, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frontBitmap = BitmapUtil.captureView(frontView);
                        refreshPages();
                    }
                }, 100);
            }
        });
        // The front background is loaded only when label2 is non-empty, and it is resolved as an
        // original-size image URL.
        SpotPhoto frontImg = ticket.getFrontImg();
        if (frontImg != null && StringUtil.isNotEmpty(frontImg.getLabel2())){
            String bgUrl = RemoteServer.getInstance().resolveOriginalUrl(frontImg.getLabel2());
            ImageLoader.getInstance().displayImage(bgUrl, frontBgImage, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            frontBitmap = BitmapUtil.captureView(frontView);
                            refreshPages();
                        }
                    }, 100);
                }
            });

        }

        SpotPhoto backImg = ticket.getBackImg();
        if (backImg != null && StringUtil.isNotEmpty(backImg.getLabel2())){
            String bgUrl = RemoteServer.getInstance().resolveOriginalUrl(backImg.getLabel2());
            ImageLoader.getInstance().displayImage(bgUrl, backBgImage, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The back face is captured with a longer 200ms delay than the front.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backBitmap = BitmapUtil.captureView(backView);
                            refreshPages();
                        }
                    }, 200);
                }
            });

        }

        // The landmark text is prefixed with the map-marker glyph, which shows through the icon
        // font set on landmarkText. With no landmark the text is left unchanged.
        if (StringUtil.isNotEmpty(party.getLandmark())){
            landmarkText.setText(landmarkText.getContext().getString(R.string.fa_map_marker) + "  " + party.getLandmark());
        }

        String partyTime = PartyTextFormatter.getPartyDateRangeFull(party);
        timeText.setText(partyTime);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The date range gets a size between 12 and 18 from fitTextSize, fitted to a width of 220.
        int size = LocoUtils.fitTextSize(partyTime, paint, 12, 18, 220);
        timeText.setTextSize(size);
        
        ShareContent shareInfo = party.getShareInfo();
        // A QR code is drawn only when the party has share info. It encodes the share URL as text
        // at 150dp.
        if (shareInfo != null){
            // qrimage
            int qrCodeSize = CoordTransform.dpToPx(150, getContext());
            Intent intent = new Intent();
            intent.setAction("com.google.zxing.android.ENCODE");
            intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
            intent.putExtra("ENCODE_DATA", shareInfo.getShareUrl());
            try{
                // Encoding runs on the calling thread; any failure is printed, and the QR image
                // stays empty.
                com.google.zxing.android.encode.QRCodeEncoder qrCodeEncoder = new com.google.zxing.android.encode.QRCodeEncoder(
                        getContext(), intent, qrCodeSize, false);
                final Bitmap qrBitmap = qrCodeEncoder.encodeAsBitmap();

                if (qrBitmap != null){
                    // The bitmap is set through a posted Runnable, and the back face is recaptured
                    // 200ms after that.
                    partyImage.post(new Runnable() {
                        @Override
                        public void run() {
                            qrImage.setImageBitmap(qrBitmap);
                            viewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    backBitmap = BitmapUtil.captureView(backView);
                                    refreshPages();
                                }
                            }, 200);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // This capture of both faces runs after 300ms whether or not any image listener has fired,
        // so the pages get snapshots even if no image load completes.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                frontBitmap = BitmapUtil.captureView(frontView);
                backBitmap = BitmapUtil.captureView(backView);
                refreshPages();
            }
        }, 300);
    }

    private void refreshPages() {
        // Setting the adapter again makes the ViewPager create its pages anew from the latest
        // bitmaps. The current page is restored without animation.
        int current = viewPager.getCurrentItem();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(current, false);
    }

    /**
     * Strips "\r", splits on "\n" and gives each line its own AbsoluteSizeSpan. position moves
     * past each line plus its newline; for example, "AB\nCDE" gets spans [0,2) and [3,6). Removing
     * "\r" before building the SpannableString keeps these offsets aligned with the text.
     */
    Spannable buildScaledText(String text, int minTextSize, int maxWidth){
        if (text == null) text = "";
        text = text.replace("\r", "");
        String[] blocks = text.split("\n");

        SpannableString spannableString = new SpannableString(text);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int position = 0;
        for(int i=0; i<blocks.length; i++){
            int size = LocoUtils.fitTextSize(blocks[i], paint, 10, minTextSize, maxWidth);
            // Passing false to AbsoluteSizeSpan means the size is in pixels, which matches the
            // dpToPx values passed in.
            spannableString.setSpan(new AbsoluteSizeSpan(size, false), position, position + blocks[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            position += blocks[i].length() + 1;
        }

        return spannableString;
    }

    /**
     * Scales each face so its width becomes width/2, then places the front at (padding, padding)
     * and the back at padding + width/2 + gap. For example, with width 1200, padding 20, gap 10
     * and a 900px-wide front, scale = 900/600 = 1.5. The front is drawn at 1/1.5, so it is 600px
     * wide at x=20, and the back starts at x=630. Heights are scaled by the same factor, so a tall
     * face is cut off at the bottom edge.
     */
    public static Bitmap combineBitmaps(Bitmap front, Bitmap back, int width, int height, int padding, int gap){
        if (front == null || back == null) return null;

        // ARGB_8888 filled with white gives the saved image a white background behind both faces.
        Bitmap combined = Bitmap.createBitmap(width + padding * 2, height + padding * 2, Bitmap.Config.ARGB_8888);
        combined.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(combined);
        Matrix matrix = new Matrix();

        float scale = front.getWidth() / (width / 2f);
        float scaleInverse = 1f / scale;
        matrix.postScale(scaleInverse, scaleInverse);
        matrix.postTranslate(padding, padding);
        canvas.drawBitmap(front, matrix, null);

        scale = back.getWidth() / (width / 2f);
        scaleInverse = 1f / scale;
        matrix.reset();
        matrix.postScale(scaleInverse, scaleInverse);
        matrix.postTranslate(padding + width / 2f + gap, padding);
        canvas.drawBitmap(back, matrix, null);

        return combined;
    }

    class TicketPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The pager has no pages until bindTicket has set a ticket.
            return ticket == null ? 0 : 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = null;
            if (position >= 0 && position < getCount()){
                int height = viewPager.getHeight();
                // Each page is as tall as the pager and half as wide as that height.
                int itemSize = height / 2;

                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, height);
                imageView.setLayoutParams(params);
                // Position 1 shows the back snapshot; every other valid position shows the front.
                if (position == 1){
                    imageView.setImageBitmap(backBitmap);
                }else{
                    imageView.setImageBitmap(frontBitmap);
                }

                container.addView(imageView);
            }
            // Positions out of range return null and add no view.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the ImageView that instantiateItem added for this position.
            container.removeView((View)object);
        }
    }

}
