/*
 * Holds one stick as read from JSON or a Parcel, together with its author, its note, its enlarge
 * and fade records, and several display helpers. parseJson fills the tagged fields and rebuilds
 * the user and note from the same object. It then copies the stick id, user id, position and fade
 * status into the enlarge and fade records, so that last step depends on the ones before it.
 * Several accessors reach through the note, its header and its cover photo, and return null, empty
 * text or zero where a link is absent. It also serves as a list row with order 0 and layout type
 * 21.
 */
package com.lorvara.spotter.datacenter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.Checkable;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.NamedItem;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.spotter.R;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyHost;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.LatLng2;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpotDetail extends ParcelableEntity  implements LayoutItem, NamedItem, Checkable {
    @JsonKey(key = "stid")
    int stid =0;
    @JsonKey(key = "st_time")
    long stTime;

    @JsonKey(key = "st_type")
    private int type = 0;

    @JsonKey(key = "st_cmtable")
    private int commentTable = 0;

    @JsonKey(key = "st_cmtnum")
    private int commentNum = 0;

    @JsonKey(key = "st_landmark")
    String stLandmark;

    @JsonKey(key = "st_lat", altKey = "lat")
    String stLat;

    @JsonKey(key = "st_lng", altKey = "lng")
    String stLng;

    @JsonKey(key = "tpnum")
    private int tpNum = 0;

    @JsonKey(key = "tpusernum")
    private int tpUserNum = 0;

    @JsonKey(key = "takeparts")
    private ArrayList<TakePart> takeParts;

    @JsonKey(key = "userinfo")
    User userInfo;

    @JsonKey(key = "note")
    PostDetail note;

    @JsonKey(key = "enl")
    private SpotItem enlInfo;

    @JsonKey(key = "isfade")
    int fadeStatus;

    @JsonKey(key = "fade")
    FadeInfo fade;

    @JsonKey(key = "pictype")
    int picType;

    @JsonKey(key = "pic_num")
    String picNum;

    @JsonKey(key = "shareinfo")
    ShareContent shareInfo;

    @JsonKey(key = "acinfo")
    ActivityInfo acInfo;

    @JsonKey(key= "partyinfo")
    PartyDetail partyInfo;

    @JsonKey(key = "pvnum")
    String pvNum;

    @JsonKey(key="collected")
    protected int collected;

    @JsonKey(key = "weatherinfo")
    WeatherInfo2 weatherInfo;

    /**
     * sequence, hidden, locked, selected and sortIndex carry no JsonKey, so they hold local state
     * only and start at zero or false.
     */
    int sequence;

    boolean hidden;

    boolean locked;

    boolean selected;

    int sortIndex;

    public void setCommentNum(int commentNum){
        this.commentNum = commentNum;
    }

    public int getCommentNum(){
        return this.commentNum;
    }

    public void setType(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

    public void setFadeStatus(int fadeStatus){
        this.fadeStatus = fadeStatus;
    }

    public int getFadeStatus(){
        return fadeStatus;
    }

    public boolean isFadeStatusOne(){
        return fadeStatus==1;
    }

    public boolean isFadeStatusTwo(){
        return fadeStatus==2;
    }

    public boolean isFadeStatusThree(){
        return fadeStatus==3;
    }

    public FadeInfo getFade(){
        return fade;
    }



    public ShareContent getShareInfo(){
        return shareInfo;
    }

    public ActivityInfo getAcInfo(){
        return acInfo;
    }

    public PartyDetail getPartyInfo(){
        return partyInfo;
    }

    public WeatherInfo2 getWeatherInfo(){
        return weatherInfo;
    }

    public void setWeatherInfo(WeatherInfo2 weatherInfo){
        this.weatherInfo = weatherInfo;
    }

    public int getSequence(){
        return sequence;
    }

    /**
     * Wraps the author in a PartyHost whose created time is the stick time as decimal text: stTime
     * 1234 gives "1234".
     */
    public User getUserInfoWithTime(){
        PartyHost partyHost = new PartyHost(userInfo);
        partyHost.setCreatedTime(""+getStTime());
        return partyHost;
    }

    /**
     * Creates an empty User on first use so the id has somewhere to live. The id is stored as
     * text, and getUserId parses it back, giving 0 when there is no user.
     */
    public void setUserId(int urid){
        if (userInfo == null) {
            userInfo = new User();
        }
        userInfo.setUrid("" + urid);
    }

    public int getUserId(){
        return userInfo==null? 0 : FormatUtil.parseInt(userInfo.getUrid());
    }

    public long getStTime(){
        return stTime;
    }

    public void setStid(int stid){
        this.stid = stid;
    }

    public int getStid(){
        return  stid;
    }

    /**
     * Reads the field directly, so unlike getNote it returns 0 without creating an empty note.
     */
    public int getNoteCode(){
        return note!=null ? note.getNoId() : 0;
    }

    public void setNote(PostDetail noteDetail){
        this.note = noteDetail;
    }

    /**
     * Never returns null: a missing note is replaced by an empty PostDetail, which stays attached
     * to this stick.
     */
    public PostDetail getNote(){
        if (note == null) {
            setNote(new PostDetail());
        }
        return this.note;
    }

    public String getStLat(){
        return stLat;
    }

    public String getStLng(){
        return stLng;
    }

    public String getStLandmark(){
        return stLandmark;
    }

    public void setCollected(int collected){
        this.collected = collected;
    }

    public boolean isCollected(){
        return collected==1;
    }

    /**
     * The enlarge helpers work on enlInfo and do nothing, or report false or 0, when it is null.
     * The count they report is the record's enumType.
     */
    public boolean isEnlFlagged(){
        return getEnlInfo() != null ? getEnlInfo().getEnlargeOp()==1 : false;
    }

    public void setEnlFlagged(boolean enlFlagged){
        if (getEnlInfo() != null) {
            if (enlFlagged) {
                getEnlInfo().setEnlargeOp(1);
            } else {
                getEnlInfo().setEnlargeOp(0);
            }
        }
    }

    public int getEnlCount(){
        return getEnlInfo() == null ? 0 : getEnlInfo().getEnumType();
    }

    public void setEnlTag(int enlTag){
        if (getEnlInfo() != null) {
            getEnlInfo().setEnumType(enlTag);
        }
    }

    public void setTakeParts(ArrayList<TakePart> takePartList){
        takeParts = takePartList;
    }
    public ArrayList<TakePart> getTakeParts(){
        return takeParts;
    }

    public int getTpNum(){
        return this.tpNum;
    }

    public void setTpNum(int tpNum){
        this.tpNum = tpNum;
    }

    public SpotItem getEnlInfo() {
        return enlInfo;
    }

    public void setEnlInfo(SpotItem enlInfo) {
        this.enlInfo = enlInfo;
    }

    public void setPicType(int type){
        this.picType = type;
    }

    public int getPicType(){
        return picType;
    }

    /**
     * Uses the server's picNum text when StringUtil.isNotEmpty accepts it. Otherwise it falls back
     * to the note's total count as text, so a total of 4 gives "4", and to an empty string when no
     * note is set.
     */
    public String getPicNumText() {
        return StringUtil.isNotEmpty(picNum) ? picNum : note == null ? "" : ""+note.getTotalCount();
    }


    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getSortIndex(){
        return sortIndex;
    }

    public void setSortIndex(int sortIndex){
        this.sortIndex = sortIndex;
    }

    /**
     * pvNum arrives as text; it is parsed to an int and then formatted by FormatUtil for display.
     */
    public String getFormattedPv() {
        return FormatUtil.formatCount(FormatUtil.parseInt(pvNum));
    }

    public String getPvDisplay(Context context) {
        return getFormattedPv() + context.getString(R.string.label_pv);
    }

    // the view count shown after the time in the stick's tip line
    public String getTipText(Context context) {
        return getPvDisplay(context);
    }

    // a faded stick is shown as deleted
    public int getDeleteFlag() {
        return fadeStatus;
    }

    public int getFadeState() {
        return fadeStatus;
    }

    // the cover image key, resolved by callers through RemoteServer.resolveThumbUrl
    public String getImageKey() {
        return getLabel2();
    }

    public String getImgUrl() {
        return getLabel2();
    }

    /**
     * Returns null when the note has no header. Otherwise title and remark get a newline between
     * them only when both are present: remark alone gives just the remark, and neither gives an
     * empty string.
     */
    public String getNoteText() {
        String text = null;
        if (getNote() != null) {
            ContentHeader contentHeader = getNote().getHeader();
            if (contentHeader != null) {
                text = "";
                if (StringUtil.isNotEmpty(contentHeader.getTitle())) {
                    text = text + contentHeader.getTitle();
                }
                if (StringUtil.isNotEmpty(contentHeader.getRemark())) {
                    if (text.length() > 0) {
                        text = text + "\n";
                    }
                    text = text + contentHeader.getRemark();
                }
            }
        }
        return text;
    }

    @Override
    public String getLabel2() {
        // Follows note, header and cover photo in turn, and any missing link leaves the result
        // null.
        String coverUrl = null;
        if (getNote() != null) {
            ContentHeader contentHeader = getNote().getHeader();
            if (contentHeader != null) {
                SpotPhoto coverPhoto =  contentHeader.getPhoto();
                if (coverPhoto != null) {
                    coverUrl = coverPhoto.getLabel2();
                }
            }
        }
        return coverUrl;
    }

    public ArrayList<String> getNoteTags(){
        // A new list is built on every call and filled from the note's image URLs, so adding to or
        // removing from it leaves the list getImageUrls returned unchanged.
        ArrayList<String> tagList = new ArrayList<>();
        if (getNote() != null) {
            tagList.addAll(getNote().getImageUrls());
        }
        return tagList;
    }

    public static final Parcelable.Creator<SpotDetail> CREATOR = new
            Parcelable.Creator<SpotDetail>() {

                public SpotDetail createFromParcel(Parcel source) {
                    SpotDetail spotDetail =new SpotDetail();
                    spotDetail.readFields(source);
                    // getNote creates an empty note if the parcel held none. The note is then
                    // pointed back at this stick and given its fade status, the same links
                    // parseJson makes.
                    spotDetail.getNote().setItem(spotDetail);
                    spotDetail.getNote().setFade(spotDetail.getFadeStatus());
                    return spotDetail;
                }

                public SpotDetail[] newArray(int size) {
                    return new SpotDetail[size];
                }

            };


    public Parcelable.Creator<? extends ParcelableEntity> getCreator(){
        return CREATOR;
    }


    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 21;
    }



    @Override
    public Object getContent() {
        return this;
    }

    @Override
    public void parseJson(JSONObject value){
        // When the object wraps a "note" sub-object, all parsing, the tagged fields included,
        // switches to that inner object, and the outer keys are not read.
        if (value.optJSONObject("note") != null) {
            value = value.optJSONObject("note");
        }
        super.parseJson(value);

        // userInfo and note are rebuilt here from the same object, replacing whatever the tagged
        // userinfo and note keys produced in super.parseJson.
        userInfo = new User();
        userInfo.parseJson(value);

        note = new PostDetail();
        note.parseJson(value);
        note.setItem(this);
        note.setFade(getFadeStatus());

        // This runs after super.parseJson and the user step, so stid, stLat, stLng, fadeStatus and
        // the user id are already filled when they are copied into the enlarge and fade records.
        if (enlInfo != null) {
            enlInfo.setSpotId(getStid());
            enlInfo.setUserId(getUserId());
            enlInfo.setStartLat(getStLat());
            enlInfo.setStartLng(getStLng());
        }

        if (fade != null) {
            fade.setStid(getStid());
            fade.setUserId(getUserId());
            fade.setFadeFlag(getFadeStatus());
        }

    }

    public com.lorvara.util.LatLngBounds getBounds() {
        com.lorvara.util.LatLngBounds latLngBounds = null;
        // getNote never returns null, so only a null photo list yields null bounds.
        List<SpotPhoto> filteredPhotos = getNote().getPhotos();
        if (filteredPhotos != null) {
            // Starts from fixed bounds and extends them with each photo whose latitude and
            // longitude are both nonzero, so a photo at (0.0, 5.0) is skipped.
            latLngBounds = new com.lorvara.util.LatLngBounds(-90.0, 179.99, 90.0, -179.99);
            for (SpotPhoto photo : filteredPhotos) {
                if (photo.getLatitude() != 0.0 && photo.getLongitude() != 0) {
                    latLngBounds.extendTo(new LatLng2(photo.getLatitude(), photo.getLongitude()));
                }
            }
        }
        return latLngBounds;
    }

    @Override
    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
