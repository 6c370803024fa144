/*
 * Lets the user pick a gender, several interest tags (including typed custom tags) and an optional
 * invite code, then saves them with one update request. onCreate reads any earlier tag choice and
 * the stored gender, wires the views and asks for the tag list; the reply, event 146, fills the
 * tag grid, re-marks earlier choices and appends an add-custom entry. The next button builds an
 * UpdateUserRequest and posts it as event 47. On success the gender is stored and the chosen tags
 * are returned as the activity result. Tag id "-1" marks the add entry, "0" a custom tag, and any
 * other id a tag from the server list.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.TagBackgroundDrawable;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.TagListRequest;
import com.lorvara.spotter.datacenter.TagSelectionResponse;
import com.lorvara.spotter.datacenter.UpdateUserRequest;
import com.lorvara.spotter.dialog.CustomTagDialog;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

public class UserTagChooseAcitivty extends BaseActivity implements ItemEventListener {

    TagListHolder tagsView;
    TextView maleView,femaleView;
    /**
     * allTags is shared by the list reply and the custom-tag dialog; its last element is the "-1"
     * add entry, and custom tags are inserted before it.
     */
    ArrayList<TagItem> allTags,selectedTags;

    View inviteLayout,bottomLayout;
    EditText inviteCodeEdit;

    ImageView nextButton;

    /**
     * The male view sets "1" and the female view "2"; it starts as the stored gender.
     */
    String gender;
    /**
     * Decides whether the right action button saves or skips, and whether the bottom bar shows.
     */
    boolean fromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_user_tag_choose);

        // Null when the caller passes no tags; the tag-list reply checks for that.
        selectedTags = getIntent().getParcelableArrayListExtra("tags");
        gender = AppPreferences.getGender(this);
        fromSetting = getIntent().getBooleanExtra("fromSetting",false);
        bindActionBarViews();
        // The reply comes back in onItemEvent as event 146.
        RequestHelper.getRequest(146,new TagListRequest(),this);
    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_user_tagchoose,null);
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        bottomLayout = findViewById(R.id.layout_bottom);
        inviteLayout = findViewById(R.id.layout_invite);
        inviteCodeEdit = (EditText) findViewById(R.id.et_invitecode);
        tagsView = new TagListHolder(findViewById(R.id.layout_tags));
        tagsView.setItemLayout(R.layout.tiled_textitem_usertag_choose);
        tagsView.setMultiSelect(true);
        tagsView.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onClick(View view, Object data, int position) {
                // Only the "-1" add entry opens the dialog; taps on other tags are left to the
                // multi-select holder.
                if("-1".equals(((TagItem)data).getTagId()))
                {
                    CustomTagDialog tagDialog = new CustomTagDialog(UserTagChooseAcitivty.this);
                    tagDialog.setListener(new PopupHelper.ResultCallback() {
                        @Override
                        public void onResult(View v, Object data) {
                            // The new tag gets id "0" and goes just before the add entry. With
                            // four tags plus the add entry, size is 5, idx is 4, the custom tag
                            // takes index 4 and the add entry moves to 5. The view at that index
                            // then gets the yellow custom background.
                            TagItem customItem = new TagItem("0", data.toString());
                            customItem.setSelected(true);
                            int idx = allTags.size()-1;
                            allTags.add(idx,customItem);
                            View favView = tagsView.getItemView(idx, R.layout.tiled_textitem_usertag_choose,customItem);
                            TextView textView = (TextView) favView.findViewById(R.id.textview);
                            if(textView!=null) {
                                textView.setBackgroundDrawable(createTagBackground(true));
                            }
                        }
                    });
                    tagDialog.show();
                }
            }
        });

        maleView = (TextView) findViewById(R.id.tv_male);
        maleView.setBackgroundDrawable(createTagBackground(false));
        femaleView = (TextView) findViewById(R.id.tv_female);
        femaleView.setBackgroundDrawable(createTagBackground(false));

        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleView.setSelected(true);
                femaleView.setSelected(false);
                gender = "1";
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleView.setSelected(false);
                femaleView.setSelected(true);
                gender = "2";
            }
        });
        // From settings it saves through the next button; otherwise it finishes without setting a
        // result.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fromSetting)
                    nextButton.performClick();
                else
                    finish();
            }
        });

        nextButton = (ImageView) findViewById(R.id.iv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateUserRequest request = new UpdateUserRequest();

                String code = inviteCodeEdit.getText().toString();
                if(StringUtil.isNotEmpty(code))
                    request.setInviteCode(code);

                // Server tags go into tagList by id and custom tags into userTags by name, with
                // the leading comma stripped. Ids "3", "0" named "hiking" and "7" give tagList
                // "(3,7)" and userTags "(hiking)"; an id "0" with an empty name lands in tagList
                // as 0. With no selection list neither field is set.
                ArrayList<Object> tags = tagsView.getSelectedTags();
                // Replaced by this submission; returned to the caller only after a successful
                // save.
                selectedTags = new ArrayList<>();
                if(tags!=null)
                {
                    String tagsStr = ""; StringBuilder customStr = new StringBuilder();
                    for(int i=0;i<tags.size();i++)
                    {
                        TagItem item = (TagItem) tags.get(i);
                        if(!"-1".equals(item.getTagId())){
                            // custom tags are sent by name, the others by id
                            if("0".equals(item.getTagId()) && StringUtil.isNotEmpty(item.getTagName()))
                                customStr.append(",").append(item.getTagName());
                            else
                                tagsStr += ","+item.getTagId();
                            selectedTags.add(item);
                        }

                    }
                    if(tagsStr.length()>0)
                        tagsStr = tagsStr.substring(1);
                    String customTagsStr = customStr.toString();
                    if(customTagsStr.length()>0)
                        customTagsStr = customTagsStr.substring(1);
                    request.setTagList("("+tagsStr+")");
                    request.setUserTags("("+customTagsStr+")");
                }
                // Still the stored gender if neither gender view was tapped.
                request.setSex(gender);
                RequestHelper.postRequest(47,request,UserTagChooseAcitivty.this);
            }
        });

        if(fromSetting) {
            rightView.setText(getString(R.string.done));
            bottomLayout.setVisibility(View.GONE);
        }
        else {
            rightView.setText(getString(R.string.pass));
            bottomLayout.setVisibility(View.VISIBLE);
            nextButton.setImageDrawable(new TextCircleDrawable(">",Color.WHITE,
                    CoordTransform.dpToPx(16.0F,nextButton.getContext()),
                    getResources().getColor(R.color.blue)));
        }

        // Runs after the listeners are registered, so the click sets both the selected state and
        // gender.
        if("1".equals(gender)) {
            maleView.performClick();
        }
        else if("2".equals(gender))
            femaleView.performClick();
    }

    void applyGenderNames(ArrayList<TagItem> genders)
    {
        // A list with fewer than two entries is ignored; only ids "1" and "2" rename the gender
        // views.
        if(genders==null || genders.size()<2)
            return;
        for(int i=0;i<genders.size();i++)
        {
            TagItem item = genders.get(i);
            if("1".equals(item.getTagId()))
                maleView.setText(item.getTagName());
            else if("2".equals(item.getTagId()))
                femaleView.setText(item.getTagName());
        }
    }

    /**
     * Yellow fills when favor is true (used for custom tags), red fills otherwise (server tags and
     * the gender views); size values are converted from dp.
     */
    Drawable createTagBackground(boolean favor)
    {
        TagBackgroundDrawable tagBackgroundDrawable = new TagBackgroundDrawable();
        tagBackgroundDrawable.setCornerRadius((float) CoordTransform.dpToPx(4.0F,getBaseContext()));
        tagBackgroundDrawable.setBorderColor(getResources().getColorStateList(R.color.gray_transparent));
        tagBackgroundDrawable.setBorderWidth(CoordTransform.dpToPx(1.0F,getBaseContext()));
        tagBackgroundDrawable.setShadow(0,0.0F,
                CoordTransform.dpToPx(2.0F,getBaseContext()),
                CoordTransform.dpToPx(4.0F,getBaseContext()),
                BlurMaskFilter.Blur.NORMAL);
        if(favor){
            tagBackgroundDrawable.setFillColor(getResources().getColorStateList(R.color.transparent_yellow));
            tagBackgroundDrawable.setPressedFillColor(getResources().getColorStateList(R.color.white_yellow));
        }
        else{
            tagBackgroundDrawable.setFillColor(getResources().getColorStateList(R.color.transparent_red));
            tagBackgroundDrawable.setPressedFillColor(getResources().getColorStateList(R.color.white_red));
        }
        return tagBackgroundDrawable;
    }

    @Override
    public void onItemEvent(int eventIndex) {

    }

    @Override
    public void onItemEvent(int eventIndex, Object item) {

    }

    @Override
    public void onItemEvent(int eventIndex, Object pagedList, Object requestObj) {
        switch (eventIndex)
        {
            // Only a reply without error stores the gender and closes with the chosen tags; on
            // error the screen stays open.
            case 47:
                JsonModel result = (JsonModel) pagedList;
                if(!(result).hasError()) {

                    AppPreferences.setGender(this,gender);

                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("tags",selectedTags);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case 146:
                TagSelectionResponse response = (TagSelectionResponse) pagedList;
                applyGenderNames(response.getSexTags());
                if(response.isNeedInvite())
                    inviteLayout.setVisibility(View.VISIBLE);
                else
                    inviteLayout.setVisibility(View.GONE);
                // selectTag returning false means the earlier tag was not in the new list; custom
                // "0" tags are then re-added as selected, while other unmatched tags are dropped.
                if(selectedTags!=null) {
                    for(TagItem tag:selectedTags) {

                        if(!response.selectTag(tag) && "0".equals(tag.getTagId())) {
                            tag.setSelected(true);
                            response.addResult(tag);
                        }
                    }
                }
                allTags = response.getResults();
                tagsView.clearTags();
                tagsView.setData(allTags);
                // Each tag view is styled by type, custom ones yellow and the rest red.
                if(allTags!=null)
                {
                    for(int i=0;i<allTags.size();i++) {
                        View favView = tagsView.getItemView(i, R.layout.tiled_textitem_usertag_choose, allTags.get(i));
                        View textView = favView.findViewById(R.id.textview);
                        if(textView!=null) {
                            textView.setBackgroundDrawable(createTagBackground("0".equals(allTags.get(i).getTagId())));
                        }
                    }
                    // Appended last, so custom tags added later can be inserted right before it;
                    // it gets a green fill and white text instead of the usual background.
                    TagItem custom = new TagItem("-1", "添加自定义标签");
                    allTags.add(custom);

                    View favView = tagsView.getItemView(allTags.size() - 1, R.layout.tiled_textitem_usertag_choose, custom);
                    TextView textView = (TextView) favView.findViewById(R.id.textview);
                    if(textView!=null) {

                        TagBackgroundDrawable tagBackgroundDrawable = new TagBackgroundDrawable();
                        tagBackgroundDrawable.setCornerRadius((float) CoordTransform.dpToPx(4.0F,getBaseContext()));
                        tagBackgroundDrawable.setShadow(getResources().getColor(R.color.greenlight),0.0F,
                                CoordTransform.dpToPx(2.0F,getBaseContext()),
                                CoordTransform.dpToPx(4.0F,getBaseContext()),
                                BlurMaskFilter.Blur.NORMAL);

                        tagBackgroundDrawable.setSolidColor(getResources().getColor(R.color.greenlight));
                        textView.setBackgroundDrawable(tagBackgroundDrawable);
                        textView.setTextColor(getResources().getColor(R.color.white));
                    }
                }

                break;
        }
    }
}
