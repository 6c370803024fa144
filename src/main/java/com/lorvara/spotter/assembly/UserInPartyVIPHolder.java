/*
 * Shows one group member in a ranked list with a join count, last activity, an admin badge and, in
 * a selection state, a check box. A long press opens an OperationPopup whose two options post a
 * MemberOpRequest under event code 210, either to toggle admin or to remove the member. The result
 * callback applies the role change to the member captured when the request was sent, then
 * broadcasts that member. The WaitingDialog is created when the one-argument callback first needs
 * it, and the other two callbacks dismiss it.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.MemberOpRequest;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.GroupInfo;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

import java.util.Date;

import org.json.JSONArray;

public class UserInPartyVIPHolder extends UserHolder2 implements ItemEventListener {
    TextView rankText;
    TextView descriptionText;
    TextView numText;
    TextView roleText;
    ImageView checkBox;
    /**
     * Currently bound member; the click, long-press and check-box handlers all read it, so they
     * act on whatever bind set last.
     */
    GroupInfo member;
    /**
     * Member captured when an operation is sent, so the result updates that member even if the row
     * was rebound meanwhile.
     */
    private GroupInfo pendingMember;
    OperationPopup actionDialog;
    WaitingDialog progressDialog;

    public UserInPartyVIPHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        roleText = (TextView) view.findViewById(R.id.tv_role);
        rankText = (TextView) view.findViewById(R.id.tv_rank);
        LocoUtils.setFont(rankText, "fontfzqkys.ttf");
        numText = (TextView) view.findViewById(R.id.tv_num);
        descriptionText = (TextView) view.findViewById(R.id.tv_description);
        checkBox = (ImageView) view.findViewById(R.id.iv_check);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is kept on the GroupInfo, not the view, so bind can restore it
                // with setSelected when the row is reused.
                member.setChecked(!member.isChecked());
                checkBox.setSelected(member.isChecked());
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userIntent = new Intent(v.getContext(), UserCenterActivity.class);
                // Opens the member's profile by passing the GroupInfo itself under "user".
                userIntent.putExtra("user", member);
                v.getContext().startActivity(userIntent);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only members in state one get the menu; returning false leaves the long press
                // unhandled.
                if (!member.isStateOne()) return false;
                String op = member.getRole() == 1 ? "取消管理员" : "设置管理员";
                actionDialog = new OperationPopup(
                        itemView.getContext(), 2);
                actionDialog.setOption1Text(op);
                actionDialog.setOption1Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MemberOpRequest request = new MemberOpRequest();
                        // The first option toggles admin: role 1 sends op 4 to revoke it, and any
                        // other role sends op 3 to grant it. The label is chosen by the same test.
                        request.setOp(member.getRole() == 1 ? "4" : "3");
                        JSONArray array = new JSONArray();
                        array.put(FormatUtil.parseInt(member.getUrid()));
                        request.setUrIds(array.toString());
                        pendingMember = member;
                        RequestHelper.postRequest(210, request, UserInPartyVIPHolder.this);
                        actionDialog.dismiss();
                    }
                });
                actionDialog.setOption2Text("踢出");
                actionDialog.setOption2Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MemberOpRequest request = new MemberOpRequest();
                        // Op 2 removes the member. Both options send the member's id as a
                        // one-element JSON array, e.g. "[17]".
                        request.setOp("2");
                        JSONArray array = new JSONArray();
                        array.put(FormatUtil.parseInt(member.getUrid()));
                        request.setUrIds(array.toString());
                        pendingMember = member;
                        RequestHelper.postRequest(210, request, UserInPartyVIPHolder.this);
                        actionDialog.dismiss();
                    }
                });
                // The popup is shifted 100 dp right and up by the row's measured height; -h * 5 /
                // 5 equals -h, so 150 px gives -150.
                int x = CoordTransform.dpToPx(100.0F, itemView.getContext());
                actionDialog.showAsDropDown(itemView, x, -itemView.getMeasuredHeight() * 5 / 5);
                return true;
            }
        });
    }

    @Override
    public void bind(Object datum, int position) {
        // super.bind runs first so the avatar and name are set; datum must be a GroupInfo or the
        // cast fails.
        super.bind(datum, position);
        member = (GroupInfo) datum;
        int num = member.getNum();
        numText.setText("参与" + num + "次团队活动");
        if (num > 0) {
            // The last join time is stored in seconds and multiplied by 1000 to get milliseconds
            // for Date; for example, 60 becomes 60000.
            String tm = DateUtils.formatTimeAgo(new Date(FormatUtil.parseLong(member.getLastJoinTime()) * 1000L));
            descriptionText.setText(tm + "参加了[" + member.getLastTitle() + "]");
        } else {
            descriptionText.setText("还未参加过你组织的活动");
        }
        // Rank is position + 1, so position 0 shows 1. The first three positions each get their
        // own colour, and the rest share one.
        rankText.setText("" + (position + 1));
        if (position == 0)
            rankText.setTextColor(0xFFFD6961);
        else if (position == 1)
            rankText.setTextColor(0xFFF5A623);
        else if (position == 2)
            rankText.setTextColor(0xFFFFCF27);
        else
            rankText.setTextColor(0xFF4A4A4A);
        updateRole();
        // In state two the rank is replaced by the check box, which shows the member's stored
        // checked flag.
        if (member.isStateTwo()) {
            rankText.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(member.isChecked());
        } else {
            rankText.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }
    }

    void updateRole() {
        if (member.getRole() == 1)
            roleText.setVisibility(View.VISIBLE);
        else
            roleText.setVisibility(View.GONE);
    }


    /**
     * Dismisses the popup if it is still showing, so it does not stay attached to a row being
     * reused.
     */
    @Override
    public void recycle() {
        super.recycle();
        if (actionDialog != null && actionDialog.isShowing())
            actionDialog.dismiss();
    }

    /**
     * Creates the WaitingDialog on first use with the row's context, then shows it.
     */
    @Override
    public void onItemEvent(int eventCode) {
        if (null == progressDialog)
            progressDialog = new WaitingDialog(itemView.getContext());
        progressDialog.show();
    }

    @Override
    public void onItemEvent(int eventCode, Object result, Object filter) {
        if (null != progressDialog)
            progressDialog.dismiss();

        switch (eventCode) {
            case 210: {
                JsonModel ret = (JsonModel) result;
                if (!ret.hasError()) {
                    MemberOpRequest request = (MemberOpRequest) filter;
                    // The op string sent is read back from the returned request. Op 2 broadcasts
                    // the removed member with code 4238, with the signed-in user's id as an
                    // argument. Ops 3 and 4 set the role to 1 or 0 on pendingMember and broadcast
                    // it with 4237. This row's badge is not redrawn here; updateRole runs on the
                    // next bind.
                    int op = FormatUtil.parseInt(request.getOp());
                    switch (op) {
                        case 2://remove
                            HandlerRegistry.broadcastWithArgsAndObject(
                                    4238,
                                    53,
                                    FormatUtil.parseInt(AppPreferences.getUrid(itemView.getContext()))
                                    , pendingMember);
                            break;
                        case 3://Admin
                            pendingMember.setRole(1);
                            HandlerRegistry.broadcastWithArgsAndObject(
                                    4237,
                                    53
                                    , 0, pendingMember);
                            break;
                        case 4://Cancel admin
                            pendingMember.setRole(0);
                            HandlerRegistry.broadcastWithArgsAndObject(
                                    4237,
                                    53
                                    , 0, pendingMember);
                            break;
                    }
                } else {
                    // Errors show the server's message rather than a fixed string.
                    HandlerRegistry.showToast(itemView.getContext(), ret.getMessage());
                }
            }
            break;
        }
    }

    /**
     * Network failure only dismisses the dialog and shows a toast; role and membership stay
     * unchanged.
     */
    @Override
    public void onItemEvent(int eventCode, Object filter) {
        if (null != progressDialog)
            progressDialog.dismiss();
        HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.neterror));
    }
}
