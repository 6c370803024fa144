package com.lorvara.spotter.util;

import com.lorvara.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Files that the app keeps for a while: the cache of temporary files and downloaded packages.
 */
public class CacheManager {

	public static String getCacheDir() {
		return FileUtils.getTmpDir();
	}

	/** The folder for downloads, made when missing. */
	public static String getDownloadDir() {
		String dir = FileUtils.externalSpotterDir + "download";
		FileUtils.makeDir(dir);
		return dir;
	}

	/** The last part of a url's path, without its query. */
	public static String getFileName(String url) {
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Deletes every file in the folder. */
	public static void clear(String dir) {
		FileUtils.clearDirectory(dir);
	}

	public static void deleteFile(String path) {
		FileUtils.deleteFilePath(path);
	}

	/** Sets the file's unix mode, such as "777", so that the installer can read a package. */
	public static void chmod(String mode, String path) {
		try {
			Process process = Runtime.getRuntime().exec(new String[]{"chmod", mode, path});
			try {
				process.waitFor();
			} finally {
				process.destroy();
			}
		} catch (IOException e) {
			new File(path).setReadable(true, false);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
