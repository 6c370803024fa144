/*
 * An image item inside a note's contents that also carries a location, read from its info text as
 * radius, latitude and longitude. It can be built empty, from raw fields, from another content
 * item or from a picked photo; the empty and photo forms set type 8, and the copy from another
 * content item sets type 2. setInfo is overridden so every info change re-parses the location
 * through splitLocation, and the display location falls back to formatted coordinates when no
 * place name is set.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ImageInfo;
import com.lorvara.spotter.media.photo.PhotoMeta;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

public class NoteImage extends NoteContent implements ImageInfo {
    private boolean hidden;
    protected double radius = 0.0;
    protected double lat = 0.0;
    protected double lng = 0.0;
    String placeName;
    private int position;
    boolean selected;

    public NoteImage() {
        type = 8;
    }

    /**
     * Calls setInfo after the parent constructor so radius, lat and lng are parsed from info.
     */
    public NoteImage(int type, String content, String info, String title) {
        super(type, content, info, title);
        setInfo(info);
    }

    /**
     * Copies title, time, content and info, the last through setInfo so coordinates are parsed,
     * and sets type 2; NoteInfo.applyContents uses this to turn a type 2 item into the header's
     * cover.
     */
    public NoteImage(NoteContent con) {
        setTitle(con.getTitle());
        setCreateTime(con.getCreateTime());
        setContent(con.getContent());
        setInfo(con.getInfo());
        type = 2;
    }

    /**
     * Content becomes the file path, and position and coordinates come from the photo's metadata.
     */
    public NoteImage(PhotoItem item) {
        setContent(item.getPath());
        setCreateTime(item.getDate());
        PhotoMeta meta = item.getMeta();
        // Replaces the time set from item.getDate() above. Scaled down by 1000, e.g.
        // 1500000000000 becomes 1500000000.
        setCreateTime(meta.takenTime / 1000);
        position = item.getPosition();
        lat = meta.lat;
        lng = meta.lng;
        type = 8;
    }

    /**
     * Every branch yields the current type, so kind always equals type, such as 2 for copies of
     * other content and 8 for photos.
     */
    @Override
    public int getKind() {
        int kind = 0;
        switch (type) {
            case 2:
                kind = 2;
                break;
            case 8:
                kind = 8;
                break;
            default:
                kind = type;
                break;
        }
        return kind;
    }

    @Override
    public String getText() {
        return getContent();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getPosition() {
        return position;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * When placeName is empty, lat and lng are formatted instead.
     */
    public String getDisplayLocation() {
        if (StringUtil.isNotEmpty(placeName)) {
            return placeName;
        }
        return FormatUtil.formatCoordinates(lat, lng);
    }

    /**
     * The base stores info first; coordinates change only when info is non-null, otherwise the
     * previous values stay. For any non-null info splitLocation returns three entries, so all
     * three are overwritten, with 0 where a part is missing.
     */
    @Override
    public void setInfo(String info) {
        super.setInfo(info);
        String[] location = splitLocation(info);
        if (location != null && location.length > 2) {
            radius = FormatUtil.parseDouble(location[0]);
            lat = FormatUtil.parseDouble(location[1]);
            lng = FormatUtil.parseDouble(location[2]);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hide) {
        hidden = hide;
    }

    public boolean isHidden() {
        return hidden;
    }

    // Splits "r:..,lat:..,lng:.." into {radius, lat, lng}; missing parts stay "0"
    public static String[] splitLocation(String info) {
        // Null info gives null, which setInfo uses to leave the coordinates unchanged.
        String[] result = null;
        if (info != null) {
            // Each comma piece is matched by the first of r:, lat: or lng: that it contains, and
            // the text after the marker is kept; a later piece with the same marker replaces an
            // earlier one. For example r:50,lat:39.9,lng:116.4 gives {50, 39.9, 116.4}, and
            // lat:39.9 alone gives {0, 39.9, 0}.
            String[] infos = info.split(",");
            if (infos.length > 0) {
                result = new String[]{"0", "0", "0"};
                int len = infos.length;
                for (int i = 0; i < len; i++) {
                    String one = infos[i];
                    int pos = one.indexOf("r:");
                    if (pos >= 0) {
                        pos += 2;
                        result[0] = one.substring(pos);
                    } else {
                        pos = one.indexOf("lat:");
                        if (pos >= 0) {
                            pos += 4;
                            result[1] = one.substring(pos);
                        } else {
                            pos = one.indexOf("lng:");
                            if (pos >= 0) {
                                pos += 4;
                                result[2] = one.substring(pos);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
