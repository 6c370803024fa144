/*
 * Collects a verification application and submits it in two stages: it uploads the chosen photos,
 * then posts a certification request. The verification type decides which text rows and photo
 * slots are built. Photo picking is indirect. A slot click stores the target ImageView in
 * currentPhotoView and opens the picker, and the choice comes back as a handler message that fills
 * that slot. On confirm, personalInfo (and orgInfo for types 2 and 3) is built from formItems by
 * index and the uploads are queued. onItemDone swaps each uploaded photo into its list, and
 * onAllDone posts the JSON request, whose reply returns through the onItemEvent overloads.
 */
package com.lorvara.spotter.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.FormItem;
import com.lorvara.spotter.club.FormItemViewHolder;
import com.lorvara.spotter.club.OrderItem;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.CertificateInfo;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.PhotoItem;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.spotter.datacenter.VipCertRequest;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VerifyActivity extends BaseActivity implements ItemEventListener,UploadManager.UploadListener{
    int verifyType;//1 个人认证，2 组织认证，3 企业认证
    LinearLayout contentLayout;
    View photo1Layout,photo3Layout;
    TextView photoTipView;
    ImageView photoView1;
    ImageView photoView2;
    ImageView photoView3;
    /**
     * The picked photo for each slot, null until the picker returns. Slot 1 and slot 2 both go
     * into the personal image list; slot 3 goes into the organization list.
     */
    SpotPhoto personalPhoto,orgPhoto,businessPhoto;

    /**
     * A visible plus icon means its slot has no photo yet. The confirm handler tests this
     * visibility rather than the photo fields.
     */
    View plusView1,plusView2,plusView3;
    CheckBox agreeCheckBox;
    TextView protocolView;
    View confirmButton;
    /**
     * The order of the rows matters: the confirm handler reads values by position, and indices 0
     * to 2 are the operator's name, ID and phone for every type.
     */
    ArrayList<FormItem> formItems;

    /**
     * personalInfo is rebuilt on every confirm; orgInfo is only built for types 2 and 3.
     * onItemDone writes upload results back into their image lists.
     */
    CertificateInfo personalInfo,orgInfo;
    View.OnClickListener photoClickListener;

    Handler handler;
    UploadManager uploadManager;
    WaitingDialog waitingDialog;
    /**
     * Set by a slot click just before the picker opens. The handler compares it by identity
     * against the three ImageViews to decide which photo field to fill.
     */
    ImageView currentPhotoView;//用于区分当前需要处理的photo


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_verify);
        // Falls back to 1 (personal) when the extra is missing.
        verifyType = getIntent().getIntExtra("verifyType",1);
        // Must exist before bindActionBarViews, which fills it. setListeners comes after because
        // it needs the views found there.
        formItems = new ArrayList<>();
        bindActionBarViews();
        setListeners();
        uploadManager = new UploadManager();
        uploadManager.setListener(this);
        waitingDialog = new WaitingDialog(this);
        // Cancelling the waiting dialog cancels every queued upload, so onAllDone is not reached
        // for that attempt.
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(uploadManager!=null){
                    uploadManager.cancelAll();
                }
                dialog.dismiss();
            }
        });


        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Handles message 4239 from the registry: the first photo in the data center's
                    // current selection goes into the slot recorded in currentPhotoView. With no
                    // selection or no recorded slot, nothing changes.
                    case 4239:
                        List<com.lorvara.photoselector.model.PhotoItem> list = dataCenter.getSelectedPhotos();
                        if(list!=null && list.size()>0 && currentPhotoView!=null){
                            SpotPhoto photo = (SpotPhoto) ContentItem.createFromPhotoFlag(list.get(0),false);
                            if(currentPhotoView == photoView1){
                                personalPhoto = photo;
                                plusView1.setVisibility(View.GONE);
                            }else if(currentPhotoView == photoView2){
                                orgPhoto = photo;
                                plusView2.setVisibility(View.GONE);
                            }else if(currentPhotoView == photoView3){
                                businessPhoto = photo;
                                plusView3.setVisibility(View.GONE);
                            }
                            // Clears the old picture first so it does not stay on screen while the
                            // new image loads.
                            currentPhotoView.setImageResource(0);
                            ImageLoader.getInstance().displayImage(RemoteServer.getInstance().getImageUri(photo.getLabel2()),currentPhotoView);

                        }
                        break;
                }
            }
        };
        // Registered under hashCode so that onDestroy can remove it with the same key.
        HandlerRegistry.register(handler,hashCode());
    }



    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        protocolView.setText(SpanUtils.createColorSpanAt("同意《Spotter认证服务协议》","《Spotter认证服务协议》",0xff4a90e2));
        confirmButton = findViewById(R.id.tv_confirm);
        contentLayout = (LinearLayout) findViewById(R.id.layout_contents);
        photo3Layout = findViewById(R.id.layout_photo3);
        photo1Layout = findViewById(R.id.layout_photo1);
        photoTipView = (TextView) findViewById(R.id.tv_photo_tip);
        photoView1 = (ImageView) findViewById(R.id.image);
        photoView2 = (ImageView) findViewById(R.id.image2);
        photoView3 = (ImageView) findViewById(R.id.image3);
        plusView1 = findViewById(R.id.iv_plus);
        plusView2 = findViewById(R.id.iv_plus2);
        plusView3 = findViewById(R.id.iv_plus3);
        // The type sets the title, which photo rows are shown and the form keys. An unknown type
        // adds no rows and leaves the title unchanged.
        switch (verifyType){
            case 1:
                titleView.setText("申请个人认证");
                photo3Layout.setVisibility(View.GONE);
                photo1Layout.setVisibility(View.VISIBLE);

                FormItem item = new FormItem();
                item.setKey("真实姓名");
                formItems.add(item);
                item = new FormItem();
                item.setKey("身份证号码");
                formItems.add(item);
                item = new FormItem();
                item.setKey("手机号");
                formItems.add(item);
                break;
            case 2:
                titleView.setText("申请组织认证");
                photo1Layout.setVisibility(View.VISIBLE);
                item = new FormItem();
                item.setKey("运营者");
                formItems.add(item);
                item = new FormItem();
                item.setKey("运营者身份证");
                formItems.add(item);
                item = new FormItem();
                item.setKey("运营者手机号");
                formItems.add(item);
                item = new FormItem();
                item.setKey("组织机构名称");
                formItems.add(item);
                item = new FormItem();
                item.setKey("组织机构代码");
                formItems.add(item);
                item = new FormItem();
                item.setKey("机构负责人");
                formItems.add(item);
                break;
            case 3:
                titleView.setText("申请企业认证");
                photo1Layout.setVisibility(View.VISIBLE);
                photo3Layout.setVisibility(View.VISIBLE);
                // Only type 3 relabels the extra photo row, as the business licence.
                photoTipView.setText("工商营业执照");
                item = new FormItem();
                item.setKey("运营者");
                formItems.add(item);
                item = new FormItem();
                item.setKey("运营者身份证");
                formItems.add(item);
                item = new FormItem();
                item.setKey("运营者手机号");
                formItems.add(item);
                item = new FormItem();
                item.setKey("企业全称");
                formItems.add(item);
                item = new FormItem();
                item.setKey("统一社会信用码");
                formItems.add(item);
                item = new FormItem();
                item.setKey("企业法人");
                formItems.add(item);
                break;
            default:
                break;
        }

        // One inflated row per item, added in list order, so the screen order matches the indices
        // read on confirm.
        for(FormItem formItem:formItems){
            addFormItemView(formItem);
        }
    }

    void addFormItemView(FormItem item){
        View view = LayoutInflater.from(this).inflate(R.layout.item_form_et,null,false);
        FormItemViewHolder formItemViewHolder = new FormItemViewHolder(view);
        formItemViewHolder.bind(item, 0);
        contentLayout.addView(view);
    }

    void setListeners(){
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),TBSWebViewActivity.class);
                intent.putExtra("title","Spotter认证服务协议");
                intent.putExtra("uri","file:///android_asset/vip.html");
                startActivity(intent);
            }
        });
        // Shared picker launcher limited to one image. Every slot listener sets currentPhotoView
        // before calling it.
        photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),PhotoSelectorActivity.class);
                intent.putExtra("maxNum",1);
                intent.putExtra("onlyImage",true);
                intent.putExtra("topRightAction","确定");
                startActivity(intent);
            }
        };

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: agreement, front photo, back photo, licence (type 3
                // only), then each row in list order. The first failure shows a toast and stops;
                // for example, a type 1 form with both photos and an empty phone row shows the
                // prompt for 手机号.
                if(!agreeCheckBox.isChecked()){
                    HandlerRegistry.showToast(v.getContext(),"请先阅读并同意认证服务协议");
                    return;
                }
                if(plusView1.getVisibility()==View.VISIBLE){
                    HandlerRegistry.showToast(v.getContext(),"请上传证件正面照片");
                    return;
                }
                if(plusView2.getVisibility()==View.VISIBLE){
                    HandlerRegistry.showToast(v.getContext(),"请上传证件背面照片");
                    return;
                }
                if(verifyType == 3 && plusView3.getVisibility()==View.VISIBLE){
                    HandlerRegistry.showToast(v.getContext(),"请上传工商营业执照照片");
                    return;
                }
                for(FormItem item:formItems){
                    if(!StringUtil.isNotEmpty(item.getDefaultValue())){
                        HandlerRegistry.showToast(v.getContext(),"请填写"+item.getKey());
                        return;
                    }
                }
                // The name value goes into both name and userName. The images are ordered front
                // then back, at list positions 0 and 1.
                personalInfo = new CertificateInfo();
                personalInfo.setServiceType("1");
                personalInfo.setName(formItems.get(0).getDefaultValue());
                personalInfo.setUserName(formItems.get(0).getDefaultValue());
                personalInfo.setCertNo(formItems.get(1).getDefaultValue());
                personalInfo.setContact(formItems.get(2).getDefaultValue());
                ArrayList<SpotPhoto> personalImages = new ArrayList<>();
                personalImages.add(personalPhoto);
                personalImages.add(orgPhoto);
                personalInfo.setImgs(personalImages);
                // Type 2 reads the organization code at index 4 and the responsible person at 5.
                // Type 3 reads the credit code at 4 and the legal person at 5.
                if(verifyType == 2 || verifyType == 3){
                    // The organization name is row 3, and the record carries the single licence
                    // photo at position 0.
                    orgInfo = new CertificateInfo();
                    orgInfo.setServiceType("2");
                    orgInfo.setName(formItems.get(3).getDefaultValue());
                    if(verifyType == 2){
                        orgInfo.setCertNo(formItems.get(4).getDefaultValue());
                        orgInfo.setUserName(formItems.get(5).getDefaultValue());
                    }else if(verifyType==3){
                        orgInfo.setCertNo(formItems.get(4).getDefaultValue());
                        orgInfo.setUserName(formItems.get(5).getDefaultValue());
                    }
                    ArrayList<SpotPhoto> imgs = new ArrayList<>();
                    imgs.add(businessPhoto);
                    orgInfo.setImgs(imgs);
                }
                waitingDialog.show();
                // Clears cancelled or empty jobs left from an earlier attempt so that the
                // completed and total counts describe only this submission.
                uploadManager.removeCancelledOrEmpty();
                // The first argument, 1 for personal and 2 for organization, lines up with the
                // group test in onItemDone that picks which image list to update.
                uploadManager.submit(new UploadJob(1,0,personalPhoto.getLabel2(),0));
                uploadManager.submit(new UploadJob(1,1,orgPhoto.getLabel2(),0));
                if(businessPhoto!=null && (verifyType == 2 || verifyType == 3)){
                    uploadManager.submit(new UploadJob(2,0,businessPhoto.getLabel2(),0));
                }
                // If the counts already match at this point, onAllDone is called directly;
                // otherwise the upload listener is relied on to call it.
                if(uploadManager.getCompletedCount()==uploadManager.getTaskCount()){
                    onAllDone();
                }
            }
        });

        // The plus icons and the image views each record their own target slot before opening the
        // picker, so tapping a filled photo replaces it.
        plusView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPhotoView = photoView1;
                photoClickListener.onClick(v);
            }
        });
        plusView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPhotoView = photoView2;
                photoClickListener.onClick(v);
            }
        });
        plusView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPhotoView = photoView3;
                photoClickListener.onClick(v);
            }
        });

        photoView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPhotoView = photoView1;
                photoClickListener.onClick(v);
            }
        });
        photoView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPhotoView = photoView2;
                photoClickListener.onClick(v);
            }
        });
        photoView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPhotoView = photoView3;
                photoClickListener.onClick(v);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler under the key it was registered with and shuts down the upload
        // manager.
        HandlerRegistry.unregister(hashCode());
        if (uploadManager != null) uploadManager.shutdown();
    }

    @Override
    public void onItemDone(PhotoItem photoItem,int groupId) {
        List<SpotPhoto> spotPhotos;
        if(photoItem.group==1){
            spotPhotos=personalInfo.getImgs();
        }else{
            spotPhotos = orgInfo.getImgs();
        }
        SpotPhoto spotPhoto = (SpotPhoto) ContentItem.createFromList(photoItem,spotPhotos);
        if(spotPhoto!=null){
            spotPhotos.remove(spotPhoto.getWeight());
            spotPhotos.add(spotPhoto.getWeight(),spotPhoto);
        }
    }

    @Override
    public void onAllDone() {
        // Runs the request on the main thread whether it is reached from the upload listener or
        // directly from the confirm handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VipCertRequest request = new VipCertRequest();
                // The type is sent as a string. The data is a JSON array string holding the
                // personal record, followed by the organization record for types 2 and 3.
                request.setCertType(""+ verifyType);
                JSONArray array = new JSONArray();
                array.put(personalInfo.toJson());
                if(verifyType == 2 || verifyType == 3){
                    array.put(orgInfo.toJson());
                }
                request.setData(array.toString());
                // Request code 200 is the value the three-argument onItemEvent switches on.
                RequestHelper.postRequest(200,request,VerifyActivity.this);
            }
        });
    }

    @Override
    public void onItemEvent(int whatRequest) {
        if(waitingDialog!=null){
            waitingDialog.show();
        }
    }

    @Override
    public void onItemEvent(int whatRequest, Object item, Object request) {
        if(waitingDialog!=null){
            waitingDialog.dismiss();
        }
        // Only code 200 is handled. A reply without an error closes the screen, but the success
        // toast and broadcast 4436 happen only when the state code is 1. An error reply shows its
        // message and keeps the form open.
        switch (whatRequest){
            case 200:
                OrderItem orderItem = (OrderItem) item;
                if(!orderItem.hasError()){
                    if(orderItem.getStateCode()==1){
                        HandlerRegistry.showToast(VerifyActivity.this,"提交成功，待审核！");
                        HandlerRegistry.broadcastEmpty(4436);
                    }
                    finish();
                }else{
                    HandlerRegistry.showToast(VerifyActivity.this,orderItem.getMessage());
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int whatRequest, Object item) {
        if(waitingDialog!=null){
            waitingDialog.dismiss();
        }
        HandlerRegistry.showToast(VerifyActivity.this,getString(R.string.neterror));
    }
}
