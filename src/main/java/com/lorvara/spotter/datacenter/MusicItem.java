/*
 * Holds one music track parsed from JSON, with an id, a title and a cover. It also keeps a
 * selection flag that belongs to the client; the flag is not a JSON key and starts false.
 * isSelected and setSelected are aliases for the Checkable methods.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.Checkable;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class MusicItem extends JsonModel  implements Checkable {

    @JsonKey(name = "MUID")
    String muid;

    @JsonKey(name = "title")
    String title;

    @JsonKey(name = "cover")
    String cover;

    public MusicItem() {

    }

    public String getMuid() {
        return muid;
    }

    public String getTitle() {
        return title;
    }

    boolean selected;

    @Override
    public boolean isChecked() {
        return selected;
    }

    @Override
    public void setChecked(boolean checked) {
        selected = checked;
    }

    public String getCover() {
        return cover;
    }

    // the names that screens call these members by
    public boolean isSelected() { return isChecked(); }
    public void setSelected(boolean selected) { setChecked(selected); }
}
