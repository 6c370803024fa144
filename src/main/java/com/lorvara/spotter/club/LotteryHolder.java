/*
 * Shows a lottery banner as a row with a title, description and a button that opens the banner's
 * link in a web view activity; a null banner hides the whole row instead.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.controller.TBSWebViewActivity;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.util.StringUtil;

public class LotteryHolder extends BaseViewHolder {
    TextView titleView;
    TextView descriptionView;
    View lineView;
    ImageTextView goButton;

    Banner prize;

    public LotteryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        lineView = itemView.findViewById(R.id.iv_line);
        goButton = (ImageTextView) itemView.findViewById(R.id.itv_go);
    }

    @Override
    public void bind(Object data, int position) {
        prize = (Banner) data;
        // Hiding on null and showing otherwise keeps a recycled row from keeping the visibility of
        // its previous bind.
        if (prize == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            titleView.setText(prize.getTitle());
            descriptionView.setText(prize.getContentText());
            lineView.setVisibility(View.VISIBLE);
            goButton.setImageResource(R.drawable.lottery);
            goButton.setText("去抽奖");
            // A new listener is set on each bind; it reads the prize field when tapped, so it acts
            // on the banner bound last.
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prize != null) {
                        // With an empty or missing url the tap does nothing; otherwise the url
                        // goes to the activity under the "uri" extra.
                        if (StringUtil.isNotEmpty(prize.getUrl())) {
                            Intent intent = new Intent(v.getContext(), TBSWebViewActivity.class);
                            intent.putExtra("uri", prize.getUrl());
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
