/*
 * Binds one Order into a list row: the header fields, an optional delivery address, one inflated
 * child row per Goods, an optional express message, and an action bar whose buttons depend on the
 * numeric order state. Some actions open other screens: payment, the logistics web page, the party
 * page, the dialer or the coupon dialog. Cancel and confirm-receipt send request 162 through
 * RequestHelper with this holder as listener. The reply comes back through onItemEvent, which
 * writes the new state into pendingOrder. Because the holder is reused for other rows,
 * pendingOrder remembers which order a pending request belongs to.
 */
package com.lorvara.spotter.mall;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.OrderItem;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.TicketCard;
import com.lorvara.spotter.club.TicketPreviewDialog;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.controller.TBSWebViewActivity;
import com.lorvara.spotter.pay.PaymentChooseActivity;
import com.lorvara.spotter.pay.PaymentInfo;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

public class OrderHolder extends BaseViewHolder implements ItemEventListener{
    ImageTextView folderButton;
    TextView codeText;
    TextView timeText;

    TextView stateText;
    TextView amountText;

    View infoLayout;

    View addressLayout;
    AddressHolder addressHolder;

    View expressLayout;
    TextView expressText;

    ViewGroup productsLayout;
    View optionsLayout;
    TextView leftButton;
    View middleLayout;
    TextView middleButton;

    TextView rightButton;

    /**
     * The order currently bound to this row; it is replaced on every bind.
     */
    Order order;
    /**
     * The order that was current when the last cancel or confirm request was sent.
     */
    Order pendingOrder;
    public OrderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        stateText = (TextView) view.findViewById(R.id.tv_state);
        folderButton = (ImageTextView) view.findViewById(R.id.itv_folder);
        infoLayout = view.findViewById(R.id.layout_info);
        codeText = (TextView) view.findViewById(R.id.tv_code);
        amountText = (TextView) view.findViewById(R.id.tv_amount);
        timeText = (TextView) view.findViewById(R.id.tv_time);

        addressLayout = view.findViewById(R.id.layout_address);
        addressHolder = new AddressHolder(addressLayout);

        expressLayout = view.findViewById(R.id.layout_express);
        expressText = (TextView) view.findViewById(R.id.tv_express);

        productsLayout = (ViewGroup) view.findViewById(R.id.layout_products);
        optionsLayout = view.findViewById(R.id.layout_options);
        leftButton = (TextView) view.findViewById(R.id.tv_left);
        middleLayout = view.findViewById(R.id.layout_middle);
        middleButton = (TextView) view.findViewById(R.id.tv_middle);

        rightButton = (TextView) view.findViewById(R.id.tv_right);

        // Toggles the detail block and swaps the label and arrow. bind never resets infoLayout, so
        // a reused holder keeps its expanded or collapsed state.
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = infoLayout.getVisibility() == View.VISIBLE;
                if(expanded){
                    infoLayout.setVisibility(View.GONE);
                    folderButton.setText("展开详情");
                    folderButton.setImageResource(R.drawable.arrow_down);
                }
                else{
                    infoLayout.setVisibility(View.VISIBLE);
                    folderButton.setText("收起详情");
                    folderButton.setImageResource(R.drawable.arrow_up);
                }
            }
        });
    }

    @Override
    public void bind(Object object, int position) {
        order = (Order) object;
        codeText.setText(order.getOrderCode());
        // The amount is stored in hundredths, so "1234" shows as "12.34元".
        amountText.setText((FormatUtil.parseDouble(order.getAmount()) / 100.0) + "元");
        // The order time is in seconds and is scaled to milliseconds for the formatter.
        timeText.setText(DateUtils.formatDateTimeMillis(FormatUtil.parseLong(order.getOrderTime()) * 1000L));

        if(order.getDeliveryInfo() != null){
            addressLayout.setVisibility(View.VISIBLE);
            addressHolder.bind(order.getDeliveryInfo(), position);
        }
        else
            addressLayout.setVisibility(View.GONE);

        ArrayList<Goods> products = order.getGoods();
        String note = null;
        // The party note is copied onto every Goods before its row is bound; it is null when the
        // order has no party.
        PartyDetail party = order.getPartyInfo();
        if(party != null) {
            note = party.getNote();
        }
        // Old product rows are removed first; otherwise a reused holder would keep adding rows on
        // each bind.
        productsLayout.removeAllViews();
        if(products != null){

            for(int i=0; i < products.size(); i++){
                View productView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_product_in_order, null, false);
                productsLayout.addView(productView);

                Goods good = products.get(i);
                good.setNote(note);
                GoodsItemHolder holder = new GoodsItemHolder(productView);
                holder.bind(good, i);
                // Tapping a product with a non-empty ticket list opens those coupons; any other
                // product opens the party page.
                holder.setClickListener(new ClickListener() {
                    @Override
                    public void onItemClick(View view, Object item, int position) {
                        Goods goods = (Goods)item;
                        ArrayList<TicketCard> coupons = goods.getTicketList();
                        if(coupons != null && coupons.size() > 0){
                            showCoupons(coupons);
                        }
                        else{
                            openParty();
                        }
                    }
                });
            }
        }

        if(StringUtil.isNotEmpty(order.getDeliveryMsg())){
            expressLayout.setVisibility(View.VISIBLE);
            expressText.setText(order.getDeliveryMsg());
        }
        else{
            expressLayout.setVisibility(View.GONE);
        }
        updateActions();
    }

    /**
     * Redraws the state label and the action bar from order. It runs on bind and again after a
     * successful 162 reply.
     */
    void updateActions(){
        stateText.setText(order.getStateText());
        int state = FormatUtil.parseInt(order.getOrderState());
        final ArrayList<TicketCard> coupons = order.getSkuList();
        // States 1 and 2 show cancel on the left. States 3 and 4 show contact-service, a middle
        // button and a right action. State 10 hides the bar. Any other state leaves the bar as the
        // previous bind of this holder left it.
        switch (state){
            case 1:
            case 2:
                optionsLayout.setVisibility(View.VISIBLE);
                leftButton.setText("取消订单");
                leftButton.setEnabled(order.isCancelable());
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                });
                middleLayout.setVisibility(View.GONE);
                if(state == 1){
                    rightButton.setEnabled(true);
                    rightButton.setText("去付款("+(FormatUtil.parseDouble(order.getAmount()) / 100.0)+"元)");
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goPay();
                        }
                    });
                }
                // This runs after the state-1 setup, so a non-empty sku list replaces the pay
                // label and handler with the coupon view. In state 2 the button shows logistics
                // only when there are no coupons.
                if(coupons != null && coupons.size() > 0) {
                    rightButton.setText("查看电子券");
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler reads the sku list again at click time rather than
                            // keeping the captured list.
                            showCoupons(order.getSkuList());
                        }
                    });
                }
                else if(state == 2) {
                    rightButton.setText("查看物流");
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLogistics();
                        }
                    });
                }
                break;
            case 3:
            case 4:
                optionsLayout.setVisibility(View.VISIBLE);
                leftButton.setText("联系客服");
                leftButton.setEnabled(StringUtil.isNotEmpty(order.getContactPhone()));
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callService();
                    }
                });
                middleLayout.setVisibility(View.VISIBLE);
                // The middle button shows coupons when the order has skus and logistics otherwise.
                if(coupons != null && coupons.size() > 0) {
                    middleButton.setText("查看电子券");
                    middleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCoupons(order.getSkuList());
                        }
                    });
                }
                else {
                    middleButton.setText("查看物流");
                    middleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLogistics();
                        }
                    });
                }
                if(state == 3){
                    rightButton.setEnabled(true);
                    rightButton.setText("确认收货");
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmReceipt();
                        }
                    });
                }
                else if(state == 4){
                    rightButton.setEnabled(true);
                    rightButton.setText("再次购买");
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buyAgain();
                        }
                    });
                }
                break;
            case 10:
                optionsLayout.setVisibility(View.GONE);
                break;
        }
    }

    void showCoupons(ArrayList<TicketCard> coupons){
        TicketPreviewDialog dialog = new TicketPreviewDialog(itemView.getContext());
        dialog.setTickets(coupons);
        dialog.show();
    }

    /**
     * With no delivery URL a toast is shown; otherwise the URL opens in the web view activity with
     * a fixed title.
     */
    void openLogistics(){
        if(!StringUtil.isNotEmpty(order.getDeliveryUrl())){
            HandlerRegistry.showToast(itemView.getContext(), "暂无物流信息");
        }
        else{
            Intent intent = new Intent(itemView.getContext(), TBSWebViewActivity.class);
            intent.putExtra("title","物流信息");
            intent.putExtra("uri",order.getDeliveryUrl());
            itemView.getContext().startActivity(intent);
        }
    }

    /**
     * Passes the order code and the raw amount string to the payment chooser. fromOrderList and
     * orderType 1 go along as extras.
     */
    void goPay(){
        PaymentInfo payment = new PaymentInfo();
        payment.setOrderCode(order.getOrderCode());
        payment.setAmount(order.getAmount());
        Intent intent = new Intent(itemView.getContext(), PaymentChooseActivity.class);
        intent.putExtra("fromOrderList", true);
        intent.putExtra("payment", payment);
        intent.putExtra("orderType", 1);
        itemView.getContext().startActivity(intent);
    }

    void buyAgain(){
        openParty();
    }

    /**
     * Does nothing when the order has no party. The id is passed as a string and the organizer id
     * comes from the host info.
     */
    void openParty(){
        PartyDetail party = order.getPartyInfo();
        if(party != null) {
            Intent intent = new Intent(itemView.getContext(), PartyActivity.class);
            intent.putExtra("partyId", "" + party.getPartyId());
            intent.putExtra("organizerId", party.getHostInfo().getUrid());

            itemView.getContext().startActivity(intent);
        }
    }

    /**
     * Op "1" asks the server to cancel. pendingOrder is set before sending so the reply updates
     * this order even if the holder is rebound in between.
     */
    void cancelOrder(){
        OrderOpRequest request = new OrderOpRequest();
        request.setOp("1");
        request.setOrderCode(order.getOrderCode());
        pendingOrder = order;
        RequestHelper.getRequest(162, request, this);
    }

    /**
     * Op "2" confirms receipt and goes through the same request id and reply path as a cancel.
     */
    void confirmReceipt(){
        OrderOpRequest request = new OrderOpRequest();
        request.setOp("2");
        request.setOrderCode(order.getOrderCode());
        pendingOrder = order;
        RequestHelper.getRequest(162, request, this);
    }

    /**
     * Dials only when a contact phone is present. Any exception from starting the dial intent is
     * swallowed, so the tap then has no effect.
     */
    void callService(){
        if(StringUtil.isNotEmpty(order.getContactPhone())){
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getContactPhone()));
                itemView.getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onItemEvent(int eventId) {

    }

    @Override
    public void onItemEvent(int eventId, Object obj) {

    }

    @Override
    public void onItemEvent(int eventId, Object obj, Object tag) {
        switch (eventId){
            // Reply to a cancel or confirm. On success only the local state is updated and the
            // buttons redrawn while this holder still shows that order. On error the server
            // message is shown.
            case 162:
                OrderItem item = (OrderItem)obj;
                if(!item.hasError()){
                    // The numeric state code is stored back as a string, the same form that
                    // updateActions parses.
                    pendingOrder.setOrderState(""+item.getStateCode());
                    if(pendingOrder == order)
                        updateActions();
                }
                else {
                    HandlerRegistry.showToast(itemView.getContext(), item.getMessage());
                }
                break;
        }
    }
}
