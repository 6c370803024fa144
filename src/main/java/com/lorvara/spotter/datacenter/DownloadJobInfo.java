/*
 * Downloads one URL to a file over HttpURLConnection, resuming from bytes already on disk with an
 * HTTP Range header, and reports progress to registered listeners. startDownload moves any
 * finished file back to its ".tmp" path and syncs curSize from it. It then either declares the job
 * complete or starts a thread running runJob, which may probe the size with requestFileSize before
 * calling download. download writes the body into timestamp-named chunk files, appends each to the
 * ".tmp" file through appendBlock once it passes 50 KB, and renames ".tmp" to the final path after
 * an MD5 check. Two timers read curSize alongside the download thread: one builds speed text every
 * 500 ms, and one stops the job when progress stalls.
 */
package com.lorvara.spotter.datacenter;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Status is an int code; getStatusText gives the text for each code, and isCompleted treats 4 as
 * finished.
 */
public class DownloadJobInfo implements Parcelable {

	/**
	 * Every callback receives the original URL, not downUrl. onStart is also fired on each
	 * progress tick and after most state changes, so listeners use it as a general refresh.
	 */
	public interface DownloadJobListener {
		void onStart(DownloadJobInfo job, String oriUrl);

		void onFinish(DownloadJobInfo job, String oriUrl);

		void onStatusChanged(DownloadJobInfo job, String oriUrl);
	}

	
	/**
	 * Runs every 15 s. It stops the job when fewer than 100 bytes arrived since the last tick, or
	 * when curSize has reached a positive totalSize. Example: lastSize 2000 and curSize 2050 gives
	 * a gain of 50, so the job stops and both timers are cancelled.
	 */
	private class TimeOutTimerTask extends TimerTask {

		long lastSize;

		TimeOutTimerTask(long oldSize) {
			lastSize = oldSize;
		}

		public void run() {
			// 超时则停止下载
			if (getCurSize() - lastSize < 100
					|| (getCurSize() >= getTotalSize() && getTotalSize() > 0)) {
				Logger.error(
						"DownloadJobInfo",
						"job TimeOut happen, will stop, CurSize=" + getCurSize() + ", oldsize=" + lastSize);
				stopDownload();
				cancelTimers();
			}

			lastSize = getCurSize();
		}
	}

	/**
	 * Every 500 ms it passes the bytes gained since the previous tick to updateSpeed, then fires
	 * onStart so listeners can redraw speed and progress.
	 */
	private class ProgressReportTask extends TimerTask {

		long lastSize;

		ProgressReportTask(long oldSize) {
			lastSize = oldSize;
		}

		public void run() {
			updateSpeed((int)(getCurSize() - lastSize), System.currentTimeMillis());
			lastSize = getCurSize();
			notifyStart();
		}
	}

	/**
	 * Filled by updateSpeed; empty when no bytes arrived in the last interval.
	 */
	private String speedText = "";
	private long lastUpdateTime = 0;
	/**
	 * Zero means no sample has been taken yet, so updateSpeed treats its first call as a
	 * zero-length interval.
	 */
	private long lastReportTime = 0;
	/**
	 * Cleared by stopDownload, possibly from a timer thread, and polled by the download loop to
	 * leave at the next chunk.
	 */
	private boolean isDownloading = false;

	// 实际下载地址
	protected String downUrl;
	// 原始Url
	protected String oriUrl;

	private Timer timeOutTimer;
	private Timer progressTimer;

	/**
	 * When true, runJob probes the content length in a separate request before downloading.
	 */
	protected boolean checkFileSize = false;

	/**
	 * One runnable is reused; each startDownload wraps it in a fresh Thread.
	 */
	private Runnable downloadRunnable = new Runnable() {
		public void run() {
			runJob();
		}
	};
	private Thread downloadThread;

	/**
	 * Created lazily by addListener and stays null until the first non-null listener arrives, so
	 * every notify method checks for null.
	 */
	ArrayList<DownloadJobListener> listeners;

	/**
	 * Set to fileDir inside download. Chunk paths are this value with a timestamp appended
	 * directly and no '/' between them, e.g. "/sdcard/dl" plus "123" gives "/sdcard/dl123".
	 */
	private String tempDir;

	// total size
	private long totalSize;

	// current size
	private long curSize;

	private String jobName;
	private String fileDir;    //文件保存目录
	private String fileName;   //文件名
	private String fileMd5;    //文件MD5

	// job status, see getStatusText()
	private int status;

	// 服务器是否支持断点续传（Range）
	private boolean isRangeSupported = true;

	/**
	 * Holds the connection of the latest download call. Each blocking step compares it with the
	 * local conn and returns early if they differ or the thread was interrupted.
	 */
	private HttpURLConnection currentConnection;

	/**
	 * Set by stopDownload when the server lacks range support, and reset by startDownload. While
	 * set, appendBlock refuses to append, so a chunk still in flight cannot recreate the deleted
	 * ".tmp" file.
	 */
	private boolean fileDeleted = false;
	
	// 是否需要走超时检测逻辑
	private boolean checkTimeOut = true;
	
	private int pendingStatus = -1;

	/**
	 * Reads a 6-string array and a 3-long array in exactly the order writeToParcel writes them;
	 * status travels as a long and is narrowed back. setStatus can fire notifyStatusChanged for
	 * codes 9, 10 and 11, but the new item has no listeners yet, so nothing is sent. Fields
	 * outside the parcel, such as isDownloading, range support and timers, keep their defaults.
	 */
	public static final Parcelable.Creator<DownloadJobInfo> CREATOR = new Parcelable.Creator<DownloadJobInfo>() {
		public DownloadJobInfo createFromParcel(Parcel source) {
			DownloadJobInfo item = new DownloadJobInfo();

			// The length must match the 6 entries written by writeToParcel.
			String[] sArray = new String[6];
			source.readStringArray(sArray);
			
			long[] lArray = new long[3];
			source.readLongArray(lArray);
			
			try {
				item.setJobName(sArray[0]);
				item.setSpeedText(sArray[1]);
				item.setOriUrl(sArray[2]);
				item.setFileDir(sArray[3]);
				item.setFileName(sArray[4]);
				item.setFileMd5(sArray[5]);
				item.setTotalSize(lArray[0]);
				item.setCurSize(lArray[1]);
				item.setStatus((int)lArray[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return item;
		}

		public DownloadJobInfo[] newArray(int size) {
			return new DownloadJobInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The positions in both arrays are the format CREATOR relies on; changing one side means
	 * changing the other.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String[] sArray = new String[6];
		sArray[0] = jobName;
		sArray[1] = speedText;
		sArray[2] = oriUrl;
		sArray[3] = fileDir;
		sArray[4] = fileName;
		sArray[5] = fileMd5;
		dest.writeStringArray(sArray);

		long[] lArray = new long[3];
		lArray[0] = totalSize;
		lArray[1] = curSize;
		lArray[2] = status;
		dest.writeLongArray(lArray);
	}

	/**
	 * Starts at status 1, the paused code in getStatusText; fileDir and fileName stay null until
	 * set, and CREATOR overwrites them.
	 */
	public DownloadJobInfo() {
		status = 1;
	}

    /**
     * Note the reordering: saveDir becomes fileDir, orgUrl the URL and fileName the name, while
     * jobName and the MD5 are left null.
     */
    public DownloadJobInfo(String saveDir, String fileName, String orgUrl) {
         this(null, saveDir, orgUrl, fileName, null, null);
    }

	public DownloadJobInfo(String saveDir, String fileName, String orgUrl, DownloadJobListener lis) {
		this(null, saveDir, orgUrl, fileName, null, lis);
	}

	/**
	 * Creates the save directory if missing. An empty name falls back to the MD5 hex of the URL
	 * bytes, so a null URL with no name throws NullPointerException. jobName falls back to the
	 * file name. The status is 0 (not downloaded) unless a final file with data already exists,
	 * which makes it 1.
	 */
	public DownloadJobInfo(String jobName, String fileDir, String oriUrl, String fileNameOri, String fileMD5, DownloadJobListener listener) {
		addListener(listener);
		setOriUrl(oriUrl);
		this.fileDir = fileDir;

		if (!FileUtils.fileExists(fileDir)) {
			FileUtils.makeDir(fileDir);
		}

		if (StringUtil.isNotEmpty(fileNameOri)) {
			this.fileName = fileNameOri;
		} else {
			this.fileName = FormatUtil.md5Hex(oriUrl.getBytes());
		}
		
		if (StringUtil.isNotEmpty(jobName)) {
			this.jobName = jobName;
		} else {
			this.jobName = this.fileName;
		}

		status = 0;
		this.totalSize = 0;
		// Measures the final file, not ".tmp"; startDownload later moves this file to ".tmp"
		// before resuming.
		setCurSize(FileUtils.fileLength(getFilePath()));

		if (getCurSize() > 0) {
			status = 1;
		}
		
		this.fileMd5 = fileMD5;
	}

	/**
	 * Null listeners are ignored, and duplicates by equals are added only once.
	 */
	public void addListener(DownloadJobListener li) {
		if (li != null) {
			if (listeners == null) {
				listeners = new ArrayList<DownloadJobListener>();
			}
			if (!listeners.contains(li)) {
				listeners.add(li);
			}
		}
	}

	public void removeListener(DownloadJobListener li) {
		if (li != null) {
			if (listeners != null) {
				listeners.remove(li);
			}
		}
	}

	public void clearListeners() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * Afterwards curSize always equals the ".tmp" length, since the only case skipped is when the
	 * two already match.
	 */
	public void syncCurSizeFromFile() {
		// 从临时文件获取当前大小
		final long fLen = FileUtils.fileLength(getTempFilePath());
		if (getCurSize() != fLen || fLen == 0) {
			setCurSize(fLen);
		}
	}

	public String getJobName() {
		return this.jobName;
	}

	public void setJobName(String value) {
		this.jobName = value;
	}

	public String getFileDir() {
		return this.fileDir;
	}

	public void setFileDir(String value) {
		this.fileDir = value;
	}

	public String getOriUrl() {
		return this.oriUrl;
	}

	/**
	 * Both fields get the same value; downUrl is the address download and requestFileSize actually
	 * request.
	 */
	public void setOriUrl(String url) {
		Logger.debug("DownloadJobInfo", "setOriUrl" + ", Url = " + url);
		oriUrl = url;
		downUrl = url;
	}

	public String getFilePath() {
		return fileDir + "/" + fileName;
	}

	/**
	 * Partial data lives here beside the final file until the job completes and the file is
	 * renamed.
	 */
	private String getTempFilePath() {
		return fileDir + "/" + fileName + ".tmp";
	}

	public void setFileMd5(String fileMD5) {
		this.fileMd5 = fileMD5;
	}
	
	public String getFileMd5() {
		return this.fileMd5;
	}
	
	public void setFileName(String name) {
		this.fileName = name;
	}

	/**
	 * Only codes 9, 10 and 11 notify listeners here; for every other code the caller fires onStart
	 * or onFinish itself.
	 */
	public void setStatus(int iStatus) {

		status = iStatus;
		if (status == 11
				|| status == 9
				|| status == 10) {
			notifyStatusChanged();
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * True only for a completed job whose name ends in ".apk".
	 */
	public boolean isApkFile() {
		boolean ret = false;
		if (status == 4 && fileName.endsWith(".apk")) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 文件是否压缩文件，且下载已完成
	 */
	public boolean isReadyToUnzip() {
		boolean ret = false;
		// Requires a positive totalSize, so a finished download whose size stayed unknown (-1) is
		// not reported as ready.
		if (status == 4 && isZipFile() && getTotalSize() > 0) {
			ret = true;
		}
		return ret;
	}
	
	public boolean isCompleted() {
		return (status == 4);
	}

	public boolean isZipFile() {
		return FileUtils.isArchive(fileName);
	}
	
	/**
	 * Has a side effect: a paused job whose curSize has reached a positive totalSize is switched
	 * to status 4. Example: total 1000, cur 1000, status 1 gives status 4 and the completed text.
	 * Codes not listed, such as 13, return an empty string.
	 */
	public String getStatusText() {
		String txt = "";
		switch (status) {
		case 11:
			txt = "连接失败";
			break;
		case 2:
			txt = "正在连接";
			break;
		case 3:
			txt = "正在下载";
			break;
		case 1:
			if (totalSize > 0 && curSize >= totalSize) {
				Logger.info("DownloadJobInfo", "getStatusCN :: JobStatus.Stop : CurSize = " + curSize
						+ ", TotalSize = " + totalSize);
				status = 4;
				if (isApkFile()) {
					txt = "完成，等待安装";
				} else if (isReadyToUnzip()) {
					txt = "完成，准备解压";
				} else {
					txt = "完成";
				}
			} else {
				txt = "已暂停，点击继续下载";
			}
			break;

		case 4:
			if (isApkFile()) {
				txt = "完成，等待安装";
			} else if (isReadyToUnzip()) {
				txt = "完成，准备解压";
			} else {
				txt = "完成";
			}
			
			break;
		case 0:
			txt = "未下载";
			break;
		case 6:
			txt = "正在等待下载";
			break;
		case 5:
			txt = "正在断开连接";
			break;
		case 8:
			txt = "软件包校验错误";
			break;
		case 10:
			txt = "SD卡剩余空间不足";
			break;
		case 9:
			txt = "未检测到SD卡";
			break;
		case 12:
			txt = "无效的地址";
			break;
		}
		return txt;
	}

	/**
	 * Listeners run on whichever thread calls this: a timer thread, the download thread or the
	 * caller. A listener that adds or removes listeners during the for-each would cause
	 * ConcurrentModificationException.
	 */
	void notifyStatusChanged() {
		if (listeners != null) {
			for (DownloadJobListener li : listeners) {
				li.onStatusChanged(this, getOriUrl());
			}
		}
	}

	void notifyStart() {
		if (listeners != null) {
			for (DownloadJobListener li : listeners) {
				li.onStart(this, getOriUrl());
			}
		}
	}

	void notifyFinished() {
		if (listeners != null) {
			for (DownloadJobListener li : listeners) {
				li.onFinish(this, getOriUrl());
			}
		}
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long value) {
		totalSize = value;
	}

	public long getCurSize() {
		return curSize;
	}

	public void setCurSize(long value) {
		curSize = value;
	}

	public void setSpeedText(String value) {
		speedText = value;
	}

	/**
	 * Speed is bytes times 1000 divided by elapsed milliseconds. Example: 25600 bytes over 500 ms
	 * gives 51200 bytes per second, which FormatUtil formats with "/S" added. The long multiply
	 * keeps large increases from overflowing int, and a zero interval or gain clears the text.
	 */
	private void updateSpeed(int increase, long newTime) {
		if (lastReportTime == 0 ) {
			lastReportTime = newTime;
		}
		
		int timeInterval = (int)(newTime - lastReportTime);
		long iSpeed;
		if (timeInterval > 0 && increase > 0) {
			iSpeed = ((long) increase * 1000) / timeInterval;
			speedText = FormatUtil.formatFileSize(iSpeed) + "/S";
		} else {
			speedText = "";
		}
		
		lastReportTime = newTime;
	}

	/**
	 * Reuses the timeout setting from the previous startDownload, true by default.
	 */
	public void start() {
		startDownload(checkTimeOut);
	}

	/**
	 * Works only when idle; if a download is already running it just sets status 3.
	 */
	public void startDownload(final boolean isCheckTimeOut) {

		Logger.error("DownloadJobInfo", "startDownload" + ", job will start, isCheckTimeOut = " + isCheckTimeOut);

		// 重置删除文件标识
		fileDeleted = false;
		this.checkTimeOut = isCheckTimeOut;
		
		if (isIdle()) {
			
			// A finished file is moved back to ".tmp" so size sync, resume and MD5 check all work
			// on one path. Any stale ".tmp" is removed first so the rename does not collide.
			if (FileUtils.fileLength(getFilePath()) > 0) {
				FileUtils.deleteFilePath(getTempFilePath());
				FileUtils.renameFile(getFilePath(), getTempFilePath());
			}

			syncCurSizeFromFile();
			
			// 已下载完成（但尚未安装的文件）
			if (getCurSize() >= getTotalSize() && getTotalSize() > 0) {
				setStatus(4);
				// 校验文件是否完好
				if (checkMd5(getTempFilePath(), getFileMd5(), true)) {
					FileUtils.deleteFilePath(getFilePath());
					FileUtils.renameFile(getTempFilePath(), getFilePath());
					lastUpdateTime = System.currentTimeMillis();
					notifyFinished();
				}
			} 

			// 未下载完成，重新下载
			if (status != 4) {
				isDownloading = true;
				setStatus(2);
				notifyStart();

				// Shares a lock with the end of runJob: an older thread that ends after
				// downloadThread is replaced will not cancel the timers created here.
				synchronized (this) {
					cancelTimers();
					downloadThread = new Thread(downloadRunnable);
				}

				if (isCheckTimeOut) {
					if (timeOutTimer == null) {
						timeOutTimer = new Timer();
					}
					// The first stall check comes 15 s after start, then one every 15 s.
					timeOutTimer.schedule(new TimeOutTimerTask(getCurSize()), 15000, 15000);
				}

				if (progressTimer == null) {
					progressTimer = new Timer();
				}

				long cursize = getCurSize();
				// Seeded with the current size so the first speed sample counts only newly
				// received bytes.
				progressTimer.schedule(new ProgressReportTask(cursize), 500, 500);

				downloadThread.start();
			}

		} else {
			setStatus(3);
		}
	}

	/**
	 * Runs on the download thread.
	 */
	private void runJob() {
		lastUpdateTime = System.currentTimeMillis();
		// requestFileSize may mark the job complete when the local data already covers the
		// reported size, which skips download below.
		if (checkFileSize) {
			if (isDownloading) {
				requestFileSize(downUrl);
			}
		}

		if (status != 4) {
			isDownloading = true;
			setStatus(2);
			notifyStart();
			download(downUrl);
		}

		synchronized (this) {
			// Only the current download thread cancels timers, so a superseded thread leaves the
			// newer run's timers running.
			if (downloadThread == Thread.currentThread()) {
				cancelTimers();
			}
		}
	}

	/**
	 * May be called from the timeout timer thread. The interrupt and the isDownloading flag both
	 * make download stop at its next check; completed jobs are left alone.
	 */
	public void stopDownload() {
		Logger.debug("DownloadJobInfo",
				"stopDownload" + ", will stop job = " + this);

		if (!isCompleted()) {
			isDownloading = false;

			if (downloadThread != null) {
				try {
					downloadThread.interrupt();
				} catch (Exception e) {
				}
			}

			// 更改状态为暂停状态
			if (status == 3
					|| status == 2) {
				setStatus(1);
			}

			// 不支持续传（Range），则取消下载时删除临时文件
			if (!isRangeSupported) {
				Logger.debug("DownloadJobInfo", "stopDownload" + ", job= "
						+ this + ", isContentRangeAble=false, will delete file");
				fileDeleted = true;

				abortWithStatus(1);
			}

			notifyStart();
		}
	}

	public boolean isIdle() {
		return !isDownloading;
	}

	/**
	 * 设置状态并删除已下载的文件
	 */
	private void abortWithStatus(int iStats) {
		setStatus(iStats);
		// 文件没有下载完
		try {
			FileUtils.deleteFilePath(getFilePath());
			FileUtils.deleteFilePath(getTempFilePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		syncCurSizeFromFile();
	}

	/**
	 * 获取下载内容的大小
	 */
	private void requestFileSize(String url) {

		Logger.error("DownloadJobInfo", "requestFileSize :: curSize ="
				+ curSize + ", start url=" + url);
		int size = -1;
		for (int tryCount = 0; tryCount < 4 && size == -1; tryCount++) {

			if (isDownloading) {
				HttpURLConnection conn = null;
				try {
					URL httpurl = new URL(url);
					// HttpURLConnection 专门处理http连接的对象，默认是get方式请求数据。
					conn = (HttpURLConnection) httpurl.openConnection();
					if (conn == null) {
						Logger.error(
								"DownloadJobInfo",
								"requestFileSize :: network connection is null");
						continue;
					}
					System.setProperty("http.keepAlive", "false");
					conn.connect();
					size = conn.getContentLength();

					Logger.error(
							"DownloadJobInfo",
							"requestFileSize :: header fields:"
									+ conn.getHeaderFields());

					// Range support is judged only by whether an Accept-Ranges header is present.
					if (conn.getHeaderField("Accept-Ranges") != null) {
						isRangeSupported = true;
					} else {
						isRangeSupported = false;
					}
				} catch (Exception ex) {
					Logger.error("DownloadJobInfo",
							"requestFileSize :: get filesize exception:"
									+ ex.toString());
					size = -1;
				} finally {
					if (conn != null) {
						Logger.error("DownloadJobInfo",
								"requestFileSize :: disconnect ");
						conn.disconnect();
					}
				}
			}
		}

		Logger.error("DownloadJobInfo",
				"requestFileSize :: at last, get filesize = " + size);

		// Example: ".tmp" holds 2048 bytes and the server reports 2048, so the file is renamed to
		// its final name and the job ends as status 4 without downloading. A reported length of 0
		// also counts as complete.
		if (size != -1) {
			setTotalSize(size);
			// 可能已经在本地全部下载完成
			if (curSize >= totalSize) {
				isDownloading = false;
				setStatus(4);
				FileUtils.deleteFilePath(getFilePath());
				FileUtils.renameFile(getTempFilePath(), getFilePath());
				notifyFinished();
			}
		}

		notifyStart();
	}

	/**
	 * 从当前大小续传下载，数据分块写入后追加到临时文件，完成后重命名为目标文件。
	 * 
	 * @param urlText
	 */
	private void download(String urlText) {
		// Name of the current chunk file, the time in milliseconds when it was opened.
		String postFixName = "" + System.currentTimeMillis();

		Logger.debug("DownloadJobInfo", "downLoad start url=" + urlText);

		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(urlText);
			conn = (HttpURLConnection) url.openConnection();
			currentConnection = conn;

			if (conn == null) {
				Logger.debug("DownloadJobInfo",
						"downLoad get conn  is null: " + urlText);
				isDownloading = false;
				setStatus(11);
				notifyStart();
				return;
			}

			System.setProperty("http.keepAlive", "true");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Encoding", "identity");
			// Asks for the bytes from curSize onward, e.g. curSize 5000 sends "bytes=5000-".
			// Identity encoding keeps the content length equal to the bytes actually written,
			// which the size arithmetic below needs.
			conn.setRequestProperty("Range", "bytes=" + curSize + "-");

			int numRead;
			byte buf[] = new byte[1024];

			conn.connect();

			if (Thread.currentThread().isInterrupted() || currentConnection != conn) {
				Logger.debug("DownloadJobInfo", "downLoad, connect interrupted");
				return;
			}

			// A read that stalls for 8 s throws, so the read loop ends with status 11.
			conn.setReadTimeout(8000);

			// Codes other than 200, 206, 404 and 416 fall through; for 400 and above
			// getInputStream throws and the outer catch sets status 11.
			if (conn.getResponseCode() != 200 && conn.getResponseCode() != 206) {
				Logger.debug("DownloadJobInfo",
						"download start, conn.getResponseCode()="
								+ conn.getResponseCode());
				if (conn.getResponseCode() == 416
						|| conn.getResponseCode() == 404) {
					isDownloading = false;
					
					// 已下载完成（但尚未安装的文件）
					if (conn.getResponseCode() == 416) { //resume error
						// 416 means the requested start is past the end, so curSize is taken as
						// the total; the job completes only if ".tmp" has exactly that length,
						// otherwise it pauses.
						totalSize = curSize;
						if (FileUtils.fileLength(getTempFilePath()) == totalSize) {
							FileUtils.deleteFilePath(getFilePath());
							FileUtils.renameFile(getTempFilePath(), getFilePath());
							setStatus(4);
							notifyFinished();
						} else {
							setStatus(1);
						}
					} else {
						setStatus(12);
					}
					notifyStart();
					return;
				}
			}

			// A 200 reply to a non-zero Range means the server is sending the whole file, so
			// ".tmp" is deleted and curSize drops to 0 before writing starts.
			if (conn.getResponseCode() == 200 && curSize > 0) {
				FileUtils.deleteFilePath(getTempFilePath());
				syncCurSizeFromFile();
			}

			is = conn.getInputStream();

			Logger.debug("DownloadJobInfo", "download start, " + "connect id="
					+ conn.hashCode() + ", getHeaderFields="
					+ conn.getHeaderFields());

			// 用户取消当前任务时退出
			if (Thread.currentThread().isInterrupted() || currentConnection != conn) {
				Logger.debug("DownloadJobInfo", "download :: getInputStream interrupted");
				return;
			}

			// For a 206 reply this is the remaining length. Example: curSize 5000 plus a length of
			// 3000 gives a total of 8000; an unknown length gives -1.
			int size = conn.getContentLength();

			if (Thread.currentThread().isInterrupted() || currentConnection != conn) {
				Logger.debug("DownloadJobInfo", "download, getContentLength interrupted");
				return;
			}
			if (size != -1) {
				Logger.debug("DownloadJobInfo", "download, size != -1, "
						+ "connect id=" + conn.hashCode() + ", setTotalSize ="
						+ (curSize + size));
				setTotalSize((curSize + size));
			} else {
				setTotalSize(-1);
			}

			String conRange = conn.getHeaderField("Content-Range");
			// 用户取消当前任务时退出
			if (Thread.currentThread().isInterrupted() || currentConnection != conn) {
				Logger.debug("DownloadJobInfo", "download :: getHeaderField interrupted");
				return;
			}
			// Takes the text after '/' as the full size, e.g. "bytes 5000-7999/8000" gives 8000,
			// which overrides the sum above. A value that parses to 0 leaves the earlier total in
			// place.
			if (conRange != null) {
				isRangeSupported = true;
				int nPos = conRange.indexOf("/");
				int nLen = conRange.length();
				if (nPos != -1) {
					String sRet = conRange.substring(nPos + 1, nLen);
					int rangSize = FormatUtil.parseInt(sRet);
					if (rangSize != 0) {
						Logger.error(
								"DownloadJobInfo",
								"download :: ContentRange != null, "
										+ "connect id=" + conn.hashCode()
										+ ", setTotalSize =" + rangSize);
						setTotalSize(rangSize);
					}
				}
			} else {
				// With no Content-Range the job counts as not resumable, so a later stopDownload
				// deletes the partial files.
				isRangeSupported = false;
			}

			Logger.error("DownloadJobInfo", "download start, " + ", connect id="
					+ conn.hashCode() + ", TotalSize=" + totalSize
					+ ",  CurSize= " + curSize);

			setStatus(3);

			// Storage checks apply only when the save path lies under the external storage root;
			// the free space needed is totalSize minus curSize.
			if (fileDir.contains(""
					+ Environment.getExternalStorageDirectory())) {

				if (!DeviceUtils.isExternalStorageMounted()) {
					Logger.error("DownloadJobInfo",
							"download start, no SD card");
					isDownloading = false;
					setStatus(9);
					notifyStart();
					return;
				}

				if (totalSize > 0) {
					boolean hasSpace = DeviceUtils
							.hasFreeExternalStorage(totalSize - curSize);
					if (!hasSpace) {
						Logger.error("DownloadJobInfo",
								"download start, less space");
						isDownloading = false;
						setStatus(10);
						notifyStart();
						return;
					}
				}
			}

			tempDir = getFileDir();
			fos = new FileOutputStream(tempDir + postFixName);

			// The loop ends on a null stream, a stop request, a read error, an interruption, end
			// of stream, or data beyond the expected total.
			while (true) {

				if (is == null) {
					FileUtils.deleteFilePath(tempDir + postFixName);
					setStatus(11);
					break;
				}

				if (!isDownloading) {
					Logger.error("DownloadJobInfo",
							"download isLoading false break;");
					setStatus(1);
					break;
				}

				try {
					numRead = is.read(buf, 0, 1024);
				} catch (Exception exceptionReadStream) {
					Logger.error("DownloadJobInfo",
							"download :: read exception ="
									+ exceptionReadStream);
					FileUtils.deleteFilePath(tempDir + postFixName);
					setStatus(11);
					break;
				}

				if (Thread.currentThread().isInterrupted() || currentConnection != conn) {
					FileUtils.deleteFilePath(tempDir + postFixName);
					Logger.error("DownloadJobInfo", "download :: read data interrupted");
					return;
				}

				// Example with total 8000: at curSize 8000, end of stream gives status 4; at
				// curSize 7000 it gives status 11 and the chunk is dropped. With an unknown total,
				// any received data counts as complete.
				if (numRead < 0 || (totalSize > 0 && curSize + numRead > totalSize)) {
					Logger.error(
							"DownloadJobInfo",
							", connect id=" + conn.hashCode()
									+ ", numRead=" + numRead + ",  CurSize= "
									+ curSize + ", TotalSize=" + totalSize);

					if (curSize == totalSize && totalSize > 0) {
						setStatus(4);
					} else if (curSize > 0 && totalSize <= 0) {
						setStatus(4);
					} else {
						FileUtils.deleteFilePath(tempDir + postFixName);
						setStatus(11);
					}

					break;
				}

				// Checked again after the read, since a blocking read can outlast a stop request.
				if (!isDownloading) {
					Logger.error("DownloadJobInfo",
							"download isLoading false break;");
					setStatus(1);
					break;
				}

				fos.write(buf, 0, numRead);
				// curSize counts the ".tmp" bytes plus the open chunk's bytes; appendBlock checks
				// that sum before appending.
				curSize += numRead;

				// 块文件超过50K时追加到临时文件，并换用新的块文件
				if (FileUtils.fileLength(tempDir + postFixName) > 50 * 1024) {
					String nextPostFixName = "" + System.currentTimeMillis();
					try {
						fos.flush();
						fos.close();
					} catch (Exception ex) {
					}
					if (!appendBlock(postFixName)) {
						Logger.error("DownloadJobInfo",
								"appendBlock false break;");
						FileUtils.deleteFilePath(tempDir + postFixName);
						setStatus(11);
						break;
					}
					fos = new FileOutputStream(tempDir + nextPostFixName);
					postFixName = nextPostFixName;
				}
			}

			// On pause or completion the last chunk is appended so its bytes are kept; with status
			// 11 it is discarded.
			if (getStatus() == 1
					|| getStatus() == 4) {
				try {
					fos.flush();
				} catch (Exception ex) {
				}

				if (!appendBlock(postFixName)) {
					Logger.error("DownloadJobInfo",
							"appendBlock false at end");
					FileUtils.deleteFilePath(tempDir + postFixName);
					setStatus(11);
				} else {
					// The rename happens only for a complete job whose MD5 matches or has none;
					// checkMd5 may instead set status 8 and delete ".tmp".
					if (checkMd5(getTempFilePath(), getFileMd5(), true)) { 
						if (getStatus() == 4) {
							FileUtils.deleteFilePath(getFilePath());
							FileUtils.renameFile(getTempFilePath(), getFilePath());
						}
					}
				}
			}

		} catch (ConnectException e) {
			Logger.error("DownloadJobInfo",
					"download ConnectException = " + e);
			// 删除下载中的最后一块临时文件
			FileUtils.deleteFilePath(tempDir + postFixName);

			setStatus(11);

		} catch (Exception ex) {
			Logger.error("DownloadJobInfo", "download exception = "
					+ ex.toString());

			// 删除下载中的最后一块临时文件
			FileUtils.deleteFilePath(tempDir + postFixName);

			// A completed status survives a later exception, e.g. one during the rename.
			if (getStatus() != 4) {
				setStatus(11);
			}
		} finally {
			// 删除下载中的最后一块临时文件
			FileUtils.deleteFilePath(tempDir + postFixName);

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
					Logger.error("DownloadJobInfo",
							"download  file out stream close exception = "
									+ ex.toString());
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					Logger.error("DownloadJobInfo",
							"download  input stream close exception = "
									+ ex.toString());
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		isDownloading = false;
		lastUpdateTime = System.currentTimeMillis();

		// Sync with real file size
		if (getStatus() != 4) {
			syncCurSizeFromFile();
		}

		// Update status
		if (getStatus() == 5) {
			setStatus(1);
		}

		Logger.error("DownloadJobInfo", "download end " + ", filepath="
				+ getFilePath() + ", Status=" + getStatus());

		notifyStart();

		if (getStatus() == 4) {
			notifyFinished();
		} else if (getStatus() == 11) {
			notifyStatusChanged();
		}
	}

	/**
	 * Appends only when ".tmp" length plus chunk length equals curSize. Example: ".tmp" 51300 and
	 * chunk 51250 need curSize 102550. A mismatch or a set fileDeleted returns false with no
	 * status change, and the caller sets 11; a failed append sets 13.
	 */
	private boolean appendBlock(String postfix) {
		boolean ret = false;

		if (!fileDeleted) {
			long destSize = FileUtils.fileLength(getTempFilePath());

			if (destSize + FileUtils.fileLength(tempDir + postfix) == getCurSize()) {
				if (FileUtils.appendFile(getTempFilePath(), tempDir + postfix)) {
					syncCurSizeFromFile();

					Logger.debug("DownloadJobInfo", "download after "
							+ " appendBlock from " + tempDir + postfix + ", cursize = " + getCurSize());
					FileUtils.deleteFilePath(tempDir + postfix);
					ret = true;
				} else {
					setStatus(13);
				}
			}
		}

		return ret;
	}

	/**
	 * Verifies only when the status is 4 and jobName is non-null; in every other case it returns
	 * true. A null MD5 passes, even if hashing throws. Every caller passes true, so a mismatch
	 * always sets 8, deletes the file, resyncs and notifies.
	 */
	private boolean checkMd5(String filePathName, String MD5, boolean isJustOne) {
		boolean ret = true;
		if (getStatus() == 4) {
			if (getJobName() != null) {
				try {
					String srcMd5 = FileUtils.md5Hex(filePathName);
					Logger.debug("DownloadJobInfo",
							"--filePath=" + filePathName + "----compare MD5: "
									+ srcMd5 + " <--> " + MD5);

					if (null != MD5 && !MD5.equalsIgnoreCase(srcMd5)) {
						if (isJustOne) {
							setStatus(8);
							//删除文件，重新下载
							try {
								FileUtils.deleteFilePath(filePathName);
							} catch (Exception e) {
							}
							
							syncCurSizeFromFile();
							notifyStart();
						}
						ret = false;
					}
				} catch (Exception ex) {
					Logger.error("DownloadJobInfo",
							"checkMd5 exception = " + ex.toString());
					if (null != MD5) {
						ret = false;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * A cancelled Timer cannot schedule again, so the fields are nulled and startDownload builds
	 * new ones.
	 */
	public void cancelTimers() {
		Logger.debug("DownloadJobInfo", " cancelTimers");
		if (timeOutTimer != null) {
			timeOutTimer.cancel();
			timeOutTimer = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/**
	 * getStatusText may switch a paused but full job to status 4, so logging this object can
	 * change its state.
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Jobname=").append(jobName);
		sb.append(", oriurl=").append(oriUrl);
		sb.append(", downurl=").append(downUrl);
		sb.append(", FileDir=").append(fileDir);
		sb.append(", FileMD5=").append(fileMd5);
		sb.append(", isContentRangeAble=").append(isRangeSupported);
		sb.append(", filename=").append(fileName);
		sb.append(", status=").append(getStatusText());
		sb.append(", cursize=").append(getCurSize());
		sb.append(", total=").append(getTotalSize());
		sb.append(", this hashcode=").append(hashCode());
		return sb.toString();
	}

}
