/*
 * Binds a VoteItem row in a vote list: code, titles, a vote-count button, a not-started label and
 * a rounded image. Tapping the vote button tells the click listener and plays a Lottie animation
 * that hides itself when it ends. Tapping the row opens the detail screen when the item has one.
 * bind uses the item's state to decide whether the vote button is enabled, and that decides
 * whether its click handler can run at all.
 */
package com.lorvara.spotter.club;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class VoteItemViewHolder extends ImageBaseHolder {
    TextView codeView;
    TextView titleView;
    TextView subTitleView;
    TextView voteNumView;
    LottieAnimationView animView;

    /**
     * The file is picked by adapter position modulo the array length, so with one entry every row
     * plays redbox.json.
     */
    String[] animFiles = new String[]{
            "redbox.json"
    };

    View labelIcon;//未开始投票

    VoteItem item;
    DisplayImageOptions imageOptions;

    public VoteItemViewHolder(View itemView) {
        super(itemView);

        // Rounds the image corners by 4 dp, converted to pixels, with no margin.
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(CoordTransform.dpToPx(4, itemView.getContext()), 0))
                .build();
    }

    @Override
    public void initViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.imageview);
        codeView = (TextView) view.findViewById(R.id.tv_code);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        voteNumView = (TextView) view.findViewById(R.id.tv_votenum);
        labelIcon = view.findViewById(R.id.iv_label);

        voteNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified before the animation starts, whether or not the
                // animation then loads.
                if (clickListener != null) {
                    clickListener.onClick(view, item, getAdapterPosition());
                }

                animView.setVisibility(View.VISIBLE);
                // If the animation cannot be set or played, the view is hidden again instead of
                // staying visible and empty.
                try {
                    animView.setAnimation(animFiles[getAdapterPosition() % animFiles.length]);
                    animView.playAnimation();
                } catch (Exception e) {
                    animView.setVisibility(View.GONE);
                }
            }
        });

        // animView is looked up after the vote click listener is attached. That order works
        // because the listener only reads animView when clicked.
        animView = (LottieAnimationView) view.findViewById(R.id.lottie_view);
        animView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing and hiding at the end leaves the row ready for the next tap or rebind.
                animView.clearAnimation();
                animView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row without detail ignores taps. Otherwise, the item's viId is passed as the
                // voteId extra.
                if (item.hasDetail()) {
                    Intent intent = new Intent(view.getContext(), VoteDetailActivity.class);
                    intent.putExtra("voteId", item.getViId());
                    view.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bind(Object obj, int pos) {
        item = (VoteItem) obj;
        codeView.setText(item.getCode());

        titleView.setText(item.getTitle());
        if (StringUtil.isNotEmpty(item.getSubTitle())) {
            subTitleView.setText(item.getSubTitle());
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space in the layout.
            subTitleView.setVisibility(View.INVISIBLE);
        }

        try {
            // Clears any animation left over from the item this recycled holder showed before.
            animView.clearAnimation();
        } catch (Exception e) {
        }

        switch (item.getState()) {
            // State 0 shows the not-started label, a white background, the plain count and a
            // disabled button.
            case 0:
                //未开始
                labelIcon.setVisibility(View.VISIBLE);
                voteNumView.setBackgroundResource(R.color.white);
                voteNumView.setText("" + item.getVotes());
                voteNumView.setEnabled(false);
                break;
            case 1:
            case 2:
                //投票中 or 投票已截止
                labelIcon.setVisibility(View.GONE);
                voteNumView.setBackgroundResource(R.drawable.bg_r15_red_gray);
                voteNumView.setTextColor(voteNumView.getResources().getColorStateList(R.color.white_disable_dark));
                // Android does not deliver clicks to a disabled view. Voting is therefore possible
                // only in state 1 and only before the user has voted, while state 2 shows the
                // count but blocks the tap. For 12 votes the text reads "12 / 投票".
                voteNumView.setEnabled(!item.isVoted() && item.getState() == 1);
                voteNumView.setText(item.getVotes() + " / " + "投票");
                break;
        }

        // resolveImageUrl turns the item's image label into the URL that the image loader fetches
        // with the rounded-corner options.
        String imgUrl = RemoteServer.getInstance().resolveImageUrl(item.getImgUrl());
        ImageLoader.getInstance().displayImage(imgUrl, imageView, imageOptions);
    }
}
