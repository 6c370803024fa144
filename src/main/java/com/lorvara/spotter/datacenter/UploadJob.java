/*
 * Uploads one photo, GIF or video as a background job and returns a PhotoItem that describes it.
 * run first copies the job's identity into the result: group, position, orientation, path and
 * origin flag. Because of this, callers can pair any result with its job through matches, whether
 * the upload failed or not. Images are either sent at full size with an orientation code, or
 * shrunk and rotated into a temporary file first, while GIFs and videos are sent as they are. When
 * the upload succeeds, the reply's JSON fills the result and the sent file is stored in the image
 * loader's disk cache, and any temporary file is then deleted.
 */
package com.lorvara.spotter.datacenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvara.gallery.common.ImageRotator;
import com.lorvara.gallery.util.ThreadPool;
import com.lorvara.spotter.http.HttpClientHolder;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadJob implements ThreadPool.Job<PhotoItem> {

    static String TAG = "UploadJob";

    int group;

    private int position;

    int orientation;

    String oriPath;

    boolean origin;

    MediaType mediaType = MediaType.IMAGE;

    /**
     * Runs in group 0.
     */
    public UploadJob(int position, String path, int order) {
        this(0, position, path, order);
    }

    /**
     * The last argument is the rotation in degrees. The media type comes from a case-sensitive
     * suffix: "a.gif" gives GIF, "a.mp4" gives VIDEO, and anything else, including a null path,
     * stays IMAGE.
     */
    public UploadJob(int group, int position, String path, int order) {
        this.group = group;
        this.position = position;
        this.oriPath = path;
        this.orientation = order;
        if (oriPath != null) {
            if (oriPath.endsWith(".gif")) {
                mediaType = MediaType.GIF;
            }
            if (oriPath.endsWith(".mp4")) {
                mediaType = MediaType.VIDEO;
            }
        }
    }

    public UploadJob(int position, String path, int order, boolean origin) {
        this(position, path, order);
        // When origin is true, the image is sent at full size and the result is marked selected.
        this.origin = origin;
    }

    public enum MediaType {
        IMAGE, VIDEO, GIF, PORTRAIT
    }

    /**
     * Group, position and orientation stay 0 here, and the type is taken as given rather than read
     * from the path.
     */
    public UploadJob(String path, MediaType type) {
        oriPath = path;
        mediaType = type;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public boolean matches(PhotoItem item) {
        boolean ret = false;
        if (item != null) {
            try {
                // A job for the same file but with a different position or rotation does not
                // match. A null path in this job throws inside the try and gives false.
                if (group == item.group
                        && position == item.pos && orientation == item.order) {
                    if (oriPath.equals(item.oriPath)) {
                        ret = true;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        return super.toString() + ", oriPath=" + oriPath + ", group=" + group + ", pos=" + position;
    }

    @Override
    public PhotoItem run(ThreadPool.JobContext jc) {
        Logger.debug(TAG, "run, job=" + this);
        PhotoItem ret = new PhotoItem();
        ret.pos = position;
        ret.oriPath = oriPath;
        ret.order = orientation;
        ret.selected = origin;
        ret.group = group;

        // Every cancellation check returns the identity-only result, with nothing parsed into it.
        if (jc.isCancelled()) {
            return ret;
        }

        RequestBody req;
        String tmpPath = oriPath;
        String url = RemoteServer.getInstance().getUploadUrl(mediaType);
        // PORTRAIT goes through the same resizing as IMAGE and differs only in the cache key it
        // uses after the upload.
        if (MediaType.IMAGE == mediaType || MediaType.PORTRAIT == mediaType) {
            try {
                if (origin) {
                    url += "&origin=1";
                    // The rotation is sent as a code, not in degrees: 90 gives 1, 180 gives 2, 270
                    // gives 3, and 0 or any other value, such as 45, gives 0.
                    int imgType = 0;
                    if (orientation == 90)
                        imgType = 1;
                    else if (orientation == 180)
                        imgType = 2;
                    else if (orientation == 270)
                        imgType = 3;
                    url += "&orientation=" + imgType;
                } else {
                    // The temporary name is the MD5 of the source path, so one source always maps
                    // to one file. A file already at that name is sent without decoding again.
                    tmpPath = FileUtils.getTmpDir() + FormatUtil.md5Hex(oriPath.getBytes());
                    if (!FileUtils.fileExists(tmpPath)) {
                        int sampleSize = 1;
                        BitmapFactory.Options options = BitmapUtil.decodeBounds(oriPath);
                        if (options != null) {
                            // The sample size is computed against a 1600 by 1600 bound. If the
                            // bounds can't be read, it stays 1.
                            sampleSize = BitmapUtil.computeSampleSize(options.outWidth, options.outHeight,
                                    1600, 1600);
                        }

                        // The source file is sent untouched only when no downsampling or rotation
                        // is needed and BitmapUtil accepts the file.
                        if (sampleSize <= 1 && orientation == 0 && BitmapUtil.canUploadDirectly(oriPath)) {
                            tmpPath = oriPath;
                        } else {
                            Bitmap bitmap = BitmapUtil.decodeSampled(oriPath, sampleSize);
                            if (orientation != 0 && bitmap != null) {
                                bitmap = ImageRotator.rotate(bitmap, orientation, true);
                            }

                            // If saving fails, the original file is sent instead, so the upload
                            // still goes ahead.
                            if (!BitmapUtil.saveBitmap(bitmap, 90, tmpPath)) {
                                tmpPath = oriPath;
                            }

                            // The bitmap is recycled once it is saved, because only the file is
                            // sent.
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
                req = RequestBody.create(okhttp3.MediaType.parse("image/jpg"), new File(tmpPath));
            } catch (OutOfMemoryError e) {
                // When memory runs out, the image loader's memory cache is cleared and the job
                // ends with the identity-only result.
                ImageLoader.getInstance().clearMemoryCache();
                Logger.debug(TAG, "OOM, JOB FAIL, filePath=" + oriPath + ", job=" + this);
                return ret;
            } catch (Exception e) {
                return ret;
            }
        } else if (MediaType.GIF == mediaType) {
            req = RequestBody.create(okhttp3.MediaType.parse("image/gif"), new File(tmpPath));
        } else if (MediaType.VIDEO == mediaType) {
            req = RequestBody.create(okhttp3.MediaType.parse("video/mp4"), new File(tmpPath));
        } else {
            // A type outside these branches gets no body, and the check below then ends the job.
            req = null;
        }
        if (jc.isCancelled() || req == null) {
            return ret;
        }

        Request request;
        try {
            // Building throws on a malformed URL, and in that case the bare result is returned.
            request = new Request.Builder().url(url).post(req).build();
        } catch (Exception e) {
            return ret;
        }
        Logger.debug(TAG, "Request build");
        if (jc.isCancelled()) {
            return ret;
        }

        try {
            OkHttpClient client = HttpClientHolder.getInstance().getClient();
            Call c = client.newCall(request);
            Response response = c.execute();
            // A reply that is not successful is only closed, and the result keeps no parsed data.
            if (response.isSuccessful()) {
                String body = response.body().string();
                ret.parseJson(new JSONObject(body));
                if (ret != null && !ret.hasError()) {
                    // The URL from the reply is resolved to a full address, which becomes the disk
                    // cache key for the file that was just sent.
                    String sourceUrl = RemoteServer.getInstance().resolveImageUrl(ret.url);
                    String cacheUrl = sourceUrl;
                    if (MediaType.PORTRAIT == mediaType) {
                        // A portrait is cached under the avatar URL built with -1, not under its
                        // own URL.
                        cacheUrl = RemoteServer.getInstance().getUserAvatarUrl(-1);
                    }
                    FileInputStream in = new FileInputStream(new File(tmpPath));
                    try {
                        ImageLoader.getInstance().getDiskCache().save(cacheUrl, in, null);
                    } finally {
                        // The stream is closed even when saving to the cache throws.
                        in.close();
                    }
                    Logger.debug(TAG, "uploaded, url=" + ret.url);
                }
            } else {
                response.close();
            }
        } catch (IOException ignored) {
            // Network errors and any other errors are swallowed, and the job returns whatever was
            // parsed so far.
            Logger.debug(TAG, "IOException, job=" + this);
        } catch (Throwable ignored) {
            // any other failure returns the result as filled so far
        } finally {
            // Deletes only a temporary file. When the original was sent, tmpPath equals oriPath
            // and the source is kept.
            if (!oriPath.equals(tmpPath)) {
                FileUtils.deleteFilePath(tmpPath);
            }
        }

        return ret;
    }
}
