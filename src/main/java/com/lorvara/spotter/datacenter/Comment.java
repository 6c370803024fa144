/*
 * Models one comment or rating read from JSON, with its text, typed content items, time, rating
 * and a mentioned user, and serves itself as a list row. parseJson fills the keyed fields through
 * the base class. It then builds the author by passing the same JSON object to User.parseJson.
 */
package com.lorvara.spotter.datacenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.util.StringUtil;

public class Comment extends JsonModel implements LayoutItem {
    @JsonKey(name = "cmid", alternate = "pcid")
    String commentId;
    @JsonKey(name = "cmt")
    String text; //文字
    @JsonKey(name = "rating")
    int rating;
    @JsonKey(name = "contents")
    ArrayList<ContentItem> contents; //留言內容
    @JsonKey(name = "time")
    long time;

    @JsonKey(name = "atUser")
    User mentionedUser;

    // author, parsed from the same JSON object
    User user;

    public String getCommentId() {
        return commentId;
    }

    public User getAuthor() {
        return user;
    }

    public User getMentionedUser() {
        return mentionedUser;
    }

    public List<ContentItem> getContents() {
        return contents;
    }

    public String getText() {
        return text;
    }

    public String getDisplayText() {
        if (StringUtil.isNotEmpty(text)) {
            return text;
        }

        // Without plain text, the text of each content item of type 1 is appended in list order
        // and other types are skipped. A null list gives an empty string.
        String value = "";
        if (contents != null) {
            for (int i=0; i<contents.size(); i++) {
                value = contents.get(i).getType()==1 ? value+contents.get(i).getContentText() : value;
            }
        }
        return value;
    }

    public long getTime() {
        return time;
    }

    public int getRating() {
        return rating;
    }

    @Override
    public void parseJson(JSONObject value) {
        super.parseJson(value);
        user = new User();
        user.parseJson(value);
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public Object getContent() {
        return this;
    }

    @Override
    public int getLayoutType() {
        // A positive rating selects one layout type and a rating of zero or less selects the
        // other, so rated and unrated comments render differently.
        return rating>0? 331 : 332;
    }

    // the names that screens call these members by
    public User getUser() { return user; }
}
