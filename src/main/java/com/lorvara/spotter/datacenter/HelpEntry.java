package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;

/**
 * Help article row. getContent returns the entry itself for layout use, so the article text is
 * read with getContentText.
 */
public class HelpEntry extends JsonModel implements LayoutItem {
    @JsonKey(key = "HEID")
    String helpId;
    @JsonKey(key = "Title")
    String title;
    @JsonKey(key = "content")
    String content;

    boolean read;

    CommentItem qa;

    /** The question and answer row that QAHolder shows; it keeps whether it is open. */
    @Override
    public Object getContent() {
        if (qa == null) {
            qa = new CommentItem();
            qa.title = title;
            qa.description = content;
        }
        return qa;
    }

    public String getHelpId() {
        return helpId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return content;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Every entry reports order 0 and layout type 0.
     */
    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    public LayoutItem asItem() {
        return this;
    }
}
