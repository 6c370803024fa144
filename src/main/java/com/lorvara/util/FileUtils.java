/*
 * Manages the app's folders on external storage, in the app data directory and in the context
 * cache directories, and wraps common file and stream chores. The static path fields are shared
 * state: initDirectories may swap externalSpotterDir for a fallback under dataDir. Later,
 * getImageDir, newImagePath and the video helpers read whatever value it left, so it should run
 * before them. The helpers report failure through false, empty strings or zero instead of
 * throwing, and copyStream closes both streams it is given whether or not the copy succeeds.
 */
package com.lorvara.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.CharBuffer;
import java.security.MessageDigest;

/**
 * 文件处理类
 */
public class FileUtils {

    static String TAG = "FileManager";

    /**
     * Accepts null and swallows close errors, so it fits cleanup paths that are already failing.
     */
    private static void closeQuietly(Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
        }
    }

    /**
     * File.mkdir makes only the last path element, so the parent must already exist. Failures are
     * ignored, and nothing reports whether the folder is there.
     */
    public static void makeDir(String dir) {
        try {
            File fh = new File(dir);
            fh.mkdir();
        } catch (Exception e) {
        }
    }

    /**
     * Not final: initDirectories can replace it, and every path built from it afterwards follows
     * the new value.
     */
    public static String externalSpotterDir = Environment.getExternalStorageDirectory() + "/" + "loco.spotter/";
    public static String dataDir = Environment.getDataDirectory().getPath() + "/data/com.lorvara.spotter/";

    public static String dbFileName = "/loco_1.0.5.db";
    /**
     * dbDir must exist before a file at dbPath can be created, which is why initDirectories makes
     * dataDir and then dbDir.
     */
    public static String dbDir = dataDir + "/databases";
    public static String dbPath = dbDir + dbFileName;

    public static void initDirectories(Context context) {

        try {
            // If the external folder is missing and cannot be made, the app folder switches to a
            // hidden cache folder under dataDir, which later callers then use.
            if (!new File(externalSpotterDir).exists()) {
                if (!new File(externalSpotterDir).mkdir()) {
                    externalSpotterDir = dataDir + "/.locoCache/";
                    new File(externalSpotterDir).mkdir();
                }
            }else{
                // On an existing folder, mkdir simply returns false.
                new File(externalSpotterDir).mkdir();
            }

            // Also creates the SpotterImages subfolder under whichever folder was chosen.
            getImageDir();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept separate from the first block so that a storage failure there still lets the cache
        // folders be made. getTempImageFile and getDownloadDir point inside the images and
        // download folders made here.
        try {
            context.getCacheDir().mkdir();

            new File(context.getExternalCacheDir(), "images").mkdir();
            new File(context.getExternalCacheDir(), "download").mkdir();
        } catch (Exception e) {

        }

        try {
            // dataDir is made before dbDir because mkdir does not create parents.
            new File(FileUtils.dataDir).mkdir();
            new File(FileUtils.dbDir).mkdir();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDataDir() {
        makeDir(dataDir);
        return dataDir;
    }

    /**
     * 获取外部图片路径
     * @return
     */
    public static String getImageDir() {
        makeDir(externalSpotterDir);

        // The trailing slash lets newImagePath append a file name directly. getSpotterImagesDir
        // returns the same folder as a File without it.
        String imageDir = externalSpotterDir + "SpotterImages/";
        makeDir(imageDir);

        return imageDir;
    }

    public static File getSpotterImagesDir() {
        makeDir(externalSpotterDir);

        String imageDir = externalSpotterDir + "SpotterImages";
        makeDir(imageDir);

        return new File(imageDir);
    }

    public static File getSpotterVideosDir() {
        makeDir(externalSpotterDir);

        String dir = externalSpotterDir + "SpotterVideos";
        makeDir(dir);

        return new File(dir);
    }

    /**
     * 获取下载目录
     * @param context
     * @return
     */
    public static File getDownloadDir(Context context) {
        return new File(context.getExternalCacheDir(), "download");
    }



    public static File getApkFile(Context context, String versionName) {
        return new File(FileUtils.getDownloadDir(context), "spotter_" + versionName + ".apk");
    }

    public static File getTempImageFile(Context context) {
        return new File(new File(context.getExternalCacheDir(), "images"), "temp.jpg");
    }

    /**
     * 新图片保存路径
     * @return
     */
    public static String newImagePath() {
        // Names use whole seconds, so two calls within the same second return the same path.
        long time = System.currentTimeMillis() / 1000;
        return getImageDir() + "spotter_" + time + ".jpg";
    }

    /**
     * 新视频保存路径
     * @return
     */
    public static String newVideoPath() {
        long time = System.currentTimeMillis() / 1000;
        // The File is turned into its path string, which has no trailing slash, hence the added
        // separator.
        return getSpotterVideosDir() + "/spotter_" + time + ".mp4";
    }

    /**
     * 获取临时文件存储目录
     * @return
     */
    public static String getTmpDir() {
        // dataDir already ends with a slash, so this yields dataDir followed by tmp/.
        String result = getDataDir() + "tmp/";
        makeDir(result);
        return result;
    }

    /**
     * 清空文件夹下所有文件
     * @param dir
     */
    public static void clearDirectory(String dir) {
        File todelDir = new File(dir);
        if (todelDir.isDirectory()) {

            // Only direct children are deleted. A subfolder that still holds files stays, because
            // File.delete removes only empty folders.
            File[] files = todelDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 通过路径删除文件
     * @param path
     */
    public static void deleteFilePath(String path) {
        if (path != null)
            deleteFile(new File(path));
    }

    /**
     * 删除指定文件
     * @param file
     */
    public static void deleteFile(java.io.File file) {
        try {
            if (file != null)
                file.delete();
        } catch (Exception e) {

        }
    }

    /**
     * 判断文件是否存在
     * @param path
     * @return
     */
    public static boolean fileExists(String path) {
        // A null path gives false here and 0 in fileLength; File.length also returns 0 for a
        // missing file.
        if (path == null)
            return false;

        java.io.File fh = new java.io.File(path);
        return fh.exists();
    }

    public static long fileLength(String path) {
        if (path == null)
            return 0L;

        java.io.File fh = new java.io.File(path);
        return fh.length();
    }

    /**
     * 对文件进行md5校验
     * @param imagePath 文件路径
     * @return
     */
    public static String md5Hex(String imagePath) {
        String result = "";

        try {

            // Reads the file into the digest in 1 KB chunks and hands the resulting bytes to
            // FormatUtil.md5Hex. Any failure, such as a missing file, yields an empty string.
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int read = 0;

            java.io.FileInputStream in = new java.io.FileInputStream(imagePath);
            while ((read = in.read(buffer)) > 0)
                messagedigest.update(buffer, 0, read);
            try {
                in.close();
            } catch (Exception e) {

            }
            byte[] b = messagedigest.digest();
            result = FormatUtil.md5Hex(b);

        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * 写文本文件
     * @param path 文件路径
     * @param string
     * @return
     */
    public static boolean writeText(String path, String string) {
        boolean result = false;

        try {
            File fh = new File(path);
            // FileWriter truncates an existing file, so the text replaces any old content. True is
            // returned only after the write and close succeed.
            fh.createNewFile();
            FileWriter fs = new FileWriter(path);
            fs.write(string);
            fs.flush();
            fs.close();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读文本文件
     * @param filePath 文件路径
     * @return
     */
    public static String readText(String filePath) {
        // Returns an empty string on any failure, including a missing file, so callers cannot tell
        // that apart from an empty file.
        String result = "";

        try {
            FileReader rd = new FileReader(filePath);
            StringBuilder sb = new StringBuilder();
            CharBuffer cb = CharBuffer.allocate(1024);
            while (rd.read(cb) >= 0) {
                cb.flip();
                sb.append(cb.toString());
            }
            rd.close();
            result = sb.toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 读流
     * @param is 流
     * @return
     */
    public static String readStream(InputStream is) {
        String result = "";
        try {
            // On success, closing the reader also closes the stream passed in, so callers must not
            // read it afterwards.
            InputStreamReader rd = new InputStreamReader(is);
            StringBuilder sb = new StringBuilder();
            CharBuffer cb = CharBuffer.allocate(1024);
            while (rd.read(cb) >= 0) {
                cb.flip();
                sb.append(cb.toString());
            }
            rd.close();
            result = sb.toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 文件重命名（可用于移动）
     * @param srcPath 原文件路径
     * @param targetPath 重命名后的文件路径
     * @return
     */
    public static boolean renameFile(String srcPath, String targetPath) {
        boolean result = false;

        java.io.File srcFile = new java.io.File(srcPath);
        java.io.File targetFile = new java.io.File(targetPath);
        // Only moves when the source exists and the target does not, so an existing file is never
        // overwritten; any other case returns false.
        if (srcFile.exists() && !targetFile.exists()) {
            result = srcFile.renameTo(targetFile);
        }

        return result;
    }

    /**
     * 复制文件
     * @param targetPath 保存路径
     * @param srcPath 源文件路径
     * @return
     */
    public static boolean copyFileByPath(String targetPath, String srcPath) {
        boolean result = false;
        try {
            // The target is opened, and so created or emptied, before the source. If the source is
            // missing, the target is closed and deleted so no empty file is left, and the rethrown
            // error becomes false.
            OutputStream os = new FileOutputStream(targetPath);
            InputStream is;
            try {
                is = new FileInputStream(srcPath);
            } catch (FileNotFoundException e) {
                closeQuietly(os);
                new java.io.File(targetPath).delete();
                throw e;
            }
            result = copyStream(os, is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 复制文件
     * @param targetFile 保存文件
     * @param fromFile 源文件
     * @return
     */
    public static boolean copyFile(java.io.File targetFile, java.io.File fromFile) {
        boolean result;
        try {
            OutputStream os = new FileOutputStream(targetFile);
            InputStream is;
            try {
                is = new FileInputStream(fromFile);
            } catch (FileNotFoundException e) {
                closeQuietly(os);
                targetFile.delete();
                throw e;
            }
            result = copyStream(os, is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 复制流
     *
     * @param os 输出流
     * @param is 输入流
     * @return
     */
    public static boolean copyStream(OutputStream os, InputStream is) {
        try {
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until read signals the end. Both streams are closed on success
            // and on failure, so neither can be reused afterwards.
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(os);
            closeQuietly(is);
        }
        return false;
    }

    /**
     * 追加文件
     * @param targetPath 保存路径
     * @param srcPath 源文件路径
     * @return
     */
    public static boolean appendFile(String targetPath, String srcPath) {
        try {
            InputStream is = new FileInputStream(srcPath);
            return appendStream(targetPath, is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 追加文件流
     * @param targetPath 保存路径
     * @param is 流
     * @return
     */
    public static boolean appendStream(String targetPath, InputStream is) {
        if (is != null) {
            try {
                // The true flag opens the target in append mode, creating it if absent. A null
                // stream returns false without touching the target.
                OutputStream os = new FileOutputStream(targetPath, true);
                int bytesRead = 0;
                byte[] buffer = new byte[8192];
                while ((bytesRead = is.read(buffer)) > 0) {

                    os.write(buffer, 0, bytesRead);
                }
                os.close();
                is.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 判断是不是压缩包
     * @param path 文件路径
     * @return
     */
    public static boolean isArchive(String path) {
        boolean result = false;
        if (path == null)
            return false;
        // A case-sensitive suffix test: "a.zip" matches, but "a.ZIP" does not.
        result = path.endsWith(".rar") ? true : path.endsWith(".zip");
        return result;
    }

    /**
     * 根据坐标写gps信息
     *
     * @param exif 存放信息
     * @param gps 坐标
     */
    public static void writeGpsExif(ExifInterface exif, LatLng2 gps) {

        if (gps != null && exif != null) {
            // FormatUtil.toDms is used as giving a value at index 0 and a reference at index 1,
            // written to the matching _REF tag, one pair for each axis.
            String[] lat = FormatUtil.toDms(gps.latitude, true);
            String[] longt = FormatUtil.toDms(gps.longitude, false);
            // Writes the existing date-time value back unchanged before the GPS tags are set.
            exif.setAttribute(ExifInterface.TAG_DATETIME, exif.getAttribute(ExifInterface.TAG_DATETIME));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat[0]);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat[1]);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longt[0]);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longt[1]);
            try {
                // saveAttributes writes the tags into the image file. An I/O failure is only
                // printed, so the caller cannot tell whether the GPS data was saved.
                exif.saveAttributes();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

        }
    }

    /**
     * 通过uri获取文件路径
     * @param uri
     * @param contentResolver
     * @return
     */
    public static String getRealPathFromUri(Uri uri, ContentResolver contentResolver) {
        String result = "";
        try {
            if (uri != null && contentResolver != null) {
                String[] proj = {MediaStore.Images.Media.DATA};
                // Reads the DATA column from the first row only. A null cursor or any other
                // failure is caught and leaves the empty string.
                Cursor cursor = contentResolver.query(uri, proj, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(proj[0]);
                        result = cursor.getString(column_index);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

}
