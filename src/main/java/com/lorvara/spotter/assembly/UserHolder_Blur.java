/*
 * Extends the avatar holder with a name label and a blur image view. The constructor swaps in a
 * BlurUserLoadingListener after the base field initializer has run, so the avatar load in the base
 * setInfo reports to that listener instead of the plain one. inflateView and setInfo call the base
 * versions first, then fill the extra views.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.UserBase;

public class UserHolder_Blur extends UserHolder_Base {

    public static int LayoutRes = R.layout.item_user_withblur;

    DisplayImageOptions blurOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.transparent)
            .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
            .build();

    TextView tv_name;
    ImageView blurView;

    public UserHolder_Blur(View itemView) {
        super(itemView);
        loadingListener = new BlurUserLoadingListener(this);
    }

    @Override
    public void inflateView(View v) {
        super.inflateView(v);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        blurView = (ImageView) v.findViewById(R.id.iv_blur);
    }

    @Override
    public void setInfo(Object data, int pos) {
        super.setInfo(data, pos);
        // Same type check as the base: data that is not a UserBase leaves the name text unchanged.
        if (data instanceof UserBase) {
            UserBase u = (UserBase) data;

            tv_name.setText(u.getDisplayName());
        }
    }
}
