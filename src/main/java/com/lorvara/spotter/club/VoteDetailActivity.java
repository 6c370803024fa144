/*
 * Shows one vote entry, fetched by voteId with request 152: its rank, vote counts, image gallery
 * and key/value detail rows. It lets the user vote with request 151. Both replies come to
 * onItemEvent. A successful vote copies the new counts into the held VoteItem, refreshes the
 * counters and button, and broadcasts 4237 with arg1 151 and the vote. Each tap on the vote button
 * plays a Lottie animation that hides itself when it ends; updateViews decides whether the button
 * is enabled.
 */
package com.lorvara.spotter.club;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.GalleryNoteImageHolder;
import com.lorvara.spotter.assembly.KeyValueHolder;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.util.HandlerRegistry;

import java.util.List;

public class VoteDetailActivity extends BaseActivity implements ItemEventListener {

    View backView;
    TextView rankView, voteNumView, remainNumView;
    LottieAnimationView lottieView;
    TextView voteButton;
    LinearLayout itemsLayout;

    GalleryNoteImageHolder gallery;

    String voteId;
    /**
     * Null until the 152 reply arrives; the tap handler and refresh methods check for null.
     */
    VoteItem vote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_votedetail);

        // Views are bound before the request goes out, so the reply can fill them.
        bindActionBarViews();

        Intent intent = getIntent();
        voteId = intent.getStringExtra("voteId");
        VoteItemRequest vir = new VoteItemRequest();
        vir.setVoteItemId(voteId);
        RequestHelper.getRequest(152, vir, this);
    }

    @Override
    protected void bindActionBarViews() {
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rankView = (TextView) findViewById(R.id.tv_rank);
        voteNumView = (TextView) findViewById(R.id.tv_votenum);
        remainNumView = (TextView) findViewById(R.id.tv_remainnum);
        voteButton = (TextView) findViewById(R.id.tv_vote);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation plays on every tap, even when no vote is sent; if loading the
                // asset throws, the view is hidden again.
                lottieView.setVisibility(View.VISIBLE);
                try {
                    lottieView.setAnimation("redbox.json");
                    lottieView.playAnimation();
                } catch (Exception e) {
                    lottieView.setVisibility(View.GONE);
                }

                if (vote == null) {
                    return;
                }
                // getVoteNum is the remaining vote count shown in remainNumView; zero or less
                // shows a toast and sends nothing.
                if (vote.getVoteNum() <= 0) {
                    HandlerRegistry.showToast(view.getContext(), "你的剩余投票数已不足");
                    return;
                }
                VoteRequest vr = new VoteRequest();
                vr.copyFrom(vote);
                // The reply arrives in onItemEvent as event 151.
                RequestHelper.getRequest(151, vr, VoteDetailActivity.this);
            }
        });

        lottieView = (LottieAnimationView) findViewById(R.id.lottie_view);
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.clearAnimation();
                // Hides the overlay once the animation finishes.
                lottieView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        gallery = new GalleryNoteImageHolder(findViewById(R.id.layout_gallery));
        gallery.hideLandmark();

        itemsLayout = (LinearLayout) findViewById(R.id.layout_items);
    }

    /**
     * Draws nothing until the vote is loaded.
     */
    void refreshAll() {
        if (vote != null) {
            updateViews();
            gallery.bind(vote.getImgs(), 0);
            showItems(vote.getDetails());
        }
    }

    void updateViews() {
        if (vote != null) {
            rankView.setText("" + vote.getRanking());
            voteNumView.setText("" + vote.getVotes());
            remainNumView.setText("" + vote.getVoteNum());
            // Text and background are reset on each call, so an earlier "已投票" does not carry over.
            voteButton.setText("投票");
            voteButton.setBackgroundResource(R.drawable.bg_r15_red_gray);

            // 投票项目要检查状态
            switch (vote.getState()) {
                // States 0 and 2 disable the button; state 1 enables it only if not yet voted and
                // votes remain. Any other state leaves the enabled flag as it was. E.g. state 1,
                // not voted, 3 votes left gives enabled.
                case 0:
                case 2: {
                    voteButton.setEnabled(false);
                    break;
                }
                case 1: {
                    if (vote.isVoted()) {
                        voteButton.setText("已投票");
                        voteButton.setEnabled(false);
                    } else {
                        if (vote.getVoteNum() <= 0) {
                            voteButton.setEnabled(false);
                        } else {
                            voteButton.setEnabled(true);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rows are rebuilt on each call; a null or empty list hides the layout without removing the
     * old rows.
     */
    void showItems(List<Banner> items) {
        if (items != null && items.size() > 0) {
            itemsLayout.removeAllViews();
            itemsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++) {
                // Inflated with no parent, so the item root's layout params are not applied.
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_key_value, null, false);
                KeyValueHolder holder = new KeyValueHolder(itemView);
                holder.bind(items.get(i), i);
                itemsLayout.addView(itemView);
            }
        } else {
            itemsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemEvent(int event) {

    }

    @Override
    public void onItemEvent(int event, Object data, Object originalData) {
        switch (event) {
            case 151: {
                VoteItem vi = (VoteItem) data;
                // Only error codes 1 and 2 show a toast; other error codes show nothing.
                if (vi.hasError()) {
                    if (vi.getErrorCode() == 1) {
                        HandlerRegistry.showToast(this, "已投票");
                    } else if (vi.getErrorCode() == 2) {
                        HandlerRegistry.showToast(this, "未签到的活动不能投票");
                    }
                } else {
                    // vote is non-null here, because the vote request is only sent after the null
                    // check.
                    vote.setVoted(true);
                    vote.setVotes(vi.getVotes());
                    vote.setVoteNum(vi.getVoteNum());
                    vote.setRanking(vi.getRanking());
                    updateViews();
                    // RecommendPartySheetFragment's 4237 case acts only when arg1 is 124 and the
                    // object is a PartyDetail.
                    HandlerRegistry.broadcastWithArgsAndObject(4237, 151, 0, vote);
                }
                break;
            }
            case 152: {
                vote = (VoteItem) data;
                // The id from the intent is stored on the loaded item before it is displayed.
                vote.setViId(voteId);
                refreshAll();
                break;
            }
               default:
                break;
        }
    }

    @Override
    public void onItemEvent(int errorLevel, Object errorEvent) {
        // Request failures only show the generic network error toast.
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }
}
