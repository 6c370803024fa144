/*
 * Carries one string as a Parcelable and reports it as its label through NamedItem's getLabel2.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.NamedItem;

public class TextItem implements Parcelable, NamedItem {

    String text;

    public TextItem() {
    }

    public TextItem(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel holds exactly one string, so writeToParcel and createFromParcel must stay in
     * step; a null text is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(text);
    }
    public static final Creator<TextItem> CREATOR = new Creator<TextItem>() {
        @Override
        public TextItem[] newArray(int size) {
            return new TextItem[size];
        }
        @Override
        public TextItem createFromParcel(Parcel in) {
            TextItem item = new TextItem();
            item.setText(in.readString());
            return item;
        }
    };

    @Override
    public String getLabel2() {
        return text;
    }
}
