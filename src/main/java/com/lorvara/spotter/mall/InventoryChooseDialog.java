/*
 * A bottom dialog that lists the goods of one PartyDetail, recomputes the price total each time a
 * row is clicked, and on confirm opens ConfirmOrderActivity. setGoods must run before the dialog
 * is shown, because the count, the total and the confirm step all read the goods field it sets.
 * The confirm step hands the selection over by storing the PartyDetail on the application object
 * with setClubManager; nothing is put in the intent.
 */
package com.lorvara.spotter.mall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.SpanUtils;

import java.util.ArrayList;

public class InventoryChooseDialog extends Dialog {
    protected RecyclerView recyclerView;
    ItemAdapter adapter;

    TextView amountText;
    TextView confirmButton;

    PartyDetail goods;
    public InventoryChooseDialog(@NonNull Context context) {
        super(context, R.style.ShareDialogTheme);
        setContentView(R.layout.dlg_inventory_choose);
        // Rows are bound through the shared clickable adapter with view type 703.
        adapter = new ClickableAdapter(context, 703);
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // The click itself changes nothing here, so the total is recomputed from the
                // current sku quantities after every row click.
                refreshTotal();
            }
        });
        initViews();
    }

    private void initViews(){
        // The empty area around the panel closes the dialog on a tap.
        findViewById(R.id.emptyview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        amountText = (TextView) findViewById(R.id.tv_amount);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{0xff729bd9, 0xff27ecde}));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of zero or less shows a toast and keeps the dialog open. Any positive
                // count stores goods on the application, starts the order screen and then closes
                // the dialog.
                if(getSelectedCount() <= 0)
                    HandlerRegistry.showToast(v.getContext(), "请选择购买数量");
                else{
                    ((LocoApplication)(getContext().getApplicationContext())).setClubManager(goods);
                    Intent intent = new Intent(v.getContext(), ConfirmOrderActivity.class);
                    getContext().startActivity(intent);
                    dismiss();
                }
            }
        });
    }

    /**
     * Sums the parsed getNum of every Goods in the party. For example, nums "2" and "1" give 3. It
     * needs goods set by setGoods.
     */
    int getSelectedCount(){
        int count = 0;
        ArrayList<Goods> products = goods.getGoods();
        for(Goods product : products){
            count += FormatUtil.parseInt(product.getNum());
        }
        return count;
    }

    /**
     * Each sku's price is multiplied by its quantity, which is kept in the cart key string, and
     * the products are added up in hundredths. Goods with a null sku list are skipped. For
     * example, price "1500" with cart key "2" adds 3000.
     */
    void refreshTotal(){
        double total = 0;
        ArrayList<Goods> products = goods.getGoods();
        for(Goods product : products){
            ArrayList<ProductSku> skus = product.getSkus();
            if(skus == null)
                continue;
            for(int i=0; i < skus.size(); i++){
                ProductSku sku = skus.get(i);
                int price = FormatUtil.parseInt(sku.getPrice());
                int num = FormatUtil.parseInt(sku.getCartKey());
                total += num * price;
            }
        }
        // This is double division, so a total of 3050 becomes "30.5元" and 3000 becomes "30.0元".
        String sum = total/100 + "元";
        // Only the amount substring after the "合计 " prefix gets the pink colour span.
        amountText.setText(SpanUtils.createColorSpanAt("合计 "+sum, sum, getContext().getResources().getColor(R.color.pink_dim)));
    }

    /**
     * Keeps the party for the count and total methods and gives its goods list to the adapter as
     * rows.
     */
    public void setGoods(PartyDetail party){
        goods = party;
        adapter.setItems(party.getGoods());
        adapter.notifyDataSetChanged();
    }
}
