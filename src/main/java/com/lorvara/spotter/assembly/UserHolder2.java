/*
 * Binds a User to a row with an optional name text, an optional badge icon and a circular avatar.
 * Avatars load through the universal image loader using imageOptions and imageListener. Subclasses
 * may replace either of these before binding. When a load fails, the listener draws the user's
 * initial on a palette color and saves a marker entry in the loader's disk cache. Later binds
 * check for that marker with isMissingAvatar and skip the network load, redrawing the initial
 * directly. Taps on the avatar or name open the user's page, or user search for the special urid
 * -1.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.spotter.controller.SearchUserActivity;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.FileInputStream;

public class UserHolder2 extends ImageBaseHolder {
    /**
     * Set by bindData for User items and read by the click and image callbacks. It stays at its
     * last value when a non-User item is bound.
     */
    public User user;
    TextView nameView;
    ImageView genderView;

    public UserHolder2(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        nameView = (TextView)view.findViewById(R.id.tv_name);
        genderView = (ImageView)view.findViewById(R.id.iv_gender);
        imageView = (ImageView)view.findViewById(R.id.img_user);

        // Layouts may name the avatar view either img_user or imageview; the first one found is
        // used.
        if (imageView == null) {
            imageView = (ImageView)view.findViewById(R.id.imageview);
        }

        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        // A positive urid opens that user's page. A urid of -1 opens user search
                        // instead, and any other value does nothing.
                        if (FormatUtil.parseInt(user.getUrid()) > 0) {
                            // go to userhome
                            Intent intent = new Intent(v.getContext(), UserCenterActivity.class);
                            intent.putExtra("user", user);
                            // The user's selected flag is passed on as fromChat.
                            intent.putExtra("fromChat", user.isSelected());
                            v.getContext().startActivity(intent);
                        } else if (FormatUtil.parseInt(user.getUrid()) == -1) {
                            // search user
                            Intent intent = new Intent(v.getContext(), SearchUserActivity.class);
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
        }
        if (nameView != null) {
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the name go through the avatar's click handler, so both views behave
                    // the same.
                    if (imageView != null) {
                        imageView.performClick();
                    }
                }
            });
        }
    }

    public void setImageOptions(DisplayImageOptions options) {
        imageOptions = options;
    }

    public void setImageListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        imageListener = listener;
    }

    /**
     * Twenty ARGB colors for initial avatars. The index is the numeric urid plus the initial's
     * char code, modulo the array length.
     */
    public static final int[] avatarColors = new int[] {
            -4404784, -3548504, -4931361, -2565928,
            -4398105, -2174281, -1524034, -1711702,
            -2831390, -4402713, -4268334, -4335939,
            -2045984, -1977903, -4009517, -4014153,
            -737330, -1057881, -4475426, -6772769,
    };

    /**
     * Shows a loading placeholder, then draws the avatar as a circle with a white border of width
     * 2.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.point_white)
            .displayer(new CircleBitmapDisplayer(
                    Integer.valueOf(0xffffffff), 2.0f)).build();

    com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String uri, View view) {

        }

        @Override
        public void onLoadingFailed(String uri, View view, FailReason failReason) {
            if (user != null) {
                int textSize = CoordTransform.dpToPx(14.0F, imageView.getContext());
                // A user without a display name gets a blank initial.
                char c = ' ';
                String displayName = user.getDisplayName();
                if (displayName != null && !displayName.isEmpty()) {
                    c = displayName.toUpperCase().charAt(0);
                }
                // For example, urid "12" with initial 'A' (65) gives 77 % 20 = 17.
                int color = avatarColors[(FormatUtil.parseInt(user.getUrid()) + c) % avatarColors.length];
                imageView.setImageDrawable(new TextCircleDrawable(c + "", 0xff000000, textSize, color));

                try {
                    // The marker is not saved for the signed-in user's own urid, for out-of-memory
                    // failures, or when uri is null. A null uri means bindData called this handler
                    // because the marker was already cached.
                    if (!AppPreferences.getUrid(imageView.getContext()).equals(user.getUrid())
                            && failReason != null && failReason.getType() != FailReason.FailType.OUT_OF_MEMORY
                            && uri != null ) {
                        // remember in the disk cache that this user has no avatar
                        String userNotExist = FileUtils.getTmpDir() + "usernotexist";
                        // Only the entry's key matters to isMissingAvatar. The file just supplies
                        // a non-empty stream to save, and it is written once and reused.
                        if (!FileUtils.fileExists(userNotExist)) {
                            FileUtils.writeText(userNotExist, "o");
                        }

                        FileInputStream markerStream = new FileInputStream(userNotExist);
                        try {
                            ImageLoader.getInstance()
                                    .getDiskCache().save("user_notexsit_" + user.getUrid(), markerStream, null);
                        } finally {
                            markerStream.close();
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

        }

        @Override
        public void onLoadingCancelled(String uri, View view) {

        }
    };

    /**
     * Returns true when an earlier failed load stored the marker entry for this urid under the
     * same key prefix.
     */
    protected boolean isMissingAvatar(String urid) {
        return ImageLoader.getInstance().getDiskCache().get("user_notexsit_" + urid) != null;
    }

    @Override
    public void bind(Object object, int position) {
        // A normal bind always reloads the avatar.
        bindData(object, position, true);
    }

    /**
     * Passing needReloadImage false refreshes the name and badge without touching the avatar.
     */
    public void bindData(Object object, int position, boolean needReloadImage) {
        if (object instanceof User) {
            user = (User)object;
            if (imageView != null && needReloadImage) {
                if (isMissingAvatar(user.getUrid())) {
                    // Cancelling any display task still queued for this view stops the previous
                    // user's avatar from arriving after the initial is drawn.
                    ImageLoader.getInstance().cancelDisplayTask(imageView);
                    // All arguments are null, so the handler draws the initial but skips saving
                    // another marker.
                    imageListener.onLoadingFailed(null, null, null);
                } else {
                    ImageLoader.getInstance().displayImage(
                            RemoteServer.getInstance().getUserAvatarUrl(
                                    FormatUtil.parseInt(user.getUrid())), imageView,
                            imageOptions, imageListener);
                }
            }
            if (nameView != null) {
                nameView.setText(user.getDisplayName());
            }
            if (genderView != null) {
                // Verification levels 1, 4, 5 and 3 take precedence over sex. Sex "1" or "2" shows
                // a gender icon, and anything else clears the icon with resource 0.
                if (user.getVerify() == 1 || user.getVerify() == 4) {
                    genderView.setImageResource(R.drawable.vip_blue);
                } else if (user.getVerify() == 5) {
                    genderView.setImageResource(R.drawable.vip_blue2);
                } else if (user.getVerify() == 3) {
                    genderView.setImageResource(R.drawable.vip_yellow);
                } else {
                    if ("1".equals(user.getSex())) {
                        genderView.setImageResource(R.drawable.male);
                    } else if ("2".equals(user.getSex())) {
                        genderView.setImageResource(R.drawable.female);
                    } else {
                        genderView.setImageResource(0);
                    }
                }
            }
        }
    }
}
