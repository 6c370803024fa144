/*
 * Shows one contact in a friend list with a follow button, a fan marker and optional contact text.
 * bind checks the user against the local friend store on every call and sets the button from that
 * result. Pressing the button sends a friend-set request with this holder as listener. The reply
 * handler updates the local store, broadcasts the change, and changes this row only if it still
 * shows the same user; the two-argument callback handles failure.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.DataFinder;
import com.lorvara.spotter.datacenter.FriendSetRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

public class ContactUserHolder extends BaseFriendViewHolder implements ItemEventListener {

	private TextView nameView;
	private Button followButton;

	LocoApplication app;
	View fanView;
	TextView contactsView;
	
	public ContactUserHolder(View v) {
		super(v);
	}
	
	@Override
	public void initViews(View v){
		super.initViews(v);
		
		app = (LocoApplication)v.getContext().getApplicationContext();

		nameView = (TextView) v.findViewById(R.id.tv_name);
		followButton = (Button) v.findViewById(R.id.xbtnadd);
		contactsView = (TextView) v.findViewById(R.id.tv_contacts);

		fanView = v.findViewById(R.id.tv_fan);
		
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user != null) {
					// Clickable is turned back on when the reply or the failure callback arrives.
					followButton.setClickable(false);
					// A user already in the local store gets operation 2; otherwise a new User is
					// built from the row's data and gets operation 1.
					User fr = DataFinder.findById(app, FormatUtil.parseInt(user.getUrid()));
							
					FriendSetRequest request = new FriendSetRequest();
					if (fr != null){
						request.setOperation(2);
					} else {
						fr = new User("" + user.getUrid(), user.getUsername(), user.getDisplayName());
						request.setOperation(1);
					}

					// The common value is copied from the row's user in both cases.
					fr.setCommon(user.getCommon());

					request.setFriend(fr);
					RequestHelper.getRequest(63, request,
							ContactUserHolder.this);
				}
			}
		});
		
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user != null) {
					// A tap anywhere on the row is forwarded to imageView's click handling.
					imageView.performClick();
				}
			}
		});		
	}

	@Override
	public void bind(Object data, int position) {
		super.bind(data, position);
		
		// The test is on the username, but the text shows the display name after the nickname
		// label.
		if (user.getUsername() != null){
			String name = nameView.getContext().getString(R.string.nickname) + ": " + user.getDisplayName();
			nameView.setText(name);
		} else {
			nameView.setText("");
		}

		// The friend flag is recomputed from the local store on each bind, replacing whatever the
		// bound data carried.
		User fr = DataFinder.findById(app, FormatUtil.parseInt(user.getUrid()));
		if ( fr != null){
			user.setFriend(true);
		} else {
			user.setFriend(false);
		}
		// Friends get a disabled followed button; everyone else gets an enabled follow button.
		if (user.isFriend()){
			followButton.setText(app.getString(R.string.str_followed));
			followButton.setEnabled(false);				
		} else {
			followButton.setText(app.getString(R.string.str_follow));
			followButton.setEnabled(true);
		}

		if (user.isFollow()){
			fanView.setVisibility(View.VISIBLE);
		} else {
			fanView.setVisibility(View.GONE);
		}
		
		if (user.isContact()){
			contactsView.setText(user.getExtraInfo());
			contactsView.setVisibility(View.VISIBLE);
		} else {
			contactsView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemEvent(int act) {
	}
			
	@Override
	public void onItemEvent(int act, Object res, Object req) {
		switch (act){
			case 63:{
				followButton.setClickable(true);
				
				JsonModel r = (JsonModel) res;
				if (!r.hasError()) {
					FriendSetRequest request = (FriendSetRequest) req;
					// The row may show another user by now; its button and flag stay as they are.
					boolean sameUser = FormatUtil.parseInt(request.getFriend().getUrid()) == FormatUtil.parseInt(user.getUrid());
					// Operation 2 saves the friend with 0 as the first flag and operation 1 with
					// 1. Both broadcast event 4416 with the user id, and only operation 1 shows a
					// success toast.
					if (request.getOperation() == 2){
						FriendDao dao = new FriendDao(app.getDatabase());
						dao.saveFriend(app, request.getFriend(), 0, 1);
						
						if (sameUser) {
							followButton.setText(app.getString(R.string.str_follow));
							user.setFriend(false);
						}
						
						HandlerRegistry.broadcast(4416, request.getFriend().getUrid());
						
					} else if (request.getOperation() == 1){
						FriendDao dao = new FriendDao(app.getDatabase());
						dao.saveFriend(app, request.getFriend(), 1, 1);
						
						if (sameUser) {
							followButton.setText(app.getString(R.string.str_followed));
							followButton.setEnabled(false);
							user.setFriend(true);
						}
						
						HandlerRegistry.showToast(app, app.getString(R.string.str_addfriendok));
						HandlerRegistry.broadcast(4416, request.getFriend().getUrid());			
					}
				} else {
					// A reply with an error only shows a toast; the store and the button text stay
					// as they were.
					HandlerRegistry.showToast(app, app.getString(R.string.str_opterror));
				}								
				break;
			}
		}	
	}

	@Override
	public void onItemEvent(int act, Object req) {
		// This callback is treated as a network failure; it re-enables the button and shows a toast.
		followButton.setClickable(true);
		HandlerRegistry.showToast(app, app.getString(R.string.neterror));
	}
}
