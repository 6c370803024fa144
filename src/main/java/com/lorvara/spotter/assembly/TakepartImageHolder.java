/*
 * Binds one TakePart to a grid cell that shows a square image, the taker's name and avatar, a like
 * count and, depending on who took part, either a delete button or a visibility toggle. The
 * toggle, like and delete handlers each build a TakePartActionRequest with an action code and a
 * value. Each sends it through RequestHelper under event code 15. The three onItemEvent callbacks
 * then show or dismiss the waiting dialog and apply the returned result. The fields item and
 * position hold what bind last received, and the click handlers and the result callback all read
 * them.
 */
package com.lorvara.spotter.assembly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.controller.ShowImageActivity;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.datacenter.TakePartActionRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

@SuppressLint("NewApi")
public class TakepartImageHolder extends ImageBaseHolder implements ItemEventListener {
    private ImageView noteImage;
    private TextView userNameText;
    private TextView boostText;

    private TextView commentText;

    private ImageView deleteButton;
    private ImageView visibleToggle;
    private TextView maskText;


    /**
     * Fills the taker's avatar area inside userLayout; bind passes it the taker with the same
     * position.
     */
    UserHolder2 userHolder;

    View imageContainer;
    View userLayout;

    /**
     * Last TakePart given to bind; null until the first bind, and most click handlers do nothing
     * while it is null.
     */
    private TakePart item;
    /**
     * Bind position, -1 until bound; sent as the image index to ShowImageActivity and as the value
     * of the delete request.
     */
    private int position = -1;
    /**
     * Fixed by the constructor; when false the toggle stays hidden and updateMask never changes
     * its icon.
     */
    private boolean showVisibility=false;
    private WaitingDialog progressDialog;


    /**
     * Looks up every child view once and installs all handlers here, so bind only refreshes text,
     * images and visibility. The WaitingDialog is created up front and is shown by the
     * one-argument onItemEvent.
     */
    public TakepartImageHolder(Context context, View itemView,boolean showVisibility) {
        super(itemView);
        this.showVisibility=showVisibility;
        progressDialog = new WaitingDialog(context);

        imageContainer=itemView.findViewById(R.id.xrl_image);

        noteImage = (ImageView) itemView.findViewById(R.id.ximg_note);
        visibleToggle=(ImageView)itemView.findViewById(R.id.xivvisible);
        userLayout = itemView.findViewById(R.id.xrluser);
        userHolder = new UserHolder2(userLayout);
        userNameText = (TextView) itemView.findViewById(R.id.xtvuser);
        boostText = (TextView) itemView.findViewById(R.id.xtvboost);

        commentText = (TextView) itemView.findViewById(R.id.xtvcomment);
        maskText=(TextView) itemView.findViewById(R.id.xtvmask);
        deleteButton=(ImageView)itemView.findViewById(R.id.xivdelete);

        noteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener supplied from outside takes over the click; without one the image
                // opens ShowImageActivity at this item's bind position.
                if(clickListener != null)
                    clickListener.onItemClick(v, item, getAdapterPosition());
                else {
                    Intent intent = new Intent(v.getContext(), ShowImageActivity.class);
                    intent.putExtra("showtype", 5);
                    intent.putExtra("index", position);
                    v.getContext().startActivity(intent);
                }
            }
        });

        visibleToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(item!=null){
                    // Sends action 1 with the inverse of the current mask flag: a masked item (1)
                    // sends 0 and any other value sends 1. The flag itself only changes when a
                    // successful response arrives.
                    if( item.getIsMask()==1){
                        TakePartActionRequest request=new TakePartActionRequest();
                        request.setTakePart(item);
                        request.setAction(1);
                        request.setValue(0);
                        RequestHelper.getRequest(15, request, TakepartImageHolder.this);
                    }else{
                        TakePartActionRequest request=new TakePartActionRequest();
                        request.setTakePart(item);
                        request.setAction(1);
                        request.setValue(1);
                        RequestHelper.getRequest(15, request, TakepartImageHolder.this);
                    }
                }
            }
        });


        boostText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Items whose TakePart id or user id is 0 cannot be liked, so the tap is ignored.
                if(item==null||item.getTpId()==0||item.getUrid()==0)
                    return;
                // Action 2 toggles the like: value 0 when the item is already liked, 1 otherwise.
                // The count and icon are adjusted in onItemEvent on success.
                if(item.getIsLike()==1){
                    TakePartActionRequest request=new TakePartActionRequest();
                    request.setTakePart(item);
                    request.setAction(2);
                    request.setValue(0);
                    RequestHelper.getRequest(15, request, TakepartImageHolder.this);
                }else{
                    TakePartActionRequest request=new TakePartActionRequest();
                    request.setTakePart(item);
                    request.setAction(2);
                    request.setValue(1);
                    RequestHelper.getRequest(15, request, TakepartImageHolder.this);
                }

            }

        });

        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // Opens the taker's profile, passing the User object under the key "user".
                    Intent userIntent = new Intent(v.getContext(), UserCenterActivity.class);
                    userIntent.putExtra("user", item.getTaker());
                    v.getContext().startActivity(userIntent);
                }
            }
        });

        deleteButton.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are handled by hand. ACTION_DOWN dims the button as pressed feedback and
                // returns true, so the matching UP or CANCEL is delivered here too.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        deleteButton.setAlpha(0.3f);
                        return true;
                    case MotionEvent.ACTION_UP:
                        deleteButton.setAlpha(1.0f);
                        // A disabled view gets no touch events, so a second dialog cannot be
                        // opened. The dialog buttons or cancelling the dialog enable it again.
                        deleteButton.setEnabled(false);
                        if (item != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setTitle(R.string.delete_title);
                            builder.setMessage(R.string.delete_desc);
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteButton.setEnabled(true);
                                }
                            });

                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Action 3 carries the bind position as its value; its
                                    // successful response reaches the default branch of
                                    // onItemEvent.
                                    TakePartActionRequest request = new TakePartActionRequest();
                                    request.setTakePart(item);
                                    request.setAction(3);//delete image action
                                    request.setValue(position);//used to remove image
                                    RequestHelper.getRequest(15, request, TakepartImageHolder.this);
                                    deleteButton.setEnabled(true);
                                }
                            });
                            builder.setCancelable(true);
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    deleteButton.setEnabled(true);
                                }
                            });
                            builder.show();
                        }
                        return true;
                    // A cancelled gesture only restores the alpha, so no dialog opens and the
                    // button stays enabled.
                    case MotionEvent.ACTION_CANCEL:
                        deleteButton.setAlpha(1.0f);
                        return true;
                    default:
                        return false;
                    }
                }
        });
    }

    @Override
    public void initViews(View view) {

    }

    /**
     * Null data is ignored. The order matters: item and position are replaced before loadImage,
     * which reads item. loadImage also resizes the image's layout params before updateMask copies
     * them to the mask text.
     */
    @Override
    public void bind(Object data, int pos) {
        TakePart tp=(TakePart)data;
        if(tp!=null){

            User taker = tp.getTaker();
            if(showVisibility){
                visibleToggle.setVisibility(View.VISIBLE);
            }else{
                visibleToggle.setVisibility(View.GONE);
            }
            if (item != null) {
                // The old drawable is cleared when the image path changes so the previous
                // picture is not shown while the new one loads.
                if (!item.getImagePath().equals(tp.getImagePath())) {
                    noteImage.setImageDrawable(null);
                }
            }
            item = tp;
            position = pos;
            loadImage();

            userNameText.setText(tp.getTakerName());
            // The count is shown as plain text. The icon follows isLike: 1 gives the boosted
            // drawable, anything else the plain one.
            boostText.setText("" + tp.getLikeNum());
            boostText.setCompoundDrawablesWithIntrinsicBounds(boostText.getResources().getDrawable(tp.getIsLike() == 1 ? R.drawable.ic_boosted : R.drawable.ic_boost), null, null, null);
            userHolder.bind(taker, pos);

           updateMask();
           // When the taker is the signed-in user (the stored id parsed to int), the delete button
           // is shown and the toggle is hidden even if showVisibility is true. For others the
           // toggle keeps the visibility set above.
           if(item.getTakerId()==FormatUtil.parseInt(AppPreferences.getUrid(deleteButton.getContext()))){
               deleteButton.setVisibility(View.VISIBLE);
               visibleToggle.setVisibility(View.GONE);
           }else{
               deleteButton.setVisibility(View.GONE);
           }

        }
    }
     /**
      * Masked items (isMask 1) get maskText laid over the image with the same layout params, so it
      * covers the same square. The toggle icon shows invisible when masked and visible otherwise,
      * and is only touched when showVisibility is true. Needs item to be non-null.
      */
     void updateMask(){
        if(item.getIsMask()==1){
            maskText.setLayoutParams(noteImage.getLayoutParams());
            maskText.setText(maskText.getContext().getString(R.string.str_mask, item.getUserName()));
            maskText.setVisibility(View.VISIBLE);
        }else{
            maskText.setVisibility(View.GONE);
        }
        if(showVisibility){
            if(item.getIsMask()==1){
                visibleToggle.setImageResource(R.drawable.ic_invisible);
            }else{
                visibleToggle.setImageResource(R.drawable.ic_visible);
            }
        }

    }


    /**
     * Sizes the image and its container to a square of half the screen width; for example, a 1080
     * px wide screen gives 540 x 540. The full image URL is used only when the loader's disk cache
     * already holds it; otherwise the thumbnail URL is requested. Either way the decode targets
     * 400 x 400.
     */
    private void loadImage() {
        ViewGroup.LayoutParams lp = noteImage.getLayoutParams();
        int scrWidth = DeviceUtils.getScreenWidth(noteImage.getContext());
        int height = scrWidth / 2;
        lp.height = height;
        lp.width = height;

        ViewGroup.LayoutParams rlparams = imageContainer.getLayoutParams();
        rlparams.height = height;
        rlparams.width = height;
        imageContainer.setLayoutParams(rlparams);
        String url = RemoteServer.getInstance().resolveImageUrl(item.getImagePath());
        File cachefile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        String compressurl = RemoteServer.getInstance().resolveThumbUrl(item.getImagePath());
        // fall back to the thumbnail when the full image is not cached yet
        if (cachefile == null) {
            url = compressurl;
        }

        // An OutOfMemoryError while decoding is printed and swallowed, so bind finishes without
        // the picture.
        try {

            ImageLoader.getInstance().displayImage(url, noteImage, new ImageSize(400, 400));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the waiting dialog; the other two callbacks dismiss it.
     */
    @Override
    public void onItemEvent(int eventCode) {
        if (null != progressDialog)
            progressDialog.show();
    }

    /**
     * Only event code 15, the code every request in this holder uses, is handled. The sent request
     * comes back as filter, so action and value are those that were sent, while the changes are
     * applied to the currently bound item.
     */
    @Override
    public void onItemEvent(int eventCode, Object result, Object filter) {
        if (null != progressDialog)
            progressDialog.dismiss();

        switch (eventCode) {

            case 15: {
                JsonModel model = (JsonModel) result;

                if(!model.hasError()){
                    int action=((TakePartActionRequest)filter).getAction();
                    int value=((TakePartActionRequest)filter).getValue();
                    switch(action){
                        // Action 1 stores the new mask flag, refreshes the mask text and toggle
                        // icon, then broadcasts the updated item with code 4237.
                        case 1:
                            item.setIsMask(value);
                            //sync the status
                            updateMask();
                            HandlerRegistry.broadcastWithArgsAndObject(4237, 23, 0, item);
                            break;

                        case 2:
                            item.setIsLike(value);
                            // The count moves by one in the sent direction: unliking at 5 leaves
                            // 4, liking at 5 gives 6. Text and icon are refreshed here rather than
                            // on the next bind.
                            if(value==0){
                                item.setLikeNum(item.getLikeNum()-1);
                                boostText.setText("" + item.getLikeNum());
                                boostText.setCompoundDrawablesWithIntrinsicBounds(boostText.getResources().getDrawable(R.drawable.ic_boost), null, null, null);
                            }else{
                                item.setLikeNum(item.getLikeNum() + 1);
                                boostText.setText("" + item.getLikeNum());
                                boostText.setCompoundDrawablesWithIntrinsicBounds(boostText.getResources().getDrawable(R.drawable.ic_boosted), null, null, null);
                            }
                            HandlerRegistry.broadcastWithArgsAndObject(4237, 23, 0, item);
                            break;
                        // The delete action 3 sent by this holder lands here and broadcasts the
                        // item with code 4238 instead of 4237.
                        default:
                            HandlerRegistry.broadcastWithArgsAndObject(4238, 23, 0, item);

                            break;

                    }

                    // Every successful action ends with the success toast. A response with an
                    // error only shows the error toast and changes nothing.
                    HandlerRegistry.showToast(itemView.getContext(),itemView.getContext().getString(R.string.str_optsuccess));

                }else{
                    HandlerRegistry.showToast(itemView.getContext(),itemView.getContext().getString(R.string.str_opterror));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dismisses the dialog and shows the network error toast; no item state or view changes, so
     * the user can tap again.
     */
    @Override
    public void onItemEvent(int eventCode, Object filter) {
        if (null != progressDialog)
            progressDialog.dismiss();

        HandlerRegistry.showToast(itemView.getContext(),itemView.getContext().getString(R.string.neterror));

    }
}
