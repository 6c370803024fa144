package com.lorvara.spotter.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.club.AmountItem;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyJobsTest;
import com.lorvara.spotter.club.PartyCreateRequest;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.controller.MainTabActivity;
import com.lorvara.spotter.pay.PaymentChooseActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E4-E6: buy a party's tickets or goods, pay for the order, see and manage my orders. */
public class MallJobsTest extends ServerTestBase {
    String pid;

    /** A party made by its host through the app's create request, with goods the host's back office set. */
    void party(String title, int deliveryType) throws Exception {
        signIn("host" + title);
        PartyDetail p = new PartyDetail();
        p.setTitle(title);
        if (deliveryType == 0) { // no goods: a fee to sign up
            p.setFund(new AmountItem());
            p.getFund().setUserAmount("2500");
        }
        PartyCreateRequest r = new PartyCreateRequest();
        r.setParty(p);
        pid = "" + ((PartyDetail) send(130, r, true)).getPartyId();
        if (deliveryType == 0) return;
        int type = deliveryType == 1 ? 1 : 2; // tickets, or goods to ship
        server.addGoods(pid, title + " item", type, 4, "Early", 1500, 5, deliveryType, deliveryType == 3 ? 800 : 0);
        server.addGoods(pid, title + " item", type, 4, "Late", 2000, 5, deliveryType, 0);
    }

    @org.junit.After
    public void forgetScreens() throws Exception {
        new PartyJobsTest().forgetScreens(); // earlier tests' screens stay in the static HandlerRegistry
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T r = find(((ViewGroup) v).getChildAt(i), type);
                if (r != null) return r;
            }
        return null;
    }

    /** E4 with goods to ship: the address kept on the device, the freight that the server answers for it. */
    @Test
    public void buyGoodsDelivered() throws Exception {
        party("Tee", 3);
        server.setFreight("110101", "10");
        Dialog dialog = openShop("bob");
        View list = dialog.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ViewGroup skus = list.findViewById(R.id.layout_inventory);
        skus.getChildAt(0).findViewById(R.id.tv_plus).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        ConfirmOrderActivity confirm = next(shop, ConfirmOrderActivity.class);
        confirm.findViewById(R.id.layout_pay_weixin).performClick();
        confirm.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.layout_address).performClick();
        EditUserAddressActivity edit = next(confirm, EditUserAddressActivity.class);
        ((TextView) edit.findViewById(R.id.et_name)).setText("Bob");
        ((TextView) edit.findViewById(R.id.et_phone)).setText("13800138000");
        ((TextView) edit.findViewById(R.id.et_street)).setText("1 Main St");
        ((View) org.robolectric.util.ReflectionHelpers.getField(edit, "rightView")).performClick();
        assertEquals("请选择省/市/区", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.layout_city).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick(); // the picker's first district
        assertEquals("北京市北京市东城区", ((TextView) edit.findViewById(R.id.tv_city)).getText().toString());
        ((View) org.robolectric.util.ReflectionHelpers.getField(edit, "rightView")).performClick();
        shadowOf(confirm).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        final TextView submit = confirm.findViewById(R.id.tv_submit);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return submit.getText().toString().endsWith("33.0"); // 15 + 8 for the sku's delivery + 10 freight
            }
        });
        submit.performClick();
        PaymentChooseActivity pay = next(confirm, PaymentChooseActivity.class);
        assertEquals("¥33.0", ((TextView) pay.findViewById(R.id.tv_totalprice)).getText().toString());
        pay.findViewById(R.id.tv_commit).performClick();
        waitUntil(toast("请先安装微信客户端")); // WeChat Pay through the real SDK: no WeChat here
        assertEquals("1", orders(pay).get(0).getOrderState());
    }

    /** E6: my orders, as the drawer's orders entry opens them; cancel an unpaid one, see a paid one's tickets. */
    @Test
    public void myOrders() throws Exception {
        party("Gig", 1);
        signIn("cy");
        for (String num : new String[] {"1", "2"}) { // the order that ConfirmOrderActivity posts
            com.lorvara.spotter.club.PartyOrderRequest buy = new com.lorvara.spotter.club.PartyOrderRequest();
            buy.setPid(pid);
            buy.setStatus(6);
            buy.setGoods("[{\"GID\":\"" + (Integer.parseInt(pid) + 1) + "\",\"num\":\"" + num + "\",\"SKID\":\"" + (Integer.parseInt(pid) + 2) + "\"}]");
            send(133, buy, true);
        }
        server.markPaid(orders(null).get(0).getOrderCode());
        MainTabActivity main = startMain();
        main.findViewById(R.id.layout_order).performClick(); // the drawer's "my orders"
        final OrderSheetActivity sheet = next(main, OrderSheetActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.getSheetFragment().getLoader() != null && sheet.getSheetFragment().getLoader().size() == 2;
            }
        });
        RecyclerView list = find(sheet.getWindow().getDecorView(), RecyclerView.class);
        View paid = row(list, 0), unpaid = row(list, 1);
        assertEquals("已完成", ((TextView) paid.findViewById(R.id.tv_state)).getText().toString());
        paid.findViewById(R.id.tv_middle).performClick();
        idle();
        Dialog tickets = ShadowDialog.getLatestDialog();
        assertEquals("1/2", ((TextView) tickets.findViewById(R.id.tv_page)).getText().toString());
        assertEquals("去付款(15.0元)", ((TextView) unpaid.findViewById(R.id.tv_right)).getText().toString());
        unpaid.findViewById(R.id.tv_left).performClick();
        final TextView state = unpaid.findViewById(R.id.tv_state);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "已取消".equals(state.getText().toString());
            }
        });
        unpaid.findViewById(R.id.tv_left).performClick(); // a cancelled order can't be cancelled again: the server's message
        waitUntil(toast("订单当前状态不能这样操作"));
    }

    /** E5 for a party with a fee: its sign-up makes an order; the Alipay stand-in cancels, a test's call marks it paid. */
    @Test
    public void payPartyFee() throws Exception {
        party("Boat", 0);
        signIn("dan");
        PartyActivity party = new PartyJobsTest().open(startMain(), 0);
        party.findViewById(R.id.tv_attend).performClick();
        TextView submit = ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit);
        assertTrue(submit.getText().toString().contains("25.0"));
        submit.performClick();
        PaymentChooseActivity pay = next(party, PaymentChooseActivity.class);
        assertEquals(pay.getString(R.string.party_waitpay), ((TextView) party.findViewById(R.id.tv_attend)).getText().toString());
        assertEquals("¥25.0", ((TextView) pay.findViewById(R.id.tv_totalprice)).getText().toString());
        pay.findViewById(R.id.tv_commit).performClick(); // /party/pay, then the Alipay stand-in
        waitUntil(toast(pay.getString(R.string.pay_cancel)));
        Order order = orders(pay).get(0);
        assertEquals("1", order.getOrderState());
        server.markPaid(order.getOrderCode());
        controllers.get(pay).pause().resume(); // the user leaves for the payment app and comes back
        waitUntil(toast("订单已完成"));
    }

    /** A list row as the app's adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.onCreateViewHolder(list, a.getItemViewType(position));
        a.onBindViewHolder(h, position);
        return h.itemView;
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** My orders as the server lists them to the app's own request. */
    OrderListResponse orders(Activity from) throws Exception {
        return (OrderListResponse) send(161, new OrderListRequest(), false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the app's start: the Discover tab "组局", the party, its buy button; returns the goods dialog. */
    Dialog openShop(String buyer) throws Exception {
        signIn(buyer);
        shop = new PartyJobsTest().open(startMain(), 0);
        shop.findViewById(R.id.tv_attend).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    Activity shop;

    @Test
    public void buyTickets() throws Exception {
        party("Picnic", 1);
        Dialog dialog = openShop("ann");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择购买数量", ShadowToast.getTextOfLatestToast());
        View list = dialog.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920); // the dialog's window is not laid out under Robolectric
        ViewGroup skus = list.findViewById(R.id.layout_inventory);
        skus.getChildAt(0).findViewById(R.id.tv_plus).performClick();
        skus.getChildAt(1).findViewById(R.id.tv_plus).performClick();
        skus.getChildAt(1).findViewById(R.id.tv_plus).performClick();
        assertEquals("合计 55.0元", ((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        ConfirmOrderActivity confirm = next(shop, ConfirmOrderActivity.class);
        TextView submit = confirm.findViewById(R.id.tv_submit);
        assertTrue(submit.getText().toString().endsWith("55.0"));
        submit.performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.layout_pay_ali).performClick();
        submit.performClick();
        PaymentChooseActivity pay = next(confirm, PaymentChooseActivity.class);
        assertEquals("¥55.0", ((TextView) pay.findViewById(R.id.tv_totalprice)).getText().toString());
        pay.findViewById(R.id.tv_commit).performClick();
        waitUntil(toast(pay.getString(R.string.pay_cancel))); // the Alipay stand-in answers cancelled
        Order order = orders(pay).get(0);
        assertEquals("1", order.getOrderState());
        server.markPaid(order.getOrderCode());
        controllers.get(pay).pause().resume(); // the user leaves for the payment app and comes back
        waitUntil(toast("订单已完成")); // tickets need no delivery: the paid order is finished
        assertEquals("4", orders(pay).get(0).getOrderState());
        assertEquals(3, orders(pay).get(0).getSkuList().size());
    }

    /** E4: an order that the server refuses (its last ticket went to another buyer meanwhile) keeps its screen and says why. */
    @Test
    public void refusedOrderStaysOnItsScreen() throws Exception {
        party("Gig", 1);
        server.addGoods(pid, "Gig item", 1, 4, "Last", 1500, 1, 1, 0);
        Dialog dialog = openShop("ann");
        View list = dialog.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((ViewGroup) list.findViewById(R.id.layout_inventory)).getChildAt(2).findViewById(R.id.tv_plus).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        ConfirmOrderActivity confirm = next(shop, ConfirmOrderActivity.class);
        Goods goods = confirm.cart.getGoods().get(0);
        goods.setSelectedSku(goods.getSkus().get(2));
        com.lorvara.spotter.club.PartyOrderRequest other = new com.lorvara.spotter.club.PartyOrderRequest();
        other.setPid(pid);
        other.setStatus(6);
        other.setGoods("[" + goods.toJson() + "]");
        signIn("zed");
        send(133, other, true);
        signIn("ann");
        confirm.findViewById(R.id.layout_pay_ali).performClick();
        confirm.findViewById(R.id.tv_submit).performClick();
        waitUntil(toast("Gig item Last 库存不足"));
        assertFalse(confirm.isFinishing());
    }
}
