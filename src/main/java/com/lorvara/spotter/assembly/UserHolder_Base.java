/*
 * Shows a user's avatar as a circular image and exposes the bound user through the public user
 * field. inflateView finds the image view and attaches a click listener that receives this holder.
 * setInfo builds the avatar URL from the user's id string through AvatarPathUtil and RemoteServer.
 * It then loads the image with the shared display options and loadingListener, which a subclass
 * can replace before binding.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.spotter.util.AvatarPathUtil;

public class UserHolder_Base extends BaseHolder {


    public static int LayoutRes = R.layout.item_user_thumb;

    public static final int[] colors = {-4404784, -3548504, -4931361, -2565928, -4398105, -2174281, -1524034, -1711702,
            -2831390, -4402713, -4268334, -4335939, -2045984, -1977903, -4009517, -4014153, -737330, -1057881, -4475426,
            -6772769};

    public UserBase user;

    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.point_white)
            .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
            .build();

    com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener = new UserImageLoadingListener(this);

    public UserHolder_Base(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View v) {
        imageView = (ImageView) v.findViewById(R.id.img_user);
        // Falling back from img_user to imageview lets this holder work with layouts that use
        // either id.
        if (imageView == null) {
            imageView = (ImageView) v.findViewById(R.id.imageview);
        }
        imageView.setOnClickListener(new UserImageClickListener(this));
    }

    @Override
    public void setInfo(Object data, int pos) {
        // Data that is not a UserBase, including null, is ignored, so the previous user and image
        // stay in place.
        if (data instanceof UserBase) {
            user = (UserBase) data;

            String avatarPath = user.getUserIdStr();
            String url = RemoteServer.getInstance().getUserAvatarUrl(
                    AvatarPathUtil.getPath(avatarPath));
            ImageLoader.getInstance().displayImage(url, imageView,
                    displayOptions, loadingListener);
        }

    }
}
