package com.lorvara.spotter.controller;

import com.lorvara.spotter.http.HttpClientHolder;
import com.lorvara.spotter.util.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new apk into the download directory, reporting progress in percent. A cancel
 * (cancelFlag) stops it and deletes the partial file.
 */
class DownloadRunnable implements Runnable {
	private final UpdateVersionActivity activity;

	DownloadRunnable(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UpdateVersionActivity a = activity;
		a.cancelFlag[0] = false;
		boolean done = false;
		Response response = null;
		OutputStream out = null;
		try {
			String url = a.updateInfo.getDownloadUrl();
			File dir = new File(CacheManager.getDownloadDir() + "/");
			dir.mkdirs();
			response = HttpClientHolder.getInstance().getClient()
					.newCall(new Request.Builder().url(url).build()).execute();
			long total = response.body().contentLength(), read = 0;
			InputStream in = response.body().byteStream();
			out = new FileOutputStream(new File(dir, CacheManager.getFileName(url)));
			byte[] buffer = new byte[8192];
			int n, percent = -1;
			while (!a.cancelFlag[0] && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				read += n;
				if (total > 0 && (int) (read * 100 / total) != percent) {
					percent = (int) (read * 100 / total);
					a.handler.obtainMessage(UpdateHandler.PROGRESS, percent, 0).sendToTarget();
				}
			}
			out.close();
			in.close();
			done = response.isSuccessful() && !a.cancelFlag[0];
		} catch (Exception e) {
			done = false;
		} finally {
			if (out != null) try { out.close(); } catch (Exception ignored) { }
			if (response != null) response.close();
		}
		UpdateVersionActivity.isDownloading = false;
		if (!done) a.deleteApk();
		a.handler.sendEmptyMessage(done ? UpdateHandler.DOWNLOADED : UpdateHandler.DOWNLOAD_FAILED);
	}
}
