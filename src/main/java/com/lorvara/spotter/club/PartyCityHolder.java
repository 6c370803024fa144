/*
 * Binds a form row for picking a province, city and district and typing a street address, all kept
 * in the bound FormItem's Address2 detail. bind parses a comma-separated default value into a new
 * detail, fills both views and reports that address to clickListener one second later. Typing
 * writes into the detail's address. A pick in the city dialog overwrites the region parts of the
 * same detail and reports it again.
 */
package com.lorvara.spotter.club;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.datacenter.Address2;
import com.lorvara.spotter.datacenter.dao.CityDatabaseHelper;
import com.lorvara.spotter.dialog.CityPickerDialog;

public class PartyCityHolder extends BaseViewHolder {

    View cityLayout;
    TextView cityView;
    EditText contentEdit;
    FormItem model;
    /**
     * Optional poster for delayed work; cleared on recycle, so later posts fall back to itemView.
     */
    Handler handler;

    public PartyCityHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        cityLayout = rootView.findViewById(R.id.layout_city);
        cityView = (TextView) rootView.findViewById(R.id.tv_city);
        contentEdit = (EditText) rootView.findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including the setText in bind, so model must already hold
                // the detail being edited.
                model.getDetail().setAddress(editable.toString());
            }
        });
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current detail seeds the dialog so it opens on the region already chosen.
                Address2 defaultAddress = model.getDetail();
                CityPickerDialog dialog = new CityPickerDialog.Builder(itemView.getContext())
                        .setCyclic(false)
                        .setProvince(defaultAddress.getProvinceName())
                        .setCity(defaultAddress.getCityName())
                        .setDistrict(defaultAddress.getDistrictName())
                        .build();
                dialog.setListener(new PopupHelper.ResultCallback() {
                    @Override
                    public void onResult(View v, Object result) {
                        Address2 address = (Address2) result;
                        // A null result leaves the detail untouched; otherwise only province, city
                        // and district are copied, so the typed street address survives a region
                        // change.
                        if(address!=null){
                            Address2 addr = model.getDetail();
                            addr.setProvince(address.getProvince());
                            addr.setCity(address.getCity());
                            addr.setDistrict(address.getDistrict());
                            cityView.setText(addr.getRegionName());
                            if(clickListener!=null){
                                // Reports the updated detail with option 0 and the dialog's view
                                // as source.
                                clickListener.onItemClick(v,addr,0);
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void bind(Object object, int position) {
        model = (FormItem) object;
        String value = model.getDefaultValue();
        if(value!=null){
            // A limit of 4 keeps any later commas inside the last part, e.g. "p,c,d,Room 5, Floor
            // 2" gives the street "Room 5, Floor 2"; values with fewer than four parts are
            // ignored.
            String[] split = value.split(",",4);
            if(split.length>=4){
                final Address2 address = new Address2();
                // The first three parts are looked up through CityDatabaseHelper to build the
                // region.
                address.setProvince(CityDatabaseHelper.getInstance(itemView.getContext()).getProvince(split[0]));
                address.setCity(CityDatabaseHelper.getInstance(itemView.getContext()).getCity(split[1]));
                address.setDistrict(CityDatabaseHelper.getInstance(itemView.getContext()).getDistrict(split[2]));
                address.setAddress(split[3]);
                // The detail is replaced before setText so the text watcher writes into this new
                // address, not the previous one.
                model.setDetail(address);
                cityView.setText(address.getRegionName());
                contentEdit.setText(address.getAddress());
                // The parsed address is reported with a null view after 1000 ms.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(clickListener!=null){
                            clickListener.onItemClick(null,address,0);
                        }
                    }
                },1000L);
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    void runDelayed(Runnable runnable,long delayMills){
        if(runnable!=null){
            // A null runnable is dropped; with no handler the post goes through itemView.
            if(handler==null){
                itemView.postDelayed(runnable,delayMills);
            }else{
                handler.postDelayed(runnable,delayMills);
            }
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        handler = null;
    }
}
