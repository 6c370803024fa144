/*
 * Shows a user row whose background is a blurred copy of the user's avatar, with a second name
 * text. The constructor replaces the image listener inherited from UserHolder2, so the base
 * bindData loads the avatar into imageView through this listener. On success the loaded bitmap is
 * blurred into blurView. On failure the avatar becomes a white initial and blurView a flat palette
 * color. initViews adds nameText and blurView to the base lookups, and bind adds the display name
 * to nameText.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.FileInputStream;

public class BlurUserHolder extends UserHolder2 {

    TextView nameText;
    ImageView blurView;

    public BlurUserHolder(View itemView) {
        super(itemView);

        // By this point UserHolder2's field initializers and constructor have already run, so this
        // assignment overwrites its default listener for this holder.
        imageListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {

            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                if (user != null) {
                    int textSize = CoordTransform.dpToPx(16.0F, imageView.getContext());
                    // An empty or null display name falls back to the letter A rather than a
                    // blank.
                    char c = 'A';
                    String displayName = user.getDisplayName();
                    if (displayName != null && !displayName.isEmpty()) {
                        c = displayName.toUpperCase().charAt(0);
                    }
                    imageView.setImageDrawable(new TextCircleDrawable(c + "", 0xffffffff, textSize, 0xffffffff, true));
                    // The index mixes the numeric urid with the initial's char code, so a user
                    // keeps the same color. For example, urid "7" and initial 'B' (66) give 73 %
                    // 20 = 13.
                    int color = avatarColors[(FormatUtil.parseInt(user.getUrid()) + c) % avatarColors.length];
                    blurView.setImageDrawable(new ColorDrawable(color));

                    try {
                        // The base bindData calls this handler with a null uri when the
                        // missing-avatar marker is already cached, so the marker is saved only
                        // after a real failed load.
                        if (uri != null ) {
                            String userNotExist = FileUtils.getTmpDir() + "usernotexist";
                            if (!FileUtils.fileExists(userNotExist)) {
                                FileUtils.writeText(userNotExist, "o");
                            }

                            FileInputStream in = new FileInputStream(userNotExist);
                            try {
                                ImageLoader.getInstance()
                                        .getDiskCache().save("user_notexsit_" + user.getUrid(), in, null);
                            } finally {
                                in.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {

                    }
                }
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                // A urid of -1 gets a plain light grey fill instead of a blur; UserHolder2's click
                // handler also treats -1 as a special case.
                if (FormatUtil.parseInt(user.getUrid()) == -1) {
                    blurView.setImageDrawable(new ColorDrawable(0xffeeeeee));
                } else {
                    try {
                        // A blur radius of 18 is applied to the loaded bitmap. If it runs out of
                        // memory, blurView keeps whatever it showed before.
                        blurView.setImageBitmap(BitmapUtil.blur(bitmap, 18));
                    } catch (OutOfMemoryError e) {

                    }
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {

            }
        };
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        nameText = (TextView)view.findViewById(R.id.tv_name);
        blurView = (ImageView)view.findViewById(R.id.iv_blur);
    }

    DisplayImageOptions blurOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.transparent)
            .displayer(new CircleBitmapDisplayer()).build();

    @Override
    public void bind(Object object, int position) {
        super.bind(object, position);

        // The layout may lack tv_name, so the name is set only when the view was found.
        if (nameText != null) {
            nameText.setText(user.getDisplayName());
        }
    }
}
