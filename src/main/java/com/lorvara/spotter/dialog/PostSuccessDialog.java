/*
 * Tells the user a post succeeded, showing an image and a description, with buttons to close or
 * share. Callers set the image URL, the post's share content and an image tap listener before the
 * first show, since onCreate loads the image and picks the description once. Sharing opens a
 * SpotterShareDialog for the post, filling title, summary and link only when the post has a share
 * URL; triggerShare runs the same path without a tap.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.spotter.share.SpotterShareDialog;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Dialog for telling the user the post succeeded.
 */
public class PostSuccessDialog extends Dialog {

    ImageView imageView;
    TextView tagView;
    TextView descriptionView;
    TextView closeButton;
    TextView shareButton;

    // the image url to show in dialog
    String imageUrl;
    // share content of the post
    ShareContent post;
    // click listener for imageview
    View.OnClickListener imageClickListener;
    // flag indicate if is current fade help dialog
    boolean fadeHelpShown;

    public PostSuccessDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_postsuccess);
        imageView = (ImageView)findViewById(R.id.imageview);
        tagView = (TextView) findViewById(R.id.tv_tag);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        closeButton = (TextView) findViewById(R.id.tv_close);
        shareButton = (TextView) findViewById(R.id.tv_share);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a post the share tap does nothing and this dialog stays open.
                if (post != null) {
                    SpotterShareDialog shareDialog = new SpotterShareDialog(getContext());
                    shareDialog.setOwnerActivity(getOwnerActivity());
                    shareDialog.setContentId(post.getContentId());
                    shareDialog.setScene(SpotterShareDialog.ShareScene.Stick);
                    shareDialog.setImagePath(post.getImagePath());

                    // Without a share URL no title, summary or target URL is set, and
                    // hideTitleAndPanel is called on the share dialog instead.
                    if (post != null && StringUtil.isNotEmpty(post.getShareUrl())) {
                        shareDialog.setTitle(post.getTitle());
                        shareDialog.setSummary(post.getContent());
                        shareDialog.setTargetUrl(post.getShareUrl());
                    } else {
                        shareDialog.hideTitleAndPanel();
                    }
                    shareDialog.show();
                }
            }
        });
        // The image's own listener is fixed here and delegates to whatever imageClickListener
        // holds at tap time, so the setter works before or after showing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onClick(v);
                }
            }
        });
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPost(ShareContent post) {
        this.post = post;
    }

    public void setImageClickListener(View.OnClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void triggerShare() {
        // performClick runs the share listener above, so this does nothing until setPost has
        // supplied content.
        shareButton.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image is loaded once, from the URL set beforehand, and no display options are
        // passed, so ImageLoader's defaults apply.
        ImageLoader.getInstance().displayImage(imageUrl, imageView);

        if (fadeHelpShown) {
            // The fade time limit is turned into a String by concatenation before formatting, so
            // the resource's placeholder receives text.
            descriptionView.setText(getContext().getString(R.string.fade_help, "" + AppPreferences.getFadeTimeLimit(getContext())));
        } else {
            descriptionView.setText(getContext().getString(R.string.postsuccess_tip));
        }
    }
}
