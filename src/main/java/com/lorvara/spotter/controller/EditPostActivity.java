/*
 * Edits a cached post draft: its remark text and a grid of photos and videos that can be reordered
 * by drag, extended through a photo picker, and removed or marked as cover from a long-press
 * popup. The cover is the item whose hidden flag is set, and refreshCover leaves exactly one such
 * item whenever the list is non-empty. Pressing done moves the cover first and hands new photos
 * and videos to the UploadManager. When onAllDone fires, a background thread builds the tag list
 * and posts a NoteUpdateRequest whose reply arrives in onItemEvent. uiHandler carries progress,
 * toast and dismiss messages from those paths to the main thread.
 */
package com.lorvara.spotter.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ThreeOptionHolder;
import com.lorvara.spotter.assembly.ImageStickAdapter;
import com.lorvara.spotter.datacenter.NoteUpdateRequest;
import com.lorvara.spotter.datacenter.PhotoItem;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.ContentHeader;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.SpotVideo;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;
import com.lorvara.util.HandlerRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑点评
 */
public class EditPostActivity extends BaseActivity implements ItemEventListener, UploadManager.UploadListener {

    private ProgressDialog progressDialog;
    private RecyclerView noteList;// 点评
    private ImageStickAdapter imageAdapter;
    private EditText contentEdit; // 推荐
    private Button photoButton; // 选择照片
    private Handler uiHandler;
    /**
     * Working list of the draft's media in display order; its indexes are the positions used by
     * drag, the popup options and upload jobs.
     */
    private List<SpotPhoto> images;
    private PostDetail postDraft;
    private String errorMessage;
    /**
     * Taken from the draft header and passed to the photo picker as post_lat and post_lng.
     */
    private double latitude=0, longitude=0;
    LinearLayout tagsLayout;
    TextView missionTagView;
    PopupWindow operationPopup, maskPopup;
    /**
     * Tags for the update request: results added by onItemDone, then the remark and finished media
     * added by uploadTask. The list is replaced with a new one on every press of done.
     */
    List<ContentItem> tags = new ArrayList<ContentItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_editpost);
        // Without a draft or header the screen keeps only its layout; no adapter, listeners,
        // handler or upload listener are set up.
        postDraft = dataCache.getEditingPost();
        if (postDraft == null || postDraft.getHeader() == null) {
            return;
        }
        latitude = postDraft.getHeader().getLat();
        longitude = postDraft.getHeader().getLng();
        imageAdapter = new ImageStickAdapter(this);
        bindActionBarViews();
        initListeners();
        initHandler();
        loadDraft();
        // Upload progress and completion come back through onItemDone and onAllDone.
        uploader.setListener(this);
    }

    @Override
    protected void bindActionBarViews(){
        super.bindActionBarViews();
        noteList = (RecyclerView) findViewById(R.id.xrcshownote);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        noteList.setLayoutManager(gridLayoutManager);
        rightView.setText(getString(R.string.done));
        contentEdit = (EditText) findViewById(R.id.xetcontent);
        tagsLayout = (LinearLayout) findViewById(R.id.layout_tags);
        missionTagView = (TextView) findViewById(R.id.tv_missiontag);
        photoButton = (Button)findViewById(R.id.xbtnphoto);
    }

    /**
     * Taps on the action bar are counted over a 500 ms window, and two or more scroll the grid to
     * the top. Example: with taps at 0 and 200 ms, the first delayed check sees 2 and scrolls, and
     * the second check then sees 0.
     */
    int titleTapCount=0;
    private void initListeners(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Because the dialog is cancelable, backing out of it also cancels every upload.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel all uploads and dismiss the dialog
                uploader.cancelAll();
                dialog.dismiss();
            }
        });
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleTapCount++;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(titleTapCount > 1){
                            noteList.scrollToPosition(0);
                        }
                        titleTapCount = 0;
                    }
                }, 500);
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditPostActivity.this, PhotoSelectorActivity.class);
                intent.putExtra("post_lat", latitude);
                intent.putExtra("post_lng", longitude);
                intent.putExtra("post_fix", true);
                intent.putExtra("isFade", postDraft.isFade());
                // Request 5201 is handled in onActivityResult, which appends the picked items.
                startActivityForResult(intent, 5201);
            }
        });
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button dims while pressed, and the screen closes on release. A cancelled
                // gesture only restores the alpha, and any other action is reported as unhandled.
                boolean processed = true;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // 按下 就变深色
                        backButton.setAlpha(0.3f);
                        break;
                    case MotionEvent.ACTION_UP:
                        backButton.setAlpha(1.0f);
                        finish();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 取消 变浅色
                        backButton.setAlpha(1.0f);
                        break;
                    default:
                        processed = false;
                }
                return processed;
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress dialog through uiHandler before any upload work starts.
                Message.obtain(uiHandler, 4097).sendToTarget();
                tags = new ArrayList<>();
                //移除已取消和没有成功的
                uploader.removeCancelledOrEmpty();
                // The cover goes to index 0 before jobs are created, so each job's index matches
                // the final order.
                moveCoverToFront();
                //移除之后开始重新提交所有
                for(int i=0; i<images.size(); i++){
                    SpotPhoto item = images.get(i);
                    // Type -1 items are submitted as default uploads and type -2 items as video
                    // uploads; items of other types are not uploaded here.
                    boolean toSubmit = item.getType() == -1 //
                            || item.getType() == -2;
                    if(toSubmit){
                        UploadJob job = new UploadJob(i, item.getPath(), item.getOrientation());
                        if(item.getType() == -2){
                            job.setMediaType(UploadJob.MediaType.VIDEO);
                        }
                        uploader.submit(job);
                    }
                }
                // Message 5096 stores the total shown in the done/total progress text. With no
                // tasks at all, onAllDone is called at once.
                if(uploader.getTaskCount() > 0){
                    Message.obtain(uiHandler, 5096, uploader.getTaskCount(), 0).sendToTarget();
                    //某些情况下已经上传成功
                    if(uploader.getCompletedCount() == uploader.getTaskCount()){
                        onAllDone();
                    }
                }else{
                    onAllDone();
                }
            }
        });
        // Item的拖拽排序
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT|ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Open popups are closed when a drag starts, because their options act on the
                // position captured when they opened.
                dismissPopups();
                int sourceIdx = viewHolder.getAdapterPosition();
                int targetIdx = target.getAdapterPosition();
                // Adjacent swaps carry the dragged item to targetIdx and shift the items in
                // between by one. Example: moving 0 to 3 swaps (0,1), (1,2), (2,3), so [A,B,C,D]
                // becomes [B,C,D,A].
                if(sourceIdx < targetIdx){
                    for(int i = sourceIdx; i < targetIdx; i++){
                        Collections.swap(images, i, i+1);
                    }
                }else{
                    for(int i = sourceIdx; i > targetIdx; i--){
                        Collections.swap(images, i, i-1);
                    }
                }
                imageAdapter.notifyItemMoved(sourceIdx, targetIdx);
                return true;
            }

            // The swipe flags passed above are 0, so swiping is disabled.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(noteList);
        imageAdapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                Intent intent = new Intent(EditPostActivity.this, PostImageInfoActivity.class);
                // The detail screen reads the list from dataCache, and its return with request
                // code 5202 refreshes the whole grid.
                dataCache.setImageList(images);
                intent.putExtra("image_index", position);
                startActivityForResult(intent, 5202);
            }
        });
        imageAdapter.setLongClickListener(new BaseViewHolder.LongClickListener() {
            @Override
            public boolean onItemLongClick(View view, Object item, int position) {
                showItemPopup((RecyclerView.ViewHolder)item, position);
                // Returns false after opening the popup, leaving the long press unconsumed.
                return false;
            }
        });
    }

    private void initHandler(){
        // The handler is created without a Looper argument on the main thread in onCreate, so
        // messages sent from the upload thread are handled on the UI thread. 4097 shows the
        // dialog, 4099 dismisses it, 4100 toasts errorMessage, 5096 stores the total and 5097
        // updates the progress text. Exceptions thrown here are swallowed.
        uiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 4097:{
                            if(progressDialog != null && !progressDialog.isShowing()){
                                progressDialog.setMessage(getString(R.string.str_waitingsave));
                                progressDialog.show();
                            }
                            break;
                        }
                        case 4099:{
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                            break;
                        }
                        case 4100:{
                            Toast.makeText(EditPostActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 5096:{
                            totalCount = msg.arg1;
                            break;
                        }
                        case 5097:{
                            doneCount = msg.arg1;
                            progressDialog.setMessage(getString(R.string.str_waitingsave1)+" "+doneCount+"/"+totalCount+" " +getString(R.string.str_waiting));
                            break;
                        }
                    }
                } catch (Exception exc) {
                }
            }
            // The progress counters live inside the handler, so they are only touched on its
            // thread.
            private int totalCount=0, doneCount=0;
        };
    }

    private void loadDraft(){
        ContentHeader header = postDraft.getHeader();
        if(header != null){
            contentEdit.setText(header.getRemark());
        }
        // A new list is filled from the draft's list, so reordering or removing here leaves that
        // list's order and size unchanged, though the item objects are shared.
        images = new ArrayList<SpotPhoto>();
        List items = postDraft.getImages();
        for(int i=0; i<items.size(); i++){
            ((List) images).add(items.get(i));
        }
        refreshCover();
        imageAdapter.setItems(images);
        noteList.setAdapter(imageAdapter);
    }

    /**
     * 刷新封面图，每一个逻辑中都要刷新封面图
     */
    void refreshCover() {
        // The first item with the hidden flag stays cover and the flag is cleared on every later
        // one; if no item has it, item 0 becomes the cover. Example: flags [F,T,T] become [F,T,F].
        if (images != null) {
            int defaultCoverAt = -1;
            for (int i = 0; i < images.size(); i++) {
                SpotPhoto item = images.get(i);
                if (defaultCoverAt == -1 && item.isHidden()) {
                    defaultCoverAt = i;
                } else {
                    item.setHidden(false);
                }
            }
            if (defaultCoverAt == -1 && images.size() > 0) {
                images.get(0).setHidden(true);
            }
        }
    }

    // 把某个图片设置为封面图
    int setCover(int position){
        // Sets the flag on position and clears it on all others. It returns the first other index
        // that had the flag before, or -1, so the caller can redraw that cell. Example: with the
        // cover at 2, setCover(0) returns 2.
        int defaultCoverAt = -1;
        if(images != null){
            for(int i=0; i<images.size(); i++){
                SpotPhoto item = images.get(i);
                if(i==position) {
                    item.setHidden(true);
                }
                else{
                    if(defaultCoverAt == -1 && item.isHidden()){
                        defaultCoverAt = i;
                    }
                    item.setHidden(false);
                }
            }
        }
        return defaultCoverAt;
    }

    // 把封面图移到第一个位置 （主要用于上传前）
    void moveCoverToFront(){
        if(images != null){
            // Only the first flagged item moves and the rest keep their order, e.g. [A,B,C*]
            // becomes [C*,A,B].
            for(int i=0; i<images.size(); i++){
                SpotPhoto item = images.get(i);
                if(item.isHidden()){
                    images.remove(item);
                    images.add(0, item);
                    return ;
                }
            }
        }
    }

    // Item的操作Popup
    void showItemPopup(RecyclerView.ViewHolder item, final int position){
        View itemView = item.itemView;
        dismissPopups();
        View view = LayoutInflater.from(this).inflate(R.layout.popup_2ops, null, false);
        // Option 1 makes the item the cover and option 2 removes it. Both act on the position
        // captured when the popup opened.
        ThreeOptionHolder holder = new ThreeOptionHolder(view);
        holder.setOp1Text(getString(R.string.as_cover));
        holder.setOp1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                int oldCover = setCover(position);
                if(oldCover != -1){
                    imageAdapter.notifyItemChanged(oldCover);
                }
                imageAdapter.notifyItemChanged(position);
            }
        });
        holder.setOp2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                if(images != null && images.size() > 0){
                    // If the removed item was the cover, refreshCover makes item 0 the new cover,
                    // so that cell is redrawn as well.
                    SpotPhoto removed = images.remove(position);
                    refreshCover();
                    imageAdapter.notifyItemRemoved(position);
                    if(removed.isHidden()){
                        imageAdapter.notifyItemChanged(0);
                    }
                }
            }
        });
        operationPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, //
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A full-screen mask popup sits under the options popup, and tapping it closes both.
        View dismissView = new View(itemView.getContext());
        dismissView.setLayoutParams(new LinearLayout.LayoutParams( //
                DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this)));
        maskPopup = new PopupWindow(dismissView, ViewGroup.LayoutParams.MATCH_PARENT, //
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
            }
        });
        // The options popup is shifted 20 dp left and raised by three quarters of the item height,
        // so it overlaps the pressed cell from a quarter of the way down.
        int offsetX = CoordTransform.dpToPx(-20.0f, itemView.getContext());
        maskPopup.showAtLocation(itemView.getRootView(), Gravity.CENTER, 0, 0);
        operationPopup.showAsDropDown(itemView, offsetX, -itemView.getMeasuredHeight() * 3/4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 5202:{
                // Returning from the detail screen redraws the whole grid and returns without
                // calling super.
                imageAdapter.notifyDataSetChanged();
                return;
            }
            case 5201: {
                if (resultCode == RESULT_OK) {
                    // Picked items come from dataCache; videos are wrapped as SpotVideo and others
                    // as SpotPhoto. They are appended at the end, then the cover is rechecked and
                    // the grid scrolled to the last item.
                    List<com.lorvara.photoselector.model.PhotoItem> photos = dataCache.getSelectedPhotos();
                    if (photos != null && photos.size() > 0) {
                        for (int i = 0; i < photos.size(); i++) {
                            if (photos.get(i).isVideo())
                                images.add(new SpotVideo(photos.get(i)));
                            else
                                images.add(new SpotPhoto(photos.get(i)));
                        }
                        refreshCover();
                        imageAdapter.notifyDataSetChanged();
                        noteList.scrollToPosition(images.size() - 1);
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void dismissPopups(){
        if(operationPopup != null && operationPopup.isShowing()){
            operationPopup.dismiss();
        }
        if(maskPopup != null && maskPopup.isShowing()){
            maskPopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup, then cancels pending uploads, and only otherwise leaves
        // the screen.
        if (operationPopup != null && operationPopup.isShowing()) {
            dismissPopups();
        } else if (uploader.hasPendingResults()) {
            uploader.cancelAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if(progressDialog !=null ) progressDialog.dismiss();
        uploader.shutdown();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the one after a successful save, uses this slide-out
        // transition.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    @Override
    public void onItemEvent(int eventType) {

    }

    @Override
    public void onItemEvent(int eventType, Object data, Object request) {
        switch(eventType){
            // 19 is the request id uploadTask uses for NoteUpdateRequest. On success a toast
            // reports the completed count if some uploads failed, then the cache is updated and
            // the screen closes with RESULT_OK. An error reply shows its message and dismisses the
            // dialog.
            case 19:{
                JsonModel jsonModel=(JsonModel)data;
                if(!jsonModel.hasError()){
                    int doneCount = uploader.getCompletedCount();
                    if(uploader.hasFailures()){
                        HandlerRegistry.showToast(this, getString(R.string.uploadfile_result, ""+doneCount));
                    }
                    dataCache.updatePost(postDraft);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }else{
                    HandlerRegistry.showToast(this, jsonModel.getMessage());
                    Message.obtain(uiHandler, 4099).sendToTarget();
                }
                break;
            }
        }
    }

    @Override
    public void onItemEvent(int eventType, Object data) {
        HandlerRegistry.showToast(this, getString(R.string.neterror));
        Message.obtain(uiHandler, 4099).sendToTarget();
    }

    /**
     * Runs on its own thread, started from onAllDone. The request is built only for a draft with a
     * positive id; otherwise the dialog is just dismissed.
     */
    private Runnable uploadTask = new Runnable(){
        @Override
        public void run() {
            Message.obtain(uiHandler, 4097).sendToTarget();
            // 提交更新点评请求
            if(postDraft != null && postDraft.getId() > 0){
                ContentHeader contentHeader=postDraft.getHeader();
                postDraft.getHeader().setRemark(contentEdit.getText().toString());
                // A non-empty remark becomes a type 1 tag with order -1 and an empty path.
                if(StringUtil.isNotEmpty(contentEdit.getText().toString())){
                    // 把文字内容加为一个tag
                    ContentItem itemheader=new ContentItem();
                    itemheader.setText(contentHeader.getRemark().trim());
                    itemheader.setPath("");
                    itemheader.setType(1);
                    itemheader.setOrder(-1);
                    tags.add(itemheader);
                }

                // 获取tag数据
                boolean hasImage = false;
                // Items of type 2 or 4 with a non-empty path get their list index as order and
                // join the tags, and hasImage records whether any did.
                for(int i=0; i<images.size(); i++){
                    SpotPhoto item = images.get(i);
                    if(item.getType() == 2
                            || item.getType() == 4){
                        item.setOrder(i);
                        if(StringUtil.isNotEmpty(item.getPath())){
                            tags.add(item);
                            hasImage = true;
                        }
                    }
                }

                // 当前没有图片 并且 没有任何上传成功的
                if(!hasImage && uploader.getCompletedCount() <= 0){
                    // errorMessage is set before 4100 is sent because the handler reads the field
                    // when it shows the toast.
                    errorMessage = getString(R.string.edit_noimage_error);
                    Message.obtain(uiHandler, 4100).sendToTarget();
                    Message.obtain(uiHandler, 4099).sendToTarget();
                    return ;
                }
                // Tag排序
                Collections.sort(tags);
                postDraft.setTags(tags);
                // 直接提交
                NoteUpdateRequest request=new NoteUpdateRequest();
                request.fillFromNote(postDraft);
                // The reply arrives in onItemEvent with event type 19.
                RequestHelper.postRequest(19, request, EditPostActivity.this);
            }else{
                Message.obtain(uiHandler, 4099).sendToTarget();
            }
        }
    };

    /**
     * Created with the activity; its listener is set in onCreate.
     */
    UploadManager uploader = new UploadManager();
    @Override
    public void onItemDone(PhotoItem item, int doneCount) {
        // Called once per finished upload; the completed upload count is reported as the done
        // count.
        ContentItem tag = ContentItem.createFromList(item, images);
        // The tag is added and the progress text updated only when createFromList returns a tag.
        if (tag != null) {
            tags.add(tag);
            HandlerRegistry.sendWithArgs(uiHandler, 5097, doneCount, 0);
        }
    }

    @Override
    public void onAllDone() {
        // Tag building and the request run off the main thread, and UI updates go back through
        // uiHandler.
        new Thread(uploadTask).start();
    }
}
