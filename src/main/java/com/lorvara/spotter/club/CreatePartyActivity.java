/*
 * Android screen for creating or editing a party, where every form section edits one shared
 * PartyDetail. onCreate takes the party JSON from the "partyJson" extra, or from a draft file when
 * that extra is empty, and parses it. It then builds one view holder per section bound to that
 * object, wires the buttons, and adds a row for each route stop. In create mode, submit opens a
 * PartyActivity preview. In edit mode, photos of type -1 or -2 go through an UploadManager, and
 * onAllDone posts update request 131, whose reply arrives in onItemEvent. Picker screens report
 * back through onActivityResult, keyed by request code.
 */
package com.lorvara.spotter.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.DataSync;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.MemberAdapter;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.controller.PhotoSelectorActivity;
import com.lorvara.spotter.controller.SearchSpotActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.spotter.datacenter.UploadManager.UploadListener;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.LatLng2;
import com.lorvara.util.Logger;
import com.lorvara.util.PinyinInitials;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CreatePartyActivity extends BaseActivity implements ItemEventListener,UploadListener{
    View saveButton;
    TextView previewButton;
    ImageTextView addScheduleButton;
    LinearLayout scheduleContainer;

    PartyEditHolder partyHolder;
    TimeRangeHolder timeHolder;
    PartnerFormHolder partnerHolder;
    ContactFormHolder organizerHolder;
    TimeRowHolder attendFormHolder;
    CategoryHolder categoryHolder;
    FeeViewHolder feeHolder;

    ArrayList<ScheduleItemHolder> scheduleHolders;
    /**
     * Remembers which schedule row asked for a spot (request 18), so onActivityResult can write
     * the returned latitude and longitude to that row and not to another one.
     */
    ScheduleItemHolder pendingScheduleHolder;  //source for giving spot for landmark
    PartyDetail party;
    TextView feeTip;
    TextView attendFormTip;
    boolean editMode;
    WaitingDialog loadingDialog;
    UploadManager uploader;

    BaseViewHolder.ClickListener itemListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvara.spotter.R.layout.ctrl_createparty);
        String json=getIntent().getStringExtra("partyJson");
        // The draft file is only read, and draftPath only set, when the intent carries no party
        // JSON.
        if(!StringUtil.isNotEmpty(json)){
            draftPath=FileUtils.getTmpDir()+"party";
            json=FileUtils.readText(draftPath);
        }
        Logger.debug("Party","read, json="+json);

        editMode=getIntent().getBooleanExtra("isEdit",false);
        // Only edit mode creates the waiting dialog and the uploader; cancelling the dialog also
        // cancels every queued upload.
        if(editMode){
            loadingDialog=new WaitingDialog(this);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(uploader!=null) {
                        uploader.cancelAll();
                    }
                    dialog.dismiss();
                }
            });
            uploader=new UploadManager();
            uploader.setListener(this);
        }

        party=new PartyDetail();
        if(StringUtil.isNotEmpty(json)){
            try {
                JSONObject jsonObject=new JSONObject(json);
                // A parse failure is only printed, leaving the PartyDetail partly filled or at its
                // defaults, and the screen still opens.
                party.parseJson(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // actions: -1 remove schedule, -2 pick spot, -3 add photos, -4 invite friends
        itemListener=new ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                Logger.debug("CreateParty","onItemClick, act="+position);
                if(position==-1){
                    scheduleHolders.remove(item);
                    scheduleContainer.removeView(((ScheduleItemHolder) item).itemView);
                    renumberSchedules();
                }else if(position==-2){
                    pendingScheduleHolder=(ScheduleItemHolder)item;
                    Intent intent=new Intent(view.getContext(),SearchSpotActivity.class);
                    startActivityForResult(intent,18);
                }else if(position==-3){
                    // Caps the photo total at 9: with 4 already selected, maxCount is 5 and is
                    // passed as maxNum; with 9 selected, no picker opens.
                    int maxCount=9-partyHolder.getSelectedPhotos().size();
                    if(maxCount>0){
                        Intent intent=new Intent(view.getContext(),PhotoSelectorActivity.class);
                        intent.putExtra("maxNum",maxCount);
                        intent.putExtra("topRightAction",getString(com.lorvara.spotter.R.string.done));
                        startActivityForResult(intent,5201);
                    }
                }else if(position==-4){
                    showSharestickDialog();
                }
            }
        };

        // Must run after party, editMode and itemListener are set, because the holders read the
        // party and receive this listener.
        bindActionBarViews();
        bindClickListeners();

        // Route stops are labelled from 1, so a route of three stops gives rows numbered 1, 2 and
        // 3.
        scheduleHolders=new ArrayList<>();
        ArrayList<PartyInfo> route=party.getRoute();
        if(route!=null&&route.size()>0){
            for(int i=0;i<route.size();i++){
                addSchedule(route.get(i),i+1);
            }
        }
    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(com.lorvara.spotter.R.layout.action_bar_createparty,null);
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        // In edit mode the divider and the save-draft button are hidden, and the relabelled
        // preview button is the only action; it still calls submitParty.
        saveButton=findViewById(com.lorvara.spotter.R.id.tv_save);
        previewButton=(TextView)findViewById(com.lorvara.spotter.R.id.tv_preview);
        View dividerView=findViewById(com.lorvara.spotter.R.id.iv_divider);
        if(editMode){
            dividerView.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            previewButton.setText("保存");
        }
        addScheduleButton=(ImageTextView)findViewById(com.lorvara.spotter.R.id.itv_add_schedule);
        scheduleContainer=(LinearLayout)findViewById(com.lorvara.spotter.R.id.layout_schedules);

        View partyLayout=findViewById(com.lorvara.spotter.R.id.layout_party);
        partyHolder=new PartyEditHolder(partyLayout);
        partyHolder.bind(party,0);
        partyHolder.setClickListener(itemListener);

        View timeLayout=findViewById(com.lorvara.spotter.R.id.layout_party_time);
        timeLayout.setVisibility(View.VISIBLE);
        if(editMode){
            ((TextView)findViewById(com.lorvara.spotter.R.id.tv_party_time_title)).setText("修改活动时间");
        }
        timeHolder=new TimeRangeHolder(timeLayout);
        timeHolder.setActivityType(1);
        // Times are stored as strings of epoch seconds; a missing or non-positive start defaults
        // to now, with the end 86400 seconds later, e.g. start "1000000" and end "1086400".
        if(FormatUtil.parseLong(party.getStartTime())<=0){
            party.setStartTime(""+System.currentTimeMillis()/1000);
            party.setEndTime(""+(System.currentTimeMillis()/1000+86400));
        }
        // secondsSince is positive once the start is in the past. In edit mode, time is editable
        // only while the start is now or still ahead.
        double diff=DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getStartTime())*1000));
        timeHolder.setEditable(!editMode||diff<=0);
        timeHolder.bind(party,0);
        timeHolder.setFragmentManager(getSupportFragmentManager());

        View partnerLayout=findViewById(com.lorvara.spotter.R.id.layout_partner);
        partnerHolder=new PartnerFormHolder(partnerLayout);
        partnerHolder.bind(party,0);
        partnerHolder.setClickListener(itemListener);

        View organizerLayout=findViewById(com.lorvara.spotter.R.id.layout_organizer);
        organizerHolder=new ContactFormHolder(organizerLayout);
        // A party with no host gets the current user, built from the stored urid, username and
        // nickname, and it is stored back on the party.
        PartyHost host=party.getHostInfo();
        if(host==null){
            host=new PartyHost(AppPreferences.getUrid(this),AppPreferences.getUsername(this),
                    AppPreferences.getNickname(this));
            party.setHostInfo(host);
        }
        organizerHolder.bind(host,0);

        attendFormTip=(TextView)findViewById(com.lorvara.spotter.R.id.tv_attendform_tip);
        // Like diff, this counts seconds since the signup start; once signup has begun, the tip
        // changes and, in edit mode, the attend form is locked.
        double diffDays=DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getSignupStartTime())*1000));
        if(diffDays>0){
            //edit maybe with vip
            attendFormTip.setText("设置报名表单,报名开始后不可修改(VIP可用)");
        }
        View attendLayout=findViewById(com.lorvara.spotter.R.id.layout_attend);
        attendFormHolder=new TimeRowHolder(attendLayout);
        attendFormHolder.setEditable(!editMode||diffDays<=0);

        // An empty list replaces null so that the holder and CreateFormActivity (request 112)
        // always receive a list.
        ArrayList<FormItem> attendFormItems=party.getAttendForm();
        if(attendFormItems==null){
            attendFormItems=new ArrayList<>();
        }
        party.setAttendForm(attendFormItems);
        attendFormHolder.setFragmentManager(getSupportFragmentManager());
        attendFormHolder.bind(party,0);
        attendFormHolder.setClickListener(new ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                Intent intent=new Intent(view.getContext(),CreateFormActivity.class);
                intent.putExtra("formItems",party.getAttendForm());
                startActivityForResult(intent,112);
            }
        });

        View cateLayout=findViewById(com.lorvara.spotter.R.id.layout_cate);
        categoryHolder=new CategoryHolder(cateLayout);
        // Tags are likewise never null; the category sheet is capped at 3 choices, and its result
        // (113) rebinds this holder.
        ArrayList<TagItem> categories=party.getPartyTags();
        if(categories==null){
            categories=new ArrayList<>();
        }
        party.setPartyTags(categories);
        categoryHolder.bind(party,0);
        categoryHolder.setClickListener(new ClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                Intent intent=new Intent(view.getContext(),CateSheetActivity.class);
                intent.putExtra("selectCates",party.getPartyTags());
                intent.putExtra("maxNum",3);
                startActivityForResult(intent,113);
            }
        });

        feeTip=(TextView)findViewById(com.lorvara.spotter.R.id.tv_fee_tip);
        diff=DateUtils.secondsSince(new Date(FormatUtil.parseLong(party.getStartTime())*1000));
        // The fee is locked by the same rule as the time: only in edit mode, and only once the
        // start has passed.
        if(editMode&&diff>0) {
            //edit maybe with vip
            feeTip.setText("设置活动费用,活动开始后不可修改(VIP可发布付费活动)");
        }

        View feeLayout=findViewById(com.lorvara.spotter.R.id.layout_fee);
        feeHolder=new FeeViewHolder(feeLayout);
        feeHolder.setEditable(!editMode||diff<=0);
        // A party with no fund gets an empty AmountItem, stored on the party so that edits made in
        // the fee holder land there.
        AmountItem feeAmount=party.getFund();
        if(feeAmount==null){
            feeAmount=new AmountItem();
            party.setFund(feeAmount);
        }
        feeHolder.bind(feeAmount,0);
    }

    void bindClickListeners(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDraft();
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitParty();
            }
        });

        addScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PartyInfo schedule=new PartyInfo();
                // A new stop starts and ends where the last row ends, so it follows on from it;
                // the first stop keeps the PartyInfo defaults.
                if(scheduleHolders.size()>0){
                    PartyInfo last=scheduleHolders.get(scheduleHolders.size()-1).getInfo();
                    schedule.setStartTime(last.getEndTimeMillis());
                    schedule.setEndTime(last.getEndTimeMillis());

                }
                addSchedule(schedule,scheduleHolders.size()+1);
            }
        });
    }

    /**
     * Set in onCreate only when no "partyJson" extra was given; saveDraft writes the party JSON to
     * this path.
     */
    String draftPath;
    /**
     * Copies the schedule rows and the selected photos into the party and writes its JSON; each
     * photo's weight is its position in the selection.
     */
    void saveDraft(){

        schedules=collectSchedules();
        party.setRoute(schedules);
        ArrayList<SpotPhoto> imgs=new ArrayList<>();
        ArrayList<PhotoItem> selecteds= partyHolder.getSelectedPhotos();
        for(int i=0;i<selecteds.size();i++){
            SpotPhoto photo=(SpotPhoto)ContentItem.createFromPhotoFlag(selecteds.get(i),false);
            photo.setWeight(i);
            imgs.add(photo);
        }
        party.setImgs(imgs);
        // Only when the attend form is switched on and at least one stop exists, signup ends when
        // the last stop ends, converted from milliseconds to seconds.
        if(attendFormHolder.switchOn && schedules.size()>0){
            //signup closes when the last schedule ends
            party.setSignupEndTime(""+schedules.get(schedules.size()-1).getEndTimeMillis()/1000);
        }
        Logger.debug("Party","write, json="+party.toJson().toString());
        // The success toast only appears when the file write reports success.
        if(FileUtils.writeText(draftPath,party.toJson().toString())){
            HandlerRegistry.showToast(this,getString(com.lorvara.spotter.R.string.as_draft_success));
        }
    }

    ArrayList<PartyInfo> schedules;
    void submitParty(){
        // Returns early, with a toast, when the name is empty or no photo is selected, leaving the
        // party unchanged.
        if(!StringUtil.isNotEmpty(party.getName())){
            HandlerRegistry.showToast(this,getString(com.lorvara.spotter.R.string.party_fail_name));
            return;
        }
        ArrayList<PhotoItem> selecteds= partyHolder.getSelectedPhotos();
        if(selecteds==null || selecteds.size()<=0){
            HandlerRegistry.showToast(this,"请至少添加一张活动图片");
            return;
        }
        ArrayList<SpotPhoto> imgs=new ArrayList<>();
        // Weights follow the selection order, 0, 1, 2 and so on; onItemDone later relies on each
        // weight equalling the photo's list index.
        for(int i=0;i<selecteds.size();i++){
            SpotPhoto photo=null;
            //if edit mode, then need to find item in exsting image list
            if(editMode){
                // findMatchingPhoto still reads the old image list here, because setImgs only
                // replaces it after this loop, so photos that were already on the party keep their
                // entries.
                photo=findMatchingPhoto(selecteds.get(i));
            }
            if(photo==null) {
                photo = (SpotPhoto) ContentItem.createFromPhotoFlag(selecteds.get(i), false);
            }
            photo.setWeight(i);
            imgs.add(photo);
        }
        party.setImgs(imgs);
        schedules=collectSchedules();
        party.setRoute(schedules);
        if(editMode){
            if(loadingDialog!=null){
                loadingDialog.show();
            }
            // This is now the new list; only entries of type -1 or -2 are queued, each job keyed
            // by its index, with -2 sent as video.
            ArrayList<SpotPhoto> existings=party.getImgs();
            // Clears leftover jobs from an earlier attempt before new ones are queued.
            uploader.removeCancelledOrEmpty();
            if(existings!=null && existings.size()>0){
                for(int i=0;i<existings.size();i++){
                    SpotPhoto sp=existings.get(i);
                    if(sp.getType()==-1 || sp.getType()==-2){
                        UploadJob job=new UploadJob(i,sp.getLabel2(),sp.getOrientation(),false);
                        if(sp.getType()==-2){
                            job.setMediaType(UploadJob.MediaType.VIDEO);
                        }
                        uploader.submit(job);
                    }
                }
            }
            // With nothing to upload, both counts are 0, so the update is posted at once;
            // otherwise it waits for the UploadListener callbacks.
            if(uploader.getCompletedCount()==uploader.getTaskCount()){
                onAllDone();
            }
        }else {
            Intent intent = new Intent(this, PartyActivity.class);
            intent.putExtra("party", party);
            // The preview's RESULT_OK (request 101) finishes this screen as well.
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Returns the first existing photo whose label2 equals the selected one, or null when there is
     * no list or no match.
     */
    SpotPhoto findMatchingPhoto(PhotoItem selected){
        ArrayList<SpotPhoto> existings=party.getImgs();
        if(existings!=null){
            for(SpotPhoto photo:existings){
                if(photo.getLabel2().equals(selected.getLabel2())){
                    return photo;
                }
            }
        }
        return null;
    }

    /**
     * Appends the row to both scheduleHolders and the container, keeping their order the same;
     * removal and renumbering depend on that.
     */
    void addSchedule(PartyInfo info, int index) {
        View scheduleView=getLayoutInflater().inflate(com.lorvara.spotter.R.layout.item_party_schedule_et,null,false);
        ScheduleItemHolder holder=new ScheduleItemHolder(scheduleView);
        holder.bind(info,index);
        holder.setClickListener(itemListener);
        holder.setFragmentManager(getSupportFragmentManager());
        scheduleHolders.add(holder);
        scheduleContainer.addView(scheduleView);
    }

    void renumberSchedules(){
        for(int i=0;i<scheduleHolders.size();i++){
            ScheduleItemHolder holder=scheduleHolders.get(i);
            holder.setLabelNumber(i+1);
        }
    }

    /**
     * Loads supplemental data first and builds the friend picker in the callback; confirming
     * stores the checked users as invites and shows their count.
     */
    void showSharestickDialog() {
        DataSync.fetchSupplementalData(app, new Runnable() {
            @Override
            public void run() {
                Context context = CreatePartyActivity.this;
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                ViewGroup alertContainer = new LinearLayout(context);
                final View view = layoutInflater.inflate(com.lorvara.spotter.R.layout.dlg_sharestick, alertContainer, false);

                final RecyclerView recyclerView=(RecyclerView)view.findViewById(com.lorvara.spotter.R.id.recyclerview);
                LinearLayoutManager layout=new LinearLayoutManager(context);
                layout.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layout);

                FriendDao friendDao=new FriendDao(app.getDatabase());
                List<User> friends=friendDao.findBySyncStatus(context, 1, 1);
                // Compares only the pinyin initial of each display name; Collections.sort is
                // stable, so friends with the same initial keep their DAO order.
                Collections.sort(friends, new Comparator() {
                    @Override
                    public int compare(Object left, Object right) {
                        return compareUsers((User)left,(User)right);
                    }
                    public int compareUsers(User left,User right){
                        return (PinyinInitials.pinyinInitial(left.getDisplayName())+"")
                                .compareTo(PinyinInitials.pinyinInitial(right.getDisplayName())+"");
                    }
                });
                final MemberAdapter memberAdapter=new MemberAdapter(context);
                memberAdapter.setSelectable(true);
                memberAdapter.setItems(friends);
                recyclerView.setAdapter(memberAdapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                DialogInterface.OnClickListener confirm=new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ArrayList<User> select=memberAdapter.getCheckedItems();
                        partnerHolder.setInviteCount(select.size());
                        party.setInvites(select);
                    }
                };
                builder.setPositiveButton(getString(com.lorvara.spotter.R.string.confirm), confirm);
                builder.setNegativeButton(getString(com.lorvara.spotter.R.string.cancel),null);
                final AlertDialog dlg=builder.create();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                       // Detaching the adapter on dismiss releases the list, whether the user
                       // confirmed or cancelled.
                       recyclerView.setAdapter(null);
                    }
                });
                dlg.setView(view);
                dlg.show();
            }
        });
    }

    /**
     * Builds a new list on each call, holding each row's getInfo result in display order.
     */
    ArrayList<PartyInfo> collectSchedules(){
        ArrayList<PartyInfo> route=new ArrayList<>();
        for(ScheduleItemHolder holder:scheduleHolders){
            route.add(holder.getInfo());
        }
        return route;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 101:{ //party created, finish
                if(resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            }
            case 18:{
                if(resultCode == Activity.RESULT_OK && data!=null) {
                    LatLng2 location = data.getParcelableExtra("spot");
                    // Ignored unless a spot came back and a row is still pending.
                    if (location != null && pendingScheduleHolder != null) {
                        pendingScheduleHolder.getInfo().setLat(location.latitude);
                        pendingScheduleHolder.getInfo().setLng(location.longitude);
                        pendingScheduleHolder.updateLandmark();
                    }
                }
                break;
            }
            case 112:{
                //result for create form activity
                if(resultCode == Activity.RESULT_OK) {
                    ArrayList<FormItem> formItems=data.getParcelableArrayListExtra("formItems");
                    party.setAttendForm(formItems);
                }
                break;
            }
            case 113:{
                //result for cate sheet
                if(resultCode == Activity.RESULT_OK) {
                    ArrayList<TagItem> cates=data.getParcelableArrayListExtra("selectCates");
                    party.setPartyTags(cates);
                    categoryHolder.bind(party,0);
                }
                break;
            }
            case 5201:{
                if(resultCode == RESULT_OK) {
                    // The picker leaves its result in shared app state, so the photos are read
                    // from app, not from the intent.
                    List<PhotoItem> imgs= app.getSelectedPhotos();
                    partyHolder.addPhotos(imgs);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The uploader is shut down and the dialog dismissed so that neither outlives the
        // activity.
        if(uploader!=null){
            uploader.shutdown();
        }
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onItemEvent(int requestId) {
        if(loadingDialog!=null){
            loadingDialog.show();
        }
    }

    @Override
    public void onItemEvent(int requestId, Object entity, Object requestParam) {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        switch (requestId){
            // On success the update (131) sends a broadcast with arguments 134 and 0 and closes
            // the screen; on error it shows the server message and stays open.
            case 131:{
                JsonModel model=(JsonModel)entity;
                if(!model.hasError()){
                    HandlerRegistry.broadcastWithArgs(4235, 134, 0);
                    HandlerRegistry.showToast(this,"修改成功!");
                    finish();
                }else{
                    HandlerRegistry.showToast(this,model.getMessage());
                }
                break;
            }
        }
    }

    @Override
    public void onItemEvent(int requestId, Object requestParam) {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        HandlerRegistry.showToast(this,getString(com.lorvara.spotter.R.string.neterror));
    }

    @Override
    public void onItemDone(com.lorvara.spotter.datacenter.PhotoItem result, int done) {
        // replace the uploaded photo at its position
        ArrayList<SpotPhoto> list=party.getImgs();
        // Finds the entry the upload belongs to and puts the result at the index given by its
        // weight; this only works because submitParty set each weight to the list index.
        ContentItem target=ContentItem.createFromList(result,list);
        if(target!=null) {
            list.remove(target.getWeight());
            list.add(target.getWeight(), (SpotPhoto) target);
        }
    }

    @Override
    public void onAllDone() {
        // Posted as request 131, with this activity receiving the reply.
        PartyUpdateRequest postEntity=new PartyUpdateRequest();
        postEntity.setParty(party);
        RequestHelper.postRequest(131,postEntity,this);
    }
}
