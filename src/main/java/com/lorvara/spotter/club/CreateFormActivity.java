/*
 * Edits the list of FormItems for a form template. It starts from the "formItems" intent extra,
 * and each item becomes an inflated row in contentsLayout with an InfoFieldHolder stored in its
 * tag. The add button opens FormItemDialog and appends a row; tapping a row reopens the dialog
 * prefilled for editing; a long press offers delete. addedItems mirrors the rows, and the save
 * button returns it under the same "formItems" key with RESULT_OK.
 */
package com.lorvara.spotter.club;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.util.CoordTransform;

import java.util.ArrayList;

public class CreateFormActivity extends BaseActivity{

    ViewGroup contentsLayout;
    View addButton;
    ArrayList<FormItem> formItems;
    ArrayList<FormItem> addedItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_createform);
        // The extra may be missing, in which case the screen starts with no rows.
        formItems = getIntent().getParcelableArrayListExtra("formItems");
        addedItems = new ArrayList<>();
        // This must run before addFormItem, because it assigns contentsLayout, which addFormItem
        // adds rows to.
        bindActionBarViews();
        if(formItems != null){
            for(int i=0;i<formItems.size();i++){
                addFormItem(formItems.get(i));
            }
        }
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        titleView.setText("报名表模板");
        rightView.setText("保存");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The list returned is addedItems, not formItems, so deletions and additions made
                // here are what the caller receives.
                result.putExtra("formItems",addedItems);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        contentsLayout = (ViewGroup)findViewById(R.id.layout_contents);
        addButton = findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormItemDialog dialog = new FormItemDialog(v.getContext());
                dialog.setListener(new PopupHelper.ResultCallback() {
                    @Override
                    public void onResult(View parentView, Object arg) {
                        // The dialog's result is cast to FormItem and appended as a new row at the
                        // end.
                        addFormItem((FormItem)arg);
                    }
                });
                dialog.show();
            }
        });
    }

    void addFormItem(FormItem item){
        final View view = LayoutInflater.from(CreateFormActivity.this).inflate(R.layout.item_createform_info, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FormItemDialog dialog = new FormItemDialog(v.getContext());
                // The holder stored in the row's tag supplies the current item to prefill the
                // dialog.
                InfoFieldHolder fieldHolder = (InfoFieldHolder)v.getTag();
                dialog.fillForm(fieldHolder.formItem);
                dialog.setListener(new PopupHelper.ResultCallback() {
                    @Override
                    public void onResult(View parentView, Object arg) {
                        InfoFieldHolder fieldHolder = (InfoFieldHolder)view.getTag();
                        // The edited result is bound into the existing holder in place. No new row
                        // is added and the row keeps its position in the layout.
                        fieldHolder.bind(arg, fieldHolder.getAdapterPosition());
                    }
                });
                dialog.show();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final OperationPopup op = new OperationPopup(v.getContext(), 1);
                op.setOption1Text("删除");
                op.setOption1Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View optionView) {
                        InfoFieldHolder fieldHolder = (InfoFieldHolder)view.getTag();
                        // List.remove(Object) drops the first element equal to the holder's item.
                        // Removing the view as well keeps addedItems and the visible rows in step.
                        addedItems.remove(fieldHolder.formItem);
                        contentsLayout.removeView(v);
                        op.dismiss();
                    }
                });
                // The popup opens 100dp to the right and is pulled up by four fifths of the row's
                // height, so it overlaps the pressed row.
                op.showAsDropDown(v, CoordTransform.dpToPx(100, v.getContext()), -v.getMeasuredHeight() * 4 / 5);
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });
        InfoFieldHolder itemHolder = new InfoFieldHolder(view);
        view.setTag(itemHolder);
        // The child count before adding equals the new row's index, e.g. 0 for the first row.
        int index = contentsLayout.getChildCount();
        itemHolder.bind(item, index);
        // Items are appended in the same order as rows, so the saved list follows on-screen order.
        addedItems.add(item);
        contentsLayout.addView(view);
    }
}
