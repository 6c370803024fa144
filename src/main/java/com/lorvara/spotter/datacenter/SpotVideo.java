/*
 * Video variant of SpotPhoto whose info string carries a d: duration ahead of r:, lat: and lng:.
 * splitExtras is overridden, so the inherited setInfo and this one both split on four keys.
 * loadImageInfo builds info from the stored duration and ratio without opening the file.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.gallery.data.VideoItem;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.util.FormatUtil;

import java.io.File;
import java.util.Locale;

public class SpotVideo extends SpotPhoto {
    int duration;

    public SpotVideo() {
        // The implicit SpotPhoto() has already set -1; this replaces it with -2.
        type = -2;
    }

    public SpotVideo(ContentItem contentItem) {
        super(contentItem);
    }

    public SpotVideo(SpotPhoto spotPhoto) {
        super(spotPhoto);
        // Type 4 replaces the type copied from the source photo.
        type = 4;
    }

    public SpotVideo(PhotoItem item) {
        setPath(item.getPath());
        setTitle(item.getTitle());
        setCtime(item.dateTaken / 1000);

        // With media attached, duration and size come from it through a VideoItem cast; otherwise
        // size is the file's length on disk, which File.length reports as 0 for a missing file.
        if (item.getMedia() != null) {
            duration = ((VideoItem) item.getMedia()).duration;
            setOrisize(item.getMedia().getSize());
        } else {
            setOrisize(new File(item.getPath()).length());
        }

        this.latitude = item.latitude;
        this.longitude = item.longitude;
        this.ratio = item.getScale();

        type = -2;
        // Dispatches to this class's loadImageInfo, which uses the duration and ratio set above.
        loadImageInfo();
    }

    @Override
    public void setInfo(String info) {
        // super.setInfo stores info and runs its own check through this class's splitExtras. This
        // method then reads duration, ratio and coordinates in that order when exactly four values
        // come back, with the same fallback of 1 for a non-positive ratio.
        super.setInfo(info);

        String[] params = splitExtras(info);
        if (params != null && params.length == 4) {
            duration = FormatUtil.parseInt(params[0]);

            ratio = FormatUtil.parseDouble(params[1]);
            if (ratio <= 0) {
                ratio = 1;
            }

            latitude = FormatUtil.parseDouble(params[2]);
            longitude = FormatUtil.parseDouble(params[3]);
        }
    }

    @Override
    public void loadImageInfo() {
        String dat = String.format(Locale.US, "d:%d,r:%2f", duration, ratio);
        if (latitude != 0 && longitude != 0) {
            dat += ",lat:" + latitude + ",lng:" + longitude;
        }
        info = dat;
    }

    public String getVideoPath() {
        return getContentText();
    }

    @Override
    public String[] splitExtras(String infoStr) {
        return extractValues(infoStr, "d:", "r:", "lat:", "lng:");
    }
}
