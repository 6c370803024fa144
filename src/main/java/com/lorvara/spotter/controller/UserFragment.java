/*
 * Builds and runs the drawer page for the logged-in user, filling a header, per-section counters,
 * tags, a VIP badge and red dots from the user's stats. onCreate sends the stats and profile
 * requests with this fragment as listener, and onCreateView finds every view and wires the click
 * handlers. refreshViews draws only once both the views and the stats object exist, so it is
 * called from onCreateView, from the stats callback and after the settings screen returns. The
 * profile callback writes the username, phone, gender, verify type and verification reply into
 * AppPreferences. The stats callback, refreshViews and the VIP click handler read those values
 * back. Most rows open WrapFragmentActvitity, naming the fragment to host and passing its
 * arguments as a JSON string.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.spotter.assembly.UserHolder;
import com.lorvara.spotter.club.ClubVIPActivity;
import com.lorvara.spotter.club.NavigationItem;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ContentResult;
import com.lorvara.spotter.datacenter.ProfileRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserInfoRequest;
import com.lorvara.spotter.datacenter.UserStats;
import com.lorvara.spotter.mall.OrderSheetActivity;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drawer page for the logged-in user. It sends two requests: profile (41) and stats (40). The
 * stats handler copies gender, verify type and checked-in state from what the profile handler
 * saved. If 40 arrives first, those fields take the previously stored preference values, and
 * checked-in is false until the profile response sets it.
 */
public class UserFragment extends ScrollableFragment implements ItemEventListener {
    /**
     * Binds the avatar header; created in onCreateView, so it is null until the view exists, which
     * refreshViews and the profile callback both check.
     */
    UserHolder holder;
    View closeButton, settingsButton, settingsRedDot, logoutButton;
    ImageView crownIcon;
    TextView crownNum;
    ImageView medalIcon;
    TagListHolder tagsLayout;
    ImageView vipIcon;
    TextView couponNum;
    View couponRedDot;
    View vipLayout, vipListLayout, orderLayout;
    TextView traceNum;
    View traceLayout;
    TextView postNum;
    View postLayout, collectLayout;
    TextView collectNum;
    TextView friendNum;
    View friendLayout;
    TextView partyFavNum;
    View partyFavLayout, partyLayout, partyAttendLayout, couponLayout;
    TextView vipTip, partyNum, partyAttendNum;
    TextView versionText;
    /**
     * Stats from the most recent stats response (40); null until one arrives, and refreshViews,
     * the VIP, friend and party handlers and onActivityResult check for that.
     */
    UserStats user;
    /**
     * Tab the party screen opens on; each party row sets it just before calling
     * partyClickListener, which reads it into curTabPos.
     */
    int tabPos;
    /**
     * Checked-in flag from the latest profile response, kept so a stats response that arrives
     * later can copy it; false until a profile response succeeds.
     */
    boolean userStatus;
    View attendRedDot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests are sent only when logged in; when logged out, user stays null and
        // refreshViews never fills the views.
        loadUserInfo();
        if (AppPreferences.isLoggedIn(getContext())) {
            RequestHelper.getRequest(41, new ProfileRequest(), this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ctrl_user_drawer2, container, false);
        holder = new UserHolder(view);
        // Header images are drawn as circles with a white stroke of width 2.
        holder.setImageOptions(new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer(Color.WHITE, 2.0F)).build());
        closeButton = view.findViewById(R.id.iv_close);
        settingsButton = view.findViewById(R.id.iv_right_top);
        settingsRedDot = view.findViewById(R.id.iv_right_top_red);
        logoutButton = view.findViewById(R.id.tv_logout);
        crownIcon = (ImageView) view.findViewById(R.id.iv_crown);
        crownNum = (TextView) view.findViewById(R.id.tv_crown_num);
        medalIcon = (ImageView) view.findViewById(R.id.iv_medal);
        // Tags are inflated from a yellow item layout and wrap onto at most five lines.
        tagsLayout = new TagListHolder(view.findViewById(R.id.layout_tags));
        tagsLayout.setItemLayout(R.layout.tiled_textitem_bgyellowr4);
        tagsLayout.setMaxLines(5);
        vipLayout = view.findViewById(R.id.layout_vip);
        vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
        vipTip = (TextView) view.findViewById(R.id.tv_vip_tip);
        orderLayout = view.findViewById(R.id.layout_order);
        vipListLayout = view.findViewById(R.id.layout_viplist);
        traceLayout = view.findViewById(R.id.layout_trace);
        traceNum = (TextView) view.findViewById(R.id.tv_trace_num);
        postLayout = view.findViewById(R.id.layout_post);
        postNum = (TextView) view.findViewById(R.id.tv_post_num);
        collectLayout = view.findViewById(R.id.layout_collect);
        collectNum = (TextView) view.findViewById(R.id.tv_collect_num);
        friendLayout = view.findViewById(R.id.layout_friend);
        friendNum = (TextView) view.findViewById(R.id.tv_friend_num);
        partyLayout = view.findViewById(R.id.layout_party);
        partyNum = (TextView) view.findViewById(R.id.tv_party_num);
        partyAttendLayout = view.findViewById(R.id.layout_party_attend);
        partyAttendNum = (TextView) view.findViewById(R.id.tv_party_attendnum);
        attendRedDot = view.findViewById(R.id.iv_attend_red);
        couponLayout = view.findViewById(R.id.layout_coupon);
        couponNum = (TextView) view.findViewById(R.id.tv_coupon_num);
        couponRedDot = view.findViewById(R.id.iv_coupon_red);
        partyFavLayout = view.findViewById(R.id.layout_party_fav);
        partyFavNum = (TextView) view.findViewById(R.id.tv_party_favnum);
        versionText = (TextView) view.findViewById(R.id.tv_version);
        // Listeners are wired only after every view field is found, because setClickListeners
        // dereferences them all. The refresh covers a stats response that arrived before the view
        // existed.
        setClickListeners();
        refreshViews();
        return view;
    }

    void setClickListeners() {
        // Tapping the header behaves exactly like the settings button, including closing the
        // drawer.
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsButton.performClick();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the host activity's back handling.
                getActivity().onBackPressed();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SettingActivity.class);
                // The user type is stored as a string in preferences, so it is parsed back to an
                // int for the settings screen.
                intent.putExtra("userType", FormatUtil.parseInt(AppPreferences.getUserType(view.getContext())));
                intent.putExtra("user", user);
                // Request code 19 routes the settings result to onActivityResult, which applies
                // edited tags and gender. The drawer is then closed through the close button's
                // back handling.
                UserFragment.this.startActivityForResult(intent, 19);
                closeButton.performClick();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored user data is cleared first, then message 4287 is broadcast with arguments
                // 1 and 0; this fragment's own fields are left as they are.
                AppPreferences.clearUser(view.getContext());
                HandlerRegistry.broadcastWithArgs(4287, 1, 0);
            }
        });
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the stats response has set user.
                if (user == null) {
                    return;
                }
                // VIP level 0 opens the verification chooser. Any reply stored by the profile
                // callback under the per-urid key is parsed into a ContentResult and passed along.
                // If parsing throws, the chooser opens without the reply extra.
                if (user.getVipLevel() == 0) {
                    Intent intent = new Intent(v.getContext(), VerifyChooseActivity.class);
                    // The key is the prefix plus the logged-in urid, so each account on the device
                    // keeps its own stored reply.
                    String reply = AppPreferences.getValue(getContext(), "verify_reply@" + AppPreferences.getUrid(getContext()));
                    if (StringUtil.isNotEmpty(reply)) {
                        try {
                            ContentResult cr = new ContentResult();
                            cr.parseJson(new JSONObject(reply));
                            intent.putExtra("reply", cr);
                        } catch (Exception e) {
                        }
                    }
                    startActivity(intent);
                } else {
                    // Any nonzero VIP level opens the club VIP screen with the full stats object.
                    Intent intent = new Intent(v.getContext(), ClubVIPActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            }
        });
        vipListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try is needed because JSONObject.put declares a checked JSONException; any
                // exception in the block means no screen opens.
                try {
                    JSONObject argsJson = new JSONObject();
                    // The hosted SheetFragment reads dataType from argsJson to choose which list
                    // to load.
                    argsJson.put("dataType", 140);
                    Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
                    intent.putExtra("title", "我参加的社团");
                    intent.putExtra("fragmentName", SheetFragment.class.getName());
                    intent.putExtra("argsJson", argsJson.toString());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), OrderSheetActivity.class);
                startActivity(intent);
            }
        });
        traceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
                    intent.putExtra("title", getString(R.string.trace));
                    intent.putExtra("fragmentName", TraceFragment.class.getName());
                    JSONObject argsJson = new JSONObject();
                    // Both the trace and post screens get the logged-in user's urid and nickname
                    // as fromUrid and fromNickname; UserPostFragment reads fromUrid back out of
                    // argsJson.
                    argsJson.put("fromUrid", AppPreferences.getUrid(v.getContext()));
                    argsJson.put("fromNickname", AppPreferences.getUsername(v.getContext()));
                    intent.putExtra("argsJson", argsJson.toString());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        postLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject argsJson = new JSONObject();
                    argsJson.put("fromUrid", AppPreferences.getUrid(v.getContext()));
                    argsJson.put("fromNickname", AppPreferences.getUsername(v.getContext()));
                    Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
                    intent.putExtra("title", getString(R.string.myPosts));
                    intent.putExtra("fragmentName", UserPostFragment.class.getName());
                    intent.putExtra("argsJson", argsJson.toString());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
                    intent.putExtra("title", getString(R.string.myCollects));
                    // Unlike the other rows, the collect screen gets no argsJson.
                    intent.putExtra("fragmentName", FavStickSheetFragment.class.getName());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
                    intent.putExtra("title", "我的卡券");
                    intent.putExtra("fragmentName", SheetFragment.class.getName());
                    JSONObject argsJson = new JSONObject();
                    // Same SheetFragment host as the club list, but with dataType 154 it loads a
                    // different list.
                    argsJson.put("dataType", 154);
                    intent.putExtra("argsJson", argsJson.toString());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject argsJson = new JSONObject();
                    argsJson.put("fromUrid", AppPreferences.getUrid(v.getContext()));
                    argsJson.put("fromNickname", AppPreferences.getUsername(v.getContext()));
                    // The follow and fan counts are added only once stats have loaded; before that
                    // the friends screen gets just the urid and nickname.
                    if (user != null) {
                        argsJson.put("followsNum", user.getAttentionNumText());
                        argsJson.put("fansNum", user.getFansNumText());
                    }
                    Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
                    intent.putExtra("title", getString(R.string.friends));
                    intent.putExtra("fragmentName", FollowTabsFragment.class.getName());
                    intent.putExtra("argsJson", argsJson.toString());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        // Shared by the three party rows, it opens TabsFragment with three tabs and preselects
        // tabPos, so every caller sets tabPos first. It is assigned before the rows' listeners
        // below, which call it through the field.
        partyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject argsJson = new JSONObject();
                    argsJson.put("itemLayoutRes", R.layout.tabbar_item2);
                    argsJson.put("tabBarBackgroundRes", R.drawable.rect_graylight_r15);
                    // tabPos is 0, 1 or 2 depending on which row was tapped, matching the order of
                    // the three tabs added below.
                    argsJson.put("curTabPos", tabPos);
                    JSONArray array = new JSONArray();
                    // The other tabs reuse this item and change only name and subtype. All
                    // entries therefore share the fragment, type 124 and sheet type 2.
                    NavigationItem item = new NavigationItem();
                    item.setName(getString(R.string.party_mine_post));
                    item.setFragment(SheetFragment.class.getName());
                    item.setType(124);
                    item.setSheetType(2);
                    item.setSubType("1");
                    array.put(item.toJson());
                    item.setName(getString(R.string.party_mine_attend));
                    item.setSubType("2");
                    array.put(item.toJson());
                    item.setName(getString(R.string.party_mine_fav));
                    item.setSubType("3");
                    array.put(item.toJson());
                    argsJson.put("tabs", array);
                    Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
                    // Each tab entry names the hosted fragment itself, so TabsFragment is given
                    // only the tab list and layout resources.
                    intent.putExtra("title", getString(R.string.party));
                    intent.putExtra("fragmentName", TabsFragment.class.getName());
                    intent.putExtra("argsJson", argsJson.toString());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        };
        partyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A VIP user tapping the party row goes to the club VIP screen instead; everyone
                // else gets the party tabs opened on tab 0.
                if (user != null && user.getVipLevel() > 0) {
                    Intent intent = new Intent(v.getContext(), ClubVIPActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                } else {
                    UserFragment.this.tabPos = 0;
                    partyClickListener.onClick(v);
                }
            }
        });
        partyAttendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFragment.this.tabPos = 1;
                partyClickListener.onClick(v);
            }
        });
        partyFavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFragment.this.tabPos = 2;
                partyClickListener.onClick(v);
            }
        });
    }

    /**
     * Assigned in setClickListeners; null before onCreateView has run.
     */
    View.OnClickListener partyClickListener;

    /**
     * Asks for the logged-in user's own stats by setting friendUrid to their urid; the answer
     * arrives in onItemEvent with id 40. Sends nothing when logged out.
     */
    public void loadUserInfo() {
        if (AppPreferences.isLoggedIn(getContext())) {
            UserInfoRequest request = new UserInfoRequest();
            request.setFriendUrid(AppPreferences.getUrid(getContext()));
            RequestHelper.getRequest(40, request, this);
        }
    }

    /**
     * Does nothing until user is set by the stats response (40) and the views exist.
     */
    public void refreshViews() {
        if (user != null && holder != null) {
            // The header is bound from the stats object here, and again from the profile object
            // when a profile response arrives.
            holder.bind(user, 0);
            postNum.setText(user.getPostNum());
            traceNum.setText(user.getTraceNum());
            friendNum.setText(user.getAttentionAndFansTotal());
            collectNum.setText(user.getAddressAndCollectNumText());
            partyNum.setText(user.getMyPartyNum());
            partyAttendNum.setText(user.getAttendPartyNum());
            couponNum.setText(user.getCouponNum());
            // The attend dot is hidden with INVISIBLE, keeping its space, while the settings dot
            // below uses GONE and frees it.
            if (AppPreferences.isUserAttend(getContext())) {
                attendRedDot.setVisibility(View.VISIBLE);
            } else {
                attendRedDot.setVisibility(View.INVISIBLE);
            }
            partyFavNum.setText(user.getLikePartyNum());
            tagsLayout.bind(user.getTags(), 0);
            // The version label is a fixed string, not read from the package.
            versionText.setText("Spotter v3.3.0");
            if (AppPreferences.isUpgradeRequired(getContext())) {
                settingsRedDot.setVisibility(View.VISIBLE);
            } else {
                settingsRedDot.setVisibility(View.GONE);
            }
            // Positive levels hide the apply tip and pick the badge. Levels 1 and 4 show vip_blue,
            // 5 shows vip_blue2 and any other positive level shows vip_yellow; for example, level
            // 2 gives vip_yellow.
            if (user.getVipLevel() > 0) {
                vipTip.setVisibility(View.GONE);
                switch (user.getVipLevel()) {
                    case 1:
                        vipIcon.setImageResource(R.drawable.vip_blue);
                        break;
                    case 4:
                        vipIcon.setImageResource(R.drawable.vip_blue);
                        break;
                    case 5:
                        vipIcon.setImageResource(R.drawable.vip_blue2);
                        break;
                    default:
                        vipIcon.setImageResource(R.drawable.vip_yellow);
                        break;
                }
            } else {
                // Level zero or below shows the tip and the yellow badge. The tip's wording
                // depends on whether a verification reply is stored.
                vipTip.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.vip_yellow);
                // a stored verification reply means an application is pending
                if (StringUtil.isNotEmpty(AppPreferences.getValue(getContext(), "verify_reply@" + AppPreferences.getUrid(getContext())))) {
                    vipTip.setText("等待审核");
                } else {
                    vipTip.setText("免费申请");
                }
            }
        }
    }

    /**
     * The one- and two-argument callbacks are ignored here; responses are handled only in the
     * three-argument form below.
     */
    @Override
    public void onItemEvent(int itemId) {
    }

    @Override
    public void onItemEvent(int itemId, Object result) {
    }

    @Override
    public void onItemEvent(int itemId, Object result, Object request) {
        // 41 carries the profile as a User and 40 carries the stats as a UserStats; any other id
        // is ignored.
        switch (itemId) {
            case 41: {
                // This local variable shadows the field. The profile response is bound to the
                // header only; the UserStats field only takes its checked-in state.
                User user = (User) result;
                // An error response returns before any preference or field is changed.
                if (user.hasError()) {
                    return;
                }
                userStatus = user.isCheckedIn();
                // If stats are already loaded, their checked-in flag is updated at once; otherwise
                // userStatus is copied when 40 arrives. The views are not redrawn here.
                if (this.user != null)
                    this.user.setCheckedIn(userStatus);
                // The profile is tagged with the stored urid before it is bound to the header.
                user.setUrid(AppPreferences.getUrid(getContext()));
                AppPreferences.setUsername(getContext(), user.getUsername());
                AppPreferences.setNickname(getContext(), user.getDisplayName());
                AppPreferences.setPhone(getContext(), user.getPhone());
                // User type and verify type are stored as strings by concatenating with an empty
                // string.
                AppPreferences.setUserType(getContext(), "" + user.getUserType());
                AppPreferences.setUvType(getContext(), "" + user.getVerify());
                AppPreferences.setGender(getContext(), user.getSex());
                // The verification info is saved as JSON under the per-urid key. When the response
                // has none, an empty value replaces any earlier reply, so a reply no longer on the
                // server stops being shown.
                if (user.getVerifyInfo() != null) {
                    AppPreferences.setValue(getContext(), "verify_reply@" + AppPreferences.getUrid(getContext()), user.getVerifyInfo().toJson().toString());
                } else {
                    AppPreferences.setValue(getContext(), "verify_reply@" + AppPreferences.getUrid(getContext()), "");
                }
                // The view may not exist yet if the response arrives before onCreateView.
                if (holder != null)
                    holder.bind(user, 0);
                break;
            }
            case 40:
                // Assigns the field before the error check.
                user = (UserStats) result;
                if (user.hasError()) {
                    return;
                }
                // Gender and verify type come from what the profile response last stored, and
                // checked-in from userStatus; for the profile's stored values to be used, 41 must
                // have arrived first.
                user.setSex(AppPreferences.getGender(getContext()));
                user.setVerify(AppPreferences.getUvType(getContext()));
                user.setCheckedIn(userStatus);
                refreshViews();
                // After redrawing, message 4235 is broadcast with arguments 40 and 0.
                HandlerRegistry.broadcastWithArgs(4235, 40, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 19:
                // Only a RESULT_OK from the settings screen with stats already loaded is applied.
                // Tags are replaced only when the result carries them, gender is always re-read
                // from preferences, and then the views redraw.
                if (resultCode == Activity.RESULT_OK && user != null) {
                    if (data != null) {
                        if (data.hasExtra("tags")) {
                            user.setTags(data.getParcelableArrayListExtra("tags"));
                        }
                    }
                    user.setSex(AppPreferences.getGender(getContext()));
                    refreshViews();
                }
                break;
        }
    }

}
