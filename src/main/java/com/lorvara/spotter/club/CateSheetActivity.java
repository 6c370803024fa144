/*
 * Category picker sheet: it configures the inherited SheetActivity with data type 123, item view
 * type 24 and a four-column grid, loads categories through PartyCatListRequest, and toggles each
 * tapped item's selected flag. Categories passed in under "selectCates" are re-marked when the
 * list arrives, and the confirm button returns the currently selected items under that same key,
 * so a caller can hand back a previous result. "maxNum" caps how many may be selected.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SheetActivity;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.TagItem;

import java.util.ArrayList;

/**
 * 聚局分类选择二级界面
 */
public class CateSheetActivity extends SheetActivity {

    /**
     * Selection cap; -1, also the default when the extra is missing, disables the check.
     */
    int maxNum;

    /**
     * Previous selection from the caller; null when the extra is absent, in which case nothing is
     * restored.
     */
    ArrayList<TagItem>selectedCates;

    @Override
    public void loadIntentArgs() {

        dataType = 123;
        itemViewType = 24;

        dividerHeight = 1;

        bgColor = 0xffffffff;

        maxNum = getIntent().getIntExtra("maxNum", -1);

        selectedCates = getIntent().getParcelableArrayListExtra("selectCates");

        super.loadIntentArgs();
    }

    @Override
    protected void onSetup() {

        itemClickListener = new BaseViewHolder.ClickListener() {

            @Override
            public void onItemClick(View view, Object item, int position) {

                TagItem cate = (TagItem)item;

                // The count is recomputed from the whole list on each tap. With maxNum 3 and three
                // selected, tapping an unselected item does nothing, while tapping a selected one
                // deselects it and frees a slot.
                int selectedCount = getSelectedCates().size();
                //未达选择上限或此分类已被选中时可切换选中状态
                if ( maxNum == -1 || selectedCount < maxNum || cate.isSelected() ) {

                    cate.setSelected( ! cate.isSelected() );
                    getSheetFragment().notifyDataChanged();
                }
            }
        };

        resultListener = new SheetFragment.ResultListener() {

            @Override
            public void onResult(PagedList result, Object requestParams) {

                //恢复之前的选中项
                if ( selectedCates != null ) {

                    PartyCatList dataList = (PartyCatList)result;

                    // Matching is by tag id, and the inner break marks at most one loaded item per
                    // saved id; saved ids missing from the result are ignored.
                    for ( TagItem srcItem : selectedCates ) {

                        for ( TagItem destItem : dataList ) {

                            if ( destItem.getTagId().equals(srcItem.getTagId()) ) {

                                destItem.setSelected(true);
                                break;
                            }
                        }
                    }
                }
            }
        };

        requestFactory = new SheetFragment.RequestFactory() {

            @Override
            public PagedGeoRequest createRequest(ItemEventListener listener) {

                PartyCatListRequest request = new PartyCatListRequest();

                RequestHelper.getRequest(dataType, request, listener);
                return request;
            }
        };

        layoutManagerProvider = new SheetFragment.LayoutManagerProvider() {

            @Override
            public RecyclerView.LayoutManager createLayoutManager() {

                return new GridLayoutManager(CateSheetActivity.this, 4);
            }
        };
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();

        titleView.setText("选择活动类型");

        rightView.setText("确定");

        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //获取选中列表
                Intent data = new Intent();

                data.putExtra("selectCates", getSelectedCates());

                setResult(RESULT_OK, data);

                finish();
            }
        });
    }

    public ArrayList<TagItem> getSelectedCates() {

        // Selection lives in each TagItem's flag rather than a separate list, so this scans the
        // loader's items on every call and returns a fresh list in list order.
        PartyCatList source = (PartyCatList)getSheetFragment().getLoader();

        ArrayList<TagItem>receiver = new ArrayList<>();

        for ( TagItem item : source ) {

            if ( item.isSelected() ) receiver.add(item);
        }

        return receiver;
    }
}
