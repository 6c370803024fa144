/*
 * Shows one ticket in a list cell: its code, validity text, titles, tip, landmark and a QR code
 * built from getQrStr. The QR code goes into the imageView inherited from ImageBaseHolder. The
 * validity text is sized with the same byte-length rule as TicketDialog, and bind always
 * overwrites the landmark text, so recycled cells never keep an old one.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;

public class TicketViewHolder extends ImageBaseHolder {

    TicketCard ticket;

    TextView codeText;
    TextView useTimeText;
    TextView ticketNameText;
    TextView titleText;
    TextView tipText;
    TextView landmarkText;
    
    public TicketViewHolder(View itemView){super(itemView);}

    @Override
    public void initViews(View view) {
        // This holder uses the inherited imageView to show the QR code.
        imageView = (ImageView) view.findViewById(R.id.imageview);
        codeText = (TextView) view.findViewById(R.id.tv_code_big);
        codeText.setTypeface(Typeface.createFromAsset(codeText.getContext().getAssets(), "ptdin_condensed_cyrillic.ttf"));

        useTimeText = (TextView) view.findViewById(R.id.tv_usetime);
        useTimeText.setTypeface(Typeface.createFromAsset(codeText.getContext().getAssets(), "ptdin_condensed_cyrillic.ttf"));

        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setTypeface(Typeface.createFromAsset(titleText.getContext().getAssets(), "fontfzqkys.ttf"));
        ticketNameText = (TextView) view.findViewById(R.id.tv_ticketname);

        tipText = (TextView) view.findViewById(R.id.tv_tip);
        landmarkText = (TextView) view.findViewById(R.id.tv_landmark);
        landmarkText.setTypeface(Typeface.createFromAsset(landmarkText.getContext().getAssets(), "fontawesome-webfont.ttf"));
    }

    @Override
    public void bind(Object data, int position) {
        ticket = (TicketCard)data;

        codeText.setText(ticket.getCode());
        // This uses the same size search as TicketDialog: the first size from 7 to 30 at which
        // byteLength*size/2 exceeds 100, or 31 if none does. For example, 30 bytes gives
        // 30*7/2=105, so the size is 7.
        int byteLength = FormatUtil.byteLength(ticket.getValidStr());
        int textSize = 7;
        for(; textSize<=30; textSize++){
            if (byteLength * textSize * 1 / 2 > 100){
                break;
            }
        }
        useTimeText.setTextSize(textSize);
        useTimeText.setText(ticket.getValidStr());
        titleText.setText(ticket.getBackHeader());
        ticketNameText.setText(ticket.getBackTitle());
        tipText.setText(ticket.getDesc());

        // The landmark is prefixed with the map-marker glyph from the icon font. It is cleared
        // when empty, so a recycled cell does not show the previous ticket's landmark.
        if (StringUtil.isNotEmpty(ticket.getLandmark())){
            landmarkText.setText(landmarkText.getContext().getString(R.string.fa_map_marker) + "  " + ticket.getLandmark());
        }else{
            landmarkText.setText("");
        }
        
        // qrimage
        int qrCodeSize = CoordTransform.dpToPx(160, itemView.getContext());
        Intent intent = new Intent();
        intent.setAction("com.google.zxing.android.ENCODE");
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", ticket.getQrStr());
        try{
            com.google.zxing.android.encode.QRCodeEncoder qrCodeEncoder = new com.google.zxing.android.encode.QRCodeEncoder(
                    itemView.getContext(), intent, qrCodeSize, false);
            final Bitmap qrBitmap = qrCodeEncoder.encodeAsBitmap();

            if (qrBitmap != null){
                // The bitmap is set through a posted Runnable. If encoding fails or returns null,
                // imageView keeps whatever the previous bind showed.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(qrBitmap);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
