/*
 * Downloads files over HTTP into external storage and reports results through listener callbacks.
 * Each start method resolves a target file, checks through canonical paths that it stays inside
 * its directory, and hands it to down_file. down_file streams the URL on a new thread and posts
 * the finish callback to the main thread. The singleton also registers a broadcast receiver and a
 * content observer on the SDK download provider. Observer changes wake an UpdateThread that polls
 * running rows for progress, and completion broadcasts are matched to listenerMap entries by
 * download id. release undoes both registrations and clears the singleton.
 */
package com.garrilor.goform.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garrilor.goform.Constants;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetPathAPI;
import com.garrilor.sdk.net.downloadmanager.DownloadManager;
import com.garrilor.sdk.net.downloadmanager.Downloads;
import com.garrilor.sdk.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/***
 * 文件下载
 */
@SuppressLint("NewApi")
public class FileDownloadManager {
	
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;
	
	/**
	 * 200 << 20 is 200 MiB, that is 209,715,200 bytes.
	 */
	public static final long DEFAULT_CACHE_SIZE = 200 << 20;	// 缓存的默认尺寸
	
	/**
	 * release resets this to null, so the next getInstance builds a fresh manager with new
	 * registrations.
	 */
	private static FileDownloadManager instance = null;
	 
	private long cacheMaxSize;
	private Context context;
	private DownloadManager downloadManager;
	private DownloadManagerContentObserver observer;
	private DownloadCompleteReceiver downloadReceiver;
	private ContentResolver contentResolver;
	/**
	 * Keyed by download-provider row id. The receiver, the update thread and removeDownload all
	 * read it.
	 */
	private Map<Long ,ListenerEntity> listenerMap;
	private UpdateThread updateThread;
	private File fileDir;
	
	/**
	 * Ends the UpdateThread loop and keeps finalize from releasing a second time.
	 */
	private boolean releaseCalled = false;
	
	/**
	 * Bound to the looper of the thread that constructs the manager; showToast posts to it.
	 * Creating a Handler on a thread with no Looper throws.
	 */
	private Handler mHandler;
	
	private TableInfoDB mDB;
	
	/**
	 * Builds the singleton lazily from the application context with DEFAULT_CACHE_SIZE.
	 */
	public static FileDownloadManager getInstance() {
		if(instance == null) {
			instance= new FileDownloadManager(GoFormApplication.getInst());
		}
		return instance;
	}
	
	private FileDownloadManager(Context context) {
		this(context, DEFAULT_CACHE_SIZE);
	}

	/**
	 * The receiver and the observer registered here stay active until release. The observer also
	 * watches descendant URIs of Downloads.CONTENT_URI.
	 */
	public FileDownloadManager(Context context, long cacheMaxSize) {
		this.cacheMaxSize = cacheMaxSize;
		this.context = context;
		this.mDB = new TableInfoDB(context);
		downloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
		downloadReceiver = new DownloadCompleteReceiver();
		contentResolver = context.getContentResolver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
		filter.addAction("android.intent.action.DOWNLOAD_PAUSED");
		context.registerReceiver(downloadReceiver, filter);
		listenerMap = new HashMap<Long, ListenerEntity>();
		// Cached files are named by the last path segment of their URL. getFile, progress reports
		// and the fallback finish path all resolve names here.
		fileDir = StorageUtils.getOwnCacheDirectory(context, Constants.CACHE_FILE_PATH);
		observer = new DownloadManagerContentObserver();
		contentResolver.registerContentObserver(Downloads.CONTENT_URI, true, observer);
		
		mHandler = new Handler();
	}
	
	/**
	 * 下载文件
	 * @param path 文件完整路径
	 */
	public static void down_file(final String url, final String path, final OnDownloadProgressListener progressListener, final OnDownloadFinishedListener finish){
		// Each call starts its own thread, so progressListener is called on that background thread;
		// the finish call is posted to the main thread, where the callers touch views and start
		// requests. finish must not be null; progressListener may be null.
		final Handler main = new Handler(Looper.getMainLooper());
		final OnDownloadFinishedListener finishListener = new OnDownloadFinishedListener() {
			public void onFinished(final String u, final int r, final String f) {
				main.post(new Runnable() {
					public void run() {
						finish.onFinished(u, r, f);
					}
				});
			}
		};
		new Thread() {		
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
		        try { 
		            URL myURL = new URL(url);
		            URLConnection conn = myURL.openConnection();
		            conn.connect();
		            is = conn.getInputStream();
		            // Content-Length is -1 when the server does not send it. That case, like an
		            // empty body, reports RESULT_FAILED without reading.
		            long fileSize = conn.getContentLength();//根据响应获取文件大小
                    if (fileSize <= 0){
                    	finishListener.onFinished(url, RESULT_FAILED, path);
                    }else {
                   
                        if (is == null){
                        	finishListener.onFinished(url, RESULT_FAILED, path);
                        }else{
                            Log.d("filePath", path);
                            // Opening the stream replaces any existing file. If the parent
                            // directory is missing, it throws and the catch reports RESULT_FAILED.
                            fos = new FileOutputStream(path);
                            byte[] buf =new byte[1024];
                            int numread;
                            long downLoadFileSize = 0;
                            if(progressListener != null) {
                            	progressListener.onProgress(url, 0, path);
                            }
                            while ((numread = is.read(buf)) != -1){
                            	fos.write(buf, 0, numread);
                                //实时更新当前任务的下载进度
                                downLoadFileSize += numread;
                                if(progressListener != null) {
                                	// The fraction counts bytes written so far. Example: 512 of
                                	// 2048 bytes gives 0.25.
                                	progressListener.onProgress(url, downLoadFileSize * 1.0f / fileSize, path);
                                }
                            }
                            fos.close();
                            if(progressListener != null) {
                            	progressListener.onProgress(url, 1, path);
                            }
                            // Success is reported after the output is closed, but before the input
                            // stream is closed.
                            finishListener.onFinished(url, RESULT_OK, path);
                            is.close();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("tag", "error: " + ex.getMessage(), ex);
                    finishListener.onFinished(url, RESULT_FAILED, path);
                } finally {
                    // Closed on every path; a second close after the ones above does nothing
                    try { if (fos != null) fos.close(); } catch (IOException e) { }
                    try { if (is != null) is.close(); } catch (IOException e) { }
                }
		    }
		    
		}.start();
	}
	
	/**
	 * 开始下载 分享json文件
	 * @param filename 文件名
	 */
	public synchronized boolean startDownloadFile(String url, String filename, OnDownloadFinishedListener listener) {
		// mkdir creates only the last directory level, so the parent of the share path must
		// already exist.
		File fileDir = Environment.getExternalStoragePublicDirectory(Constants.CACHE_SHAREFILE_PATH);
		if(!fileDir.exists())
			fileDir.mkdir();
		File file = Environment.getExternalStoragePublicDirectory(Constants.CACHE_SHAREFILE_PATH + "/" + filename);
		if(!isInsideDir(fileDir, file)) {
			return false;
		}
		if(file.exists()) {
			file.delete();
		}
		down_file(url, file.getAbsolutePath(), null, listener);
		return true;
	}
	/**
	 * 开始下载 空表文件，确保缓存目录存在
	 */
	public synchronized boolean startDownloadEmptyTableFile(TableInfoBean bean, final OnDownloadFinishedListener listener, final OnDownloadProgressListener progressListener) {
		if(bean.nodeType != 0) { // 仅下载文件节点
			// The path is rebuilt from the table database before the file location is resolved.
			bean.path = DataParserUtil.buildTableInfoBeanPath(mDB, bean);
			
			File file = Environment.getExternalStoragePublicDirectory(bean.path);
			final File targetFile = new File(file, bean.fileName);
			if(!isInsideDir(file, targetFile)) {
				onDownloadFinish(context, listener, RESULT_FAILED, bean.url, null, 0);
				return false;
			}
			boolean alreadyDownloadFinish = false;
			int tipStringId = R.string.file_download_finish;
			/*确认文件是否已经下载完成*/
			if(targetFile.exists() && targetFile.length() > 0) {
				alreadyDownloadFinish = true;
			}
			
			if(alreadyDownloadFinish) {
				// The cached case reports RESULT_OK and a toast, but then falls through to return
				// false. A false result here therefore does not always mean failure.
				onDownloadFinish(context, listener, RESULT_OK, bean.url, targetFile.getAbsolutePath(), tipStringId);
			}
			else {
				if(!file.exists()) {
					file.mkdirs();
				}
				// The bean is stored with its new path before the server is asked for the download
				// URL.
				mDB.updateTableInfo(bean);
				
				BaseServerAPI api = new GetPathAPI(bean.id);
				// A null response or an empty url reports RESULT_FAILED. Otherwise the returned
				// url is streamed into targetFile with both listeners.
				new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			
					@Override
					public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
						if(response != null) {
							GetPathAPI.GetPathAPIResponse resp = (GetPathAPI.GetPathAPIResponse)response;
							
							String url = resp.url;
							if(TextUtils.isEmpty(url)) {
								onDownloadFinish(context, listener, RESULT_FAILED, url, null, 0);
							} else
								down_file(url, targetFile.getAbsolutePath(), progressListener, listener);
						} else {
							onDownloadFinish(context, listener, RESULT_FAILED, null, null, 0);
						}
					}
				});
				APIClient.execute(api);
				// true means the URL request was issued; the listener hears the outcome later.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 开始下载 样表文件
	 * @param path 文件所在目录
	 */
	public synchronized boolean startDownloadSampleTableFile(String path, String name, String url, final OnDownloadFinishedListener listener, final OnDownloadProgressListener progressListener) {
		
		// path serves both as the directory to create and as the prefix of the file name, so it
		// must end with a separator, e.g. "/dir/" + "a.xls".
		File file = new File(path);
		if(!file.exists())
			file.mkdirs();
		down_file(url, path + name, progressListener, listener);
		
		return true;
	}
	
	
	
	/**
	 *  下载填表文件 
	 */
	public synchronized boolean startDownloadFillTable(int id, String downloadUrl, final OnDownloadFinishedListener listener, final OnDownloadProgressListener progressListener) {
		// Unlike startDownloadEmptyTableFile, it never reuses an existing file. It always deletes
		// the file and downloads from the given URL into the fill-form path.
		TableInfoBean bean = mDB.getTableInfo(id);
		if(bean.nodeType != 0) { // 仅下载文件节点
			bean.path = DataParserUtil.buildTableInfoBeanFillFormPath(mDB, bean);
			
			File file = Environment.getExternalStoragePublicDirectory(bean.path);
			final File targetFile = new File(file, bean.fileName);
			if(!isInsideDir(file, targetFile)) {
				onDownloadFinish(context, listener, RESULT_FAILED, downloadUrl, null, 0);
				return false;
			}
			if(!file.exists()) {
				file.mkdirs();
			}
			
			if(targetFile.exists()) {
				targetFile.delete();
			}
			
			down_file(downloadUrl, targetFile.getAbsolutePath(), progressListener, listener);
			return true;
		}
		return false;
	}
	
	/**
	 * 删除下载
	 */
	public synchronized void removeDownload(String url) {
		Set<Long> keys = listenerMap.keySet();
		for (Long key : keys) {
			ListenerEntity le = listenerMap.get(key);
			if(le.url.equals(url)) {
				downloadManager.remove(key);
			}
		}
	}
	
	/**
	 * Returns null for a null or empty url.
	 */
	public String getFile(String url) {
		return TextUtils.isEmpty(url) ? null : getFile(Uri.parse(url));
	}
	
	public String getFile(Uri uri) {
		String path = null;
		if(!(StorageUtils.isExternalStorageReady())) {
			
			return path;
		}
		String name = getFileName(uri);
		File file = new File(fileDir, name);
		if (file.exists()) {
			path = file.getAbsolutePath();
		}
		return path;
	}
	
	private String getFileName(Uri uri) {
		return uri.getLastPathSegment();
	}
	
	/**确认目标文件位于指定目录之内*/
	private static boolean isInsideDir(File dir, File target) {
		try {
			String dirPath = dir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**唤醒更新线程*/
	private void updateDownloadProgress() {
		if (updateThread == null) {
			updateThread = new UpdateThread();
			updateThread.start();
		}
		updateThread.wakeUp();
	}
	
	/**下载完成接口调用*/
	private synchronized void onDownloadFinish(int reason, long downId, int result, boolean removeListener) {
		if (listenerMap.containsKey(downId)) {
			ListenerEntity le = listenerMap.get(downId);
			// 本地文件
			Uri uri = Uri.parse(le.url);
			Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downId));
			String path;
			if (c.moveToFirst()) {
				path = c.getString(c.getColumnIndex("local_uri"));
				onDownloadFinish(context, le.finishListener, result, le.url, path, 0);
			}
			else {
				File file = new File(fileDir, getFileName(uri));
				onDownloadFinish(context, le.finishListener, result, le.url, "file://" + file.getAbsolutePath(), 0);
			}

			
			if (removeListener) {
				listenerMap.remove(downId);
			}
		}
	}
	
	/**下载完成接口调用*/
	private synchronized void onDownloadFinish(Context context, OnDownloadFinishedListener listener, int result, String url, String filePath, int tipStringId) {
		// The listener runs on the caller's thread. Only a nonzero tipStringId shows a toast.
		if (listener != null) {
			listener.onFinished(url, result, filePath);
		}
		if(tipStringId != 0) {
			showToast(tipStringId);
		}
	}
	
	/**
	 * Waking the update thread lets it leave its wait, see releaseCalled and end its loop.
	 */
	public void release() {
		releaseCalled = true;
		context.unregisterReceiver(downloadReceiver);
		context.getContentResolver().unregisterContentObserver(observer);
		listenerMap.clear();
		if (updateThread != null)
			updateThread.wakeUp();
		instance = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (!releaseCalled)
			release();
	}

	/**更新下载进度的线程*/
	class UpdateThread extends Thread {
		
		/**
		 * running works as a pending-poll flag. wakeUp sets it and the loop consumes it for one
		 * query. Several wakeUps before a poll collapse into a single poll.
		 */
		Object object = new Object();
		boolean running = true;
		DecimalFormat decimalFormat = new DecimalFormat("0.000");
		
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (!releaseCalled) {
				// updateThread is assigned only by updateDownloadProgress, so a second running
				// thread fails here.
				if (updateThread != this) {
					throw new IllegalStateException("multiple UpdateThreads in DownloadService");
				}
				
				synchronized (object) {
					if (!running) {
						try {
							object.wait();
							// Loops back to check releaseCalled and the flag again after being
							// woken.
							continue;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						running = false;
					}
				}
				// 192: 正在下载的状态
				Cursor cursor = context.getContentResolver().
						query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, "status=?", new String[]{String.valueOf(192)}, null);
				// Skips the query results when no download is running or no listener is
				// registered.
				if (null != cursor && cursor.getCount() > 0 && listenerMap.size() > 0) {
					try
					{
						int idColumn = cursor.getColumnIndexOrThrow("_id");
						for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
						{
							long id = cursor.getLong(idColumn);
							if (listenerMap.containsKey(id)) {
								int loadedSize = cursor.getInt(cursor.getColumnIndex("current_bytes"));
				   				int totalSize = cursor.getInt(cursor.getColumnIndex("total_bytes"));
				   				// Rows with an unknown or zero total report nothing, which avoids
				   				// a division by zero.
				   				if (totalSize > 0) {
				   					ListenerEntity le = listenerMap.get(id);
				   					File file = new File(fileDir, getFileName(Uri.parse(le.url)));
				   					// Rounded to three decimals through DecimalFormat, then parsed
				   					// back. Example: 1234/5000 = 0.2468 becomes 0.247.
				   					String progress = decimalFormat.format(loadedSize * 1.0 / totalSize);
				   					if(le.progressListener != null) {
				   						le.progressListener.onProgress(le.url, Double.parseDouble(progress), file.getAbsolutePath());
				   					}
				   				}
							}
						}
					} finally
					{
						cursor.close();
					}
				}
			}
		}
		
		/**唤醒更新线程*/
		public void wakeUp() {
			synchronized (object) {
				running = true;
				object.notifyAll();
			}
		}
	}
	
	private void showToast(final int resid) {
		// Posts to mHandler so the toast shows on that looper, whichever thread finished the
		// download. The toast uses the application context.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(GoFormApplication.getInst(), resid, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**下载管理器下载进度监测*/
	class DownloadManagerContentObserver extends ContentObserver {

		public DownloadManagerContentObserver() {
			// The Handler binds to the constructing thread's looper, so onChange is delivered
			// there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			updateDownloadProgress();
		}
		
	}
	
	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Gives -1 when the extra is missing. No entry has that key, so the finish call
			// ignores it.
			long downId = intent.getLongExtra("extra_download_id", -1);
			int status;
			if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
				status = intent.getIntExtra("extra_download_status", -1);
				// Statuses 200 and 488 are reported as RESULT_OK; any other value, including -1,
				// is reported as RESULT_FAILED. The listener is dropped in every case.
				switch (status) {
				case 200:
					onDownloadFinish(status, downId, RESULT_OK, true);
					break;
					
				case 488:
					onDownloadFinish(status, downId, RESULT_OK, true);
					break;
					
				default:
					onDownloadFinish(status, downId, RESULT_FAILED, true);
					break;
				}
			}
			else if ("android.intent.action.DOWNLOAD_PAUSED".equals(intent.getAction())) {
				status = intent.getIntExtra("extra_download_status", -1);
				switch (status) {
				default:
					// The paused download is removed and reported as failed. If nothing was
					// removed, the listener is kept so a later broadcast for that id can still
					// reach it.
					int count = downloadManager.remove(downId);
					onDownloadFinish(status, downId, RESULT_FAILED, count > 0 ? true : false);
					break;
				}
			}
 		}
	}
	
	/**
	 * Sums sizes recursively through directories. A directory whose listing is null counts as 0,
	 * and so does a file that cannot be opened, because the exception is caught.
	 */
	public static final long getFileSize(File file) {  
	    long size = 0;  
	    if (file.isDirectory()) {  
	        File flist[] = file.listFiles();  
	        for (int i = 0; flist != null && i < flist.length; i++) {  
	            File f = flist[i];  
	            size = size + getFileSize(f);  
	        }  
	    } else {  
	        FileInputStream fin;
			try {
				fin = new FileInputStream(file);
				// Takes available() from a freshly opened stream as the file's size.
				size += fin.available();    
		        if(fin!=null)  
		            fin.close();  
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	    }  
	    return size;  
	}

	/**
	 * Links one download id to its URL and both listeners.
	 */
	final class ListenerEntity {
		String url;
		OnDownloadFinishedListener finishListener;
		OnDownloadProgressListener progressListener;
		
		public ListenerEntity(String url, OnDownloadFinishedListener listener, OnDownloadProgressListener progressListener) {
			this.url = url;
			this.finishListener = listener;
			this.progressListener = progressListener;
		}
	}
	
	public interface OnDownloadFinishedListener {
		/**
		 * result is RESULT_OK or RESULT_FAILED. path can be null for failures reported before a
		 * target file exists.
		 */
		void onFinished(String url, int result, String path);
	}
	
	public interface OnDownloadProgressListener {
		/**
		 * progress is a fraction of the download, where 1 marks completion.
		 */
		void onProgress(String url, double progress, String path);
	}
}
