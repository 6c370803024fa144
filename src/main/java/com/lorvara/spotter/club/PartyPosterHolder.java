/*
 * Poster screen for a party built on a QR-code holder: it shows the party name in a font asset and
 * the start date split into month.day and year. The save button calls saveQrImage, the share
 * button reports a "share" click, and tapping the content shows the title bar, which hides itself
 * 6 s after the latest tap. The party fields come from setters and are read during bind, so they
 * must be set before bind. downloadQrImage captures the content area after 1 s into a temporary
 * file instead of downloading anything.
 */
package com.lorvara.spotter.club;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvara.photoselector.anim.AnimationBuilder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.QrCodeHolder;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;

import java.util.Date;

/**
 * 活动海报
 */
public class PartyPosterHolder extends QrCodeHolder {

    TextView nameView;
    TextView timeView;
    View titleBar;
    View contentLayout;
    View saveButton;
    View shareButton;

    String partyId;
    String partyName;
    String startTime;

    /**
     * A single Runnable instance, so removeCallbacks in showTitleBar can cancel the pending hide
     * before posting a new one.
     */
    private final Runnable hideTitleBarTask = new Runnable() {
        @Override
        public void run() {
            hideTitleBar();
        }
    };

    public PartyPosterHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        titleBar = view.findViewById(R.id.titlebar);

        saveButton = view.findViewById(R.id.iv_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQrImage();
            }
        });

        shareButton = view.findViewById(R.id.iv_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Share is reported as the string item "share" at position 0; the listener
                    // handles the actual sharing.
                    clickListener.onItemClick(v, "share", 0);
                }
            }
        });

        contentLayout = view.findViewById(R.id.layout_content);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setTypeface(Typeface.createFromAsset(nameView.getContext().getAssets(), "fontfzqkys.ttf"));

        timeView = (TextView) view.findViewById(R.id.tv_time);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTitleBar();
            }
        });
    }

    @Override
    public void bind(Object item, int position) {
        // The superclass binds first; name and time are then set from the values given to the
        // setters, not from item.
        super.bind(item, position);
        nameView.setText(partyName);

        // startTime is taken as seconds since the epoch and converted to milliseconds, so "60"
        // becomes 60000 ms.
        Date time = new Date(FormatUtil.parseLong(startTime) * 1000);
        timeView.setText(SpanUtils.createSmallSpan(DateUtils.formatMonthDotDay(time), DateUtils.formatYear(time)));
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    protected String createSavePath() {
        // Hashes every shown value, including the inherited tip and contents, so a change to any
        // of them normally yields a different file name and a stale image is not reused.
        int version = (partyId + "@" + partyName + "@" + tip + "@" + contents + "@" + startTime).hashCode();
        return FileUtils.getImageDir() + "party_qr_" + partyName + version + ".jpg";
    }

    @Override
    public void downloadQrImage() {
        // 下载：从原有图片上截取
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Saves to a fresh temporary file at quality 90, capturing only contentLayout, so
                // the title bar and buttons are not in the image.
                imagePath = FileUtils.getTempImageFile(itemView.getContext()).toString();
                BitmapUtil.saveBitmap(BitmapUtil.captureContent(contentLayout), 90, imagePath);
                // The title bar reappears once the capture is done.
                showTitleBar();
            }
        }, 1 * 1000);
    }

    /**
     * Each call replaces any pending hide, so the bar stays for 6 s after the latest call.
     */
    void showTitleBar() {
        if (titleBar != null) {
            // show
            if (titleBar.getVisibility() != View.VISIBLE) {
                titleBar.setVisibility(View.VISIBLE);
                // Any animation failure is ignored; the bar has already been made visible.
                try {
                    new AnimationBuilder(titleBar.getContext(), R.anim.translate_down_in).build().start(titleBar);
                } catch (Exception ex) {}
            }

            // 6秒后自动隐藏
            titleBar.removeCallbacks(hideTitleBarTask);
            titleBar.postDelayed(hideTitleBarTask, 6 * 1000);
        }
    }

    void hideTitleBar() {
        if (titleBar != null) {
            // hide
            if (titleBar.getVisibility() != View.GONE) {
                try {
                    new AnimationBuilder(titleBar.getContext(), R.anim.translate_up_out).build().start(titleBar);
                } catch (Exception ex) {}
                // The hide animation is started and the bar is set to GONE straight away.
                titleBar.setVisibility(View.GONE);
            }
        }
    }
}
