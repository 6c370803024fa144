/*
 * Shows the public profile of the user passed in the intent's "user" extra. It has tabs listing
 * that user's parties, members and posts, plus an organizer info tab when the user is verified.
 * onCreate binds the views, selects the party tab and sends request 139; the reply is kept in
 * partyInfo and decides whether the more menu offers joining or leaving. Menu choices send request
 * 210 to join or leave, or request 12 to report the user with a reason picked from a list. Every
 * reply comes back through the three-argument onItemEvent, which updates state, broadcasts
 * membership changes and shows toasts.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.BaseFriendViewHolder;
import com.lorvara.spotter.club.MemberOpRequest;
import com.lorvara.spotter.club.PartyOrganizer;
import com.lorvara.spotter.club.PartyOrganizerFragment;
import com.lorvara.spotter.club.PartySheetFragment;
import com.lorvara.spotter.club.UserVipInfoRequest;
import com.lorvara.spotter.commonview.BaseListPopup;
import com.lorvara.spotter.commonview.SelectableGroup;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ReportRequest2;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

import java.util.ArrayList;

import org.json.JSONArray;

public class PublicUserVIPActivity extends BaseActivity implements ItemEventListener {

    /**
     * Read from the intent's "user" extra in onCreate and used for every request, tab argument and
     * the header binding.
     */
    User user;
    BaseFriendViewHolder headerView;
    SelectableGroup tabManager;
    View letterButton;
    View moreButton;
    BaseListPopup moreMenu;
    /**
     * Null until request 139 succeeds; until then, the menu treats the viewer as not following,
     * and the info tab is handed a null organizer.
     */
    PartyOrganizer partyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvara.spotter.R.layout.ctrl_user_vip_public);
        Intent data = getIntent();
        user = data.getParcelableExtra("user");
        // bindActionBarViews must run before selectTab because it creates tabManager and registers
        // the listener that adds tab fragments.
        bindActionBarViews();
        tabManager.selectTab("p_vip_party");
        UserVipInfoRequest r = new UserVipInfoRequest();
        // The host uri is the profile user's urid; the 139 reply handler reads it back from this
        // request and stores it on the organizer.
        r.setHostUri(user.getUrid());
        RequestHelper.getRequest(139, r, this);
    }

    @Override
    protected void bindActionBarViews() {
        findViewById(com.lorvara.spotter.R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        letterButton = findViewById(com.lorvara.spotter.R.id.iv_letter);
        moreButton = findViewById(com.lorvara.spotter.R.id.iv_more);
        // On one's own profile, the letter and more buttons are hidden and no menu is built, so
        // moreMenu stays null and onDestroy skips dismissing it.
        String currentUrid = AppPreferences.getUrid(this);
        if (currentUrid.equals(user.getUrid())) {
            letterButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else {
            letterButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            // The item listener reads partyInfo at click time, not when the menu is built, so it
            // follows the latest join or leave result.
            moreMenu = new BaseListPopup(this);
            moreMenu.setOnItemClickListener(new BaseViewHolder.ClickListener() {
                @Override
                public void onItemClick(View itemView, Object viewObject, int position) {
                    TagItem ti = (TagItem) viewObject;
                    // Tag "0" is the join or leave item. Op "2" leaves when partyInfo says the
                    // viewer already follows; otherwise op "1" joins. Both use the profile user's
                    // urid as host.
                    if ("0".equals(ti.getTagId())) {
                        MemberOpRequest mr = new MemberOpRequest();
                        JSONArray users = new JSONArray();
                        users.put(FormatUtil.parseInt(user.getUrid()));
                        if (partyInfo != null && partyInfo.isFollow()) {
                            mr.setOp("2");
                        } else {
                            mr.setOp("1");
                        }
                        mr.setHostUri(user.getUrid());
                        RequestHelper.postRequest(210, mr, PublicUserVIPActivity.this);
                    } else if ("1".equals(ti.getTagId())) {
                        // Tag "1" opens a single-choice dialog listing the complains_user strings;
                        // tapping a row only marks it as checked, and nothing is sent until
                        // confirm.
                        AlertDialog.Builder adb = new AlertDialog.Builder(PublicUserVIPActivity.this);
                        LinearLayout rootView = new LinearLayout(PublicUserVIPActivity.this);
                        final View dialogLayout = LayoutInflater.from(PublicUserVIPActivity.this)
                                .inflate(com.lorvara.spotter.R.layout.dlg_complain, rootView, false);
                        final ListView complainList = (ListView) dialogLayout.findViewById(com.lorvara.spotter.R.id.xlists);
                        ArrayAdapter<String> complainAdapter = new ArrayAdapter<>(PublicUserVIPActivity.this,
                                android.R.layout.simple_list_item_single_choice, PublicUserVIPActivity.this.getResources().getStringArray(com.lorvara.spotter.R.array.complains_user));
                        complainList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        complainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                complainList.setItemChecked(position, true);
                            }
                        });
                        complainList.setAdapter(complainAdapter);
                        adb.setPositiveButton(getString(com.lorvara.spotter.R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // -1 means no row was checked, so confirming without a choice
                                // sends nothing; otherwise the chosen reason string is URL-encoded
                                // into request 12.
                                int checkedIndex = complainList.getCheckedItemPosition();
                                if (-1 != checkedIndex && null != user) {
                                    ReportRequest2 r = new ReportRequest2();
                                    r.setUser(user);
                                    r.setReason(FormatUtil.urlEncode(
                                            getResources().getStringArray(com.lorvara.spotter.R.array.complains_user)[checkedIndex]
                                    ));

                                    RequestHelper.getRequest(12, r, PublicUserVIPActivity.this);
                                }
                            }
                        });
                        adb.setNegativeButton(getString(com.lorvara.spotter.R.string.cancel), null);
                        AlertDialog complainAlertDialog = adb.create();
                        complainAlertDialog.setTitle(com.lorvara.spotter.R.string.select_reason);
                        complainAlertDialog.setView(dialogLayout);
                        complainAlertDialog.show();
                    }
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreMenu != null) {
                        // The items are rebuilt on every tap so that the first label follows the
                        // current follow state; after a successful join, for example, it offers
                        // leaving.
                        String followLabel = (partyInfo != null && partyInfo.isFollow()) ? "退出社团" : "加入社团";
                        ArrayList tagItems = new ArrayList<TagItem>();

                        TagItem followItem = new TagItem("0", followLabel);
                        tagItems.add(followItem);
                        TagItem reportItem = new TagItem("1", "举报");
                        tagItems.add(reportItem);
                        moreMenu.setItems(tagItems);
                        // Anchors the popup below the button, moved 50 dp to the left.
                        moreMenu.showAsDropDown(v, CoordTransform.dpToPx(-50f, v.getContext()), 0);

                    }
                }
            });
        }
        // Opens a chat with the profile user; on one's own profile the button is gone, so it
        // cannot be tapped there.
        letterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
        // Binds the profile user into the shared friend-row header and removes the avatar's click
        // listener.
        headerView = new BaseFriendViewHolder(findViewById(com.lorvara.spotter.R.id.layout_top));
        headerView.imageView.setOnClickListener(null);
        headerView.bind(user, 0);

        tabManager = new SelectableGroup();
        tabManager.addTab("p_vip_party", findViewById(com.lorvara.spotter.R.id.itv_party))
                .addTab("p_vip_member", findViewById(com.lorvara.spotter.R.id.itv_member))
                .addTab("p_vip_stick", findViewById(com.lorvara.spotter.R.id.itv_stick));
        // Only a user whose verify equals 1 gets the gap view, the info tab and its fragment;
        // every other user has three tabs.
        View verify = findViewById(com.lorvara.spotter.R.id.iv_gap_info);
        if (user.getVerify() == 1) {
            verify.setVisibility(View.VISIBLE);
            findViewById(com.lorvara.spotter.R.id.itv_info).setVisibility(View.VISIBLE);
            tabManager.addTab("p_vip_info", findViewById(com.lorvara.spotter.R.id.itv_info));
        }
        // Each tab tag maps to one fragment stored in the manager under that tag. Selection adds
        // it to xfl_content the first time and only shows it afterwards, while unselection hides
        // it, so a tab keeps its fragment across switches. commitAllowingStateLoss lets these
        // transactions run even after the activity's state has been saved.
        tabManager.setOnSelectionListener(new SelectableGroup.OnSelectionListener() {
            @Override
            public void onTabSelected(String tag, View tabView) {
                if (tabView != null && Build.VERSION.SDK_INT >= 21) {
                    tabView.setElevation(CoordTransform.dpToPx(3f, PublicUserVIPActivity.this));
                }
                try {
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    Fragment f = manager.findFragmentByTag(tag);
                    if (null == f) {

                        Bundle params = new Bundle();

                        // The party sheet receives this user's urid as organizerId; the member and
                        // post sheets below receive it as fromUrid, and all three get a white
                        // background.
                        if ("p_vip_party".equals(tag)) {
                            f = Fragment.instantiate(PublicUserVIPActivity.this,
                                    PartySheetFragment.class.getName());
                            params.putInt("dataType", 124);
                            params.putInt("sheetType", 5);
                            params.putString("subType", "1");
                            params.putString("organizerId", user.getUrid());
                            params.putInt("bgColor", Color.WHITE);

                        } else if ("p_vip_member".equals(tag)) {
                            f = Fragment.instantiate(PublicUserVIPActivity.this,
                                    UserSheetFragment.class.getName());
                            params.putInt("dataType", 53);
                            params.putInt("sheetType", 12);
                            params.putString("fromUrid", user.getUrid());
                            params.putInt("bgColor", Color.WHITE);

                        } else if ("p_vip_stick".equals(tag)) {
                            f = Fragment.instantiate(PublicUserVIPActivity.this,
                                    UserPostFragment.class.getName());
                            params.putInt("dataType", 26);
                            params.putString("fromUrid", user.getUrid());
                            params.putInt("bgColor", Color.WHITE);
                        } else if ("p_vip_info".equals(tag)) {
                            // The info fragment takes partyInfo directly and gets an empty
                            // argument bundle. If 139 has not answered yet, it gets null, and the
                            // reply handler passes the organizer in later.
                            f = Fragment.instantiate(PublicUserVIPActivity.this, PartyOrganizerFragment.class.getName());
                            ((PartyOrganizerFragment) f).setOrganizer(partyInfo);
                        }

                        f.setArguments(params);
                    }

                    // A fragment found by tag is only shown again, which keeps it from being added
                    // to the container twice.
                    if (f.isAdded()) {
                        transaction.show(f);
                    } else {
                        transaction.add(com.lorvara.spotter.R.id.xfl_content, f, tag);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }

                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(String tag, View tabView) {
                if (tabView != null && Build.VERSION.SDK_INT >= 21) {
                    tabView.setElevation(0);
                }
                try {
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    Fragment f = manager.findFragmentByTag(tag);
                    if (null != f) {
                        if (f.isAdded()) {
                            transaction.hide(f);
                        }
                    }

                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup so that it does not stay attached to the closing window.
        super.onDestroy();
        if (moreMenu != null)
            moreMenu.dismiss();
    }

    /**
     * Progress events are not used on this screen.
     */
    @Override
    public void onItemEvent(int what) {

    }

    @Override
    public void onItemEvent(int what, Object reply, Object request) {
        switch (what) {
            // A 139 reply without error replaces partyInfo and copies the host uri from the
            // request; for a verified user, an already added info fragment receives it at once.
            case 139: {
                PartyOrganizer organizer = (PartyOrganizer) reply;
                if (!organizer.hasError()) {
                    partyInfo = organizer;
                    UserVipInfoRequest r = (UserVipInfoRequest) request;
                    partyInfo.setHostUri(r.getHostUri());
                    if (user.getVerify() == 1) {
                        FragmentManager m = getSupportFragmentManager();
                        PartyOrganizerFragment pof = (PartyOrganizerFragment) m.findFragmentByTag("p_vip_info");
                        if (null != pof)
                            pof.setOrganizer(partyInfo);
                    }
                }
                break;
            }
            // For 210, the op of the original request decides the new follow state. Op 1 sets
            // following and broadcasts 4235; op 2 clears it and broadcasts 4238 with a User built
            // from the current user's urid. Both pass 53 and the profile user's urid as the int
            // arguments.
            case 210: {
                JsonModel m = (JsonModel) reply;
                if (m.hasError()) {
                    HandlerRegistry.showToast(PublicUserVIPActivity.this, m.getMessage());
                } else {
                    MemberOpRequest mr = (MemberOpRequest) request;
                    // parseInt turns the op string back into 1 or 2; any other value changes no
                    // state but still shows the success toast.
                    switch (FormatUtil.parseInt(mr.getOp())) {
                        case 1:
                            if (partyInfo != null) {
                                partyInfo.setFollow(true);
                            }
                            HandlerRegistry.broadcastWithArgs(4235,
                                    53, FormatUtil.parseInt(user.getUrid()));
                            break;
                        case 2:
                            if (partyInfo != null) {
                                partyInfo.setFollow(false);
                            }
                            HandlerRegistry.broadcastWithArgsAndObject(4238,
                                    53, FormatUtil.parseInt(user.getUrid()), new User(AppPreferences.getUrid(PublicUserVIPActivity.this), ""));
                            break;
                    }
                    HandlerRegistry.showToast(PublicUserVIPActivity.this, "操作成功");
                }
                break;
            }
            // A report reply only produces a toast, using the generic success or error text rather
            // than the server message.
            case 12: {
                JsonModel result = (JsonModel) reply;
                if (result.hasError()) {
                    HandlerRegistry.showToast(PublicUserVIPActivity.this, getString(com.lorvara.spotter.R.string.str_opterror));
                } else {
                    HandlerRegistry.showToast(PublicUserVIPActivity.this, getString(com.lorvara.spotter.R.string.str_optsuccess));
                }
                break;
            }
        }
    }

    /**
     * Failures of any request are ignored here, so a failed request shows nothing and partyInfo
     * keeps its previous value.
     */
    @Override
    public void onItemEvent(int what, Object request) {

    }
}
