/*
 * Adds an optional letter button and a privacy hint to the follow-capable user row. initViews
 * looks up both views after the parent's setup. bindData shows the letter button only for other
 * users with a positive id and applies the stored privacy value again, so the hint survives
 * rebinding.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.util.FormatUtil;

public class UserHolder extends UserBaseHolderWithFollow {
    View letterView;
    TextView privacyText;
    private View itemRoot;
    /**
     * Last privacy code set; -1 keeps the hint hidden until setPrivacy receives a value that shows
     * it.
     */
    int privacy=-1;

    public UserHolder(View itemView) {
        super(itemView);
    }
    
    /**
     * Codes below 0, and the codes 2 and 3, hide the hint. 0 shows the privacy hint, while 1 and 4
     * show the friends hint. Any other value shows the view with whatever text it already had. The
     * value is stored even when privacyText is missing.
     */
    public void setPrivacy(int privacy){
    	this.privacy = privacy;
    	if(privacyText != null){
    		if((privacy < 0)||(privacy == 2) || (privacy == 3)){
    			this.privacyText.setVisibility(View.GONE);
    		}else{
    			privacyText.setVisibility(View.VISIBLE);
                if(privacy == 0)
                    privacyText.setText(privacyText.getContext().getString(R.string.hint_privacy));
                else if( (privacy == 1) || (privacy == 4) )
                    privacyText.setText(privacyText.getContext().getString(R.string.hint_friends));
    		}
    		
    	}
    }
    
    @Override
    public void initViews(View view){
    	super.initViews(view);
    	this.itemRoot = view;
            letterView =view.findViewById(R.id.tv_letter);
            privacyText = (TextView) view.findViewById(R.id.tv_privacy);
            if (null != letterView) {
                // Reports the click through clickListener with the bound user and adapter
                // position; does nothing when no listener is set.
                letterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null)
                            clickListener.onItemClick(v, user, getAdapterPosition());
                    }
                });
            }
            this.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.performClick();
                }
            });
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
    	imageView.setOnClickListener(clickListener);
    }

    @Override
    public void bind(Object datum, int position) {
    	bindData(datum,position,true);
    }

    @Override
    public void bindData(Object datum, int position,boolean needReloadImage) {
    	super.bindData(datum, position, needReloadImage);
        boolean isme = AppPreferences.getUrid(nameView.getContext()).equals(this.user.getUrid());
        if (null != letterView) {
            // Same rule as the follow button: hidden for the signed-in user and for ids that do
            // not parse above zero.
            if(!isme && FormatUtil.parseInt(user.getUrid())>0)
                letterView.setVisibility(View.VISIBLE);
            else
            	letterView.setVisibility(View.GONE);
        }
        this.setPrivacy(privacy);
    }
}
