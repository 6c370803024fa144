/*
 * Shows the user's orders in a paged sheet (data type 161, row view type 701), with a title-bar
 * popup that filters by order type. onSetup installs a request factory that creates the shared
 * OrderListRequest. The filter handler changes that request's type and sends it again to the sheet
 * fragment, so it relies on the factory having run first. A message listener applies order-state
 * changes carried by message 110 to the matching loaded order and refreshes the list.
 */
package com.lorvara.spotter.mall;

import android.os.Message;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.OrderItem;
import com.lorvara.spotter.commonview.BaseListPopup;
import com.lorvara.spotter.controller.SheetActivity;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.util.CoordTransform;

import java.util.ArrayList;

public class OrderSheetActivity extends SheetActivity {
    OrderListRequest orderList;

    BaseListPopup filterPopup;
    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        titleView.setText("我的订单");
        filterPopup = new BaseListPopup(this);
        ArrayList<TagItem> tags = new ArrayList<>();
        // The tag id is what setType receives; "0" is the all-orders entry and matches the initial
        // label.
        tags.add(new TagItem("0", "全部订单"));
        tags.add(new TagItem("1", "待付款订单"));
        tags.add(new TagItem("2", "待发货订单"));
        tags.add(new TagItem("3", "已发货订单"));
        tags.add(new TagItem("4", "已完成订单"));
        filterPopup.setItems(tags);
        filterPopup.setOnItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                TagItem tag = (TagItem) item;
                rightView.setText(tag.getTagName());
                orderList.setType(tag.getTagId());
                // The same request object is reused, so only its type changes between filter
                // picks.
                RequestHelper.getRequest(dataType, orderList, getSheetFragment());
            }
        });

        rightView.setText("全部订单");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterPopup != null){
                    // The popup is opened 50dp to the left of the anchor.
                    filterPopup.showAt(v, CoordTransform.dpToPx(-50, v.getContext()), 0);
                }
            }
        });
    }

    @Override
    public void loadIntentArgs() {
        // The sheet settings are assigned before the superclass call.
        dataType = 161;
        itemViewType = 701;
        dividerHeight = 5;
        super.loadIntentArgs();
    }

    @Override
    protected void onSetup() {
        messageListener = new SheetFragment.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what){
                    case 110:
                        OrderItem opResult = (OrderItem)msg.obj;
                        if(opResult != null){
                            // The result's status text is used as the order code to look up. No
                            // match means no change and no refresh.
                            Order order = findOrderById(opResult.getStatusText());
                            if(order != null){
                                order.setOrderState(""+opResult.getStateCode());
                                // The order object held by the loader is changed in place, so a
                                // data-changed notice is enough to redraw its row.
                                getSheetFragment().notifyDataChanged();
                            }
                        }
                        break;
                }
            }
        };
        requestFactory = new SheetFragment.RequestFactory() {
            @Override
            public PagedGeoRequest createRequest(ItemEventListener listener) {
                orderList = new OrderListRequest();
                RequestHelper.getRequest(dataType, orderList, listener);
                return orderList;
            }
        };
    }

    /**
     * Returns the first loaded order whose code equals orderId. It returns null for a null id or
     * when no order matches.
     */
    Order findOrderById(String orderId){
        if(orderId != null){
            OrderListResponse orderResponse = (OrderListResponse)getSheetFragment().getLoader();
            for(Order order : orderResponse){
                if(orderId.equals(order.getOrderCode()))
                    return order;
            }
        }
        return null;
    }
}
