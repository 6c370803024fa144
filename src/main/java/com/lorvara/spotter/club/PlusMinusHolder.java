/*
 * Drives a numeric stepper field whose value lives as text in the FormItem. bind derives an
 * allowed range from the rule data, clamps the stored value into it, shows it, and half a second
 * later reports the item to the click listener. The plus and minus buttons move the value by one
 * within the range and ask an optional RangeListener whether the change is allowed. If it is, they
 * write the value back, show it and report it.
 */
package com.lorvara.spotter.club;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.listener.RangeListener;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;

public class PlusMinusHolder extends BaseViewHolder {
    TextView titleView;
    View plusButton;
    View minusButton;
    TextView valueView;

    FormItem formItem;
    int[] range = new int[2]; // 两个值表示范围
    RangeListener limitChecker; // 值变化检查
    Handler handler; // 延后触发点击

    public PlusMinusHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        plusButton = view.findViewById(R.id.tv_plus);
        minusButton = view.findViewById(R.id.tv_minus);
        valueView = (TextView) view.findViewById(R.id.tv_num);

        // At the upper bound the value stays put, e.g. 5 with range [0,5]. The checker still sees
        // (5,5), and if it agrees the item is written and reported again.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int cValue = FormatUtil.parseInt(formItem.getDefaultValue());
                int oldValue = cValue;
                if (cValue + 1 <= range[1])
                    cValue++; // 增加
                if (limitChecker == null || limitChecker.canChange(oldValue, cValue)) {
                    formItem.setDefaultValue("" + cValue);
                    valueView.setText("" + cValue);
                    if (clickListener != null)
                        clickListener.onClick(view, formItem, 0);
                }
            }
        });

        // Mirrors the plus button: at the lower bound the value is kept and still passed through
        // the checker.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int cValue = FormatUtil.parseInt(formItem.getDefaultValue());
                int oldValue = cValue;
                if (cValue - 1 >= range[0])
                    cValue--; // 减少
                if (limitChecker == null || limitChecker.canChange(oldValue, cValue)) {
                    formItem.setDefaultValue("" + cValue);
                    valueView.setText("" + cValue);
                    if (clickListener != null)
                        clickListener.onClick(view, formItem, 0);
                }
            }
        });
    }

    @Override
    public void bind(Object object, int index) {
        formItem = (FormItem) object;
        if (titleView != null)
            titleView.setText(formItem.getKey()); // 标题

        // 范围数据
        ArrayList<String> nums = formItem.getRuleData();
        // No data gives [0,1], and one entry n gives [0,n]. Two entries give [first,second], with
        // the top raised to at least 0 and the bottom lowered to the top, e.g. ["4","2"] becomes
        // [2,2]. An empty list leaves range as it was, which is [0,0] on a fresh holder.
        if (nums == null) {
            range[0] = 0;
            range[1] = 1;
        } else if (nums.size() == 1) {
            range[0] = 0;
            range[1] = FormatUtil.parseInt(nums.get(0));
        } else if (nums.size() >= 2) {
            range[0] = FormatUtil.parseInt(nums.get(0));
            range[1] = FormatUtil.parseInt(nums.get(1));
            if(range[1]<0) range[1] = 0;
            if(range[0]>range[1]) range[0] = range[1];
        }

        // 初始化数据合理化并显示
        int cValue = FormatUtil.parseInt(formItem.getDefaultValue());
        if(cValue<range[0]) cValue = range[0];
        if(cValue>range[1]) cValue = range[1];
        formItem.setDefaultValue(""+cValue);
        valueView.setText(""+cValue);
        // 触发点击事件
        final FormItem boundItem = formItem;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(clickListener!=null) clickListener.onClick(null, boundItem, 0);
            }
        }, 500L);
    }

    public void setLimitChecker(RangeListener listener) {
        limitChecker = listener;
    }

    /**
     * Posts to handler when one is set and otherwise to the item view's queue. A null runnable is
     * ignored.
     */
    void postDelayed(Runnable runnable, long delay) {
        if (runnable != null) {
            if (handler != null) {
                handler.postDelayed(runnable, delay);
            } else {
                itemView.postDelayed(runnable, delay);
            }
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        handler = null;
    }
}
