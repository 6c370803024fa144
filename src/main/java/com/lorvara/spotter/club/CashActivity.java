/*
 * Withdrawal request screen: it reads the limit from the launching intent, pre-fills the account
 * form from the account JSON saved in AppPreferences under "bank@" plus the user's urid, and lets
 * the user pick an account type from a popup. On commit, the form is checked, sent through
 * RequestHelper as request 203 with this activity as listener, and saved back under the same key.
 * The three onItemEvent overloads show the wait dialog, handle the 203 reply and report a network
 * error. bindActionBarViews must run before onCreate touches any view, since it is what assigns
 * every view field.
 */
package com.lorvara.spotter.club;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.BaseListPopup;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.BankAccount;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CashActivity extends BaseActivity implements ItemEventListener {

    TextView limitText, commitButton;
    EditText amountEdit, cardEdit, phoneEdit, nameEdit;
    ImageTextView bankView;

    /**
     * Largest amount, in yuan, a single request may ask for; read once in onCreate and used both
     * in the hint text and in the commit check.
     */
    double limit;
    /**
     * Display name of the chosen account type, not its tag id; this name is what the request
     * carries and what is restored from preferences.
     */
    String selectedBank;

    BaseListPopup bankPicker;
    WaitingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ctrl_cash);

        // Without a "limit" extra the cap is 50000.0; being a double, it prints as "50000.0" in
        // the hint and in the toasts.
        limit = getIntent().getDoubleExtra("limit", 50000.0);

        bindActionBarViews();

        progressDialog = new WaitingDialog(this);

        // The whole hint and its limit-plus-unit part are passed with the colour 0xffff84a1; for
        // example, limit 200.0 gives the substring "200.0元".
        limitText.setText(SpanUtils.createColorSpanAt("最多可提现" + limit + "元",
                limit + "元",
                0xffff84a1));

        //加载账号信息
        BankAccount account = new BankAccount();
        // Any failure to read or parse the saved JSON is swallowed, leaving account as newly
        // constructed, so the form is filled from whatever its getters return for an unparsed
        // object.
        try {
            JSONObject packed = new JSONObject(AppPreferences.getValue(this, "bank@" + AppPreferences.getUrid(this)));
            account.parse(packed);
        } catch (Exception e) {
        }

        selectedBank = account.getBankType();
        // The label is replaced only for a non-empty type; otherwise bankView keeps its layout
        // text and selectedBank stays empty, which the commit check rejects until the user picks
        // one.
        if (StringUtil.isNotEmpty(selectedBank))
            bankView.setText(selectedBank);

        cardEdit.setText(account.getBankNumber());
        nameEdit.setText(account.getBankName());
        phoneEdit.setText(account.getPhone());
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();

        titleView.setText("申请提现");

        limitText = (TextView) findViewById(R.id.tv_limit);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        cardEdit = (EditText) findViewById(R.id.et_card);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        nameEdit = (EditText) findViewById(R.id.et_name);
        bankView = (ImageTextView) findViewById(R.id.itv_bank);
        commitButton = (TextView) findViewById(R.id.tv_commit);

        bankPicker = new BaseListPopup(this);
        // Two non-bank options come first with ids -2 and -1, followed by banks with ids 0 to 19;
        // only the names are used later.
        ArrayList<TagItem> tags = new ArrayList<TagItem>();

        tags.add(new TagItem("-2", "支付宝"));
        tags.add(new TagItem("-1", "微信"));
        tags.add(new TagItem("0", "中国银行"));
        tags.add(new TagItem("1", "工商银行"));
        tags.add(new TagItem("2", "交通银行"));
        tags.add(new TagItem("3", "建设银行"));
        tags.add(new TagItem("4", "农业银行"));
        tags.add(new TagItem("5", "招商银行"));
        tags.add(new TagItem("6", "平安银行"));
        tags.add(new TagItem("7", "中信银行"));
        tags.add(new TagItem("8", "广发银行"));
        tags.add(new TagItem("9", "浦发银行"));
        tags.add(new TagItem("10", "光大银行"));
        tags.add(new TagItem("11", "华夏银行"));
        tags.add(new TagItem("12", "兴业银行"));
        tags.add(new TagItem("13", "民生银行"));
        tags.add(new TagItem("14", "浙商银行"));
        tags.add(new TagItem("15", "渤海银行"));
        tags.add(new TagItem("16", "邮政储蓄"));
        tags.add(new TagItem("17", "城市商业银行"));
        tags.add(new TagItem("18", "农村商业银行"));
        tags.add(new TagItem("19", "农村信用合作社"));


        bankPicker.setItems(tags);

        bankView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                bankPicker.showAt(view, 0, 0);
            }
        });

        bankPicker.setOnItemClickListener(new BaseViewHolder.ClickListener() {

            @Override
            public void onItemClick(View view, Object item, int position) {

                TagItem tag = (TagItem) item;

                // Label and selectedBank are updated together, so what is shown is what gets sent.
                bankView.setText(tag.getTagName());

                selectedBank = tag.getTagName();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String amountText = amountEdit.getText().toString();
                double amount = FormatUtil.parseDouble(amountText);

                // The parsed amount must be above zero and within the limit. Phone is the one
                // optional field.
                if (!(amount > 0)) {

                    HandlerRegistry.showToast(view.getContext(), "请输入提现金额");
                    return;
                }
                if (amount > limit) {

                    HandlerRegistry.showToast(view.getContext(), "单次最多申请提现" + limit + "元");
                    return;
                }
                if (!StringUtil.isNotEmpty(selectedBank)) {

                    HandlerRegistry.showToast(view.getContext(), "请选择账户类型");
                    return;
                }

                String cardNo = cardEdit.getText().toString();

                if (!StringUtil.isNotEmpty(cardNo)) {
                    HandlerRegistry.showToast(view.getContext(), "请填写账号或银行卡号");
                    return;
                }

                String name = nameEdit.getText().toString();

                if (!StringUtil.isNotEmpty(name)) {
                    HandlerRegistry.showToast(view.getContext(), "请填写姓名");
                    return;
                }

                WithdrawRequest request = new WithdrawRequest();

                // The amount is sent as yuan times 100 in string form; 12.5 entered gives 1250.0
                // and so the string "1250.0".
                request.setAmount("" + (amount * 100.0));
                request.setBank(selectedBank);
                request.setBankNo(cardNo);
                request.setBankName(name);
                // Phone is sent exactly as typed, possibly empty.
                request.setPhone(phoneEdit.getText().toString());

                // The form is saved right after sendRequest under the key onCreate reads, without
                // waiting for or depending on the reply, so the next visit is pre-filled even if
                // the withdrawal fails.
                RequestHelper.sendRequest(203, request, CashActivity.this);

                //保存银行账号
                AppPreferences.setValue(CashActivity.this,
                        "bank@" + AppPreferences.getUrid(CashActivity.this),
                        request.toJsonObject().toString());
            }
        });
    }

    @Override
    public void onItemEvent(int type) {
        // The dialog shown here is dismissed by both other overloads.
        progressDialog.show();
    }

    @Override
    public void onItemEvent(int type, Object item, Object trigger) {
        if (progressDialog != null)
            progressDialog.dismiss();

        switch (type) {

            case 203:

                // For 203 the item is cast to OrderItem; any other type is ignored once the dialog
                // is gone.
                OrderItem order = (OrderItem) item;

                // A reply without error closes the screen whatever its state code, with state 0
                // first showing the pending-review toast. An error keeps the form open and shows
                // the server's message.
                if (!order.hasError()) {

                    if (order.getStateCode() == 0) {

                        HandlerRegistry.showToast(this, "待审核");
                    }

                    finish();
                } else {

                    HandlerRegistry.showToast(this, order.getMessage());
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int type, Object item) {

        if (progressDialog != null)
            progressDialog.dismiss();

        // Every call of this overload is reported as a network failure, regardless of type or
        // item.
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }
}
