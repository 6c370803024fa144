/*
 * Extends the UserHolder2 row with a follow button whose label depends on whether
 * DataFinder.findById finds the user locally. A tap sends a FriendSetRequest under event code 63:
 * it follows a user not found locally and unfollows one that is. The result callback writes the
 * change through FriendDao, updates the label and broadcasts the user id with code 4416. The
 * button stays unclickable while a request is pending, and both the result and the error callbacks
 * make it clickable again.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.DataFinder;
import com.lorvara.spotter.datacenter.FriendSetRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.dialog.BindAccountDlg;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

public class UserBaseHolderWithFollow extends UserHolder2 implements ItemEventListener{
    protected TextView followText;
    boolean showId;
    Context context;
    /**
     * urid the pending follow request was sent for; the result callback compares it so that a row
     * rebound to another user meanwhile keeps its own label.
     */
    private Object pendingUrid;

    public UserBaseHolderWithFollow(View itemView) {
        super(itemView);
    }
    
    /**
     * followText is optional, and layouts without tv_follow get no follow handler. A click
     * anywhere on the row is forwarded to the avatar image, so the listener from setClickListener
     * handles the whole row.
     */
    @Override
    public void initViews(View view){
    	super.initViews(view);
    	this.context = view.getContext();
        followText = (TextView) view.findViewById(R.id.tv_follow);
        if (null != followText) {
        	followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(user != null){
                        // visitor accounts must bind an account before following
                        if(AppPreferences.getLoginType(v.getContext())==1){
                            new BindAccountDlg(v.getContext()).show();
                        }else {
                            // Stops further taps from sending a second request; onItemEvent makes
                            // the button clickable again on both success and network failure.
                            followText.setClickable(false);
                            pendingUrid = user.getUrid();
                            LocoApplication app = (LocoApplication) followText.getContext().getApplicationContext();
                            User friend = DataFinder.findById(app, FormatUtil.parseInt(user.getUrid()));
                            FriendSetRequest request = new FriendSetRequest();
                            // A local record means the user is already followed, so operation 2 is
                            // sent. Otherwise a new User is built from id, username and display
                            // name, and operation 1 is sent.
                            if (friend != null) {
                                request.setOperation(2);
                            } else {
                                friend = new User(user.getUrid() + "", user.getUsername(), user.getDisplayName());
                                request.setOperation(1);
                            }
                            friend.setCommon(user.getCommon());
                            request.setFriend(friend);
                            RequestHelper.getRequest(63, request, UserBaseHolderWithFollow.this);
                        }
                    }
                }
            });
        }
        
        view.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		imageView.performClick();
        	}
        });
    }
    
    public void setShowId(boolean showId){
    	this.showId = showId;
    }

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
    	// isme compares the stored signed-in id with this user's id. showId appends the username;
    	// for example, display name Ann and username 42 give "Ann(ID:42)".
    	boolean isme = AppPreferences.getUrid(nameView.getContext()).equals(this.user.getUrid());
    	if(showId)
        	nameView.setText( user.getDisplayName()+"(ID:"+this.user.getUsername()+")" );
        else
        	nameView.setText( user.getDisplayName() );
        	
        if(followText != null){
        	// The button is hidden for the signed-in user and for ids that parse to zero or less.
        	// Otherwise the friend flag is recomputed from local data on every bind, so it follows
        	// changes made elsewhere.
        	if(!isme && FormatUtil.parseInt(user.getUrid())>0){
	            LocoApplication app = (LocoApplication) context.getApplicationContext();
	            //check friend status
	            User f = DataFinder.findById(app, FormatUtil.parseInt(user.getUrid()));
	            if(f!=null)
	            	user.setFriend(true);
	            else
	            	user.setFriend(false);
	            if (user.isFriend())
	            	followText.setText(followText.getContext().getString(R.string.str_followed));
	            else 	            
	            	followText.setText(followText.getContext().getString(R.string.str_follow));
	            
	            followText.setVisibility(View.VISIBLE);
        	}else{
        		followText.setVisibility(View.GONE);
        	}
        }
        
    }

    /**
     * No waiting dialog is used here; the unclickable button is the only sign of a pending
     * request.
     */
    @Override
    public void onItemEvent(int eventCode) {
    }

    @Override
    public void onItemEvent(int eventCode, Object result, Object filter) {
        switch (eventCode) {
	    	case 63:{
                // Made clickable first, so every outcome of event 63, error included, frees the
                // button.
                followText.setClickable(true);
                JsonModel ret = (JsonModel) result;
                if (!ret.hasError()){
			    	FriendSetRequest request = (FriendSetRequest) filter;
                    LocoApplication app = (LocoApplication) context.getApplicationContext();
                    boolean sameUser = pendingUrid != null && pendingUrid.equals(user.getUrid());

                    // Operation 2 (unfollow) saves the friend with flag 0 and clears isFriend;
                    // operation 1 saves it with flag 1 and sets isFriend. The label only changes
                    // if the row still shows the user the request was for.
                    if (request.getOperation()==2) {
                        FriendDao dao = new FriendDao(app.getDatabase());
                        dao.saveFriend(app, request.getFriend(),0,1);
                        if (sameUser)
                            this.user.setFriend(false);

                    } else if (request.getOperation()==1) {
                        FriendDao dao = new FriendDao(app.getDatabase());
                        dao.saveFriend(app, request.getFriend(),1,1);
                        if (sameUser)
                            this.user.setFriend(true);
                    }
                    if (sameUser) {
                        if (user.isFriend())
                        	followText.setText(followText.getContext().getString(R.string.str_followed));
                        else
                        	followText.setText(followText.getContext().getString(R.string.str_follow));
                    }
                    
                    // The broadcast carries pendingUrid even when the row has since been rebound.
                    HandlerRegistry.broadcast(4416, pendingUrid);
                    
			    }else{
				    HandlerRegistry.showToast(context, context.getString(R.string.str_opterror));
			    }
		        break;
		    }
		    default:
		        break;
		}
	}
    
	/**
	 * On network failure the button works again and nothing local changes.
	 */
	@Override
	public void onItemEvent(int eventCode, Object filter) {
		followText.setClickable(true);
		HandlerRegistry.showToast(context,context.getString(R.string.neterror));
	}

}
