/*
 * Holds one map for the whole process, from form index to answer text for the open form. Callers
 * replace it by parsing a JSON array of form_index/form_value objects or by passing in a map, then
 * read or write single values by index.
 */
package com.garrilor.goform.fillform;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrilor.goform.common.GoLog;

import java.util.HashMap;
import java.util.Map;

public class FilledFormDataMgr {
	private Map<String, String> mValueStores = new HashMap<String, String>();

	private FilledFormDataMgr() {
	}

	/**
	 * Always starts from a new map, so empty or unparsable input leaves no answers. Entries with
	 * an empty key or value are skipped, and a parse failure partway through keeps the entries
	 * added before it.
	 */
	public void setCurrentFormData(String fillFormJsonData) {
		mValueStores = new HashMap<String, String>();
		if (!TextUtils.isEmpty(fillFormJsonData)) {
			try {
				JSONArray jr = JSON.parseArray(fillFormJsonData);
				for (int i = 0; i < jr.size(); i++) {
					JSONObject jo = jr.getJSONObject(i);
					String key = jo.getString("form_index");
					String value = jo.getString("form_value");
					if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
						mValueStores.put(key, value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				GoLog.e("perse form filled data json failed .. ");
			}

		}
	}

	public void setCurrentFormDataMap(Map<String, String> dataMap) {
		// Stores the given map itself, null included; while it is null, setData and getData return
		// null and store nothing.
		mValueStores = dataMap;
	}

	public String setData(String key, String data) {
		return mValueStores == null ? null : mValueStores.put(key, data);
	}

	public String getData(String key) {
		return mValueStores == null ? null : mValueStores.get(key);

	}

	public static FilledFormDataMgr getInstance() {
		return InstanceStore.instance;
	}

	/**
	 * Holder class: the single instance is created when getInstance first touches this class.
	 */
	private static class InstanceStore {
		static final FilledFormDataMgr instance = new FilledFormDataMgr();
	}
}
