/*
 * Runs as a single job on the app's ThreadPool; start submits this object as both the job and its
 * callback. onResult clears started so that start can submit again. Each run loads every stored
 * record, groups them by urid, and uploads each group in slices of batchSize. Cancellation is
 * checked after grouping and after each slice. stop cancels the pending run, releases the database
 * helper and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.lorvara.spotter;

import android.content.Context;

import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.gallery.util.ThreadPool;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ShareItem;
import com.lorvara.spotter.datacenter.dao.ReportDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton job that uploads stored ShareItem records grouped by urid, in batches of
 * batchSize. A batch is deleted locally only after the server returns errno 0.
 */
public class UploadJob implements ThreadPool.Job, DataCallback<UploadJob>{

	private static UploadJob instance = null;

	LocoApplication app;
	private ReportDatabaseHelper localStore;
	/**
	 * Set by start and cleared only in onResult, so a second start while a run is pending does
	 * nothing.
	 */
	boolean started = false;
	final int batchSize = 100;
	AsyncResult<UploadJob> loadFuture;
	
	
	private UploadJob(Context context) {
		localStore = ReportDatabaseHelper.getInstance(context);
		app = (LocoApplication)context.getApplicationContext();
	}
	
	public static UploadJob getInstance(Context context) {
		if(instance == null) {
			synchronized(UploadJob.class) {
				if(instance == null)
					instance = new UploadJob(context);
			}
		}
		
		return instance;
	}
	
	public void start() {
		if( !this.started )
		  {
		    this.started = true;
		    this.loadFuture = this.app.getThreadPool().submit(this, this);
		  }	
	}
	
	public void stop() {
		if(loadFuture != null)
			loadFuture.cancel();
		
		// Releases the shared database helper through its static method, not through this job's
		// reference.
		if(localStore != null)
			ReportDatabaseHelper.release();
		
		app = null;
		instance = null;
	}
	
	public UploadJob uploadPending(ThreadPool.JobContext job){
	  List<ShareItem> records = localStore.loadRecords();
	  HashMap<String, List<ShareItem>> recordsByVersion = new HashMap<String, List<ShareItem>>();
	  int count = records.size();
	  for (int m = 0; m < count; m++) {
		  ShareItem record = records.get(m);
	      // Grouping by urid keeps each upload to a single account.
	      String key = "" + record.urid;
	      List<ShareItem> versionRecords = recordsByVersion.get(key);
	      if(versionRecords == null) {
	    	  List<ShareItem> slist = new ArrayList<ShareItem>();
	    	  slist.add(record);
	    	  recordsByVersion.put(key, slist);
	      }
	      else
	    	  versionRecords.add(record);
	  }
	  
	  // Cancellation is checked before any network call.
	  if( job.isCancelled() )
	  {
	    return this;
	  }
	  
	  for(Map.Entry<String, List<ShareItem>> entry : recordsByVersion.entrySet()) {
		 List<ShareItem> versionRecords = entry.getValue();
		 int size = versionRecords.size();
		 // Example: 250 records give nn = 2 full slices, [0,100) and [100,200), and k = 50 left
		 // over for [200,250).
		 int nn = size/batchSize;
		 int k = size - nn*batchSize;

		 int q = 0;
		 for(q = 0; q < nn; q ++) {
			 int fromIndex = q*batchSize;
			 int toIndex = (q+1)*batchSize;
			 // subList is a view on versionRecords, and that view is what deleteRecords receives.
			 List<ShareItem> subList = versionRecords.subList(fromIndex, toIndex);
		     String res = RemoteServer.getInstance().uploadLogs(subList);
		     // A null response or a non-zero errno keeps the slice in the store, so it is sent
		     // again on the next run.
		     if(res != null && ShareItem.parseErrno(res) == 0) {	        	
		        localStore.deleteRecords(subList);
		     }  
		     
		     if( job.isCancelled() )
		     {
		       return this;
		     }
		 }
		 
		 if( job.isCancelled() )
		 {
		   return this;
		 }
		  
		 if(k > 0) {
			 // After the loop q equals nn, so the remainder starts right after the last full
			 // slice.
			 int fromIndex = q*batchSize;
			 int toIndex = q*batchSize + k;
			 List<ShareItem> subList = versionRecords.subList(fromIndex, toIndex);
			 String res = RemoteServer.getInstance().uploadLogs(subList);
			 if(res != null && ShareItem.parseErrno(res) == 0) {	        	
				 localStore.deleteRecords(subList);
			 }
		 }
	  }
	  return this;
	}
	
	@Override
	public void onResult(AsyncResult<UploadJob> result)
	  {
	    // Clearing the flag here lets the next start submit a new run once this one has finished.
	    this.started = false;
	  }

	@Override
	public Object run(ThreadPool.JobContext job) {
		// Returns this object so the same instance is passed to onResult.
		return uploadPending(job);
	}
}
