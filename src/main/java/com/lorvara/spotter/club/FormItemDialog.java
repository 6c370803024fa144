/*
 * Dialog that lets the user define one form field: a name, a field type chosen from a dropdown, a
 * required flag and a rule text whose meaning depends on the type. Picking a type stores its id in
 * fieldType and swaps the rule hint. Confirming validates the inputs for that type, turns them
 * into a FormItem and hands it to the listener before closing. fillForm preloads the inputs from
 * an existing FormItem, so the same dialog also serves for editing.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.BaseListPopup;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class FormItemDialog extends Dialog {

    EditText nameEdit;
    EditText valueEdit;
    CheckBox requiredBox;
    ImageTextView typeView;

    View cancelView;
    View confirmView;

    BaseListPopup typePicker;
    ArrayList<LayoutItem> fieldTypes;
    /**
     * Type id of the current choice as text, for example "3". It stays null until the picker or
     * fillForm sets it, and confirming without it only shows a toast.
     */
    String fieldType;
    PopupHelper.ResultCallback listener;

    public FormItemDialog(@NonNull Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_create_formitem);
        nameEdit = (EditText) findViewById(R.id.et_key);
        valueEdit = (EditText) findViewById(R.id.et_value);
        requiredBox = (CheckBox) findViewById(R.id.checkbox);
        typeView = (ImageTextView) findViewById(R.id.itv_type);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        typePicker = new BaseListPopup(getContext());
        fieldTypes = new ArrayList<>();

        // Each entry pairs a type id with its label: text, phone, Email, number, address, single
        // choice, multiple choice, image set, minimum length, number range. List order differs
        // from id order, so the code reads ids and never positions.
        fieldTypes.add(new TagItem("0", "文本"));
        fieldTypes.add(new TagItem("1", "电话"));
        fieldTypes.add(new TagItem("2", "Email"));
        fieldTypes.add(new TagItem("7", "数字"));
        fieldTypes.add(new TagItem("8", "地址"));
        fieldTypes.add(new TagItem("3", "单选"));
        fieldTypes.add(new TagItem("10", "多选"));
        fieldTypes.add(new TagItem("5", "图集"));
        fieldTypes.add(new TagItem("4", "限制最小长度"));
        fieldTypes.add(new TagItem("6", "数量范围"));

        typePicker.setItems(fieldTypes);
        typePicker.setOnItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View v, Object data, int pos) {
                TagItem item = (TagItem)data;
                typeView.setText(item.getTagName());
                fieldType = item.getTagId();
                // The hint tells the user what the rule text means for the chosen type; types
                // without a case get the default-value hint.
                switch (FormatUtil.parseInt(fieldType)){
                    case 3:
                        valueEdit.setHint("单选1，单选2...（各选项用逗号分隔）");
                        break;
                    case 10:
                        valueEdit.setHint("多选1，多选2...（各选项用逗号分隔）");
                        break;
                    case 4:
                        valueEdit.setHint("填写允许的最小长度");
                        break;
                    case 5:
                        valueEdit.setHint("填写图片数量上限，如3");
                        break;
                    case 6:
                        valueEdit.setHint("最小值，最大值(逗号分隔，如2,5)");
                        break;
                    default:
                        valueEdit.setHint("填写默认值");
                }
            }
        });
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typePicker.showAsDropDown(v, 0, 0);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = nameEdit.getText().toString().trim();
                if (!StringUtil.isNotEmpty(key)) {
                    HandlerRegistry.showToast(getContext(), "请填写字段名称，如姓名等");
                    return;
                }
                if (!StringUtil.isNotEmpty(fieldType)) {
                    HandlerRegistry.showToast(getContext(), "请选择字段类型");
                    return;
                }
                String rule = valueEdit.getText().toString().trim();
                // accept full-width commas as separators too
                rule = rule.replace("，", ",");
                // Per-type checks: choice types need some options, and the image type accepts an
                // empty value but rejects a number below 1. Number and minimum-length types need
                // numeric text, and other types pass any text.
                switch (FormatUtil.parseInt(fieldType)){
                    case 3:
                        if (!StringUtil.isNotEmpty(rule)) {
                            HandlerRegistry.showToast(getContext(), "请填写若干单选项");
                            return;
                        }
                        break;
                    case 10:
                        if (!StringUtil.isNotEmpty(rule)) {
                            HandlerRegistry.showToast(getContext(), "请填写若干多选项");
                            return;
                        }
                        break;
                    case 5:
                        if (StringUtil.isNotEmpty(rule) && FormatUtil.parseInt(rule) < 1) {
                            HandlerRegistry.showToast(getContext(), "至少一张图片");
                            return;
                        }
                        break;
                    case 7:
                    case 4:
                        if (!StringUtil.isNumeric(rule)) {
                            HandlerRegistry.showToast(getContext(), "请填写数字");
                            return;
                        }
                        break;
                }

                boolean required = requiredBox.isChecked();
                FormItem item = new FormItem();
                item.key = key;
                item.required = required ? 1 : 0;
                item.rule = FormatUtil.parseInt(fieldType);
                // Both derived forms are filled whatever the type. For "A,B", ruleValue is
                // parseInt of the whole text and ruleData is [A, B]. String.split drops trailing
                // empty parts, so "A,B," gives the same list, while empty text gives one empty
                // element.
                item.ruleValue = FormatUtil.parseInt(rule);
                item.ruleData = new ArrayList<>(Arrays.asList(rule.split(",")));
                // The raw rule text is the default value for text, phone, Email, number and
                // address fields; the switch below replaces it with a summary for the other types.
                item.defaultValue = rule;
                switch (item.rule){
                    case 3:
                        item.defaultValue = "单选项[" + FormatUtil.joinStrings(item.getRuleData()) + "]";
                        break;
                    case 10:
                        item.defaultValue = "多选项[" + FormatUtil.joinStrings(item.getRuleData()) + "]";
                        break;
                    case 6:
                        item.defaultValue = "数值范围[" + FormatUtil.joinStrings(item.getRuleData()) + "]";
                        break;
                    case 4:
                        // A minimum length of 6 yields 最小6个字符.
                        item.defaultValue = "最小" + item.ruleValue + "个字符";
                        break;
                    case 5:
                        item.defaultValue = "最多" + item.ruleValue + "张";
                        break;
                }
                // Without a listener the dialog still closes and the built item is dropped.
                if (listener != null) {
                    listener.onResult(v, item);
                }
                dismiss();
            }
        });

    }

    public void setListener(PopupHelper.ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * A null item leaves the form untouched. Type ids are distinct, so at most one entry matches
     * and sets both fieldType and the label; an unknown rule keeps the previous choice.
     */
    public void fillForm(FormItem formItem){
        if (formItem != null) {
            nameEdit.setText(formItem.getKey());
            for (LayoutItem item : fieldTypes) {
                TagItem t = (TagItem) item;
                if (formItem.rule == FormatUtil.parseInt(t.getTagId())) {
                    fieldType = formItem.rule + "";
                    typeView.setText(t.getTagName());
                }
            }
            requiredBox.setChecked(formItem.isRequired());
            // Choice and range types get their options back joined, while minimum length and image
            // count get ruleValue. For the other types the rule box keeps whatever it held.
            switch (formItem.rule){
                case 3:
                case 10:
                case 6:
                    valueEdit.setText(FormatUtil.joinStrings(formItem.getRuleData()));
                    break;
                case 4:
                case 5:
                    valueEdit.setText(formItem.ruleValue + "");
                    break;
            }
        }
    }

}
