/*
 * Lets the user review the photos of a pending take-part post from the shared data cache and
 * publish it. Tapping the done view queues one UploadManager job for each pinned photo. As each
 * job finishes, onItemDone turns it into a ContentItem held by postUploader and reports progress
 * through the activity's Handler. onAllDone then sends request 14, built from the cached city and
 * area ids; it runs as a listener callback or directly when every job already counts as complete.
 * The Handler, registered under key 12 until onDestroy, drives the waiting dialog, and the network
 * reply arrives in the three-argument onItemEvent.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.TakePartAdapter;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.PhotoItem;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.datacenter.TakePartRequest;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.util.HandlerRegistry;

import java.util.List;

public class PosttakepartActivity extends BaseActivity
        implements ItemEventListener, UploadManager.UploadListener {

    private TakePartAdapter photoAdapter;

    private RecyclerView recyclerView;

    private WaitingDialog waitingDialog = null;

    private Handler handler;

    /**
     * Pictures of the cached TakePart; the grid adapter, the detail screen and the upload loop all
     * work on this list, and a job's index is its position here.
     */
    List<com.lorvara.photoselector.model.PhotoItem> photos;

    TakePart postData;

    /**
     * Copied from the TakePart's getStid and getUrid in onCreate, and sent as strings by
     * submitPost.
     */
    private int cityId=0;
    private int areaId=0;

    // 上传管理
    PostDetail postUploader = new PostDetail();
    /**
     * Its listener is set to this activity at the end of onCreate; the dialog cancel and the back
     * press cancel its jobs, and onDestroy shuts it down.
     */
    UploadManager uploadQueue = new UploadManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvara.spotter.R.layout.ctrl_post_takepart);

        // Leaves before any view setup when the cache holds no TakePart or it has no pictures, so
        // the rest of the activity can rely on a non-empty photos list.
        postData = dataCache.getTakePart();
        if(postData == null) {
            finish();
            return;
        }
        photos = postData.getPictures();
        if(photos==null||photos.size() < 1) {
            finish();
            return;
        }
        this.cityId = postData.getStid();
        this.areaId =postData.getUrid();
        // Message codes: 4097 shows the waiting dialog, 4099 dismisses it, 5096 and 5097 record
        // the total and finished upload counts, and 4287 and 4298 close the screen. total and done
        // live only in this handler, so the progress text joins the latest value of each; for
        // example, total 3 and then done 2 gives the save text followed by 2/3.
        handler = new Handler() {

            private int total = 0;
            private int done = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // show the waiting dialog
                    case 4097:
                        if (waitingDialog != null) {
                            waitingDialog.setMessage(getString(
                                    com.lorvara.spotter.R.string.str_waitingsave));
                            waitingDialog.show();
                        }
                        break;
                    // dismiss the waiting dialog
                    case 4099:
                        if (waitingDialog != null)
                            waitingDialog.dismiss();
                        break;
                    // number of uploads
                    case 5096:
                        total = msg.arg1;
                        break;
                    // number of finished uploads
                    case 5097:
                        done = msg.arg1;
                        waitingDialog.setMessage(
                                getString(com.lorvara.spotter.R.string.str_waitingsave1) + " "
                                        + done + "/" + total + " "
                                        + getString(com.lorvara.spotter.R.string.str_waiting));
                        break;
                    case 4287:
                        finish();
                        break;
                    case 4298:
                        finish();
                        break;

                }
            }
        };
        // Registered under key 12 so that other code can reach this handler through
        // HandlerRegistry; onDestroy unregisters the same key.
        HandlerRegistry.register(handler, 12);
        // bindActionBarViews must run before the adapter is set because it finds recyclerView and
        // gives it a three-column grid; initListeners creates waitingDialog, which the handler
        // cases use.
        bindActionBarViews();
        initListeners();

        photoAdapter = new TakePartAdapter(this);
        photoAdapter.setCheckable(true);
        photoAdapter.setItems(photos);
        recyclerView.setAdapter(photoAdapter);
        // Hands the list over through dataCache rather than the intent and opens the detail screen
        // at the tapped position; request code 5202 makes onActivityResult redraw the grid.
        photoAdapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View itemView, Object viewObject, int position) {
                dataCache.setPhotos(photos);
                Intent intent = new Intent(PosttakepartActivity.this, PostImageInfoActivity.class);
                intent.putExtra("image_index",position);
                startActivityForResult(intent, 5202);
            }
        });
        uploadQueue.setListener(this);


    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        backButton.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(getString(com.lorvara.spotter.R.string.done));
        recyclerView = (RecyclerView) findViewById(com.lorvara.spotter.R.id.rc_photos);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void initListeners() {
        waitingDialog = new WaitingDialog(this);
        // Cancelling the dialog while it shows stops every queued upload.
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                uploadQueue.cancelAll();
                dialog.dismiss();
            }
        });
        // Dims the back button while it is pressed, and on release finishes with RESULT_CANCELED;
        // other actions, such as moves, return false and stay unconsumed.
        this.backButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        backButton.setAlpha(1.0f);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_CANCELED, intent);
                        PosttakepartActivity.this.finish();
                        break;
                    case MotionEvent.ACTION_DOWN:

                        backButton.setAlpha(0.3f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        backButton.setAlpha(1.0f);

                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the dialog first and drops cancelled or empty jobs left from an earlier
                // attempt. It then queues only pinned photos, passing each photo's list index,
                // path and rotation.
                Message.obtain(handler,
                        4097).sendToTarget();
                uploadQueue.removeCancelledOrEmpty();

                for (int i = 0; i < photos.size(); i++) {
                    com.lorvara.photoselector.model.PhotoItem pi = photos.get(i);
                    if(pi.isPinned()) {
                        uploadQueue.submit(new UploadJob(i,pi.getPath(),pi.getRotation()));
                    }
                }

                // When getCompletedCount already equals getTaskCount, onAllDone is called here
                // directly. With no pinned photo, the dialog is only dismissed and nothing is
                // posted.
                if (uploadQueue.getTaskCount() > 0) {
                    Message.obtain(handler,
                            5096,
                            uploadQueue.getTaskCount(), 0).sendToTarget();
                    if(uploadQueue.getCompletedCount() == uploadQueue.getTaskCount())
                        onAllDone();
                } else {
                    // nothing to do
                    Message.obtain(handler,
                            4099).sendToTarget();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5202:
                // Redraws the grid after the image info screen, whatever its result code, so
                // changes made there show here.
                photoAdapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // While uploads have pending results, back cancels them instead of leaving; the normal
        // back behaviour closes the screen only when none are pending.
        if (uploadQueue.hasPendingResults()) {
            uploadQueue.cancelAll();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        // Releases registry key 12, the upload queue and the adapter's link to the RecyclerView
        // before the base teardown.
        HandlerRegistry.unregister(12);
        if (uploadQueue != null) uploadQueue.shutdown();
        if (recyclerView != null) recyclerView.setAdapter(null);
        super.onDestroy();

    }


    /**
     * Resets postUploader, then sends request 14 with its content and the ids as strings, so
     * cityId 5 becomes "5"; the reply arrives in onItemEvent with what 14.
     */
    void submitPost() {
        postUploader.reset();
        TakePartRequest request = new TakePartRequest();
        request.setContent(postUploader.getContent());
        request.setStickId(cityId+"");
        request.setAurId(areaId+"");
        RequestHelper.postRequest(14, request, this);
    }

    @Override
    public void onItemDone(PhotoItem photoItem, int completedCount) {
        // build image content
        ContentItem ci = ContentItem.createFromPhotoList(photoItem, photos);
        if (null != ci) {
            postUploader.addContent(ci);
            HandlerRegistry.sendWithArgs(handler,
                    5097, completedCount, 0);
        }
    }

    @Override
    public void onAllDone() {
        submitPost();
    }

    @Override
    public void onItemEvent(int what) {
        HandlerRegistry.sendEmpty(handler, 4097);
    }

    @Override
    public void onItemEvent(int what, Object reply, Object request) {
        if (waitingDialog != null) waitingDialog.dismiss();

        switch (what) {

            case 14:
                JsonModel msg = (JsonModel) reply;
                if (!msg.hasError()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    HandlerRegistry.showToast(this, msg.getMessage());
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int what, Object request) {
        if (waitingDialog != null) waitingDialog.dismiss();
        HandlerRegistry.showToast(this, getString(com.lorvara.spotter.R.string.neterror));
    }
}
