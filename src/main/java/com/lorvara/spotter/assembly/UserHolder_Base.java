package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.ImageUrls;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.spotter.util.AvatarPathUtil;

/**
 * Shows a user's avatar, with the URL built from the user id.
 */
public class UserHolder_Base extends BaseHolder {


    public static int LayoutRes = R.layout.item_user_thumb;

    public static final int[] colors = {-4404784, -3548504, -4931361, -2565928, -4398105, -2174281, -1524034, -1711702,
            -2831390, -4402713, -4268334, -4335939, -2045984, -1977903, -4009517, -4014153, -737330, -1057881, -4475426,
            -6772769};

    public UserBase user;

    d_2 displayOptions = new f_2()
            .a(R.drawable.point_white)
            .a(new com.c.a.b.c.b())
            .a();

    /**
     * This is a field so a subclass constructor can replace it before the first bind, as
     * UserHolder_Blur does.
     */
    com.c.a.b.f.a_2 loadingListener = new UserImageLoadingListener(this);

    public UserHolder_Base(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View v) {
        imageView = (ImageView) v.findViewById(R.id.img_user);
        // Layouts name the avatar view either img_user or imageview; the second is looked up only
        // when the first is missing.
        if (imageView == null) {
            imageView = (ImageView) v.findViewById(R.id.imageview);
        }
        imageView.setOnClickListener(new UserImageClickListener(this));
    }

    @Override
    public void setInfo(Object data, int pos) {
        // Data that is not a UserBase, null included, leaves the previous user and image in place.
        if (data instanceof UserBase) {
            user = (UserBase) data;

            String avatarPath = user.getUserIdStr();
            String url = ImageUrls.getInstance().getAvatarUrl(
                    AvatarPathUtil.getPath(avatarPath));
            g_2.a().a(url, imageView,
                    displayOptions, loadingListener);
        }

    }
}
