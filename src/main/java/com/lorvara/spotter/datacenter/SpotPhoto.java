/*
 * Photo entry extending ContentItem. Its content holds the file path, its title the name, and its
 * info a compact string keyed r:, lat: and lng:. setInfo parses that string into ratio, latitude
 * and longitude, and loadImageInfo goes the other way, measuring the image file and writing info.
 * Constructors from a picked PhotoItem, a ContentItem or another SpotPhoto fill the base fields,
 * and the Checkable flag is kept in pending.
 */
package com.lorvara.spotter.datacenter;

import android.graphics.BitmapFactory;

import com.lorvara.callback.Checkable;
import com.lorvara.callback.NamedItem;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import org.json.JSONObject;

import java.util.Locale;

public class SpotPhoto extends ContentItem implements NamedItem, Checkable {
    protected double ratio = 1.0;
    protected double latitude = 0;
    protected double longitude = 0;
    String photoUrl;
    private int orientation;
    private boolean hidden;
    boolean pending;

    /**
     * The no-arg and PhotoItem constructors give type -1, and the copy constructors take the
     * source's type.
     */
    public SpotPhoto() {
        type = -1;
    }

    public SpotPhoto(PhotoItem item) {
        setPath(item.getPath());
        setTitle(item.getTitle());
        // Divides dateTaken by 1000, so ctime holds seconds when dateTaken is in milliseconds.
        setCtime(item.dateTaken / 1000);

        // Path, orientation and coordinates must be set before loadImageInfo, which reads all of
        // them.
        this.orientation = item.getRotation();
        this.latitude = item.latitude;
        this.longitude = item.longitude;

        type = -1;
        loadImageInfo();
    }

    /**
     * Copies title, time, content, info and type. Going through setInfo re-derives ratio and
     * coordinates from the info string, and a subclass override of setInfo runs here too.
     * Orientation, hidden and pending are not copied; the SpotPhoto overload below does the same.
     */
    public SpotPhoto(ContentItem post) {
        setTitle(post.getTitle());
        setCtime(post.getCtime());
        setContent(post.getContentText());
        setInfo(post.getInfo());
        setType(post.getType());
    }

    public SpotPhoto(SpotPhoto spotPhoto) {
        setTitle(spotPhoto.getTitle());
        setCtime(spotPhoto.getCtime());
        setContent(spotPhoto.getContentText());
        setInfo(spotPhoto.getInfo());
        setType(spotPhoto.getType());
    }

    @Override
    public int getLayoutType() {
        return type;
    }

    @Override
    public String getLabel2() {
        return getContentText();
    }

    public void setPath(String path) {
        setContent(path);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getOrientation() {
        return orientation;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setTitle(name);
    }

    public long getTimestamp() {
        return getCtime();
    }

    public String getLocationText() {
        // Prefers photoUrl when it is non-empty, else formats the stored coordinates.
        return StringUtil.isNotEmpty(photoUrl) ? photoUrl
                : FormatUtil.formatCoordinates(latitude, longitude);
    }

    @Override
    public void setInfo(String info) {
        super.setInfo(info);

        String[] params = splitExtras(info);
        // When splitExtras yields three values they are read as ratio, latitude and longitude, and
        // a ratio of 0 or less falls back to 1. Any other count resets ratio to 1 and leaves the
        // coordinates as they were.
        if (params != null && params.length == 3) {
            ratio = FormatUtil.parseDouble(params[0]);
            if (ratio <= 0) {
                ratio = 1;
            }
            latitude = FormatUtil.parseDouble(params[1]);
            longitude = FormatUtil.parseDouble(params[2]);
        } else {
            ratio = 1;
        }
    }

    public void loadImageInfo() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without building a bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getLabel2(), opts);

        // The ratio stays 1.35 when either dimension is 0. A 4000 by 3000 image gives 1.33 at
        // orientation 0 and 0.75 at 90, because a quarter turn swaps width and height.
        float r = 1.35f;
        if (opts.outWidth != 0 && opts.outHeight != 0) {
            if (orientation == 0 || orientation == 180) {
                r = ((float) opts.outWidth) / opts.outHeight;
            } else {
                r = ((float) opts.outHeight) / opts.outWidth;
            }
        }

        // Locale.US keeps a dot as the decimal mark. Info is assigned directly rather than through
        // setInfo, so the ratio field keeps its value.
        String dat = String.format(Locale.US, "r:%.2f", r);
        // Coordinates are written only when both are non-zero, so a point with either value
        // exactly 0 loses both.
        if (latitude != 0 && longitude != 0) {
            dat += ",lat:" + latitude + ",lng:" + longitude;
        }
        info = dat;
    }

    @Override
    public boolean isChecked() {
        return pending;
    }

    @Override
    public void setChecked(boolean checked) {
        pending = checked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String[] splitExtras(String infoStr) {
        return extractValues(infoStr, "r:", "lat:", "lng:");
    }

    @Override
    public void parseJson(JSONObject jobj) {
        super.parseJson(jobj);
        // Re-runs setInfo on the parsed info so that ratio and coordinates follow it.
        setInfo(getInfo());
    }
}
