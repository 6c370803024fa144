/*
 * Lists the user's saved addresses, loaded from the local CityDatabaseHelper store under the user
 * id in AppPreferences, and acts as a picker. Tapping an address returns it as "addr" with
 * RESULT_OK and closes the screen. A long press opens a three-option popup to set the default,
 * edit or delete. New and edited addresses come back through request 40, where a "pos" extra
 * decides between inserting and replacing. Setting the default and deleting write both the
 * database and the in-memory list; results from the editor change only the list here.
 */
package com.lorvara.spotter.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.DividerItemDecoration;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Address2;
import com.lorvara.spotter.datacenter.dao.CityDatabaseHelper;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.util.CoordTransform;

import java.util.ArrayList;

public class UserAddressManageActivity extends BaseActivity {
    protected PullRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected ItemAdapter adapter;
    ArrayList<Address2> addresses;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_base);
        // This must run before setAdapter below, because it is what assigns recyclerView.
        bindActionBarViews();

        addresses = CityDatabaseHelper.getInstance(this)
                .getUserAddresses(AppPreferences.getUrid(this));

        adapter = new ClickableAdapter(this, 340);
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                Intent data = new Intent();
                data.putExtra("addr", (Address2) item);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        adapter.setLongClickListener(new BaseViewHolder.LongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final Object item, final int position) {
                int[] loc = new int[2];
                // The default offset lifts the popup 5dp, and arrow position 0 is used.
                int offsetY = - CoordTransform.dpToPx(5, view.getContext());
                final int arrowPos;
                view.getLocationOnScreen(loc);
                // near the bottom of the screen the popup opens above the item
                if(loc[1] >= DeviceUtils.getScreenHeight(view.getContext()) - CoordTransform.dpToPx(150, view.getContext())){
                    arrowPos = 2;
                    offsetY = -view.getHeight() - CoordTransform.dpToPx(60, view.getContext());
                }
                else{
                    arrowPos = 0;
                }
                final OperationPopup popup = new OperationPopup(view.getContext(), 3);
                popup.setOption1Text("设为默认").setOption1Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDefaultAddress((Address2) item);
                        adapter.notifyDataSetChanged();
                        popup.dismiss();
                    }
                });
                popup.setOption2Text("编辑").setOption2Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), EditUserAddressActivity.class);
                        Address2 addr = (Address2)item;
                        // The region name is copied into pcr before the address is handed to the
                        // editor.
                        addr.setPcr(addr.getRegionName());
                        intent.putExtra("addr", addr);
                        // The position travels with the edit so the result replaces that entry
                        // instead of inserting a new one.
                        intent.putExtra("pos", position);
                        startActivityForResult(intent, 40);
                        popup.dismiss();
                    }
                });
                popup.setOption3Text("删除").setOption3Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is removed from the database first and then from the list by
                        // object identity.
                        CityDatabaseHelper.getInstance(UserAddressManageActivity.this)
                                .deleteAddress(AppPreferences.getUrid(v.getContext()), (Address2) item);
                        addresses.remove(item);
                        adapter.notifyDataSetChanged();
                        popup.dismiss();
                    }
                });
                popup.setArrowPosition(arrowPos, Gravity.CENTER_HORIZONTAL, 0);
                // The popup is shifted 200dp left of the pressed item.
                popup.showAsDropDown(view, -CoordTransform.dpToPx(200, view.getContext()), offsetY);
                return true;
            }
        });
        adapter.setItems(addresses);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        titleView.setText("地址管理");
        rightView.setText("新建");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAddressManageActivity.this, EditUserAddressActivity.class);
                // No "pos" extra is sent, so the result arrives with pos -1 and is inserted at the
                // top.
                startActivityForResult(intent, 40);
            }
        });
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setRefreshMoreEnable(false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                1, getResources().getColor(R.color.divider_line)));
    }

    /**
     * Clears the extra on every address and then sets "1" on the chosen one, so the list holds one
     * default. The same choice is saved to the database.
     */
    void setDefaultAddress(Address2 addr){
        for(Address2 item : addresses){
            item.setExtra("");
        }
        addr.setExtra("1");
        CityDatabaseHelper.getInstance(this).setDefaultAddress(AppPreferences.getUrid(this), addr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 40:
                if(resultCode == RESULT_OK && data != null){
                    Address2 addr = data.getParcelableExtra("addr");
                    int pos = data.getIntExtra("pos", -1);
                    // pos -1 means a new address: it goes to index 0 and the list scrolls there.
                    // Any other pos replaces the entry at that index.
                    if(pos == -1){
                        addresses.add(0, addr);
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    }
                    else{
                        addresses.remove(pos);
                        addresses.add(pos, addr);
                        adapter.notifyDataSetChanged();
                    }

                }
                break;
        }
    }
}
