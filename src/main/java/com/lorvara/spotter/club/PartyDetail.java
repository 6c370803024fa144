/*
 * Full party record that extends a location model and is filled from JSON through
 * JsonKey-annotated fields. It also derives values from those fields: joined tag strings, a
 * cover-image fallback chain, the sign-up mode checked from attendext, and paid goods. parseJson
 * accepts either a bare party object or one wrapped under "partyinfo". The alias accessors at the
 * end read and write the same fields under other names, so both sets of names see the same state.
 */
package com.lorvara.spotter.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.HasLabel;
import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.mall.Goods;
import com.lorvara.spotter.pay.PaymentInfo;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PartyDetail extends SpotLocation2 implements HasLabel {

    /**
     * Typed as a creator of SpotLocation2 but builds PartyDetail instances; readFields repopulates
     * a fresh object from the parcel.
     */
    public static final Parcelable.Creator<SpotLocation2> CREATOR = new Parcelable.Creator<SpotLocation2>(){

        @Override
        public PartyDetail createFromParcel(Parcel parcel) {
            PartyDetail item = new PartyDetail();
            item.readFields(parcel);
            return item;
        }

        @Override
        public PartyDetail[] newArray(int size) {
            return new PartyDetail[size];
        }
    };

    /**
     * Kept as the raw string from "PID" or "pid"; every numeric id accessor goes through
     * parseLocationId.
     */
    @JsonKey(name = "PID", alias = "pid") String partyId;
    @JsonKey(name = "hostinfo") PartyHost hostInfo;
    @JsonKey(name = "route") ArrayList<PartyInfo> route;
    @JsonKey(name = "starttime") String startTime;
    @JsonKey(name = "endtime") String endTime;
    @JsonKey(name = "countdown") int countdown;
    @JsonKey(name = "signup_starttime") String signupStartTime;
    @JsonKey(name = "signup_endtime") String signupEndTime;
    @JsonKey(name = "userlimit") String userLimit;
    @JsonKey(name = "userdesc") String userDesc;
    /**
     * Stored as an int so both setter overloads can write it: the boolean overload maps true to 1
     * and false to 0, and getConfirmMode returns the raw value.
     */
    @JsonKey(name = "needconfirm") int needConfirm;
    @JsonKey(name = "attendnum") String attendNum;
    @JsonKey(name = "confirmnum") String confirmNum;
    @JsonKey(name = "likenum") String likeNum;
    @JsonKey(name = "sexratio") String sexRatio;
    @JsonKey(name = "subtitle") String subtitle;
    @JsonKey(name = "forecast") LocationInfo forecast;
    @JsonKey(name = "coverimg") String coverImg;
    @JsonKey(name = "partytags") ArrayList<TagItem> partyTags;
    @JsonKey(name = "imgs") ArrayList<SpotPhoto> imgs;
    @JsonKey(name = "notes") ArrayList<SpotDetail> notes;
    @JsonKey(name = "invites") ArrayList<User> invites;
    /**
     * Read by getState and by the getStatus alias.
     */
    @JsonKey(name = "state") int state;
    /**
     * Sign-up state: getAttendState, setAttendState and setOrderState all write or read this
     * field, and isJoined treats any non-zero value as joined.
     */
    @JsonKey(name = "attend") int attend;
    /**
     * rated, islike, checkinable, danmaku and online are 1/0 flags, and their boolean accessors
     * compare against 1, so any other value reads as false.
     */
    @JsonKey(name = "rated") int rated;
    @JsonKey(name = "islike") int isLike;
    @JsonKey(name = "attendform") ArrayList<FormItem> attendForm;
    @JsonKey(name = "attendurl") String attendUrl;
    /**
     * Selects the sign-up mode: 0 and 1 also need a non-empty attendUrl (isFormAttend,
     * isUrlAttend), 2 is isCustomAttend and 3 is isGrassMode.
     */
    @JsonKey(name = "attendext") int attendExt;
    @JsonKey(name = "checkin") CheckinCodeInfo checkIn;
    @JsonKey(name = "checkinable") int checkInable;
    @JsonKey(name = "sponsors") ArrayList<SpotPhoto> sponsors;
    @JsonKey(name = "benefits") ArrayList<String> benefits;
    @JsonKey(name = "coupon") CouponInfo coupon;
    @JsonKey(name = "ticketinfo") TicketCard ticketInfo;
    @JsonKey(name = "lotteryinfo") Banner lotteryInfo;  // 抽奖活动
    @JsonKey(name = "voteinfo") VoteItem voteInfo;      // 投票活动
    @JsonKey(name = "fund") AmountItem fund;
    /**
     * inviteText and orderCount carry no JsonKey; in this class they change only through
     * setInviteText and setOrderCount.
     */
    String inviteText;
    int orderCount;
    @JsonKey(name = "goods") ArrayList<Goods> goods;
    @JsonKey(name = "orderinfo") PaymentInfo orderInfo;
    @JsonKey(name = "online")
    int online;
    @JsonKey(name = "danmaku") int danmaku;
    @JsonKey(name = "shareinfo") ShareContent shareInfo;
    @JsonKey(name = "detailurl") String detailUrl;
    /**
     * Default layout type returned by getLayoutType until setKind or setViewType replaces it.
     */
    int commentType = 620;

    @Override
    public int parseLocationId() {
        // getPartyId and getId both return this value, so a non-numeric PID yields whatever
        // FormatUtil.parseInt returns for it.
        return FormatUtil.parseInt(partyId);
    }

    public int getState() {
        return state;
    }

    public void setPartyTags(ArrayList<TagItem> partyTags) {
        this.partyTags = partyTags;
    }

    public ArrayList<TagItem> getPartyTags() {
        return partyTags;
    }

    public String getTagNames() {
         // Joins tag ids with commas and no trailing separator: tags with ids 4, 7 and 9 give
         // "4,7,9", and a null or empty list gives "".
         String tags = "";
          if (partyTags != null && partyTags.size() > 0) {
              for (int i = 0; i < partyTags.size(); i++) {
                  tags += partyTags.get(i).getTagId();
                  if (i < partyTags.size() - 1) {
                      tags += ",";
                  }
              }
          }
        return tags;
    }

    public String getTagHashes() {
        // Prefixes each tag name with "#" and separates them with single spaces: tags "run" and
        // "city" give "#run #city".
        String tags = "";
        if (partyTags != null && partyTags.size() > 0) {
            for (int i = 0; i < partyTags.size(); i++) {
                tags += "#" + partyTags.get(i).getTagName();
                if (i < partyTags.size() - 1) {
                    tags += " ";
                }
            }
        }
        return tags;
    }

    public boolean isRated() {
        return 1 == rated;
    }

    public boolean isDanmaku() {
        return 1 == danmaku;
    }

    public int getAttend() {
        return attend;
    }

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public ShareContent getShareInfo() {
        return shareInfo;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public LocationInfo getForecast() {
        return forecast;
    }

    public PartyHost getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(PartyHost hostInfo) {
        this.hostInfo = hostInfo;
    }

    public TicketCard getTicketInfo() {
        return ticketInfo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public int getCountdown() {
        return countdown;
    }

    public String getSignupStartTime() {
        return signupStartTime;
    }

    public void setSignupStartTime(String signupStartTime) {
        this.signupStartTime = signupStartTime;
    }

    public String getSignupEndTime() {
        return signupEndTime;
    }

    public void setSignupEndTime(String signupEndTime) {
        this.signupEndTime = signupEndTime;
    }

    public VoteItem getVoteInfo() {
        return voteInfo;
    }

    public Banner getLotteryInfo() {
        return lotteryInfo;
    }

    public ArrayList<String> getBenefits() {
        return benefits;
    }

    public AmountItem getFund() {
        return fund;
    }

    public void setFund(AmountItem fund) {
        this.fund = fund;
    }

    public void setInviteText(String inviteText) {
        this.inviteText = inviteText;
    }

    public String getInviteText() {
        return inviteText;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm ? 1 : 0;
    }

    public void setNeedConfirm(int needConfirm) {
        this.needConfirm = needConfirm;
    }

    public int getNeedConfirm() {
        return needConfirm;
    }

    public void setConfirmNum(String confirmNum) {
        this.confirmNum = confirmNum;
    }

    public String getConfirmNum() {
        return confirmNum;
    }

    public String getAttendNum() {
        return attendNum;
    }

    public void setAttendNum(String attendNum) {
        this.attendNum = attendNum;
    }

    public String getUserLimit() {
        return userLimit;
    }

    public void setUserLimit(String userLimit) {
        this.userLimit = userLimit;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getSexRatio() {
        return sexRatio;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public ArrayList<PartyInfo> getRoute() {
        return route;
    }

    public void setRoute(ArrayList<PartyInfo> route) {
        this.route = route;
    }

    /**
     * True as soon as any route entry has two or more locations; a null or empty route, or entries
     * with one location each, give false.
     */
    public boolean hasMultiStopRoute() {
        if (route != null && route.size() > 0) {
            for (PartyInfo info : route) {
                if (info.getLocations() != null && info.getLocations().size() > 1) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String getLandmark() {
        // Prefers the inherited landmark, then the first route entry's landmark, and returns ""
        // rather than null when neither is available.
        if (StringUtil.isNotEmpty(this.landmark)) {
            return landmark;
        }
        else if (route != null && route.size() > 0) {
            return route.get(0).getLandmark();
        }

        return "";
    }

    /**
     * Fallback chain: explicit coverImg, then getLabel2 of the first photo in imgs, then the
     * inherited image URL.
     */
    public String getCoverUrl() {
        if (StringUtil.isNotEmpty(this.coverImg)) {
            return this.coverImg;
        }

        ArrayList<SpotPhoto> images = getImgs();
        if (images != null && images.size() > 0) {
            return images.get(0).getLabel2();
        }

        // Calls super directly because getImageUrl is overridden to return this method's result;
        // calling the override here would recurse forever.
        return super.getImageUrl();
    }

    @Override
    public String getImageUrl() {
        return getCoverUrl();
    }

    public ArrayList<SpotPhoto> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<SpotPhoto> imgs) {
        this.imgs = imgs;
    }

    public ArrayList<User> getInvites() {
        return invites;
    }

    public ArrayList<SpotDetail> getNotes() {
        return notes;
    }

    public void setInvites(ArrayList<User> invites) {
        this.invites = invites;
    }

    public boolean isLiked() {
        return isLike == 1;
    }

    public void setLiked(boolean liked) {
        if (liked) {
            isLike = 1;
        } else {
            isLike = 0;
        }
    }

    public ArrayList<FormItem> getAttendForm() {
        return attendForm;
    }

    public void setAttendForm(ArrayList<FormItem> attendForm) {
        this.attendForm = attendForm;
    }

    public String getAttendUrl() {
        return attendUrl;
    }

    /**
     * 是否展示报名表单页面
     */
    public boolean isFormAttend() {
        // With attendext 0 but an empty attendUrl, both isFormAttend and isUrlAttend return false.
        return (0 == attendExt && StringUtil.isNotEmpty(getAttendUrl()));
    }

    /**
     * 是否打开网页报名
     */
    public boolean isUrlAttend() {
        return (1 == attendExt && StringUtil.isNotEmpty(getAttendUrl()));
    }

    public boolean isCustomAttend() {
        // Unlike the form and URL modes, this does not require attendUrl.
        return 2 == attendExt;
    }

    public ArrayList<Goods> getGoods() {
        return goods;
    }

    /**
     * Returns null when goods is null but an empty list when no item matches, so callers must
     * handle both; only items whose type parses to 2 are kept.
     */
    public ArrayList<Goods> getPaidGoods() {
        if (goods == null) {
            return null;
        }

        ArrayList<Goods> paidGoods = new ArrayList<>();
        for (Goods item : goods) {
            if (2 == FormatUtil.parseInt(item.getType())) {
                paidGoods.add(item);
            }
        }

        return paidGoods;
    }

    public void setOrderInfo(PaymentInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public PaymentInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public CheckinCodeInfo getCheckIn() {
        return checkIn;
    }

    public boolean isCheckInable() {
        return checkInable == 1;
    }

    public ArrayList<SpotPhoto> getSponsors() {
        return sponsors;
    }

    public CouponInfo getCoupon() {
        return coupon;
    }

    @Override
    public String getTitle() {
        // Title and name are the same value; getName reads the inherited title, so setPartyName,
        // which calls setTitle, changes both.
        return getName();
    }

    /** The party id: the location id of a party. */
    public int getPartyId() {
        return parseLocationId();
    }

    /** The party's name: the title read from "locname" or "title". */
    public String getName() {
        // Must call super.getTitle because getTitle is overridden to call this method.
        return super.getTitle();
    }

    @Override
    public void setKind(int kind) {
        // The kind is stored as the layout type rather than passed to the superclass.
        commentType = kind;
    }

    @Override
    public int getLayoutType() {
        return commentType;
    }

    @Override
    public void parseJson(JSONObject json) {
        // Wrapped form: parse the inner object recursively, which takes the else branch, then take
        // the error code from the outer "errno".
        if (json.has("partyinfo")) {
            parseJson(json.optJSONObject("partyinfo"));
            setErrorCode(json.optInt("errno"));
        }
        else {
            super.parseJson(json);

            // When the JSON has a host urid but no "hostinfo" object, a placeholder host is built
            // from the urid alone with empty strings for the other two arguments, so getHostInfo
            // is not null for such a party.
            if (json.has("hosturid")) {
                if (hostInfo == null) {
                    setHostInfo(new PartyHost(json.optString("hosturid"), "", ""));
                }
            }
        }
    }

    // the names that screens call these members by
    public int getId() { return getPartyId(); }
    /**
     * getHost, getOrganizer and getClub all return the same hostInfo object.
     */
    public PartyHost getHost() { return hostInfo; }
    public PartyHost getOrganizer() { return hostInfo; }
    public PartyHost getClub() { return hostInfo; }
    public int getAttendState() { return attend; }
    public void setAttendState(int state) { attend = state; }
    /**
     * Order state arrives as a string and is parsed into the same attend field that getAttendState
     * reads.
     */
    public void setOrderState(String state) { attend = FormatUtil.parseInt(state); }
    /** attend 0 is not signed up. */
    public boolean isJoined() { return attend != 0; }
    public int getStatus() { return state; }
    public AmountItem getAmountItem() { return fund; }
    public Banner getBanner() { return lotteryInfo; }
    public VoteItem getVoteSheet() { return voteInfo; }
    public CheckinCodeInfo getCheckinCode() { return checkIn; }
    public boolean isQuickCheckin() { return isCheckInable(); }
    public int getConfirmMode() { return needConfirm; }
    public CouponInfo getCouponRules() { return coupon; }
    public ArrayList<FormItem> getFormItems() { return attendForm; }
    public String getNote() { return userDesc; }
    public String getOrderExtra() { return inviteText; }
    /**
     * attendNum is stored as a string; getPartnerNum parses it, and setPartnerNum and
     * setCheckedNum store decimal text, so 12 becomes "12".
     */
    public int getPartnerNum() { return FormatUtil.parseInt(attendNum); }
    public void setPartnerNum(int num) { attendNum = "" + num; }
    public void setCheckedNum(int num) { confirmNum = "" + num; }
    public String getPartyName() { return getName(); }
    public void setPartyName(String name) { setTitle(name); }
    public String getPartyDesc() { return getDescription(); }
    public void setPartyDesc(String desc) { setDescription(desc); }
    public PaymentInfo getPayment() { return orderInfo; }
    public void setPayment(PaymentInfo payment) { orderInfo = payment; }
    public ArrayList<SpotPhoto> getPhotos() { return imgs; }
    public ArrayList<Goods> getProducts() { return goods; }
    public ArrayList<PartyInfo> getSchedules() { return route; }
    public ArrayList<SpotDetail> getSticks() { return notes; }
    public int getSecondsToStart() { return countdown; }
    public ShareContent getShareContent() { return shareInfo; }
    public TicketCard getTicket() { return ticketInfo; }
    public String getTime() { return startTime; }
    public LocationInfo getWeather() { return forecast; }
    public boolean isDanmakuEnabled() { return isDanmaku(); }
    public boolean isFavorite() { return isLiked(); }
    public void setFavorite(boolean favorite) { setLiked(favorite); }
    public boolean isOnline() { return online == 1; }
    /** Sign-up modes by attendext: 0 form, 1 web page, 2 WeChat group, 3 bookmark only. */
    public boolean isWebAttend() { return isUrlAttend(); }
    public boolean isWeixinAttend() { return isCustomAttend(); }
    /**
     * attendext 3 has no URL check, like mode 2.
     */
    public boolean isGrassMode() { return 3 == attendExt; }
    /**
     * Routes through setKind, so it changes the value getLayoutType returns.
     */
    public void setViewType(int type) { setKind(type); }
}
