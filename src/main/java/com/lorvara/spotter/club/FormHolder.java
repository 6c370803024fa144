/*
 * Builds an editable or read-only dynamic form from a list of FormItems, validates it, and uploads
 * its photos before reporting completion. bind inflates one child holder per item by rule code and
 * keeps the editable photo holders, in form order, in photoHolders. submit turns each photo
 * holder's selection into SpotPhotos stored on its item and queues uploads whose jobs carry that
 * holder's index. The uploader calls back onItemDone per photo and onAllDone at the end. Progress
 * and picker results reach the UI through one Handler registered under this holder's hash code.
 */
package com.lorvara.spotter.club;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.controller.PhotoSelectorActivity;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormHolder extends BaseViewHolder implements UploadManager.UploadListener {
    public LinearLayout formLayout;

    /**
     * The list from the last bind; validate walks it and returns no error when it is null.
     */
    ArrayList<FormItem> items;
    int formType = 1; // 2: 只读展示
    /**
     * The position of a holder in this list is the first argument of each UploadJob it produces,
     * and onItemDone looks a holder up by the finished item's group.
     */
    ArrayList<PhotoFieldHolder> photoHolders = new ArrayList<PhotoFieldHolder>();
    UploadManager uploader = new UploadManager();
    WaitingDialog progressDialog;
    View.OnClickListener onFinishListener;
    Handler handler;
    /**
     * The photo field whose add entry was tapped last; the photos-selected message adds the picked
     * album list to it.
     */
    PhotoFieldHolder pendingPhotoHolder;

    public FormHolder(View view) {
        super(view);
        uploader.setListener(this);

        progressDialog = new WaitingDialog(itemView.getContext());
        // Cancelling the wait dialog cancels all queued uploads and then dismisses it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(uploader!=null) uploader.cancelAll();
                dialog.dismiss();
            }
        });

        // The no-argument Handler uses the constructing thread's looper. totalCount and
        // currentIndex persist across messages, so each progress message can show current/total,
        // e.g. 3/7 after a total of 7.
        handler = new Handler() {
            private int totalCount = 0;
            private int currentIndex = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4239: // photos selected
                        // The picker's result arrives through the application's album list, not
                        // inside the message.
                        List<PhotoItem> list = ((LocoApplication) itemView.getContext().getApplicationContext()).getAlbumList();
                        if (pendingPhotoHolder != null)
                            pendingPhotoHolder.addPhotos(list);
                        break;
                    case 5096: // total upload count
                        totalCount = msg.arg1;
                        break;
                    case 5097: // upload progress
                        currentIndex = msg.arg1;
                        progressDialog.setMessage(itemView.getContext().getString(R.string.str_waitingsave1)+" " + currentIndex + "/" + totalCount + " " + itemView.getContext().getString(R.string.str_waiting));
                        break;
                    case 4097: // show progress
                        if (progressDialog != null) {
                            progressDialog.setMessage(itemView.getContext().getString(R.string.str_waitingsave));
                            progressDialog.show();
                        }
                        break;
                    case 4099: // hide progress
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        break;
                }
            }
        };
        // It is registered under this holder's hash code, the same key that recycle uses to
        // unregister it.
        HandlerRegistry.register(handler, hashCode());
    }

    @Override
    public void initViews(View view) {
        formLayout = (LinearLayout) view.findViewById(R.id.layout_form);
    }

    public void setFormType(int type) {
        formType = type;
    }

    @Override
    public void bind(Object object, int position) {
        // The bound object must be an ArrayList of FormItem. Earlier child views and photo holders
        // are dropped first, so a rebind starts with no photo holders.
        items = (ArrayList<FormItem>) object;
        formLayout.removeAllViews();
        photoHolders.clear();
        if (items == null || items.size() <= 0) return;
        for (int index = 0; index < items.size(); index++) {
            FormItem item = items.get(index);
            View view;
            // Read-only mode shows photo fields without the add entry and every other rule as
            // plain info text. No photo holders are collected, so submit skips uploading.
            if (formType == 2) {
                switch (item.getRule()) {
                    case 5: // pictures
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_form_pics, null, false);
                        PhotoFieldHolder holder = new PhotoFieldHolder(view);
                        holder.setShowAdd(false);
                        holder.setEditable(false);
                        holder.bind(item, index);
                        formLayout.addView(view);
                        break;
                    default:
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_form_info, null, false);
                        InfoFieldHolder infoHolder = new InfoFieldHolder(view);
                        infoHolder.bind(item, index);
                        formLayout.addView(view);
                        break;
                }
            } else {
                switch (item.getRule()) {
                    case 3: // single choice
                    case 10: // multiple choice
                        // A choice field is shown only when its option list is non-null. The item
                        // is set as the list holder's tag so the click handler can get it back
                        // from the clicked view.
                        if (item.getRuleData() != null && item.getRuleData().size() >= 0) {
                            view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_form_choices, null, false);
                            TagListHolder listHolder = new TagListHolder(view);
                            listHolder.setItemLayout(R.layout.tiled_textitem_stroke_gray_greendim_r4);
                            listHolder.setMultiSelect((10 == item.getRule()) ? true : false);
                            if (item.isRequired()) {
                                listHolder.setTitle(item.getKey() + "*");
                            } else {
                                listHolder.setTitle(item.getKey());
                            }
                            listHolder.setTag(item);
                            listHolder.bind(item.getRuleData(), index);
                            listHolder.setClickListener(new ClickListener() {
                                @Override
                                public void onClick(View view, Object object, int index) {
                                    // Single choice stores the tapped option as the value.
                                    // Multiple choice toggles it in the comma-split value and
                                    // joins the list back with FormatUtil: with "a,b", a tap on
                                    // "b" leaves ["a"] and a tap on "c" gives a, b, c.
                                    if (view.getTag() != null && view.getTag() instanceof FormItem) {
                                        FormItem item = (FormItem) view.getTag();
                                        if (item.getRule() == 3) {
                                            item.setDefaultValue((String) object);
                                        } else {
                                            // 多选处理
                                            String defaultValue = item.getDefaultValue();
                                            ArrayList<String> values = new ArrayList<>(Arrays.asList(defaultValue.split(",")));
                                            if (values.contains(object)) {
                                                values.remove(object);
                                            } else {
                                                values.add((String) object);
                                            }
                                            item.setDefaultValue(FormatUtil.joinStrings(values));
                                        }
                                    }
                                }
                            });
                            formLayout.addView(view);
                        }
                        break;
                    case 6: // plus / minus
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_form_plus_minus, null, false);
                        PlusMinusHolder plusMinusHolder = new PlusMinusHolder(view);
                        plusMinusHolder.bind(item, index);
                        formLayout.addView(view);
                        break;
                    case 5: // pictures
                        // ruleValue is the maximum number of photos. A limit of 0 or less hides
                        // the field and keeps it out of photoHolders, so it is never uploaded.
                        if (item.getRuleValue() <= 0) {
                            break;
                        }
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_form_pics, null, false);
                        PhotoFieldHolder picsHolder = new PhotoFieldHolder(view);
                        picsHolder.bind(item, index);
                        picsHolder.setClickListener(new ClickListener() {
                            @Override
                            public void onClick(View view, Object object, int index) {
                                // Index -3 marks the add entry. The picker may return only the
                                // remaining slots, e.g. a limit of 9 with 3 photos gives maxNum 6;
                                // with no slots left nothing opens. The holder is remembered so
                                // the photos-selected message knows where to add the picks.
                                if (index == -3) {
                                    PhotoFieldHolder holder = (PhotoFieldHolder) object;
                                    int remains = holder.getFormItem().getRuleValue() - holder.getPhotoCount();
                                    if (remains > 0) {
                                        Intent intent = new Intent(view.getContext(), PhotoSelectorActivity.class);
                                        intent.putExtra("maxNum", remains);
                                        intent.putExtra("onlyImage", true);
                                        intent.putExtra("topRightAction", itemView.getContext().getString(R.string.done));
                                        itemView.getContext().startActivity(intent);
                                        pendingPhotoHolder = holder;
                                    }
                                }
                            }
                        });
                        photoHolders.add(picsHolder);
                        formLayout.addView(view);
                        break;
                    case 8: // address
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_form_address, null, false);
                        PartyCityHolder locationHolder = new PartyCityHolder(view);
                        locationHolder.bind(item, index);
                        locationHolder.setHandler(handler);
                        formLayout.addView(view);
                        break;
                    case 9: // info only
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_form_info, null, false);
                        InfoFieldHolder infoHolder = new InfoFieldHolder(view);
                        infoHolder.bind(item, index);
                        formLayout.addView(view);
                        break;
                    default:
                        // Every rule without its own case here, including 1, 2, 4 and 7, is edited
                        // in a text field.
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_form_et, null, false);
                        FormItemViewHolder vHolder = new FormItemViewHolder(view);
                        vHolder.bind(item, index);
                        formLayout.addView(view);
                        break;
                }
            }
        }
    }

    /**
     * A validation error is only shown as a toast and nothing is uploaded. Without photo fields
     * the form finishes at once.
     */
    public void submit() {
        String error = validate();
        if (StringUtil.isNotEmpty(error)) {
            HandlerRegistry.showToast(itemView.getContext(), error);
        } else {
            if (photoHolders == null || photoHolders.size() <= 0) {
                onAllDone();
                return;
            }

            // The wait dialog is requested before any job is queued.
            HandlerRegistry.sendEmpty(handler, 4097);
            uploader.removeCancelledOrEmpty();
            // Handle Photos
            for (int index = 0; index < photoHolders.size(); index++) {
                PhotoFieldHolder holder = photoHolders.get(index);
                ArrayList<PhotoItem> list = holder.getSelectedPhotos();
                if (list == null) continue;

                ArrayList<SpotPhoto> contentItems = new ArrayList<>();
                FormItem item = holder.getFormItem();
                if (item == null) continue;

                // Each selected photo becomes a SpotPhoto whose position is its index in the
                // selection. The new list replaces the item's photos even when it is empty, and
                // onItemDone later patches this same list.
                for (int i = 0; i < list.size(); i++) {
                    SpotPhoto cItem = (SpotPhoto) ContentItem.createFromPhotoFlag(list.get(i), false);
                    cItem.setPosition(i); // 使用图片在列表中的位置
                    contentItems.add(cItem);
                }
                item.setItems(contentItems);
                if (contentItems == null || contentItems.size() <= 0)
                    continue;
                for (int i = 0; i < contentItems.size(); i++) {
                    SpotPhoto cItem = contentItems.get(i);
                    // Only photos whose order is -1 are queued. Each job carries the photo
                    // holder's index, the photo's position, its path label and its orientation.
                    if (cItem.getOrder() == -1) {
                        uploader.submit(new UploadJob(index, i, cItem.getLabel2(), cItem.getOrientation()));
                    }
                }

            }
            // The total goes to the progress display first. If the completed count already equals
            // the task count, the form finishes here without waiting for an upload callback.
            HandlerRegistry.sendWithArgs(handler, 5096, uploader.getTaskCount(), 0);
            if (uploader.getCompletedCount() == uploader.getTaskCount())
                onAllDone();
        }
    }

    /**
     * Checks only required items, in list order, and returns the first message, or an empty string
     * when all pass. Rules 10, 6 and 9 fall to the default non-empty check.
     */
    String validate() {
        if (items != null) {
            for (FormItem item : items) {
                if (!item.isRequired()) continue;
                switch (item.getRule()) {
                    case 2: // email
                        if (StringUtil.isNotEmpty(item.getDefaultValue()) && StringUtil.isEmail(item.getDefaultValue())) {

                        } else {
                            return "Email格式不正确";
                        }
                        break;
                    case 1: // phone
                        if (StringUtil.isNotEmpty(item.getDefaultValue()) && StringUtil.isPhoneNumber(item.getDefaultValue())) {

                        } else {
                            return "手机号码格式不正确";
                        }
                        break;
                    case 3: // single choice
                        if (StringUtil.isNotEmpty(item.getDefaultValue())) {
                        } else {
                            return "请选择" + item.getKey();
                        }
                        break;
                    case 5: // pictures
                        // A required photo field without a holder, such as one hidden by a zero
                        // limit, passes.
                        if (photoHolders != null) {
                            PhotoFieldHolder photoHolder = findPhotoHolder(item);
                            if (photoHolder != null) {
                                ArrayList<PhotoItem> photoItems = photoHolder.getSelectedPhotos();
                                if (photoItems == null || photoItems.size() <= 0) {
                                    return "请至少添加一张图片";
                                }
                            }
                        }
                        break;
                    case 4: // minimum length
                        // Rule 4 treats ruleValue as a minimum length, e.g. a limit of 5 rejects
                        // "abc", which has 3 characters.
                        if (item.getDefaultValue() != null && item.getDefaultValue().length() >= item.getRuleValue()) {

                        } else {
                            return item.getKey() + "不少于"+item.getRuleValue()+"字";
                        }
                        break;
                    case 8: // address
                        // getDetail creates an empty address when none is set, so an untouched
                        // field fails here with the region message and not with a null pointer.
                        if (!StringUtil.isNotEmpty(item.getDetail().getRegionName())) {
                            return "请选择省/市/区";
                        }
                        if (!StringUtil.isNotEmpty(item.getDetail().getAddress())) {
                            return "请填写详细地址";
                        }
                        break;
                    case 7: // number
                        if (StringUtil.isNumber(item.getDefaultValue())) {

                        } else {
                            return "请填写数字";
                        }
                        break;
                    default:
                        if (StringUtil.isNotEmpty(item.getDefaultValue())) {

                        } else {
                            return formLayout.getContext().getString(R.string.input) + " " + item.getKey();
                        }
                }
            }
        }
        return "";
    }

    /**
     * Matches by identity, since each holder keeps the same FormItem instance it was bound to.
     */
    private PhotoFieldHolder findPhotoHolder(FormItem item) {
        if (item == null) return null;
        // Find corresponded PhotoFieldHolder
        if (photoHolders != null && photoHolders.size() > 0) {
            for (PhotoFieldHolder holder : photoHolders) {
                if (item == holder.getFormItem()) {
                    return holder;
                }
            }
        }
        return null;
    }


    public void setOnFinishListener(View.OnClickListener listener) {
        onFinishListener = listener;
    }

    /**
     * The finished item's group selects the photo holder by position. createFromList builds the
     * uploaded entry, and its weight is the index it replaces in the item's photo list, which
     * keeps the list order. Each replacement sends a progress message carrying the given progress.
     */
    @Override
    public void onItemDone(com.lorvara.spotter.datacenter.PhotoItem item, int progress) {
        if (photoHolders == null || photoHolders.size() < 0) return;
        PhotoFieldHolder holder = null;
        if (item != null) holder = photoHolders.get(item.group);
        if (holder != null) {
            FormItem fitem = holder.getFormItem();
            if (fitem != null) {
                ArrayList<SpotPhoto> photoItems = fitem.getItems();
                ContentItem newItem = ContentItem.createFromList(item, photoItems);
                if (newItem != null) {
                    photoItems.remove(newItem.getWeight());
                    photoItems.add(newItem.getWeight(), (SpotPhoto) newItem); // 替换列表中的项目
                    HandlerRegistry.sendWithArgs(handler, 5097, progress, 0);
                }
            }
        }
    }

    @Override
    public void onAllDone() {
        // The finish listener receives this holder's item view and runs before the hide message is
        // sent.
        if (onFinishListener != null) onFinishListener.onClick(itemView);
        HandlerRegistry.sendEmpty(handler, 4099);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Removes the handler that the constructor registered under the same hash code.
        HandlerRegistry.unregister(this.hashCode());
    }
}
