/*
 * Replaces the process-wide default uncaught-exception handler so that a crash is written to disk
 * instead of being lost. On a crash it gathers the app version, OS release, stored username and
 * every Build field into one shared Properties object, adds the stack trace, and stores the lot in
 * a private "crash-<millis>.cr" file before killing the process. init must run first because every
 * later step uses the Context it stores. A later call to sendCrashReports reads each stored .cr
 * file on TaskExecutor, sends it through RemoteServer and deletes it.
 */
package com.lorvara.spotter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.RemoteServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	
	/**
	 * Single shared handler, created on the first getInstance call.
	 */
	private static CrashHandler instance = null;
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
	// 程序的Context对象
	private Context context;
	// 保存错误信息
	private Properties crashInfo = new Properties();

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {

	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized(CrashHandler.class) {
			 	if(instance == null)
			 		instance = new CrashHandler();
			}
		}
		
		return instance;
	}

	/**
	 * 初始化,注册Context对象, 获取系统默认的UncaughtException处理器, 设置该CrashHandler为程序的默认处理器
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;

		// Keeps the first captured default: on a second init the system default would already be
		// this handler, and capturing it would make the handler point at itself.
		if(defaultHandler == null)
		 defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		// From now on every thread without its own handler reports here.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 自定义错误处理,收集错误信息并保存到文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable leaves nothing to record, but it is still counted as handled.
		if (ex == null)
			return true;

		// 收集设备参数信息
		collectDeviceInfo(context);

		// 保存日志文件
		saveCrashLog(ex);

		return true;
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && defaultHandler != null) {
			// 如果没有自定义的异常处理，则交给系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// Waits 2000 ms, then ends the process by pid and finally with exit status 10; an
			// interrupt only cuts the wait short.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回错误堆栈信息
	 */
	private String saveCrashLog(Throwable ex) {
		String stack_trace = null;
		try {
			StringWriter w = new StringWriter();
			PrintWriter pw = new PrintWriter(w);
			ex.printStackTrace(pw);
			Throwable cause = ex.getCause();
			// Each cause is printed again as its own full trace after the primary trace, which
			// already lists the causes.
			while(cause != null) {
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			
			stack_trace = w.toString();
			pw.close();
			// The trace is stored next to the device info collected earlier, so one file holds
			// both.
			crashInfo.put("STACK_TRACE", stack_trace);

			try {
				// The current millisecond time makes each name unique per crash, e.g.
				// "crash-12345.cr"; the ".cr" suffix is what listCrashFiles filters on.
				String fileName = "crash-" + System.currentTimeMillis() + ".cr";
				FileOutputStream crash_out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				// Properties.store writes escaped key=value lines, so the file reads back as plain
				// text.
				crashInfo.store(crash_out, ""); 
				crash_out.flush();
				crash_out.close();
			} catch (Exception e) {}

		} catch(OutOfMemoryError oom) {
			stack_trace = null;
		}

		return stack_trace;

	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			// GET_ACTIVITIES is only a flag here; just versionName and versionCode are read from
			// the result.
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				crashInfo.put("versionName", versionName);
				crashInfo.put("versionCode", versionCode);
				crashInfo.put("sysVersion", android.os.Build.VERSION.RELEASE);
				
				
				crashInfo.put("username", AppPreferences.getUsername(ctx));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch(OutOfMemoryError oom) {
			// Out of memory here returns before the Build fields are read.
			return;
		}
		// Every static field of Build is read by reflection; a field whose read fails, or whose
		// value is null and throws on toString, is skipped silently.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				crashInfo.put(field.getName(), field.get(null).toString());
				
				// MODEL and BRAND are also kept in the default shared preferences as DeviceModel
				// and DeviceBrand, so they outlive the crash file.
				if(field.getName().equals("MODEL")) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx); 
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("DeviceModel", field.get(null).toString());
					edit.commit();
				}
				
				if(field.getName().equals("BRAND")) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx); 
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("DeviceBrand", field.get(null).toString());
					edit.commit();
				}
			} catch (Exception | OutOfMemoryError e) {
			}
		}
	}


    /**
     * Runs the upload on TaskExecutor using the Context saved by init, so init must have been
     * called first.
     */
    public void sendCrashReports() {
        TaskExecutor.execute(new Runnable(){
            @Override
            public void run() {
				uploadStoredReports(context);
            }
        });
    }

	private void uploadStoredReports(Context context) {
		String[] reports = listCrashFiles(context);
		if(reports != null && reports.length > 0) {
			// The TreeSet sorts names lexically; names with the same number of digits therefore go
			// out oldest first.
			Set<String> files = new TreeSet<String>();
			files.addAll(Arrays.asList(reports));
			
			// send all stored stack traces
			for(String reportName : files) {
				
				// send the report and delete the file
				File reportFile = new File(context.getFilesDir(), reportName);
				try {
					FileInputStream in = new FileInputStream(reportFile);
					// The whole file is read with a single read call into a buffer sized from the
					// file length, then decoded with the default charset.
					int length = (int)reportFile.length();
					byte[] buffer = new byte[length];
					in.read(buffer);
					String crashReport = new String(buffer);
					RemoteServer.getInstance().sendCrashReport(crashReport);
					in.close();
					// The file is deleted only when reading, sending and closing all succeed
					// without throwing; a thrown exception keeps it for the next call.
					reportFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
				}
			}
		}
	}
	
	private String[] listCrashFiles(Context context) {
		// search for all .cr files
		File fileDir = context.getFilesDir();
		
		// list returns null when the directory cannot be read, which uploadStoredReports checks
		// for.
		return fileDir.list(
			new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".cr"); 
				}
			}
		);
	}
}
