/*
 * Shows one user in search results, with a follow button whose state depends on whether
 * DataFinder.findById finds that user in the local friend store. Tapping the button blocks further
 * clicks and builds a FriendSetRequest, with operation 2 when the user is already stored and 1
 * otherwise. The request goes through RequestHelper with code 63 and this holder as listener. The
 * three-argument onItemEvent saves the friend through FriendDao, updates the button if the row
 * still shows the same user, broadcasts code 4416 and unblocks clicks. The two-argument form
 * reports a network error and also unblocks clicks. The user and imageView fields come from
 * UserHolder2, whose bind fills user before this bind reads it.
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

public class SearchUserViewHolder extends UserHolder2 implements ItemEventListener {

    TextView contactsText;
    private TextView nameText;
    private Button followButton;
    private TextView commonText;
    private View contentLayout;
    LocoApplication app;
    View fanBadge;

    public SearchUserViewHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void initViews(View itemView) {

        super.initViews(itemView);
        // The application object supplies the friend lookup, the strings and the database used
        // later by the click handler and the callbacks.
        app = (LocoApplication)itemView.getContext().getApplicationContext();
        nameText = (TextView) itemView.findViewById(R.id.xtvname);
        followButton = (Button) itemView.findViewById(R.id.xbtnadd);

        commonText = (TextView) itemView.findViewById(R.id.xtvcommon);
        contactsText = (TextView) itemView.findViewById(R.id.tv_contacts);
        fanBadge = itemView.findViewById(R.id.tv_fan);

        contentLayout = itemView.findViewById(R.id.xrlcontent);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(user == null) {
                    return;
                }
                // Clicks stay blocked until one of the onItemEvent callbacks runs, so repeated
                // taps cannot send a second request while one is pending.
                followButton.setClickable(false);
                // The urid string is parsed to an int for the lookup; a user found locally gets
                // operation 2 below.
                User existedUser = DataFinder.findById(app, FormatUtil.parseInt(user.getUrid()));

                FriendSetRequest request = new FriendSetRequest();
                // operation 2 removes an existing friend, 1 adds a new one
                if(existedUser!=null) {
                    request.setOperation(2);
                } else {
                    // For a user not yet stored, a fresh User is built from the search result's
                    // urid, username and display name.
                    existedUser = new User(user.getUrid() +"", user.getUsername(), user.getDisplayName());
                    request.setOperation(1);

                }
                // The common value is copied in both branches, so the friend sent with the request
                // carries it.
                existedUser.setCommon(user.getCommon());
                request.setFriend(existedUser);

                RequestHelper.getRequest(63, request, SearchUserViewHolder.this);

            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user != null) {
                    // Tapping the content area runs the same action as the avatar's own click
                    // handler.
                    imageView.performClick();
                }
            }
        });
    }

    @Override
    public void bind(Object model, int position) {
        // A null model returns before super.bind, so the row keeps whatever it showed before.
        if(model == null) {
            return;
        }
        super.bind(model, position);

        if(user.getUsername() != null) {
            // For example, display name "Kim" and username "kim01" produce "Kim(ID:kim01)".
            nameText.setText(user.getDisplayName() + "(ID:"+user.getUsername()+")");

        } else {
            nameText.setText("");
        }

        // The friend flag is recomputed from the local store on every bind, replacing whatever the
        // model carried.
        if(DataFinder.findById(app, FormatUtil.parseInt(user.getUrid())) != null) {
            user.setFriend(true);
        } else {
            user.setFriend(false);
        }

        if(user.isFriend()) {
            followButton.setText(app.getString(R.string.str_followed));
            followButton.setEnabled(false);
        } else {
            followButton.setText(app.getString(R.string.str_follow));
            followButton.setEnabled(true);
        }

        if(user.isFollow()) {
            fanBadge.setVisibility(View.VISIBLE);
        } else {
            fanBadge.setVisibility(View.GONE);
        }

        if(user.isContact()) {
            contactsText.setText(contactsText.getContext().getString(R.string.fromcontacts, user.getExtraInfo()));
            contactsText.setVisibility(View.VISIBLE);
        } else {
            contactsText.setVisibility(View.GONE);
        }

        // The common value is turned into a string and inserted into the str_commons format.
        commonText.setText(commonText.getContext().getString(R.string.str_commons, user.getCommon()+""));
    }

    @Override
    public void onItemEvent(int type) {

    }

    @Override
    public void onItemEvent(int type, Object result, Object post) {
        switch (type) {
            case 63:
                if(!((JsonModel) result).hasError()) {

                    // post is the FriendSetRequest built at click time, so its operation and
                    // friend tell which action this reply belongs to.
                    FriendSetRequest friendAddRequest = (FriendSetRequest) post;
                    // The row may show another user by now; its button and flag stay as they are.
                    boolean sameUser = FormatUtil.parseInt(friendAddRequest.getFriend().getUrid()) == FormatUtil.parseInt(user.getUrid());
                    if(friendAddRequest.getOperation() == 2) {
                        FriendDao dao = new FriendDao(app.getDatabase());
                        // Both branches save through FriendDao and differ only in the third
                        // argument: 0 here, 1 when adding.
                        dao.saveFriend(app, friendAddRequest.getFriend(), 0, 1);
                        if (sameUser) {
                            followButton.setText(app.getString(R.string.str_follow));
                            user.setFriend(false);
                        }
                        // Handlers registered for 4416 receive the changed user's urid.
                        HandlerRegistry.broadcast(4416, friendAddRequest.getFriend().getUrid());
                    } else if(friendAddRequest.getOperation() == 1) {
                        FriendDao dao = new FriendDao(app.getDatabase());
                        dao.saveFriend(app, friendAddRequest.getFriend(), 1, 1);
                        if (sameUser) {
                            followButton.setText(app.getString(R.string.str_followed));
                            followButton.setEnabled(false);
                            user.setFriend(true);
                        }
                        HandlerRegistry.showToast(app, app.getString(R.string.str_addfriendok));
                        HandlerRegistry.broadcast(4416, friendAddRequest.getFriend().getUrid());
                    }
                } else {
                    HandlerRegistry.showToast(app, app.getString(R.string.str_opterror));
                }
                // Runs after both success and an error reply, so the button never stays blocked
                // after a response.
                followButton.setClickable(true);
                break;
        }

    }

    @Override
    public void onItemEvent(int type, Object result) {
        // Shows the network error toast whatever the type, and unblocks the follow button.
        HandlerRegistry.showToast(app, app.getString(R.string.neterror));
        followButton.setClickable(true);
    }
}
