/*
 * Binds a party the current user has joined to a row showing the start date, weather, cover,
 * ticket, and check-in, rate and quit buttons. refreshButtons sets each button's enabled state and
 * label from the party's attend code, order info, rating flag and start time. initViews wires the
 * buttons and registers a Handler under this holder's hash code, and clearListeners must be called
 * to unregister it. Check-in and quit go to the server with this holder as listener, and
 * onItemEvent updates the party and the buttons from the replies to actions 147 and 133. A message
 * 110 sent to the registered handler can copy a new attend count and then redraws the buttons.
 */
package com.lorvara.spotter.club;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.listener.ItemCallback;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.pay.PaymentChooseActivity;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class PartyHolderOfUser_Partner extends ImageBaseHolder implements ItemEventListener {
    TextView titleText;
    View ticketLayout;
    WeatherViewHolder weatherHolder;
    TextView ticketText;
    TextView timeText;
    TextView quitText;
    TextView checkinText;
    TextView rateText;

    PartyDetail party;
    /**
     * Set in bind; tapping the ticket layout opens the dialog only when it is non-null.
     */
    TicketCard ticketInfo;
    /**
     * Registered with HandlerRegistry under hashCode() in initViews and dropped in clearListeners.
     */
    Handler refreshHandler;


    public PartyHolderOfUser_Partner(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        titleText = (TextView) itemView.findViewById(R.id.tv_title); // party name
        ticketLayout = itemView.findViewById(R.id.layout_ticket);
        ticketText = (TextView) itemView.findViewById(R.id.tv_ticket);
        imageView = (ImageView) itemView.findViewById(R.id.imageview);
        weatherHolder = new WeatherViewHolder(itemView.findViewById(R.id.layout_weather));
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        quitText = (TextView) itemView.findViewById(R.id.tv_quit);
        checkinText = (TextView) itemView.findViewById(R.id.tv_checkin);
        rateText = (TextView) itemView.findViewById(R.id.tv_rate);

        ticketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketInfo != null) {
                    TicketDialog dialog = new TicketDialog(v.getContext());
                    dialog.bindTicket(ticketInfo);
                    dialog.show();
                }
            }
        });

        // quit party
        quitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 5 marks a quit; unlike the like request, no state or location is set. The
                // reply is handled in onItemEvent under action 133.
                PartyOrderRequest orderNew = new PartyOrderRequest();
                orderNew.setStatus(5); // quit action on 'status' field
                orderNew.setPid("" + party.getPartyId());
                orderNew.setHostUri(party.getHostInfo().getUid());
                RequestHelper.getRequest(133, orderNew, PartyHolderOfUser_Partner.this);
            }
        });

        // The no-argument Handler is tied to the Looper of the thread that runs initViews. It
        // expects bind to have set party before any message 110 arrives. The attend count is
        // copied only when the item has pay info and its status text equals the bound party's
        // non-empty order code, but refreshButtons runs for every 110 message, even one with no
        // item.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 110:
                        OrderItem item = (OrderItem) msg.obj;
                        if (null != item) {
                            // only apply the update when it belongs to this party's order
                            if (party.getOrderInfo() != null &&
                                    item.getPayInfo() != null && StringUtil.isNotEmpty(party.getOrderInfo().getOrderCode()) &&
                                    party.getOrderInfo().getOrderCode().equals(item.getStatusText())) {
                                party.setAttend(item.getAttendCount());
                            }
                        }
                        refreshButtons();
                        break;
                }
            }
        };
        // Registered under this holder's hash code; clearListeners unregisters the same key.
        HandlerRegistry.register(refreshHandler, hashCode());

        checkinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** check if orderInfo exists, redirect to PaymentChooseActivity if it does */
                if (party.getOrderInfo() != null && StringUtil.isNotEmpty(party.getOrderInfo().getOrderCode())) {
                    Intent intent = new Intent(checkinText.getContext(), PaymentChooseActivity.class);
                    intent.putExtra("amount", "" + FormatUtil.parseDouble(party.getOrderInfo().getAmount()) / 100);
                    intent.putExtra("orderCode", party.getOrderInfo().getOrderCode());
                    checkinText.getContext().startActivity(intent);
                } else {
                    // Without an order, the check-in type picks the path. Type 0 shows the failure
                    // toast, and type 1 posts the user's own code as request 147. Type 2
                    // broadcasts 4104 when the camera permission is granted, and otherwise
                    // broadcasts 4110 tagged with this class name. A missing check-in record or
                    // any other type does nothing.
                    CheckinCodeInfo checkinInfo = party.getCheckIn();
                    if (checkinInfo != null) {
                        int checkType = checkinInfo.getType();
                        if (checkType == 0) {
                            /** invalid check in */
                            HandlerRegistry.showToast(PartyHolderOfUser_Partner.this.itemView.getContext(),
                                    PartyHolderOfUser_Partner.this.itemView.getContext().getString(R.string.party_msg_checkin_fail));
                        } else if (checkType == 1) {
                            /** directly post checkin to server using check-in code */
                            CheckinRequest request = new CheckinRequest(checkinText.getContext());
                            request.setCode(checkinInfo.getMyCode());
                            RequestHelper.postRequest(147,
                                    request, PartyHolderOfUser_Partner.this);
                        } else if (checkType == 2) {
                            if (DeviceUtils.hasCameraPermission(checkinText.getContext())) {
                                HandlerRegistry.broadcastEmpty(4104);
                            } else {
                                HandlerRegistry.broadcast(4110, "PartyHolderOfUser_Partner");
                            }
                        }
                    }
                }
            }
        });

        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The party is captured when the dialog opens, so the rated flag is set on that
                // party even if the row is rebound before the comment succeeds.
                final PartyDetail ratedParty = party;
                PartyRateCommentDialog dialog = new PartyRateCommentDialog(v.getContext());
                dialog.setPartyId("" + party.getPartyId());
                dialog.setCommentListener(new ItemCallback() {
                    @Override
                    public void onItem(Object item) {
                        if ("comment_success".equals(item)) {
                            HandlerRegistry.showToast(rateText.getContext(),
                                    rateText.getContext().getString(R.string.comment_success));
                            ratedParty.rated = 1;
                            rateText.setEnabled(false);
                            rateText.setText(rateText.getContext().getString(R.string.party_rated));
                        }
                    }
                });
                dialog.show();
            }
        });

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, party, getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        // The data passed in must be a PartyDetail; the cast fails for anything else.
        party = (PartyDetail) data;

        //set time view
        Date startDate = new Date(FormatUtil.parseLong(party.getStartTime()) * 1000);
        timeText.setText(SpanUtils.createSmallSpan(DateUtils.formatMonthDotDay(startDate), DateUtils.formatYear(startDate)));

        LocationInfo loc = party.getForecast();
        /** bind weather forecast view */
        weatherHolder.bind(loc, position);

        String url = party.getCoverUrl();
        if (StringUtil.isNotEmpty(url)) {
            imageView.setImageResource(0);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(url), imageView);
        } else {
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }

        titleText.setText(party.getTitle());
        // The buttons depend only on party fields, so they can be refreshed before the ticket is
        // bound.
        refreshButtons();

        ticketInfo = party.getTicketInfo();
        if (ticketInfo == null) {
            ticketLayout.setVisibility(View.GONE);
        } else {
            ticketLayout.setVisibility(View.VISIBLE);
            /** create ticket owner */
            Context context = ticketText.getContext();
            // The ticket owner is rebuilt from the stored preferences on each bind and attached to
            // the ticket together with the party, so TicketDialog can show both when the ticket
            // layout is tapped.
            User ticketOwner = new User();
            ticketOwner.setUrid(AppPreferences.getUrid(context));
            ticketOwner.setUsername(AppPreferences.getUsername(context));
            ticketOwner.setNickname(AppPreferences.getNickname(context));
            ticketOwner.setVerify(AppPreferences.getUvType(context));
            ticketOwner.setSex(AppPreferences.getGender(context));
            ticketInfo.setOwner(ticketOwner);
            ticketInfo.setParty(party);
            ticketText.setText(ticketInfo.getTitle());
        }
    }

    // get request success: checkin or quit
    @Override
    public void onItemEvent(int action, Object result, Object params) {
        switch (action) {
            case 147:
                /** on success mark the checkin button as checked in */
                JsonModel jsonModel = (JsonModel) result;
                // Success disables the check-in button and shows the checked-in label, the same
                // state refreshButtons gives attend 3; any error only shows the failure toast.
                if (!jsonModel.hasError()) {
                    checkinText.setEnabled(false);
                    checkinText.setText(checkinText.getContext().getString(R.string.party_checkedin));
                    HandlerRegistry.showToast(itemView.getContext(),
                            itemView.getContext().getString(R.string.party_msg_checkin_success));
                } else {
                    HandlerRegistry.showToast(itemView.getContext(),
                            itemView.getContext().getString(R.string.party_msg_checkin_fail));
                }
                break;
            case 133:
                PartyOrderRequest request = (PartyOrderRequest) params;
                // Only quit requests with status 5 are handled here. The reply is read as an
                // OrderItem, and its state code becomes the party's attend value. A code of 5
                // disables every button, as refreshButtons does; any other code re-enables quit.
                if (5 == request.getStatus()) {
                    OrderItem orderItem = (OrderItem) result;
                    if (!orderItem.hasError()) {
                        /** update local attend state, refresh buttons based on it */
                        HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.party_quited));
                        party.setAttend(orderItem.getStateCode());
                        if (party.getAttend() == 5) {
                            rateText.setEnabled(false);
                            checkinText.setEnabled(false);
                            quitText.setEnabled(false);
                            quitText.setText(quitText.getContext().getString(R.string.party_quited));
                        } else {
                            quitText.setEnabled(true);
                            quitText.setText(quitText.getContext().getString(R.string.party_quit));
                        }
                    } else {
                        // On failure the server's message is shown and the party and buttons stay
                        // unchanged.
                        HandlerRegistry.showToast(itemView.getContext(), orderItem.getMessage());
                    }
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int action, Object params) {

    }

    @Override
    public void onItemEvent(int action) {

    }

    /**
     * Sets check-in, then rate, then quit, and this order matters: the attend-5 branch at the end
     * must override the check-in and rate enablement chosen earlier.
     */
    void refreshButtons() {
        long time = DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getStartTime()) * 1000));
        // Attend 1 with an order code shows the enabled wait-pay label; attend 1 without one shows
        // the disabled enrolled label.
        if (party.getAttend() == 1) {
            if (party.getOrderInfo() != null && StringUtil.isNotEmpty(party.getOrderInfo().getOrderCode())) {
                checkinText.setEnabled(true);
                checkinText.setText(checkinText.getContext().getString(R.string.party_waitpay));
            } else {
                checkinText.setEnabled(false);
                checkinText.setText(checkinText.getContext().getString(R.string.party_enrolled));
            }
        } else if (party.getAttend() == 3) {
            checkinText.setEnabled(false);
            checkinText.setText(checkinText.getContext().getString(R.string.party_checkedin));
        } else {
            // For any attend value other than 1 and 3, check-in is enabled only once
            // DateUtils.secondsSince for the start time returns zero or more.
            if (time >= 0L) {
                checkinText.setEnabled(true);
            } else {
                checkinText.setEnabled(false);
            }
            checkinText.setText(checkinText.getContext().getString(R.string.party_checkin));
        }

        // A rated party always shows the disabled rated label; otherwise rating is enabled only
        // for attend 3, e.g. attend 1 shows the rate label but disabled.
        if (party.isRated()) {
            rateText.setEnabled(false);
            rateText.setText(rateText.getContext().getString(R.string.party_rated));
        } else {
            if (party.getAttend() == 3) {
                rateText.setEnabled(true);
            } else {
                rateText.setEnabled(false);
            }
            rateText.setText(rateText.getContext().getString(R.string.party_rate));
        }

        // Attend 5 disables all three buttons; attend 4 disables only quit and shows the
        // wait-confirm label; any other value leaves quit enabled.
        if (party.getAttend() == 5) {
            rateText.setEnabled(false);
            checkinText.setEnabled(false);
            quitText.setEnabled(false);
            quitText.setText(quitText.getContext().getString(R.string.party_quited));
        } else if (party.getAttend() == 4) {
            quitText.setEnabled(false);
            quitText.setText(quitText.getContext().getString(R.string.party_quit_waitconfirm));
        } else {
            quitText.setEnabled(true);
            quitText.setText(quitText.getContext().getString(R.string.party_quit));
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        refreshHandler = null;
        HandlerRegistry.unregister(hashCode());
    }
}
