/*
 * Models one vote entry parsed from JSON: ids, code, titles, vote count, ranking, voted flag and
 * image, plus detail content built by hand in parseJson. It also serves as a list row through
 * LayoutItem, returning itself as content and its code as label. The voted and hasdetail flags are
 * stored as strings, and only the value "1" counts as true.
 */
package com.lorvara.spotter.club;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorvara.callback.HasLabel;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.SpotPhoto;

public class VoteItem extends JsonModel implements LayoutItem, HasLabel {
    @JsonKey(key = "PVID")
    String pvId;

    @JsonKey(key = "state")
    int state;//0 未开始，1 投票中，2 投票已截止

    @JsonKey(key = "votenum")
    int voteNum;

    @JsonKey(key = "VIID")
    String viId;

    @JsonKey(key = "code")
    String code;

    @JsonKey(key = "title")
    String title;

    @JsonKey(key="subtitle")
    String subTitle;

    @JsonKey(key = "desc")
    String desc;

    @JsonKey(key = "votes")
    int votes;//票数

    @JsonKey(key="ranking")
    int ranking;//排名

    @JsonKey(key="voted")
    String voted;//已投票

    @JsonKey(key="img")
    SpotPhoto img;

    @JsonKey(key="hasdetail")
    String hasDetail;

    /**
     * imgs and details have no JsonKey. They are filled only by parseJson from the detail array
     * and stay null when that array is absent or empty.
     */
    ArrayList<SpotPhoto> imgs;
    ArrayList<Banner> details;

    public VoteItem() {

    }

    public String getPvId() {
        return pvId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setVoteNum(int num) {
        this.voteNum = num;
    }

    public int getVoteNum() {
        return voteNum;
    }

    public void setViId(String viId) {
        this.viId = viId;
    }

    public String getViId() {
        return viId;
    }

    public String getCode() {
        return code;
    }

    public String getImgUrl() {
        // The photo's label2 serves as the URL. The result is null when no img was parsed.
        return img == null ? null : img.getLabel2();
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDesc() {
        return desc;
    }

    public boolean hasDetail() {
        return "1".equals(hasDetail);
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getRanking() {
        return ranking;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getVotes() {
        return votes;
    }

    public void setVoted(boolean isVoted) {
        // Stores "1" or an empty string, which isVoted then reads back.
        if (isVoted) {
            voted = "1";
        } else {
            voted = "";
        }
    }

    public boolean isVoted() {
        return "1".equals(voted);
    }

    public ArrayList<SpotPhoto> getImgs() {
        return imgs;
    }

    public ArrayList<Banner> getDetails() {
        return details;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        // Every VoteItem reports the same layout type.
        return 661;
    }

    @Override
    public Object getContent() {
        return this;
    }

    @Override
    public String getLabel() {
        return getCode();
    }

    @Override
    public void parseJson(JSONObject obj) {
        // The superclass fills the annotated fields first. The lines below then read the raw
        // "detail" array, which no annotation covers.
        super.parseJson(obj);

        JSONArray detailArray = obj.optJSONArray("detail");
        if (detailArray != null && detailArray.length() > 0) {
            // details is created as soon as the array has entries, so it can end up as an empty
            // list when every entry holds imgs.
            details = new ArrayList<Banner>();
            for(int i=0;i<detailArray.length();i++) {
                JSONObject item=detailArray.optJSONObject(i);
                if(item!=null) {
                    // An entry holding an "imgs" array becomes the photo list. Any other object
                    // entry is read as key-value pairs, with each key becoming a Banner title and
                    // its string value the content. For example, {"venue":"hall","fee":"10"} adds
                    // two Banners titled venue and fee.
                    if (item.optJSONArray("imgs") != null) {
                        JSONArray imgArray = item.optJSONArray("imgs");
                        imgs = new ArrayList<SpotPhoto>();
                        for (int j = 0; j < imgArray.length(); j++) {
                            SpotPhoto photo = new SpotPhoto();
                            photo.parseJson(imgArray.optJSONObject(j));
                            imgs.add(photo);
                        }
                    } else {
                        Iterator<String> iter = item.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            Banner detail = new Banner();
                            detail.setTitle(key);
                            detail.setContent(item.optString(key));
                            details.add(detail);
                        }
                    }
                }
            }
        }
    }
}
