/*
 * Keeps a queue of form answer sets and uploads them one at a time with SaveFormAnswerAPI. addTask
 * appends a task and posts message 1, and the handler then runs startUploadFilledForm. That method
 * reads the head task under the list lock, sets the uploading flag and sends the request. When the
 * callback gets a response, it removes the head and posts message 1 again, so the queue empties in
 * order. After a null response the head stays and is sent again only when the next start message
 * arrives. getFormUploadCacheData lets callers read queued answers that have not been sent yet.
 */
package com.garrilor.goform.fillform;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garrilor.goform.bean.FillFormAnswer;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.SaveFormAnswerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilledFormUploadCache {

	/**
	 * Pending uploads in first-in order; index 0 is the task being sent, and this list is also the
	 * lock that guards the uploading flag.
	 */
	private List<FilledFormUpLoadTask> mTaskArr = new ArrayList<FilledFormUpLoadTask>();

	/** True while the head's request runs, so a second start message does not send it again. */
	private boolean uploading = false;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the singleton, so each
	 * upload starts on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startUploadFilledForm();
				break;
			default:
				break;
			}

		}
	};

	private FilledFormUploadCache() {
	}

	public void addTask(int tableId, String tableName,
			Map<String, FillFormAnswer> formData) {
		synchronized (mTaskArr) {
			mTaskArr.add(new FilledFormUpLoadTask(tableId, tableName, formData));
			GoLog.i("Tao", "add new task to equeue... ");
		}
		// Posting instead of calling directly moves the start onto the handler thread; if an
		// upload is already running, the new task waits until that upload's callback posts the
		// next message.
		handler.sendMessage(handler.obtainMessage(1));
	}

	/**
	 * Returns index to value for the newest queued task of tableId, skipping entries with an empty
	 * index or value. Returns null when no task matches or it has no data.
	 */
	public Map<String, String> getFormUploadCacheData(int tableId) {
		// formData is replaced, not merged, for each matching task; with tasks for table 5 holding
		// {a:1,b:2} and then {a:3}, only {a:3} comes back.
		Map<String, String> formData = null;
		synchronized (mTaskArr) {
			for (FilledFormUpLoadTask task : mTaskArr) {
				if (task.tableId != tableId)
					continue;
				if (task.formData != null) {
					formData = new HashMap<String, String>();
					for (Map.Entry<String, FillFormAnswer> item : task.formData
							.entrySet()) {
						FillFormAnswer fillFormAnswer = item.getValue();
						// The key is the answer's own form index, not the key that the task's map
						// stores it under.
						String key = fillFormAnswer.getForm_index();
						String value = fillFormAnswer.getForm_value();

						if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
							continue;
						formData.put(key, value);
					}
				}
			}
		}
		// A map whose entries were all skipped is still returned; it is empty, not null.
		if (null != formData && formData.size() > 0)
			GoLog.i("Tao", "get filled form data map success.. ");
		else
			GoLog.i("Tao", "get filled form data map failed .. .. ");
		return formData;
	}

	public void startUploadFilledForm() {
		// This unlocked size check is only a quick exit; the uploading flag below is the real
		// guard against a double send.
		if (0 == mTaskArr.size())
			return;

		BaseServerAPI saveFormAnswerQuery = null;
		FilledFormUpLoadTask task = null;
		synchronized (mTaskArr) {
			if (uploading)
				return;
			uploading = true;
			task = mTaskArr.get(0);
			// Building the query inside the lock ties the head task that is read to the flag that
			// was just set.
			saveFormAnswerQuery = new SaveFormAnswerAPI(task.tableId,
					task.tableName, task.formData);
		}

		executeTask(saveFormAnswerQuery, new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse apiResponse,
					String displayErrMessage) {

				// The flag is cleared for every outcome, so the next start message can send again.
				synchronized (mTaskArr) {
					uploading = false;
				}
				if (null == apiResponse)
					GoLog.e("Tao", " upload half filled form failed ... ");
				else {
					// Any non-null response removes the head, even when isResultOk is false; the
					// result is only logged.
					boolean isSuccess = apiResponse.isResultOk();
					synchronized (mTaskArr) {
						mTaskArr.remove(0);
					}
					handler.sendMessage(handler.obtainMessage(1));
					GoLog.i("Tao", " upload half filled form resule : "
							+ isSuccess);
				}
			}
		});

	}

	/**
	 * The holder class creates the instance on the first call, and the JVM's class initialisation
	 * makes that happen once.
	 */
	public static FilledFormUploadCache getInstance() {
		return InstanceStore.instance;
	}

	private static class InstanceStore {
		private static final FilledFormUploadCache instance = new FilledFormUploadCache();
	}

	/**
	 * Static, so it touches no queue state; it pairs the query with the callback in an
	 * HttpResponseHandler before APIClient.execute runs the query.
	 */
	public static void executeTask(BaseServerAPI query,
			BasicResponse.APIFinishCallback callback) {
		new HttpResponseHandler(query, callback);
		APIClient.execute(query);
	}

	/**
	 * formData is kept by reference, so later changes that a caller makes to that map show up in
	 * the upload and in getFormUploadCacheData.
	 */
	private class FilledFormUpLoadTask {
		public FilledFormUpLoadTask(int tableId, String tableName,
				Map<String, FillFormAnswer> formData) {
			this.tableId = tableId;
			this.tableName = tableName;
			this.formData = formData;
		}

		int tableId;
		String tableName;
		Map<String, FillFormAnswer> formData;
	}
}
