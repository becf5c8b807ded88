/*
 * Lists the user's filled-form history and, when an entry is tapped, exports that form as a PDF
 * and opens it. loadData first shows the list cached in SharedPreferences. If the device is online
 * it then replaces that list with the server's list, sorted by the pinyin of each form name, and
 * writes the server list back to the cache. A tap runs exportPdf, which asks the server for a
 * download URL. downLoadPDF then fetches the file through FileDownloadManager and opens it only if
 * it exists where TableInfoDB says it should be. HistoryListAdapter draws mHistoryList, the same
 * list the click listener reads, and fills in missing table info from the database when a row is
 * shown.
 */
package com.garrilor.goform.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.HistoryBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.FileDownloadManager;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.PinyinUtils;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.ExportPdfAPI;
import com.garrilor.goform.net.api.GetFilledFormsAPI;
import com.garrilor.goform.test.Test;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.utils.BitmapUtils;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.PreferenceUtils;
import com.garrilor.sdk.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyHistoryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Preference key, in the "user_history" preferences file, under which the last server history
	 * list is stored as one object.
	 */
	public static final String KEY_USER_HISTORY_TABLE = "key_user_history_table";
	ListView mListView;
	TextView mTitleText, mTitleRight;
	HistoryListAdapter mAdapter;
	TextView mEmptyView;
	/**
	 * Read by getView to look up table info for entries that have none attached.
	 */
	TableInfoDB mDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhistory);
		mListView = (ListView) findViewById(R.id.listview);
		mTitleText = (TextView) findViewById(R.id.title);
		mTitleRight = (TextView) findViewById(R.id.right_btn);
		mTitleRight.setVisibility(View.INVISIBLE);
		findViewById(R.id.left_btn).setOnClickListener(this);
		mEmptyView = (TextView) findViewById(R.id.empty_title);
		mEmptyView.setText(R.string.no_history);
		mTitleText.setText(R.string.user_history);
		mAdapter = new HistoryListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		mDB = new TableInfoDB(this);
		loadData();
	}

	/**
	 * Cached entries are shown first, so the list has content while offline or while the request
	 * runs. The cached list is shown in stored order until the server response sorts it.
	 */
	private void loadData() {

		// 获取本地缓存的数据
		List<HistoryBean> list = getCacheHistoryBean(this);
		if (list != null && list.size() > 0) {
			mHistoryList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
		// Offline, only the cached entries remain and no empty view is set.
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			ToastUtils.showShort(this, R.string.no_networ);
		} else {
			// The progress dialog appears only when the cache gave nothing to show.
			if (mHistoryList.size() == 0) {
				showProgressDialog();
			}
			GetFilledFormsAPI api = new GetFilledFormsAPI();
			api.setCallback(new BasicResponse.APIFinishCallback() {
				@Override
				public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					dismissProgressDialog();
					// A null response means the request failed, and any cached entries stay on
					// screen.
					if (response == null) {
						visitServerDataFail(displayErrMessage);
					} else {
						GetFilledFormsAPI.GetFilledFormsAPIResponse resp = (GetFilledFormsAPI.GetFilledFormsAPIResponse) response;
						// Clearing before addAll replaces the cached entries instead of appending
						// duplicates of them.
						mHistoryList.clear();
						mHistoryList.addAll(resp.historyList);
						// Names are compared by pinyin, ignoring case, so a form whose pinyin is
						// "Biao" sorts before one whose pinyin is "ce".
						Collections.sort(mHistoryList, new Comparator<HistoryBean>() {
							@Override
							public int compare(HistoryBean lhs, HistoryBean rhs) {
								String str1 = PinyinUtils.toPinYin(lhs.getFormName());
								String str2 = PinyinUtils.toPinYin(rhs.getFormName());
								return str1.compareToIgnoreCase(str2);
							}
						});

						((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
						// The empty view is attached only when the server list is empty. Passing
						// null otherwise detaches it.
						mListView.setEmptyView(mHistoryList.size() == 0 ? mEmptyView : null);
						// The server's list is cached in its received order, not the sorted copy
						// held in mHistoryList.
						cacheHistoryBean(MyHistoryActivity.this, resp.historyList);
					}
				}
			});
			APIClient.execute(api);
		}
	}

	/**
	 * Backing list shared by the adapter and the click listener. A ListView position indexes it
	 * directly, and each change to it here is followed by notifyDataSetChanged.
	 */
	List<HistoryBean> mHistoryList = new ArrayList<HistoryBean>();
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HistoryBean bean = mHistoryList.get(position);
			exportPdf(bean);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	// 先请求服务器获取pdf下载地址，然后根据地址下载文件，获取失败则提示
	private void exportPdf(final HistoryBean bean) {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			ToastUtils.showShort(this, R.string.no_networ);
		} else {
			// This dialog stays open through the download. It is closed in onFinished or by
			// visitServerDataFail.
			showProgressDialog();
			BaseServerAPI api = new ExportPdfAPI(bean.getTableId());
			new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
				@Override
				public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					// On failure the server's message is dropped and the fixed export error is
					// shown instead.
					if (response == null) {
						visitServerDataFail(R.string.export_pdf_error);
					} else {
						ExportPdfAPI.ExportPdfAPIResponse exportPdfAPIResponse = (ExportPdfAPI.ExportPdfAPIResponse) response;
						downLoadPDF(bean, exportPdfAPIResponse.pdfUrl);
					}
				}
			});
			APIClient.execute(api);
		}
	}

	private void downLoadPDF(final HistoryBean bean, String downloadPdfUrl) {
		// A null or empty URL counts as a failed export.
		if (TextUtils.isEmpty(downloadPdfUrl)) {
			visitServerDataFail(R.string.export_pdf_error);// 服务器返回表单下载地址为空
		} else {
			GoLog.d("downLoadPDF:" + downloadPdfUrl);
			FileDownloadManager manager = FileDownloadManager.getInstance();
			manager.startDownloadFillTable(bean.getTableId(), downloadPdfUrl, new FileDownloadManager.OnDownloadFinishedListener() {
				@Override
				public void onFinished(String url, int result, String filePath) {
					dismissProgressDialog();
					// Only result 0 goes on. Any other result closes the dialog with the export
					// error.
					if (result == FileDownloadManager.RESULT_OK) {
						// The file is located from the stored table info for this table id, not
						// from the filePath passed to this callback.
						TableInfoDB db = new TableInfoDB(MyHistoryActivity.this);
						TableInfoBean tInfo = db.getTableInfo(bean.getTableId());
						String path = DataParserUtil.buildTableInfoBeanFillFormPath(db, tInfo);
						File file = Environment.getExternalStoragePublicDirectory(path);
						File targetFile = new File(file, tInfo.fileName);
						// The PDF is opened and the event submitted only when the file exists at
						// the path built from the stored table info. Otherwise the export error
						// is shown.
						if (targetFile.exists()) {
							BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_BY_HISTORY, bean.getFormName());
							Util.openTablePdf(MyHistoryActivity.this, bean.getTableId(), 2);
						} else {
							visitServerDataFail(R.string.export_pdf_error);
						}
					} else {
						visitServerDataFail(R.string.export_pdf_error);
					}
				}
			}, null);
		}
	}

	/**
	 * Takes Serializable so that both a String message and an int resource id, boxed to Integer,
	 * can be passed. Each failure path goes through here, so the dialog is always closed first.
	 */
	private void visitServerDataFail(Serializable msg) {
		dismissProgressDialog();
		ToastUtils.showShort(this, msg);
	}

	/**
	 * Returns null when nothing has been cached, since null is the default passed in. loadData
	 * checks for that case.
	 */
	public static List<HistoryBean> getCacheHistoryBean(Context context) {
		return (List<HistoryBean>) PreferenceUtils.getObject(context.getSharedPreferences("user_history", Context.MODE_PRIVATE), KEY_USER_HISTORY_TABLE, null);
	}

	/**
	 * Overwrites any earlier list stored under the same key.
	 */
	public static void cacheHistoryBean(Context context, List<HistoryBean> object) {
		PreferenceUtils.putObject(context.getSharedPreferences("user_history", Context.MODE_PRIVATE), KEY_USER_HISTORY_TABLE, object);
	}

	class HistoryListAdapter extends BaseAdapter {

		/**
		 * Remote icons are drawn as circles. The default icon is shown while loading or for an
		 * empty URI. Images are cached in memory and on disk and decoded as RGB_565.
		 */
		DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
				.showStubImage(R.drawable.icon_hot_table_defualt)
				.showImageForEmptyUri(R.drawable.icon_hot_table_defualt)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public HistoryBean getItem(int position) {
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused, and the ViewHolder in the tag saves repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyHistoryActivity.this).inflate(R.layout.browser_history_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.table_image);
				holder.name = (TextView) convertView.findViewById(R.id.table_name);
				holder.desc = (TextView) convertView.findViewById(R.id.table_desc);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setBackgroundResource(R.drawable.list_item_selector2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 表单信息为空时从数据库中读取
			HistoryBean bean = mHistoryList.get(position);
			// Table info found in the database is stored on the bean, so later binds skip the
			// query. When the database also returns null, the lookup runs again on every bind.
			TableInfoBean table = bean.getTable();
			if (table == null) {
				table = mDB.getTableInfo(bean.getTableId());
				bean.setTable(table);
			}

			// Without table info, only the form name and the fallback icon are shown.
			if (table == null) {
				holder.desc.setVisibility(View.GONE);
				holder.arrow.setVisibility(View.GONE);
				holder.image.setImageResource(R.drawable.icon_hot_table_defualt_n);
				holder.name.setText(bean.getFormName());
			} else {
				holder.name.setText(bean.getFormName());
				if (TextUtils.isEmpty(table.getDescription())) {
					holder.desc.setVisibility(View.GONE);
				} else {
					holder.desc.setVisibility(View.VISIBLE);
					holder.desc.setText(table.getDescription());
				}
				// A non-empty value from Test.getHotTableIcon replaces table.icon on the bean
				// itself, so the replacement holds for later binds.
				String icon = Test.getHotTableIcon(table.icon);
				if (!TextUtils.isEmpty(icon)) {// 替换图标
					table.icon = icon;
				}
				if (table.nodeType == 0) {
					holder.arrow.setVisibility(View.VISIBLE);
				} else {
					holder.arrow.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(table.icon)) {
					// Icons starting with "http" load through ImageLoader. Any other value is read
					// as an asset path, with the _n drawable as fallback.
					if (table.icon.startsWith("http")) {
						ImageLoader.getInstance().displayImage(table.icon, holder.image, mDisplayOptions);
					} else {
						holder.image.setImageBitmap(BitmapUtils.getBitmapFromAsset(MyHistoryActivity.this, table.icon, R.drawable.icon_hot_table_defualt_n));
					}
				} else {
					holder.image.setImageResource(R.drawable.icon_hot_table_defualt_n);
				}
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView image;
			public TextView name;
			public TextView desc;
			public ImageView arrow;
			public ViewGroup layout;
		}
	}
}
