/*
 * Rating-and-comment dialog built on CommonEtCommitDialog: the constructor shows the rating bar,
 * sets the hint and installs a submit callback. On submit, the comment text, the rating and the
 * stored party id go into a rate request sent with code 141, with this dialog as its listener.
 */
package com.lorvara.spotter.club;

import android.content.Context;
import android.view.View;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.util.StringUtil;

public class PartyRateCommentDialog extends CommonEtCommitDialog implements ItemEventListener
{
    String partyId;

    public PartyRateCommentDialog(Context context)
    {
        super(context);
        ratingLayout.setVisibility(View.VISIBLE);
        contentEdit.setHint(context.getString(R.string.party_rate_hint));
        setSubmitListener(new PopupHelper.ResultCallback() {

            @Override
            public void onResult(View currentView, Object resultData)
            {
                // When the entered text has no content, the hint string itself is sent as the
                // comment. So a blank entry still submits a non-empty comment.
                String newComment = !StringUtil.hasText((String)resultData) ? PartyRateCommentDialog.this.getContext().getString(R.string.party_rate_hint) : (String)resultData;
                PartyRateRequest req = new PartyRateRequest();
                // partyId holds the id given to setPartyId, so call setPartyId before
                // submitting.
                req.setPartyId(partyId);
                // The float rating is cast to int, which truncates: 3.5 stars is sent as 3.
                req.setRate((int)ratingBar.getRating());
                req.setComment(newComment);
                RequestHelper.submit(141, req, PartyRateCommentDialog.this);
            }
        });
    }

    /**
     * Only stores the id. The submit callback reads it when it builds the request.
     */
    public void setPartyId(String id)
    {
        partyId = id;
    }
}
