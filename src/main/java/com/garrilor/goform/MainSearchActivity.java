/*
 * Searches forms (tables) or processes in the local databases, chosen by EXTRA_SEARCH_TYPE with
 * tables as the default. Every text change runs a query filtered by the selected city chip and
 * shows the results in a PinnedHeaderListView; a blank query shows the hot keyword panel instead.
 * Hot keywords are read from GoformDB and seeded from assets when empty. They are shown at once,
 * then refreshed from the server and cached again. Opening a result submits analytics events, adds
 * the query to a persisted history of up to 10 terms, and opens either the process detail screen
 * or the table PDF.
 */
package com.garrilor.goform;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.ShowDialogListener;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.db.GoformDB;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.process.ProcessDetailActivity;
import com.garrilor.goform.widget.PinnedHeaderListView;
import com.garrilor.goform.widget.ProgressiveDialog;
import com.garrilor.sdk.net.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainSearchActivity extends Activity implements View.OnClickListener, TextWatcher, ShowDialogListener {

	/**
	 * Intent extra holding SEARCH_TYPE_TABLE or SEARCH_TYPE_PROCESS; only PROCESS is tested
	 * anywhere, so any other value searches tables.
	 */
	public static final String EXTRA_SEARCH_TYPE = "extra_search_type";

	public static final int SEARCH_TYPE_TABLE = 1;

	public static final int SEARCH_TYPE_PROCESS = 2;

	private int searchType;

	private View clear_btn;

	private EditText main_search_edit;

	private ListView history_list;

	private TextView city_all;
	private TextView city_1;
	private TextView city_2;
	private TextView city_3;
	private TextView city_4;
	private TextView city_5;
	private TextView keyword_t1;
	private TextView keyword_t2;
	private TextView keyword_t3;
	private TextView keyword_t4;
	private TextView keyword_t5;
	private TextView keyword_t6;
	private View keyword_layout;

	ProgressiveDialog dialog;

	private GoformDB godb;
	private TableInfoDB tableInfoDB;
	private ProcessInfoDB processInfoDB;
	List<TableInfoBean> mItems;

	private List<BaseInfoBean> dataList = new ArrayList<BaseInfoBean>();

	PinnedHeaderListView mListView;
	SearchListAdapter mAdapter;
	SearchHistoryListAdapter mHistoryAdapter;

	ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();

	private List<String> keywordList = null;// 热门搜索词

	private List<String> historyKeyList = null;

	/**
	 * Index 0 means all cities, with an empty cityVal; 1 to 5 select city_1 to city_5, and cityVal
	 * then takes that chip's label text, which is passed to both DB searches.
	 */
	private int cityIndex = 0;

	private String cityVal = "";

	PinnedHeaderListView.OnItemClickListener onItemClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		searchType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_TABLE);
		godb = new GoformDB(this);
		tableInfoDB = new TableInfoDB(this);
		processInfoDB = ProcessInfoDB.getInst();
		// The cached value is a whole server response JSON object, not a bare list; parseKeyWord
		// pulls the keywords from its "data" field.
		String val = godb.getValue("search_keyword");
		if (val == null || val.isEmpty()) {
			val = Util.getSearchKeywordInitFromAssets(this);
			godb.updateValue("search_keyword", val);
		}

		keywordList = parseKeyWord(val);
		String hval = godb.getValue("history_keyword");// 历史搜索词,限定10条最新的
		// The history is stored as a JSON array of strings; a value that fails to parse leaves
		// historyKeyList null.
		historyKeyList = parseHistoryKeyList(hval);
		mHistoryAdapter = new SearchHistoryListAdapter(this, historyKeyList);
		history_list = (ListView) findViewById(R.id.history_list);
		history_list.setAdapter(mHistoryAdapter);
		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Only the query text is set; the TextWatcher then runs the search.
				String filter = historyKeyList.get(index);
				main_search_edit.setText(filter);
			}
		});
		city_all = (TextView) findViewById(R.id.city_all);
		city_1 = (TextView) findViewById(R.id.city_1);
		city_2 = (TextView) findViewById(R.id.city_2);
		city_3 = (TextView) findViewById(R.id.city_3);
		city_4 = (TextView) findViewById(R.id.city_4);
		city_5 = (TextView) findViewById(R.id.city_5);

		city_all.setOnClickListener(this);
		city_1.setOnClickListener(this);
		city_2.setOnClickListener(this);
		city_3.setOnClickListener(this);
		city_4.setOnClickListener(this);
		city_5.setOnClickListener(this);

		// Starts with the "all" chip selected, matching the initial cityIndex of 0 and empty
		// cityVal.
		resetCityArea(cityIndex);

		keyword_t1 = (TextView) findViewById(R.id.keyword_t1);
		keyword_t2 = (TextView) findViewById(R.id.keyword_t2);
		keyword_t3 = (TextView) findViewById(R.id.keyword_t3);
		keyword_t4 = (TextView) findViewById(R.id.keyword_t4);
		keyword_t5 = (TextView) findViewById(R.id.keyword_t5);
		keyword_t6 = (TextView) findViewById(R.id.keyword_t6);

		mListView = (PinnedHeaderListView) findViewById(R.id.table_list);
		onItemClickListener = new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int section, int position, int rawPosition,
					long id) {
				// rawPosition counts section headers too, so the headers up to and including this
				// section (section + 1) are subtracted. Example: the first item under the first
				// header is raw 1, section 0, giving index 0.
				BaseInfoBean bean = dataList.get(rawPosition - section - 1);
				String filter = main_search_edit.getText().toString();
				// The event payload joins the query and the chosen result's name with "$".
				BigDataMgr.submitEvent(BigDataEvent.SEARCH_FORM_BY_KEYWORD, filter + "$" + bean.name);
				// A query enters the history only when a result is opened from it, not on every
				// keystroke.
				addKeyToHistory(filter);
				if (searchType == SEARCH_TYPE_PROCESS) {
					BigDataMgr.submitEvent(BigDataEvent.SHOW_WORK_FLOW_BY_SEARCH, bean.name);
					ProcessDetailActivity.start(MainSearchActivity.this, bean.id, bean.name);
				} else {
					BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_BY_SEARCH, bean.name);
					Util.openTablePdf(MainSearchActivity.this, bean.getId(), 0);
				}
			}
		};
		mListView.setOnItemClickListener(onItemClickListener);
		mAdapter = new SearchListAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		View v = findViewById(R.id.main_search_back);
		v.setOnClickListener(this);
		clear_btn = findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
		keyword_t1.setOnClickListener(this);
		keyword_t2.setOnClickListener(this);
		keyword_t3.setOnClickListener(this);
		keyword_t4.setOnClickListener(this);
		keyword_t5.setOnClickListener(this);
		keyword_t6.setOnClickListener(this);

		main_search_edit = (EditText) findViewById(R.id.main_search_edit);
		keyword_layout = findViewById(R.id.keyword_layout);
		main_search_edit.addTextChangedListener(this);

		// parseKeyWord returns null on malformed JSON, and the panel is then left as laid out.
		if (keywordList != null) {
			for (int i = 0; i < keywordList.size(); i++) {
				initHotKeyWord(i, keywordList.get(i));
			}
			showHotKeyText(keywordList.size());
		}
		// 更新热门搜索词
		BaseServerAPI api = new BaseServerAPI("goform/search/getKeywords") {

			@Override
			protected RequestParams getRequestParams() {
				return null;
			}

		};
		api.setCallback(new BasicResponse.APIFinishCallback() {

			@Override
			public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				// A null response is ignored, and only code 0 counts as success. The whole
				// response is cached in the same format the startup path parses, then the hot
				// keyword views are refilled.
				if (response != null) {
					JSONObject json = response.json;
					try {
						int code = json.getInt("code");
						if (code == 0) {
							godb.updateValue("search_keyword", json.toString());
							keywordList = parseKeyWord(json.toString());
							if (keywordList != null) {
								for (int i = 0; i < keywordList.size(); i++) {
									initHotKeyWord(i, keywordList.get(i));
								}
								showHotKeyText(keywordList.size());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		APIClient.execute(api);
	}

	/**
	 * Resets all six chips to the unselected style, then highlights the chip for index and sets
	 * cityVal. An index outside 0 to 5 leaves every chip unselected and cityVal unchanged.
	 */
	private void resetCityArea(int index) {
		city_all.setBackgroundResource(R.drawable.search_text_selector);
		city_1.setBackgroundResource(R.drawable.search_text_selector);
		city_2.setBackgroundResource(R.drawable.search_text_selector);
		city_3.setBackgroundResource(R.drawable.search_text_selector);
		city_4.setBackgroundResource(R.drawable.search_text_selector);
		city_5.setBackgroundResource(R.drawable.search_text_selector);

		city_all.setTextColor(this.getResources().getColorStateList(R.color.search_text_color));
		city_1.setTextColor(this.getResources().getColorStateList(R.color.search_text_color));
		city_2.setTextColor(this.getResources().getColorStateList(R.color.search_text_color));
		city_3.setTextColor(this.getResources().getColorStateList(R.color.search_text_color));
		city_4.setTextColor(this.getResources().getColorStateList(R.color.search_text_color));
		city_5.setTextColor(this.getResources().getColorStateList(R.color.search_text_color));
		switch (index) {
		case 0:
			cityVal = "";
			city_all.setBackgroundResource(R.drawable.submit_btn_bg_n);
			city_all.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			cityVal = city_1.getText().toString();
			city_1.setBackgroundResource(R.drawable.submit_btn_bg_n);
			city_1.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			cityVal = city_2.getText().toString();
			city_2.setBackgroundResource(R.drawable.submit_btn_bg_n);
			city_2.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			cityVal = city_3.getText().toString();
			city_3.setBackgroundResource(R.drawable.submit_btn_bg_n);
			city_3.setTextColor(getResources().getColor(R.color.white));
			break;
		case 4:
			cityVal = city_4.getText().toString();
			city_4.setBackgroundResource(R.drawable.submit_btn_bg_n);
			city_4.setTextColor(getResources().getColor(R.color.white));
			break;
		case 5:
			cityVal = city_5.getText().toString();
			city_5.setBackgroundResource(R.drawable.submit_btn_bg_n);
			city_5.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;

		}
	}

	private List<String> parseHistoryKeyList(String val) {
		List<String> keys = null;
		try {
			keys = JSON.parseArray(val, String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keys;
	}

	private void showHotKeyText(int size) {
		keyword_t1.setVisibility(View.GONE);
		keyword_t2.setVisibility(View.GONE);
		keyword_t3.setVisibility(View.GONE);
		keyword_t4.setVisibility(View.GONE);
		keyword_t5.setVisibility(View.GONE);
		keyword_t6.setVisibility(View.GONE);
		// The cases fall through, so a count of 4 reveals t4, t3, t2 and t1. Sizes above 6 are
		// capped, and 0 shows none.
		int count = size > 6 ? 6 : size;
		switch (count) {
		case 6:
			keyword_t6.setVisibility(View.VISIBLE);
		case 5:
			keyword_t5.setVisibility(View.VISIBLE);
		case 4:
			keyword_t4.setVisibility(View.VISIBLE);
		case 3:
			keyword_t3.setVisibility(View.VISIBLE);
		case 2:
			keyword_t2.setVisibility(View.VISIBLE);
		case 1:
			keyword_t1.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void initHotKeyWord(int index, String val) {
		// Only the first six keywords have views; higher indexes are ignored.
		switch (index) {
		case 0:
			keyword_t1.setText(val);
			break;
		case 1:
			keyword_t2.setText(val);
			break;
		case 2:
			keyword_t3.setText(val);
			break;
		case 3:
			keyword_t4.setText(val);
			break;
		case 4:
			keyword_t5.setText(val);
			break;
		case 5:
			keyword_t6.setText(val);
			break;
		default:
			break;
		}
	}

	private List<String> parseKeyWord(String val) {
		List<String> keys = null;
		try {
			// Expects an object whose "data" field holds a JSON array of strings; a JSONException
			// leaves the result null.
			JSONObject json = new JSONObject(val);
			String data = json.getString("data");
			keys = JSON.parseArray(data, String.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keys;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String filter;
		switch (v.getId()) {
		case R.id.city_all:
			cityIndex = 0;
			resetCityArea(cityIndex);
			// A city chip tap reruns the current query with the new cityVal; keyword taps below
			// only set the text and rely on afterTextChanged.
			queryTables(main_search_edit.getText().toString());
			break;
		case R.id.city_1:
			cityIndex = 1;
			resetCityArea(cityIndex);
			queryTables(main_search_edit.getText().toString());
			break;
		case R.id.city_2:
			cityIndex = 2;
			resetCityArea(cityIndex);
			queryTables(main_search_edit.getText().toString());
			break;
		case R.id.city_3:
			cityIndex = 3;
			resetCityArea(cityIndex);
			queryTables(main_search_edit.getText().toString());
			break;
		case R.id.city_4:
			cityIndex = 4;
			resetCityArea(cityIndex);
			queryTables(main_search_edit.getText().toString());
			break;
		case R.id.city_5:
			cityIndex = 5;
			resetCityArea(cityIndex);
			queryTables(main_search_edit.getText().toString());
			break;
		case R.id.keyword_t1:
			filter = keyword_t1.getText().toString();
			main_search_edit.setText(filter);
			break;
		case R.id.keyword_t2:
			filter = keyword_t2.getText().toString();
			main_search_edit.setText(filter);
			break;
		case R.id.keyword_t3:
			filter = keyword_t3.getText().toString();
			main_search_edit.setText(filter);
			break;
		case R.id.keyword_t4:
			filter = keyword_t4.getText().toString();
			main_search_edit.setText(filter);
			break;
		case R.id.keyword_t5:
			filter = keyword_t5.getText().toString();
			main_search_edit.setText(filter);
			break;
		case R.id.keyword_t6:
			filter = keyword_t6.getText().toString();
			main_search_edit.setText(filter);
			break;
		case R.id.main_search_back:
			onBackPressed();
			break;
		case R.id.clear_btn:
			// Setting empty text fires afterTextChanged, which hides this button and restores the
			// keyword panel.
			main_search_edit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String filter = s.toString();
		if (!filter.isEmpty()) {
			clear_btn.setVisibility(View.VISIBLE);
		} else {
			clear_btn.setVisibility(View.INVISIBLE);
		}
		// Each edit runs a synchronous DB query on the UI thread.
		queryTables(filter);
	}

	private void queryTables(String filter) {
		View no_search_result = findViewById(R.id.no_search_result);
		// A null, empty or whitespace-only filter shows only the keyword panel and returns before
		// dataList is touched.
		if (filter == null || TextUtils.isEmpty(filter.trim())) {
			mListView.setVisibility(View.GONE);
			no_search_result.setVisibility(View.GONE);
			keyword_layout.setVisibility(View.VISIBLE);
			return;
		}
		keyword_layout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Cleared before each search so results from earlier queries do not build up.
		dataList.clear();
		mListSectionPos.clear();

		if (searchType == SEARCH_TYPE_PROCESS) {
			List<ProcessInfoBean> list = processInfoDB.searchProcessInfo(cityVal, filter);
			if (list != null) {
				dataList.addAll(list);
			}
		} else {
			List<TableInfoBean> list = tableInfoDB.searchTableInfo(cityVal, filter, true);
			if (list != null && list.size() > 0) {
				dataList.addAll(list);
			}
		}

		// With no results, only no_search_result stays visible and the adapter is not notified.
		if (dataList.size() > 0) {
			no_search_result.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		} else {
			no_search_result.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			keyword_layout.setVisibility(View.GONE);
		}
	}

	private void addKeyToHistory(String filter) {
		if ((keywordList == null || !keywordList.contains(filter)) && filter != null && !filter.isEmpty()) {// 非热门搜索词中
			if (historyKeyList != null && historyKeyList.contains(filter)) {
				// The term is moved to the front: any earlier copy is removed, then the term is
				// placed before the rest and the list is cut to 10. Example: a full [a..j]
				// searched with "c" gives [c,a,b,d..j]; searched with "k" it gives [k,a..i].
				historyKeyList.remove(filter);
			}
			List<String> keys = new ArrayList<String>();
			keys.add(filter);
			if (historyKeyList != null) {
				keys.addAll(historyKeyList);
			}
			while (keys.size() > 10) {
				keys.remove(10);
			}
			// Persisted as a JSON array, the format parseHistoryKeyList reads at startup.
			String json = JSON.toJSONString(keys);
			godb.updateValue("history_keyword", json);
			historyKeyList = keys;
			mHistoryAdapter.setCurrentList(historyKeyList);
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showProgressDialog() {
		// The dialog is created once and reused; exceptions from show and dismiss are swallowed.
		if (dialog == null)
			dialog = new ProgressiveDialog(this);
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void dismissProgressDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
