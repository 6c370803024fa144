/*
 * Shows a party's share poster and lets the user save or share its image. The party comes either
 * as a parcelable "party" extra or, when that is absent, from a detail request sent with code 134,
 * whose reply reaches onItemEvent and then showPoster. Once the poster is bound, the title bar
 * slides in after one second and hides six seconds after the latest showTitleBar call; taps on the
 * poster or the root view bring it back. Save and share both read the image path from the poster
 * holder, and onDestroy deletes that file.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.photoselector.anim.AnimationBuilder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.share.SpotterShareDialog;
import com.lorvara.util.FileUtils;
import com.lorvara.util.HandlerRegistry;

import java.io.File;

public class PartyShareActivity extends BaseActivity implements ItemEventListener {

    View titleBar;
    View saveButton;
    View shareButton;
    TextView sloganView;

    View layoutRoot;
    PartyDetailHolder poster;
    PartyDetail party;

    /**
     * Held as a single instance so showTitleBar can cancel the pending hide with removeCallbacks
     * before posting it again.
     */
    private final Runnable hideTitleBarTask = new Runnable() {
        @Override
        public void run() {
            hideTitleBar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_partyshare);

        Intent intent = getIntent();
        // When this extra is present, no network request is made and the poster is drawn at once.
        party = intent.getParcelableExtra("party");

        // Must run before bindActions, which sets listeners on backButton, saveButton and
        // shareButton, all looked up here.
        bindActionBarViews();
        bindActions();

        FileUtils.initDirectories(this);
        if (party != null) {
            // 渲染界面
            showPoster();
            return;
        }


        // Either extra may be null; the request is sent with whatever values they hold.
        String partyId = intent.getStringExtra("partyId");
        String organizerId = intent.getStringExtra("organizerId");
        PartyDetailRequest pir = new PartyDetailRequest(this);
        pir.setPartyId(partyId);
        pir.setHostUrid(organizerId);
        // The reply comes back through onItemEvent(int, Object, Object) with dataType 134.
        RequestHelper.getRequest(134, pir, this);
    }

    @Override
    protected void bindActionBarViews() {
        titleBar = findViewById(R.id.titlebar);
        // backButton is not declared in this class; it is a field inherited from BaseActivity.
        backButton = (ImageView) findViewById(R.id.iv_back);
        saveButton = findViewById(R.id.iv_save);
        shareButton = findViewById(R.id.iv_share);
        sloganView = (TextView) findViewById(R.id.tv_slogan);

        layoutRoot = findViewById(R.id.layout_root);
        // The holder draws the party into layoutRoot and also owns the image file that save, share
        // and onDestroy use.
        poster = new PartyDetailHolder(layoutRoot);
        // Poster taps are forwarded to layoutRoot, so they reveal the title bar as well.
        poster.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object data, int pos) {
                layoutRoot.performClick();
            }
        });

        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTitleBar();
            }
        });
    }

    /**
     * Reached from onCreate when the extra was given, or from the 134 reply; party is non-null on
     * both paths.
     */
    void showPoster() {
        poster.bind(party, 0);

        // The one-second delay goes to showTitleBar, which in turn starts the six-second hide
        // timer.
        layoutRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTitleBar();
            }
        }, 1000);

    }

    void showTitleBar() {
        // 默认显示标题栏 6 秒后隐藏
        if (titleBar.getVisibility() != View.VISIBLE) {
            // The slide-down animation plays only when the bar goes from hidden to visible; calls
            // made while it is visible just restart the timer. Animation errors are swallowed, so
            // the bar still shows.
            titleBar.setVisibility(View.VISIBLE);
            try {
                AnimationBuilder ab = new AnimationBuilder(this, R.anim.translate_down_in);
                ab.build().start(titleBar);
            } catch (Exception e) {
            }
        }

        // Each call replaces any pending hide, so the bar stays for 6 seconds after the latest call.
        titleBar.removeCallbacks(hideTitleBarTask);
        titleBar.postDelayed(hideTitleBarTask, 6 * 1000);
    }

    /**
     * Runs from hideTitleBarTask; the visibility check makes repeated calls do nothing.
     */
    void hideTitleBar() {
        if (titleBar.getVisibility() != View.GONE) {
            try {
                AnimationBuilder ab = new AnimationBuilder(this, R.anim.translate_up_out);
                ab.build().start(titleBar);
            } catch (Exception e) {
            }
            titleBar.setVisibility(View.GONE);
        }
    }

    public void bindActions() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Files shorter than 100 bytes count as not ready, so the tap is ignored.
                String picPath = poster.getImagePath();
                if (FileUtils.fileLength(picPath) < 100) {
                    return;
                }

                // The name uses whole seconds, e.g. 12345678 ms gives party_12345.jpg.
                String toPath = FileUtils.getImageDir() + "party_" + System.currentTimeMillis() / 1000 + ".jpg";
                // The toast and the media scan happen only when the copy reports success.
                if (FileUtils.copyFileByPath(toPath, picPath)) {
                    HandlerRegistry.showToast(PartyShareActivity.this, "已保存至" + toPath);
                    try {
                        // Scanning lets gallery apps list the new file; any exception is printed
                        // and otherwise ignored.
                        MediaScannerConnection.scanFile(PartyShareActivity.this, new String[]{toPath}, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String picPath = poster.getImagePath();
                // Same 100-byte readiness check as the save button.
                if (FileUtils.fileLength(picPath) < 100) {
                    return;
                }
                SpotterShareDialog shareDialog = new SpotterShareDialog(PartyShareActivity.this);
                shareDialog.setOwnerActivity(PartyShareActivity.this);
                shareDialog.setContentId("" + party.getPartyId());
                shareDialog.setScene(SpotterShareDialog.ShareScene.Party);
                try {
                    // The dialog gets a file URI string built from the path, not the raw path.
                    shareDialog.setImagePath(Uri.fromFile(new File(picPath)).toString());
                    shareDialog.show();
                } catch (Exception e) {
                    // If building the URI or showing the dialog throws, nothing is shown.
                    return;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the poster's image when the activity ends; only copies made by the save button
        // remain.
        FileUtils.deleteFilePath(poster.getImagePath());
    }

    @Override
    public void onItemEvent(int startStatus) {

    }

    @Override
    public void onItemEvent(int dataType, Object data, Object originalData) {
        switch (dataType) {
            // Matches the code used by the detail request in onCreate.
            case 134: {
                party = (PartyDetail) data;
                // On an error reply the server message is shown and the activity closes without a
                // poster.
                if (party.hasError()) {
                    HandlerRegistry.showToast(this, party.getMessage());
                    finish();
                    return;
                }
                showPoster();
                break;
            }
        default:
            break;
        }
    }

    /**
     * Any request failure shows the generic network error toast; the activity stays open.
     */
    @Override
    public void onItemEvent(int errorLevel, Object errorEvent) {
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }
}
