/*
 * Shows a share dialog whose buttons send the configured title, summary, image and link to WeChat
 * (two variants), QQ, Weibo, Facebook or the system chooser. It also has five caller-defined
 * option slots. Callers fill the content through the setters, and each click handler reads those
 * fields at click time. The one exception is QQ visibility, which is decided when the dialog is
 * shown. Once a channel's handler gets past its own checks, it stores a ShareItem built from
 * sceneId, contentId and a short channel code. Every channel except the system chooser then tells
 * shareListener the code and an index from 0 to 4.
 */
package com.lorvara.spotter.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.NotificationHelper;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.ShareItem;
import com.lorvara.spotter.datacenter.dao.ReportDatabaseHelper;
import com.lorvara.spotter.wxapi.WXApiManager;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class SpotterShareDialog extends Dialog {

    /**
     * Scenes passed to setScene. Stick, Mission and Party map to sceneId 1, 2 and 3. Trace and
     * PassPort leave sceneId unchanged, and Trace also swaps the Facebook title for a fixed one.
     */
    public enum ShareScene {
        Stick, Trace,Mission,PassPort, Party
    }

    View titleView;
    View panelView;
    View optionLayout;
    ImageTextView qqButton;
    ImageTextView facebookButton;
    ImageTextView weiboButton;
    ImageTextView option1Button;
    ImageTextView option2Button;
    ImageTextView option3Button;
    ImageTextView option4Button;
    ImageTextView option5Button;

    /**
     * Share content, read by every click handler at click time. Only title is replaced with an
     * empty string on null; the other fields can stay null.
     */
    String title;
    String imagePath;
    /**
     * Remote image used by QQ and Facebook. Facebook falls back to imagePath when this is empty.
     */
    String imageUrl;
    String summary;
    String contentId;

    /**
     * When non-empty, WeChat shares a webpage instead of a bare image, and the QQ button stays
     * visible when the dialog is shown.
     */
    String targetUrl;
    /**
     * Number stored with each ShareItem. It starts at 0 and is changed only by setScene for the
     * Stick, Mission and Party scenes.
     */
    int sceneId;
    /**
     * Optional channel callback; every handler checks it for null before calling it.
     */
    BaseViewHolder.ClickListener  shareListener;
    private ImageTextView mmFriendsButton;
    private ImageTextView wechatButton;
    private ImageTextView moreButton;

    /**
     * Default scene, so Facebook uses the fixed title unless setScene picks another scene.
     */
    ShareScene scene = ShareScene.Trace;

    /**
     * The layout must be set before initViews, since findViewById finds nothing until
     * setContentView has run. Listeners can only be bound once the views are found.
     */
    public SpotterShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.sharedialog);
        initViews();
        bindClickListeners();
    }

    public SpotterShareDialog(Context context) {
        this(context, R.style.ShareDialogTheme);

    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        panelView = findViewById(R.id.layout_panel);
        optionLayout = findViewById(R.id.layout_option);
        mmFriendsButton =  (ImageTextView) findViewById(R.id.itv_mmfriends);
        wechatButton =  (ImageTextView) findViewById(R.id.itv_mm);
        facebookButton = (ImageTextView) findViewById(R.id.itv_facebook);
        weiboButton = (ImageTextView) findViewById(R.id.itv_weibo);
        qqButton = (ImageTextView) findViewById(R.id.itv_qq);
        moreButton = (ImageTextView) findViewById(R.id.itv_more);

        option1Button = (ImageTextView) findViewById(R.id.itv_op1);
        option2Button = (ImageTextView) findViewById(R.id.itv_op2);
        option3Button = (ImageTextView) findViewById(R.id.itv_op3);
        option4Button = (ImageTextView) findViewById(R.id.itv_op4);
        option5Button = (ImageTextView) findViewById(R.id.itv_op5);
        // Clicking emptyview closes the dialog without sharing or recording anything.
        findViewById(R.id.emptyview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void bindClickListeners() {
        // Handler for the first WeChat button. It differs from the next handler only in passing
        // true rather than false to the WXApiManager share calls, and in reporting code wxq with
        // index 0.
        mmFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the client installed, a toast is shown and the handler returns before
                // recording or notifying.
                if (!WXApiManager.getInstance(getContext()).isInstalled()) {
                    HandlerRegistry.showToast(getContext(), "需要先安装微信客户端");
                    return;
                }
                if (StringUtil.isNotEmpty(targetUrl)) {
                    // With a link, the thumbnail is loaded synchronously at 100x100 and kept out
                    // of the memory cache, so the click blocks until the load returns.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(false).build();
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imagePath, new ImageSize(100, 100), options);
                    WXApiManager.getInstance(getContext()).shareWebpage(true, targetUrl, title, summary, bitmap);
                } else if (StringUtil.isNotEmpty(imagePath)) {
                    String filePath = imagePath;
                    if (imagePath != null && imagePath.startsWith("file://")) {
                        filePath = imagePath.replace("file://", "");
                    }
                    Bitmap bitmap = BitmapUtil.decodeFile(filePath, 1);
                    WXApiManager.getInstance(getContext()).shareImage(true, bitmap);
                }
                // Runs even when both targetUrl and imagePath are empty and nothing was sent.
                ReportDatabaseHelper.getInstance(getContext()).insertRecord(new ShareItem(getContext(), sceneId, contentId, "wxq"));
                if (shareListener != null) {
                    shareListener.onItemClick(v, "wxq", 0);
                }

            }
        });
        // Same flow as the handler above, but passes false and reports code wxy with index 1.
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WXApiManager.getInstance(getContext()).isInstalled()) {
                    HandlerRegistry.showToast(getContext(), "需要先安装微信客户端");
                    return;
                }
                if (StringUtil.isNotEmpty(targetUrl)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(false).build();
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imagePath, new ImageSize(100, 100), options);
                    WXApiManager.getInstance(getContext()).shareWebpage(false, targetUrl, title, summary, bitmap);
                } else if (StringUtil.isNotEmpty(imagePath)) {
                    String filePath = imagePath;
                    if (imagePath != null && imagePath.startsWith("file://")) {
                        filePath = imagePath.replace("file://", "");
                    }
                    Bitmap bitmap = BitmapUtil.decodeFile(filePath, 1);
                    WXApiManager.getInstance(getContext()).shareImage(false, bitmap);
                }
                ReportDatabaseHelper.getInstance(getContext()).insertRecord(new ShareItem(getContext(), sceneId, contentId, "wxy"));
                if (shareListener != null) {
                    shareListener.onItemClick(v, "wxy", 1);
                }
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No install check here. Title, summary and app name always go into the params;
                // the link and images are added only when present.
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
                if (StringUtil.isNotEmpty(targetUrl)) {
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                }
                if (imagePath != null && imagePath.startsWith("file://")) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath.replace("file://", ""));
                }
                if (StringUtil.isNotEmpty(imageUrl)) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                }
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getContext().getString(R.string.app_name));

                // A new Tencent instance is created on every click from the app id resource. The
                // result listener below only logs, so the outcome never reaches the caller.
                Tencent mTencent = Tencent.createInstance(getContext().getString(R.string.qq_app_id),
                        getContext().getApplicationContext());
                if (mTencent != null)
                    mTencent.shareToQQ(getOwnerActivity(), params, new IUiListener() {
                        @Override
                        public void onComplete(Object r) {
                            Logger.debug("QQShare", "onComplete, r=" + r);
                        }

                        @Override
                        public void onError(UiError e) {
                            Logger.debug("QQShare", "onError, e=" + e);
                        }

                        @Override
                        public void onCancel() {
                            Logger.debug("QQShare", "onCancel");
                        }
                    });
                // Recorded and reported as soon as the share is launched, whatever its later
                // result.
                ReportDatabaseHelper.getInstance(getContext()).insertRecord(new ShareItem(getContext(), sceneId, contentId, "qq"));
                if (shareListener != null)
                    shareListener.onItemClick(v, "qq", 2);

            }
        });
        weiboButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first getInstance call also creates the Weibo API and registers the app,
                // which the install check depends on.
                if (!WeiboShareHelper.getInstance(getContext()).isWeiboInstalled()) {
                    HandlerRegistry.showToast(getContext(), "需要先安装微博客户端");
                    return;
                }
                DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(false).build();
                // Loads a larger 800x800 image synchronously. shareToWeibo passes it, along with
                // the text, to WeiboEntryActivity, which sends the request.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imagePath, new ImageSize(800, 800), options);
                WeiboShareHelper.shareToWeibo(getContext(), targetUrl, title, summary, bitmap);
                ReportDatabaseHelper.getInstance(getContext()).insertRecord(new ShareItem(getContext(), sceneId, contentId, "wb"));
                if (shareListener != null)
                    shareListener.onItemClick(v, "wb", 3);

            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The SDK is initialised on every click before the ShareDialog is built, and
                    // any exception in this block is caught and printed.
                    FacebookSdk.sdkInitialize(getContext().getApplicationContext());
                    ShareDialog shareDialog = new ShareDialog(getOwnerActivity());
                    // When link content cannot be shown, nothing is recorded or reported.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                                .setContentTitle(title)
                                .setContentDescription(summary)
                                .setContentUrl(Uri.parse(targetUrl));
                        // imageUrl takes priority over imagePath for the preview image.
                        if (StringUtil.isNotEmpty(imageUrl)) {
                            builder.setImageUrl(Uri.parse(imageUrl));
                        } else {
                            builder.setImageUrl(Uri.parse(imagePath));

                        }
                        // For the Trace scene, the title given to setTitle is replaced by the
                        // fixed title Spotter.
                        if (ShareScene.Trace == scene) {
                            builder.setContentTitle("Spotter");
                        }
                        shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
                        ReportDatabaseHelper.getInstance(v.getContext()).insertRecord(new ShareItem(getContext(), sceneId, contentId, "fb"));
                        if (shareListener != null)
                            shareListener.onItemClick(v, "fb", 4);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds the text as title, a comma, the summary, then the link after a space.
                    // For example, "Run", "5 km" and link u give "Run,5 km u".
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, title + "," + summary + (targetUrl != null ? " " + targetUrl : ""));
                    // A local file goes out through the app's FileProvider, which grants the
                    // receiver read access; without an image only the text is shared.
                    if (imagePath != null)
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath.startsWith("file://")
                                ? NotificationHelper.getFileUri(getContext(), shareIntent, new File(Uri.parse(imagePath).getPath()))
                                : Uri.parse(imagePath));
                    // The chooser path records with code other, but it never calls shareListener.
                    getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.share_to)));
                    ReportDatabaseHelper.getInstance(getContext()).insertRecord(new ShareItem(getContext(), sceneId, contentId, "other"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The check runs on every show and only ever hides the button. Once hidden, it stays
        // hidden even if a link is set before a later show.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // QQ sharing needs a target URL
                if (!StringUtil.isNotEmpty(targetUrl)) {
                    qqButton.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Trace and PassPort fall into the default branch and keep the previous sceneId. For example,
     * calling setScene(Mission) and then setScene(Trace) leaves sceneId at 2.
     */
    public void setScene(ShareScene scene) {
        this.scene = scene;
        switch (this.scene) {
            case Stick:
                this.sceneId = 1;
                break;
            case Mission:
                this.sceneId = 2;
                break;
            case Party:
                this.sceneId = 3;
                break;
            default:
                break;
        }

    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Null becomes empty, so the QQ params, the Facebook builder and the chooser text get an empty
     * title rather than null.
     */
    public void setTitle(String title) {
        if (title != null)
            this.title = title;
        else this.title = "";
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }


    /**
     * Only changes visibility, and nothing in this class hides the option layout again.
     */
    public void showOptionLayout() {
        this.optionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the title and the share panel, and nothing in this class shows them again.
     */
    public void hideTitleAndPanel() {
        this.titleView.setVisibility(View.GONE);
        this.panelView.setVisibility(View.GONE);
    }

    /**
     * Shorthand with selected and showMark both false.
     */
    public void setOptionListener(int index, int iconId, int actionResId, View.OnClickListener clickListener) {
        setOptionListener(index, iconId, actionResId, false, clickListener);
    }

    public void setOptionListener(int index, int iconId, int actionResId, boolean selected, View.OnClickListener clickListener) {
        setOptionListener(index, iconId, actionResId, selected, false, clickListener);
    }

    /**
     * Index 2 to 5 picks that slot, and any other index (such as 0 or 6) falls back to option 1.
     * The actionResId is stored as the tag, so findOption can locate the slot by it later.
     */
    public void setOptionListener(int index, int iconId, int actionResId, boolean selected, boolean showMark, View.OnClickListener clickListener) {
        ImageTextView option;
        switch (index) {
            case 2:
                option = option2Button;
                break;
            case 3:
                option = option3Button;
                break;
            case 4:
                option = option4Button;
                break;
            case 5:
                option = option5Button;
                break;
            default:
                option = option1Button;
                break;
        }
        option.setOnClickListener(clickListener);
        option.setTag(actionResId);
        applyOptionState(option, iconId, actionResId, selected, showMark);
    }

    /**
     * Checks options 1 to 5 in order and returns the first whose tag equals the given id, or null.
     */
    public ImageTextView findOption(int tag) {
        ImageTextView option = null;
        // Compares by value against the Integer tag set by setOptionListener. A null tag or a tag
        // of another type never matches.
        if (option1Button != null && Integer.valueOf(tag).equals(option1Button.getTag())) {
            option = option1Button;
        } else if (option2Button != null && Integer.valueOf(tag).equals(option2Button.getTag())) {
            option = option2Button;
        } else if (option3Button != null && Integer.valueOf(tag).equals(option3Button.getTag())) {
            option = option3Button;
        } else if (option4Button != null && Integer.valueOf(tag).equals(option4Button.getTag())) {
            option = option4Button;
        } else if (option5Button != null && Integer.valueOf(tag).equals(option5Button.getTag())) {
            option = option5Button;
        }
        return option;
    }


    /**
     * Unlike setOptionListener, this leaves the click listener and tag as they were, so findOption
     * still matches the earlier actionResId.
     */
    public void setOptionState(int index, int iconId, int actionResId, boolean selected) {
        setOptionState(index, iconId, actionResId, selected, false);
    }

    public void setOptionState(int index, int iconId, int actionResId, boolean selected, boolean showMark) {
        ImageTextView option;
        switch (index) {
            case 2:
                option = option2Button;
                break;
            case 3:
                option = option3Button;
                break;
            case 4:
                option = option4Button;
                break;
            case 5:
                option = option5Button;
                break;
            default:
                option = option1Button;
                break;
        }
        applyOptionState(option, iconId, actionResId, selected, showMark);
    }

    /**
     * A null option is ignored. Icon and text change only for ids above 0, so passing 0 keeps the
     * current ones, while the selected state and the mark are always applied.
     */
    public void applyOptionState(ImageTextView option, int iconId, int actionResId, boolean selected, boolean showMark) {
        if (option != null) {
            option.setSelected(selected);
            if (iconId > 0) {
                option.setImageResource(iconId);
            }
            if (actionResId > 0) {
                option.setTextRes(actionResId);
            }
            if (showMark) {
                option.setPointViewVisibility(View.VISIBLE);
            } else {
                option.setPointViewVisibility(View.GONE);
            }
        }
    }
}
