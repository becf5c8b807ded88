/*
 * Fetches the child entries of id 1 and returns their names sorted by pinyin. The query is fixed
 * in the path, and the POST carries no parameters. parseResponse collects each entry's name into
 * GetCityListAPIResponse.list and sorts it.
 */
package com.garrilor.goform.net.api;

import com.garrilor.goform.common.PinyinUtils;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCityListAPI extends BaseServerAPI {

	public GetCityListAPI() {
		// The id query is part of the fixed path; because getRequestParams adds no fields, nothing
		// else selects which children are returned.
		super("goform/derivation/children?id=1");
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		return rp;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		GetCityListAPIResponse response = null;
		try {
			response = new GetCityListAPIResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public class GetCityListAPIResponse extends BasicResponse {

		public final List<String> list = new ArrayList<String>();
		public GetCityListAPIResponse(JSONObject json) throws JSONException {
			super(json);
			JSONArray array = json.optJSONArray("data");
			// A missing or empty data array leaves list empty and skips the sort.
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// Only each entry's name is kept, and an entry without a name adds an empty
					// string.
					String str = array.optJSONObject(i).optString("name");
					list.add(str);
				}
				// sort city names by their pinyin spelling
				Collections.sort(list, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						// Both names are converted on every comparison, and the comparison ignores
						// case, so the order follows the pinyin letters rather than the
						// characters' code points.
						String str1 = PinyinUtils.toPinYin(lhs);
						String str2 = PinyinUtils.toPinYin(rhs);
						return str1.compareToIgnoreCase(str2);
					}
				});
			}
		}
	}

}
