/*
 * Renders a party's action row (attend, invite, post, danmaku) and runs the sign-up, payment and
 * check-in flow according to the party's attend state. bind stores the PartyDetail and builds new
 * button backgrounds, then refreshView decides visibility, labels, colours and enabled flags. The
 * click listeners are wired once in initViews and read the party field only when clicked, so they
 * always act on the party bound last. Requests go out through RequestHelper with this holder as
 * the listener, and the three-argument onItemEvent routes each reply by the same request id (133
 * order, 136 danmaku, 147 check-in). A successful order writes the new attend state back into the
 * party and calls refreshView again. If auto check-in was set beforehand, it can also start a
 * check-in request.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.ListCallbacks;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.ShadowDrawable;
import com.lorvara.spotter.controller.CommentInputPopup;
import com.lorvara.spotter.controller.PosteditorActivity;
import com.lorvara.spotter.controller.TBSWebViewActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.PartySubRequest;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.dialog.FormDialog;
import com.lorvara.spotter.dialog.TipPopup;
import com.lorvara.spotter.mall.Goods;
import com.lorvara.spotter.mall.InventoryChooseDialog;
import com.lorvara.spotter.pay.PaymentChooseActivity;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View holder for a party's action row that also receives the replies to the requests it sends,
 * because every RequestHelper call here passes PartyAttendHolder.this as the listener.
 */
public class PartyAttendHolder extends ImageBaseHolder implements ItemEventListener {
    /**
     * Set only by bind. The click handlers and refreshView dereference it, so bind must run before
     * the row can be clicked or refreshed.
     */
    PartyDetail party;
    TextView attendButton,inviteButton,postButton,danmakuButton;
    TextView numView;
    /**
     * Supplied from outside through setAnimationView. While it is null, both grass-mode animation
     * paths are skipped.
     */
    LottieAnimationView animationView;
    /**
     * Holds the most recent danmaku popup so that a successful reply to request 136 can dismiss
     * it. Each click replaces it with a new popup.
     */
    CommentInputPopup danmakuDialog;
    /**
     * Rebuilt on every bind, so a recycled holder never shares drawables with the party it showed
     * before. attendBackground gets its state colour in refreshView, not in bind.
     */
    ShadowDrawable attendBackground,inviteBackground,danmakuBackground,postBackground;
    /**
     * Copied into every order request. It stays null until setSessionKey is called.
     */
    String sessionKey;
    /**
     * Read only after a successful order reply. It must be set together with checkinCode before
     * that reply arrives to trigger the chained check-in.
     */
    boolean autoCheckin;
    String  checkinCode;

    public PartyAttendHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        postButton = view.findViewById(R.id.tv_spare);
        inviteButton = view.findViewById(R.id.tv_invite);
        attendButton = view.findViewById(R.id.tv_attend);
        numView = view.findViewById(R.id.tv_num);
        danmakuButton = view.findViewById(R.id.tv_danmaku);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor always opens. When a party is bound, it also gets a tag carrying the
                // party id and title, marked with type "134".
                Intent postIntent = new Intent(view.getContext(), PosteditorActivity.class);
                if(party!=null && StringUtil.isNotEmpty(""+party.getId())) {
                    TagItem tagItem = new TagItem(""+party.getId(),party.getTitle());
                    tagItem.setType("134");
                    postIntent.putExtra("tag",tagItem);
                }
                view.getContext().startActivity(postIntent);
            }
        });
        danmakuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new popup limited to 40 characters of input. Sending happens in the
                // callback, and the popup is closed only when the 136 reply succeeds.
                danmakuDialog = new CommentInputPopup(v.getContext());
                danmakuDialog.setHintText("发表弹幕");
                danmakuDialog.setMaxLength(40);
                danmakuDialog.setCallback(new PopupHelper.ResultCallback(){

                    @Override
                    public void onResult(View view, Object result) {
                        // Posts the entered text with the party and club ids under request id 136,
                        // the id that the reply handler matches.
                        PartySubRequest request = new PartySubRequest();
                        request.setPartyId(""+party.getId());
                        request.setClubId(party.getClub().getId());
                        request.setContent(result.toString());
                        RequestHelper.postRequest(136,request,PartyAttendHolder.this);
                    }
                });
                // Places the popup 50 dp above the bottom edge of the row's window, converted to
                // pixels for showAtLocation.
                int offset = CoordTransform.dpToPx(50.0F,itemView.getContext());
                danmakuDialog.showAtLocation(itemView,Gravity.BOTTOM,0,offset);
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item clicks inside the invite dialog are passed to this holder's clickListener
                // with the holder's adapter position, not the position inside the dialog.
                InviteRecommendDialog dialog = new InviteRecommendDialog(v.getContext());
                dialog.setParty(party);
                dialog.setClickListener(new ListCallbacks.ClickListener() {
                    @Override
                    public void onItemClick(View v, Object data, int position) {
                        if(clickListener!=null) {
                            clickListener.onItemClick(v,data,getAdapterPosition());
                        }
                    }
                });
                dialog.show();
            }
        });
        //根据报名状态处理按钮点击
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the attend state: 0 sign up, 1 resume payment, 2 check in, 10
                // manage. States 3 to 5 and any value without a case do nothing.
                switch (party.getAttendState()) {
                    // The checks run in a fixed priority that matches the labels in refreshView.
                    // Goods win over web sign-up, web over the chat-group route, that over grass
                    // mode, and grass mode over the sign-up form.
                    case 0: {//未报名
                        ArrayList<Goods> goodsItems = party.getGoods();
                        if(goodsItems!=null && goodsItems.size()>0) {
                            //打开购票
                            InventoryChooseDialog chooseDialog = new InventoryChooseDialog(itemView.getContext());
                            chooseDialog.setGoods(party);
                            chooseDialog.show();
                        } else if(party.isWebAttend()) {//打开网页
                            Intent webIntent = new Intent(attendButton.getContext(), TBSWebViewActivity.class);
                            webIntent.putExtra("uri", party.getAttendUrl());
                            attendButton.getContext().startActivity(webIntent);
                        } else if(party.isWeixinAttend()) {//微信群加入
                            // The chat-group and grass routes are handled by the adapter's
                            // listener, which tells them apart by the string passed as data.
                            // Position is always 0 here.
                            if(clickListener!=null) {
                                clickListener.onItemClick(view,"weixinAttend",0);
                            }
                        } else if(party.isGrassMode()) {//种草
                            if(clickListener!=null) {
                                clickListener.onItemClick(view,"fav",0);
                            }
                        } else {
                            //报名表单
                            final ArrayList<FormItem> formItems = party.getAttendForm();
                            AmountItem amountItem = party.getFund();
                            // && binds tighter than ||, so the middle clause reads "type is not 2,
                            // or type is 2 with a user amount of 0 or less". For example, type 2
                            // with user amount "0" and no form items signs up at once, while "500"
                            // opens the form dialog. A null fund always goes to the dialog.
                            if(amountItem != null
                                && (amountItem.getType() != 2 || amountItem.getType() == 2 && FormatUtil.parseInt(amountItem.getUserAmount())<=0)
                                && (formItems==null || formItems.size()<=0)) {
                                //免费且无表单，直接报名
                                PartyOrderRequest orderRequest = new PartyOrderRequest();
                                // Direct sign-up sends status 3 with location, ids and session key
                                // as a GET under id 133. The form path below sends the same status
                                // as a POST.
                                orderRequest.setLocation(LocoLocation.getInstance(view.getContext()).getBestLocation());
                                orderRequest.setPartyId(""+party.getId());
                                orderRequest.setClubId(party.getClub().getId());
                                orderRequest.setSessionKey(sessionKey);
                                orderRequest.setStatus(3);
                                RequestHelper.getRequest(133,orderRequest,PartyAttendHolder.this);
                                //非付费
                                return;
                            }
                            // The dialog receives the party as its pay provider and shows the
                            // party's own form items. The order request is built only on submit,
                            // so the values are read after the user has filled them in.
                            final FormDialog dialog = new FormDialog(attendButton.getContext(), 1);
                            dialog.setPayProvider(party);
                            dialog.setItems(formItems);
                            //设置dialog 的标题
                            dialog.setTitle(attendButton.getContext().getString(R.string.party_attend_title));
                            dialog.setSubmitListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //POST
                                    PartyOrderRequest orderRequest = new PartyOrderRequest();
                                    orderRequest.setLocation(LocoLocation.getInstance(attendButton.getContext()).getBestLocation());
                                    orderRequest.setPartyId(""+party.getId());
                                    orderRequest.setClubId(party.getClub().getId());
                                    orderRequest.setSessionKey(sessionKey);
                                    JSONObject object = new JSONObject();
                                    // Serialises each field under its key. Type 5 becomes an array
                                    // of photo URLs. Type 8 first stores the raw value and then
                                    // overwrites it with the selected option's code. An exception
                                    // only skips the rest of that one field. For example, a type 8
                                    // field with no selected option keeps its raw value, and a
                                    // type 5 field whose photo list throws gets no key at all.
                                    for(FormItem formItem : formItems) {
                                        //extract value from formItems
                                        try {
                                            if (formItem.getFieldType() == 5) {
                                                JSONArray photoUrls = new JSONArray();
                                                for (SpotPhoto photo : formItem.getPhotos()) {
                                                    photoUrls.put(photo.getUrl());
                                                }
                                                object.put(formItem.getKey(), photoUrls);
                                            } else {
                                                object.put(formItem.getKey(), formItem.getValue());
                                                if (formItem.getFieldType() == 8) {
                                                    object.put(formItem.getKey(), formItem.getSelectedOption().getCode());
                                                }
                                            }
                                        } catch (Exception ex){
                                        }
                                    }
                                    Logger.debug("PartyAttend", "form=" + object);
                                    // The form goes in as one JSON string, along with status 3 and
                                    // the party's order extra, so the reply handler can recognise
                                    // it by that status.
                                    orderRequest.setFormData(object.toString());
                                    orderRequest.setStatus(3);
                                    orderRequest.setOrderExtra(party.getOrderExtra());
                                    RequestHelper.postRequest(133,orderRequest,PartyAttendHolder.this);
                                }
                            });
                            dialog.show();
                        }
                        break;
                    }
                    case 1: {//gotoPayment
                        //继续支付
                        if(party.getPayment() !=null && StringUtil.isNotEmpty(party.getPayment().getOrderCode()))  {
                            Intent intent = new Intent(attendButton.getContext(), PaymentChooseActivity.class);
                            // The stored amount is divided by 100 before it is passed as a string.
                            // For example, "1250" becomes "12.5".
                            intent.putExtra("amount", "" + FormatUtil.parseDouble(party.getPayment().getAmount()) / 100.0);
                            intent.putExtra("orderCode", party.getPayment().getOrderCode());
                            attendButton.getContext().startActivity(intent);
                        }
                        break;
                    }
                    case 2: {//checkin
                        // The check-in info decides the route: type 0 only shows its message or a
                        // default failure text, type 1 posts the user's own code under 147, and
                        // type 2 sends one of two broadcasts depending on whether location is
                        // enabled. Null info or any other type does nothing.
                        CheckinCodeInfo code = party.getCheckIn();
                        if(code!=null) {
                            int checkinType = code.getType();
                            if (checkinType == 0) {
                                if (StringUtil.isNotEmpty(code.getMessage())) {
                                    HandlerRegistry.showToast(itemView.getContext(), code.getMessage());
                                } else {
                                    HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.party_msg_checkin_fail));
                                }
                            } else if (checkinType == 1) {
                                //POST sign info with code
                                CheckinRequest checkinRequest = new CheckinRequest(attendButton.getContext());
                                checkinRequest.setCode(code.getMyCode());
                                RequestHelper.postRequest(147, checkinRequest, PartyAttendHolder.this);
                            } else if (checkinType == 2) {
                                if (DeviceUtils.isLocationEnabled(attendButton.getContext())) {
                                    HandlerRegistry.broadcastEmpty(4104);
                                } else {
                                    // Only this broadcast carries the party itself. The
                                    // location-enabled branch sends an empty broadcast.
                                    HandlerRegistry.broadcast(4110, party);
                                }
                            }
                        }
                        break;
                    }
                    case 3: {//disabled
                        break;
                    }
                    case 4: {//disabled
                        break;
                    }
                    case 5: {//disabled
                        break;
                    }
                    case 10: {
                        //打开管理后台，传递party对象
                        Intent partyIntent = new Intent(view.getContext(), PartyManageActivity.class);
                        partyIntent.putExtra("party", party);
                        view.getContext().startActivity(partyIntent);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void bind(Object data, int pos) {
        party = (PartyDetail) data;
        //背景颜色 - 状态
        attendBackground = new ShadowDrawable();
        attendBackground.setCornerRadius((float) CoordTransform.dpToPx(15,itemView.getContext()));
        // The attend shadow starts with colour 0. refreshView sets both fill and shadow colour for
        // states 0 to 5 and 10.
        attendBackground.setShadow(0,0,CoordTransform.dpToPx(2,itemView.getContext()),CoordTransform.dpToPx(4,itemView.getContext()),BlurMaskFilter.Blur.NORMAL);
        inviteBackground = new ShadowDrawable();
        inviteBackground.setCornerRadius((float) CoordTransform.dpToPx(15,itemView.getContext()));
        inviteBackground.setColor(0xFFFD6961);
        inviteBackground.setShadow(0xFFFD6961,0,CoordTransform.dpToPx(2,itemView.getContext()),CoordTransform.dpToPx(4,itemView.getContext()),BlurMaskFilter.Blur.NORMAL);
        danmakuBackground = new ShadowDrawable();
        danmakuBackground.setCornerRadius((float) CoordTransform.dpToPx(14,itemView.getContext()));
        danmakuBackground.setColor(0xFFFFCF27);
        danmakuBackground.setShadow(0xFFFFCF27,0,CoordTransform.dpToPx(2,itemView.getContext()),CoordTransform.dpToPx(4,itemView.getContext()),BlurMaskFilter.Blur.NORMAL);
        postBackground = new ShadowDrawable();
        postBackground.setCornerRadius((float) CoordTransform.dpToPx(14,itemView.getContext()));
        postBackground.setColor(0xFFFFCF27);
        postBackground.setShadow(0xFFFFCF27,0,CoordTransform.dpToPx(2,itemView.getContext()),CoordTransform.dpToPx(4,itemView.getContext()),BlurMaskFilter.Blur.NORMAL);
        refreshView();
    }
    public void setAnimationView(LottieAnimationView view) {
        animationView = view;
    }

    /**
     * Runs only for a grass-mode party in attend state 0 with an attached animation view. It picks
     * the animation file from the joined flag and starts it.
     */
    public void playGrassAnimation() {
        if(animationView!=null && party!=null
                && party.getAttendState() == 0
                && party.isGrassMode()) {
            if (party.isJoined()) {
                animationView.setAnimation("grass_a.json");
            } else {
                animationView.setAnimation("grass_b.json");
            }
            if (animationView != null) {
                animationView.playAnimation();
            }
        }
    }
    /**
     * Decides visibility of the danmaku button and the whole row, the post and invite buttons with
     * the first-time tip, and the attend button's colour, label and enabled flag. It runs from
     * bind and again after a successful order.
     */
    void refreshView() {
        if(party.isDanmaku()) {
            danmakuButton.setBackgroundDrawable(danmakuBackground);
            danmakuButton.setVisibility(View.VISIBLE);
        } else {
            danmakuButton.setVisibility(View.GONE);
        }
        int state = party.getAttendState();
        // The row is hidden for party states 2, 3 and 4 unless the viewer is a manager (attend
        // state 10). For example, attend state 0 with party state 3 is hidden. Attend state 10
        // with party state 3 stays visible, but post and invite become INVISIBLE, which keeps
        // their layout space. Attend state 10 with party state 2 shows them normally.
        if(state != 10 && (party.getState() == 2 || party.getState() == 3 || party.getState() == 4)) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            if(state == 10 && (party.getState()==3 || party.getState()==4)) {
                postButton.setVisibility(View.INVISIBLE);
                postButton.setEnabled(false);
                inviteButton.setVisibility(View.INVISIBLE);
                inviteButton.setEnabled(false);
            } else {
                postButton.setBackgroundDrawable(postBackground);
                postButton.setVisibility(View.VISIBLE);
                postButton.setEnabled(true);
                inviteButton.setBackgroundDrawable(inviteBackground);
                inviteButton.setVisibility(View.VISIBLE);
                inviteButton.setEnabled(true);
                //泡泡提醒
                if(AppPreferences.isFirstShow(inviteButton.getContext(),300)) {
                    TipPopup tipPopup = new TipPopup(inviteButton.getContext());
                    tipPopup.setText("约小伙伴一起参加活动。\n或者发布邀请到约伴广场");
                    tipPopup.setWidth(CoordTransform.dpToPx(200,inviteButton.getContext()));
                    tipPopup.setArrowPosition(2,Gravity.RIGHT,CoordTransform.dpToPx(60,inviteButton.getContext()));
                    int offsetY = -CoordTransform.dpToPx(110,inviteButton.getContext());
                    tipPopup.showAsDropDown(inviteButton,-CoordTransform.dpToPx(100,inviteButton.getContext()),offsetY);
                }
            }
        }
        switch (state) {
            case 0: {
                attendBackground.setColor(0xFFA87FD8);
                attendBackground.setShadowColor(0xFFA87FD8);
                // Between 1 and 600 seconds before start, the button shows a disabled countdown.
                // At 0 or less it is enabled, and above 600 it shows a disabled not-started label.
                // For example, 125 seconds left gives the countdown text from
                // DateUtils.formatMinuteSecond(125). Nothing in this class re-runs refreshView on
                // a timer, so that text changes only on the next refresh.
                if(party.getSecondsToStart()>0 && party.getSecondsToStart() <=600) {//开始时间减少10分钟
                    attendButton.setText(DateUtils.formatMinuteSecond(party.getSecondsToStart()));
                    attendButton.setEnabled(false);
                } else if(party.getSecondsToStart() <=0){//开始时间 已到
                    attendButton.setEnabled(true);
                    ArrayList<Goods> goodsItems = party.getGoods();
                    ArrayList<Goods> paidItems = party.getPaidGoods();
                    // Uses the same priority as the click handler. With goods, the label depends
                    // on whether any paid goods exist. Grass mode also replaces the purple colour
                    // with teal and picks its label and animation file from the joined flag.
                    if(goodsItems!=null && goodsItems.size()>0) {
                        if(paidItems!=null && paidItems.size()>0) {//购物车
                            attendButton.setText("购买");
                        } else {//买票
                            attendButton.setText("购票");
                        }
                    } else if(party.isWebAttend()) {//打开网页
                        attendButton.setText("网页报名");
                    } else if(party.isWeixinAttend()) {//微信群加入
                        attendButton.setText("微信报名");
                    } else if(party.isGrassMode()) {//种草
                        attendBackground.setColor(0xFF6ED8D6);
                        attendBackground.setShadowColor(0xFF6ED8D6);
                        if(party.isJoined()) {//is-joined
                            attendButton.setText("拔草");
                        } else {
                            attendButton.setText("种草");
                        }
                        if(animationView!=null) {
                            animationView.setVisibility(View.VISIBLE);
                            if (party.isJoined()) {
                                animationView.setAnimation("grass_b.json");
                            } else {
                                animationView.setAnimation("grass_a.json");
                            }
                        }
                    } else {
                        attendButton.setText(attendButton.getContext().getString(R.string.party_attend));
                    }
                } else {//not started yet
                    attendButton.setEnabled(false);
                    attendButton.setText("未开始");
                }
                break;
            }
            case 1: {//waiting for payment
                attendBackground.setColor(0xFF6FD6EE);
                attendBackground.setShadowColor(0xFF6FD6EE);
                // A pending order code makes the button an enabled "pay" action that the click
                // handler can resume. Without one it shows a disabled enrolled label.
                if(party.getPayment() !=null && StringUtil.isNotEmpty(party.getPayment().getOrderCode()))  {
                    attendButton.setEnabled(true);
                    attendButton.setText(attendButton.getContext().getString(R.string.party_waitpay));
                } else {
                    attendButton.setEnabled(false);
                    attendButton.setText(attendButton.getContext().getString(R.string.party_enrolled));
                }
                break;
            }
            case 2: {//waiting for checkin
                attendBackground.setColor(0xFF6FD6EE);
                attendBackground.setShadowColor(0xFF6FD6EE);
                attendButton.setText(attendButton.getContext().getString(R.string.party_checkin));
                break;
            }
            case 3: {//complete, disabled
                attendBackground.setColor(0xFF6FD6EE);
                attendBackground.setShadowColor(0xFF6FD6EE);
                attendButton.setEnabled(false);
                attendButton.setText(attendButton.getContext().getString(R.string.party_checkedin));
                break;
            }
            // States 4 and 5 look and behave the same: disabled, with the same exited label.
            case 4: {
                attendBackground.setColor(0xFF6FD6EE);
                attendBackground.setShadowColor(0xFF6FD6EE);
                attendButton.setEnabled(false);
                attendButton.setText("已退出");
                break;
            }
            case 5: {
                attendBackground.setColor(0xFF6FD6EE);
                attendBackground.setShadowColor(0xFF6FD6EE);
                attendButton.setEnabled(false);
                attendButton.setText("已退出");
                break;
            }
            case 10: {//manager - 管理
                attendBackground.setColor(0xFF99A5EC);
                attendBackground.setShadowColor(0xFF99A5EC);
                attendButton.setText(attendButton.getContext().getString(R.string.party_manage));
                break;
            }
        }
        //添加按钮颜色
        attendButton.setBackgroundDrawable(attendBackground);
    }
    /**
     * Used by later order requests, so it must be set before the user signs up.
     */
    public void setSessionKey(String key) {
        sessionKey = key;
    }

    public void setAutoCheckin(boolean autoCheckin) {
        this.autoCheckin = autoCheckin;
    }

    /**
     * Used only by the auto check-in after a successful order. An empty code stops the chained
     * request.
     */
    public void setCheckinCode(String checkinCode) {
        this.checkinCode = checkinCode;
    }

    @Override
    public void onItemEvent(int type) {
    }

    @Override
    public void onItemEvent(int requestId, Object fetchedData, Object sendData) {
        switch(requestId) {
            case 147: {
                // On success, the button is disabled and relabelled directly, without changing the
                // party's attend state. A later bind restores the label from the party data.
                JsonModel jsonData = (JsonModel) fetchedData;
                if (!jsonData.hasError()) {
                    attendButton.setEnabled(false);
                    attendButton.setText(attendButton.getContext().getString(R.string.party_checkedin));
                    HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.party_msg_checkin_success));
                } else {//显示Message
                    if (StringUtil.isNotEmpty(jsonData.getMessage())) {
                        HandlerRegistry.showToast(itemView.getContext(), jsonData.getMessage());
                    } else {
                        HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.party_msg_checkin_fail));
                    }
                }
                break;
            }
            case 136: {
                JsonModel jsonData = (JsonModel) fetchedData;
                if (!jsonData.hasError()) {
                    HandlerRegistry.showToast(itemView.getContext(), "发送成功");
                    //成功
                    if(danmakuDialog!=null) {
                        danmakuDialog.dismiss();
                    }
                } else {//显示Message
                    // The danmaku failure toast shows the server message even if it is empty, and
                    // the popup stays open so the text can be sent again.
                    HandlerRegistry.showToast(itemView.getContext(), jsonData.getMessage());
                }
                break;
            }
            case 133: {
                // The status is read from the request that was sent. Every order here is sent with
                // status 3, and replies with other statuses are ignored.
                PartyOrderRequest request = (PartyOrderRequest) sendData;
                if(3==request.getStatus()) {
                    OrderItem orderItem = (OrderItem) fetchedData;
                    // Result codes 250 and 251 are checked before hasError and only show their own
                    // toasts. The attend state is left unchanged.
                    if(orderItem.getResultCode()==250) {
                        HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.party_msg_attended));
                    } else if(orderItem.getResultCode()==251) {
                        HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.party_msg_attend_fail_end));
                    } else {
                        if (!orderItem.hasError()) {
                            // On success, the broadcast goes out first. A non-empty ticket text
                            // then marks the party-attended preference and shows the ticket dialog
                            // instead of the plain success toast.
                            HandlerRegistry.broadcastWithArgs(4235,134,0);
                            //显示报名成功
                            if (StringUtil.isNotEmpty(orderItem.getTicketText())) {
                                AppPreferences.setPartyAttended(itemView.getContext(), true);
                                PartyTicketDialog ticketDialog = new PartyTicketDialog(itemView.getContext());
                                ticketDialog.setTipText(orderItem.getTicketText());
                                ticketDialog.show();
                            } else {
                                HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.party_msg_attend_success));
                            }
                            // Chains a check-in with the preset code under id 147. Its reply comes
                            // back through the 147 branch above.
                            if (autoCheckin && StringUtil.isNotEmpty(checkinCode)) {
                                //POST sign info with code
                                CheckinRequest checkinRequest = new CheckinRequest(attendButton.getContext());
                                checkinRequest.setCode(checkinCode);
                                RequestHelper.postRequest(147, checkinRequest, this);
                            }
                            // If the reply carries pay info, it is stored on the party and given
                            // the party's order extra. A missing amount is filled from the fund's
                            // user amount. Then the payment screen opens with the whole pay
                            // object, unlike the state-1 route, which passes the amount and order
                            // code separately.
                            if (orderItem.getPayInfo() != null) {
                                party.setPayment(orderItem.getPayInfo());
                                Intent paymentIntent = new Intent(attendButton.getContext(), PaymentChooseActivity.class);
                                orderItem.getPayInfo().setOrderExtra(party.getOrderExtra());
                                if(!StringUtil.isNotEmpty(orderItem.getPayInfo().getAmount()) && party.getFund() != null) {
                                    AmountItem amountItem = party.getFund();
                                    orderItem.getPayInfo().setAmount(amountItem.getUserAmount());
                                }
                                paymentIntent.putExtra("payment", orderItem.getPayInfo());
                                attendButton.getContext().startActivity(paymentIntent);
                            }
                            // The new state comes from the reply. refreshView then relabels the
                            // button, so a state of 1 shows the resume-payment action using the
                            // payment stored just above.
                            party.setAttendState(orderItem.getStateCode());
                            refreshView();
                        } else {
                            HandlerRegistry.showToast(itemView.getContext(), orderItem.getMessage());
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onItemEvent(int errorId, Object sendData) {
        HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.neterror));
    }
}
