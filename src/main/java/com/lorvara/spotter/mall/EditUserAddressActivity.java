/*
 * Creates or edits one delivery address for the current user and returns it to the caller.
 * onCreate reads the optional "addr" and "pos" extras, starting from an empty address when none is
 * given, and fills the fields, rebuilding the region from the stored district name. The region can
 * be changed with a city picker. The save button validates the inputs, rewrites the database
 * record and hands the address and position back with RESULT_OK.
 */
package com.lorvara.spotter.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Address2;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.dao.CityDatabaseHelper;
import com.lorvara.spotter.dialog.CityPickerDialog;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.List;

public class EditUserAddressActivity extends BaseActivity {
	EditText nameEdit;
	EditText phoneEdit;
	
	View cityLayout;
	TextView cityView;
	EditText streetEdit;
	
	Address2 address;
	/**
	 * Read from the "pos" extra, -1 when absent, and returned unchanged in the result.
	 */
	int position;//被选中的索引位置
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_useraddress_edit);
		bindActionBarViews();
		//
		address = getIntent().getParcelableExtra("addr");
		position = getIntent().getIntExtra("pos", -1);
		if(address == null){
			titleView.setText("添加新地址");
			address = new Address2();
		}else{
			titleView.setText("编辑地址");
		}
		
		rightView.setText("保存");
		//pass data
		nameEdit.setText(address.getName());
		phoneEdit.setText(address.getPhone());
		
		streetEdit.setText(address.getAddress());
		//
		if(StringUtil.isNotEmpty(address.getDistrictName())){
			CityDatabaseHelper db = CityDatabaseHelper.getInstance(this);
			List<TagItem> chain = db.getAreaChain(address.getDistrictName());
			// The region label is set only when the district name resolves to exactly three area
			// entries, taken as province, city and district.
			if(chain != null && chain.size() == 3){
				address.setProvince(chain.get(0));
				address.setCity(chain.get(1));
				address.setDistrict(chain.get(2));
				//
				cityView.setText(address.getRegionName());
			}
		}
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();
		// The save listener is attached before the edit views below are looked up; it reads them
		// only when clicked, by which time onCreate has finished.
		rightView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//检测
				String text = nameEdit.getText().toString();
				// Checks run in order: name, phone, phone format, region, street; the first
				// failure shows its message and nothing is saved.
				if(!StringUtil.isNotEmpty(text)){
					HandlerRegistry.showToast(v.getContext(), "请填写收件人姓名");
					return;
				}
				//
				String phoneNum = phoneEdit.getText().toString();
				if(!StringUtil.isNotEmpty(phoneNum)){
					HandlerRegistry.showToast(v.getContext(), "请填写联系电话");
					return;
				}
				//check cell-phone number
				if(!StringUtil.isPhoneNumber(phoneNum)){
					HandlerRegistry.showToast(v.getContext(), "请正确填写手机号码");
					return;
				}
				//
				String cityName = address.getRegionName();
				// The region is read from the address object, so it is set only by the area lookup
				// in onCreate or by the picker.
				if(!StringUtil.isNotEmpty(cityName)){
					HandlerRegistry.showToast(v.getContext(), "请选择省/市/区");
					return;
				}
				//
				String street = streetEdit.getText().toString();
				if(!StringUtil.isNotEmpty(street)){
					HandlerRegistry.showToast(v.getContext(), "请填写详细地址");
					return;
				}
				//
				//先删除，再插入
				CityDatabaseHelper db = CityDatabaseHelper.getInstance(EditUserAddressActivity.this);
				// The stored record is removed before the edited fields are copied in, then
				// inserted again under the same user id.
				db.deleteAddress(AppPreferences.getUrid(EditUserAddressActivity.this), address);
				
				address.setName(text);
				address.setPhone(phoneNum);
				address.setAddress(street);
				// Runs after name, phone and street are updated, so the full address it stores is
				// computed from the edited values.
				address.setFullAddress(address.getFullAddress());
				//
				db = CityDatabaseHelper.getInstance(EditUserAddressActivity.this);
				db.insertAddress(AppPreferences.getUrid(EditUserAddressActivity.this), address);
				
				Intent intent = new Intent();
				intent.putExtra("addr", address);
				intent.putExtra("pos", position);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		//
		cityLayout = findViewById(R.id.layout_city);
		cityView = (TextView)findViewById(R.id.tv_city);
		
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		
		streetEdit = (EditText) findViewById(R.id.et_street);
		
		//
		cityLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DeviceUtils.hideKeyboard(v);
				// The picker opens on the address's current province, city and district; a null
				// result leaves them unchanged.
				CityPickerDialog dialog = new CityPickerDialog.Builder(v.getContext())
						.setCyclic(false)
						.setProvince(address.getProvinceName())
						.setCity(address.getCityName())
						.setDistrict(address.getDistrictName())
						.build();
				
				dialog.setListener(new PopupHelper.ResultCallback() {
					
					@Override
					public void onResult(View view, Object result) {
						//
						Address2 item = (Address2)result;
						if(item != null){
							address.setProvince(item.getProvince());;
							address.setCity(item.getCity());;
							address.setDistrict(item.getDistrict());
							//
							cityView.setText(address.getRegionName());
						}
						
					}
				});
				
				dialog.show();
			}
		});
		
		
	}

}
