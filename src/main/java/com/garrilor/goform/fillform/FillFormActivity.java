/*
 * Loads a table's form definition from the server, fills each question with earlier answers, and
 * shows the top-level questions as pages in a pager with a tab strip. Earlier answers come from
 * the local upload cache for this table id when it has them; otherwise postHandler runs a check
 * for answers saved on the server and, if there are any, loads them into the shared
 * FilledFormDataMgr before the pages are built. On confirm, or on next from the last page, the
 * answers are flattened into answerMap and saved, then a PDF is exported, downloaded and opened.
 * Pressing back instead queues the current answers in the upload cache.
 */
package com.garrilor.goform.fillform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.FillFormAnswer;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.bean.TableBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.FileDownloadManager;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.UserBasicDataUtils;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.ExportPdfAPI;
import com.garrilor.goform.net.api.GetFillFormDataAPI;
import com.garrilor.goform.net.api.GetFilledFormDataAPI;
import com.garrilor.goform.net.api.GetFormIsFilledAPI;
import com.garrilor.goform.net.api.SaveFormAnswerAPI;
import com.garrilor.goform.widget.PagerSlidingTabStrip;
import com.garrilor.sdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FillFormActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private static final String TAG = "FillFormActivity";
	/**
	 * Intent extra keys written by start and read by initData.
	 */
	private static final String TABLE_ID = "table_id";
	private static final String TABLE_NAME = "table_name";
	/**
	 * Message codes dispatched by postHandler.
	 */
	private static final int CHECK_FILLED = 1;
	private static final int LOAD_FILLED_DATA = 2;
	private static final int DISMISS_DIAL = 100;
	private static final int PAGELIMIT = 30;
	private Context mContext;
	private FillFormViewPager formPager;
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	private FormAdapter formAdapter;
	/**
	 * Updated by onPageSelected and compared with pageCount to decide whether next submits or
	 * advances.
	 */
	private int mCurrentPage = 0;
	private int pageCount;
	private ImageButton backButton;
	private TextView confirmButton;
	private TextView common_title;
	private int tableId;
	private String tableName;
	/**
	 * Top-level beans, one per page, each possibly with children; stays null until the form data
	 * response is parsed.
	 */
	private List<FormBean> tableContent;
	/**
	 * Counter for indexes generated by resetBean, shared across the whole recursive walk.
	 */
	int index = 0;
	private Handler postHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_FILLED:
				checkFormIsFilled();
				break;
			case LOAD_FILLED_DATA:
				loadFilledForm();
				break;
			case DISMISS_DIAL:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses the tapped tab view's id as the page position, so it relies on the tab strip giving
	 * each tab an id equal to its position.
	 */
	private View.OnClickListener pagerSlidingTagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int position = v.getId();
			formPager.setCurrentItem(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_form_layout);
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 0 with RESULT_OK, the bean in the "res" extra is passed to setAnswer on
		// every top-level bean.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			FormBean answer = data.getParcelableExtra("res");
			GoLog.d(answer.toValue());
			for (int i = 0; i < tableContent.size(); i++) {
				FormBean bean = tableContent.get(i);
				bean.setAnswer(answer);
			}

		}
	}


	/**
	 * Must run after initView, because the response callback writes to common_title and builds the
	 * adapter on formPager.
	 */
	private void initData() {
		showProgressDialog();
		// Defaults to 0 when the extra is missing.
		tableId = getIntent().getIntExtra(TABLE_ID, 0);
		tableName = getIntent().getStringExtra(TABLE_NAME);
		final BaseServerAPI serverApi = new GetFillFormDataAPI(tableId);
		HttpResponseHandler fileHandler = new HttpResponseHandler(serverApi,
				new BasicResponse.APIFinishCallback() {
					@Override
					public void OnRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						if (response == null) {
							visitServerDataFail(R.string.load_form_data_fail);
						} else if (!(response instanceof GetFillFormDataAPI.GetFillFormDataAPIResponse)) {
							visitServerDataFail(R.string.load_form_data_fail);
						} else {
							GetFillFormDataAPI.GetFillFormDataAPIResponse resp = (GetFillFormDataAPI.GetFillFormDataAPIResponse) response;
							String jsonData = resp.data;
							if (TextUtils.isEmpty(jsonData)) {
								visitServerDataFail(R.string.load_form_data_fail);
							} else {
								TableBean tableBean = JSON.parseObject(jsonData,
										TableBean.class);

								tableContent = tableBean.getTable_content();
								// The title starts as the first page's name; onPageSelected
								// changes it as pages change.
								if (tableContent != null && !tableContent.isEmpty()) {
									common_title.setText(tableContent.get(0)
											.getForm_name());
								}
								// Cached answers for this table take priority over the server; the
								// map is handed to the shared FilledFormDataMgr so that
								// setFormBeanAnswer reads from it.
								Map<String, String> map = FilledFormUploadCache
										.getInstance().getFormUploadCacheData(
												tableId);
								if (map != null) {
									FilledFormDataMgr.getInstance()
											.setCurrentFormDataMap(map);
									for (FormBean bean : tableContent) {
										setFormBeanAnswer(FilledFormDataMgr.getInstance(), bean);
									}
									setDataToAdapter();
								} else {
									postHandler
											.sendMessage(postHandler
													.obtainMessage(CHECK_FILLED));
									// With a null map, getData returns null for every key until
									// loadFilledForm sets new data.
									FilledFormDataMgr.getInstance()
											.setCurrentFormDataMap(null);
								}

							}
						}
					}
				});
		APIClient.execute(serverApi);
	}

	private void justForTemp(TableBean tableBean) {
		index = 0;
		List<FormBean> formBeans = tableBean.getTable_content();
		for (FormBean formBean : formBeans) {
			resetBean(formBean, tableBean.getTable_id());
		}
		String jsonStr = JSON.toJSONString(tableBean);
		saveInfo2File(jsonStr, tableBean.getTable_name());
	}

	/**
	 * Returns the file name, or null only when writing throws; when external storage is not
	 * mounted, nothing is written but the name is still returned.
	 */
	private String saveInfo2File(String str, String fileName) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getPath()
						+ "/temp/table/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(str.getBytes());
				fos.close();
			}
		} catch (Exception e) {
			fileName = null;
		}
		return fileName;
	}

	// Fills in a generated index and a description where the bean has none.
	private void resetBean(FormBean bean, int tableId) {
		if (bean.getForm_index() == null || bean.getForm_index().isEmpty()) {
			// For example, with tableId 7 and index 0 this gives "_table7_0" and moves index to 1;
			// because children are visited after their parent, numbering runs depth-first over the
			// whole table.
			bean.setForm_index("_table" + tableId + "_" + index++);
		}
		if (bean.getDiscription() == null || bean.getDiscription().isEmpty()) {
			bean.setDiscription(bean.getForm_name());
		}
		if (bean.getChilds() != null) {
			for (FormBean subBean : bean.getChilds()) {
				resetBean(subBean, tableId);
			}
		}
	}

	/**
	 * Builds the pages from the bundled asset named "json" instead of the server, reading it in
	 * 1024-byte chunks.
	 */
	private void initData_test() {
		AssetManager assetManager = mContext.getAssets();
		byte[] tempbytes = new byte[1024];
		StringBuffer stringbuffer = new StringBuffer();
		int len = 0;
		try {
			InputStream is = assetManager.open("json");
			while ((len = is.read(tempbytes)) != -1) {
				stringbuffer.append(new String(tempbytes, 0, len));
			}
			String jsonStr = stringbuffer.toString();
			TableBean tableBean = JSON.parseObject(jsonStr, TableBean.class);
			tableContent = tableBean.getTable_content();
			setDataToAdapter();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	private void initView() {
		// The application context is kept for the adapter and toasts.
		mContext = getApplicationContext();
		pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_tabs);
		pagerSlidingTabStrip.setOnPageChangeListener(this);
		pagerSlidingTabStrip
				.setPagerSlidingTabClickListener(pagerSlidingTagClickListener);
		backButton = (ImageButton) findViewById(R.id.common_back);
		confirmButton = (TextView) findViewById(R.id.common_confirm);
		common_title = (TextView) findViewById(R.id.common_title);
		formPager = (FillFormViewPager) findViewById(R.id.pager);
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Every outcome except a confirmed filled form ends in setDataToAdapter, so the form still
	 * shows, with no answers, when the check fails.
	 */
	private void checkFormIsFilled() {
		final BaseServerAPI server = new GetFormIsFilledAPI(tableId);
		HttpResponseHandler handler = new HttpResponseHandler(server,
				new BasicResponse.APIFinishCallback() {

					@Override
					public void OnRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						if (response == null) {
							GoLog.i("Dev", "GetFormIsFilledAPI response is null");
							setDataToAdapter();
							return;
						}

						if (response == null || response.result == null
								|| !response.isResultOk()) {
							GoLog.i("Dev", " not filled form on service ... ");
							setDataToAdapter();
							return;
						}

						// The cast is reached only for a non-null response whose result is ok.
						GetFormIsFilledAPI.GetFormHasFilledAPIResponse resp = (GetFormIsFilledAPI.GetFormHasFilledAPIResponse) response;

						if (resp.hasFilledForm) {
							GoLog.i("Dev", "  has filled form ... ");
							postHandler.sendMessage(postHandler
									.obtainMessage(LOAD_FILLED_DATA));
						} else {
							GoLog.i("Dev", " not filled form on service ... ");
							setDataToAdapter();
						}

					}
				});

		// Asks for error responses to be returned as well, so a failed result reaches the
		// isResultOk check.
		handler.setReturnErrorResponse(true);
		APIClient.execute(server);
	}

	/**
	 * Whatever the outcome, setDataToAdapter runs at the end; on failure the shared map is set to
	 * null, so the pages show no earlier answers.
	 */
	private void loadFilledForm() {
		GoLog.d("Dev", "   will load filled form data .......  ");
		BaseServerAPI serverApi = new GetFilledFormDataAPI(tableId);
		HttpResponseHandler fileHandler = new HttpResponseHandler(serverApi,
				new BasicResponse.APIFinishCallback() {
					@Override
					public void OnRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						FilledFormDataMgr filledDataMgr = FilledFormDataMgr
								.getInstance();
						if (response == null) {
							filledDataMgr.setCurrentFormDataMap(null);
							GoLog.e("Dev", "Get Filled Data Error : "
									+ displayErrMessage);
						} else if (!response.isResultOk()) {
							filledDataMgr.setCurrentFormDataMap(null);
							GoLog.e("Dev", "Get Filled Data Error : "
									+ response.message);
						} else {
							GetFilledFormDataAPI.GetFilledFormDataAPIResponse res = (GetFilledFormDataAPI.GetFilledFormDataAPIResponse) response;
							// Parses the JSON array into the shared map before answers are copied
							// onto the beans.
							filledDataMgr.setCurrentFormData(res.data);
							if (tableContent != null) {
								for (int i = 0; i < tableContent.size(); i++) {
									FormBean bean = tableContent.get(i);
									setFormBeanAnswer(filledDataMgr,bean);
								}
							}
							
							GoLog.i("Dev",
									"Get Filled Data success : "
											+ res.data);

						}

						
						setDataToAdapter();
					}
					
				});
		fileHandler.setReturnErrorResponse(false);
		APIClient.execute(serverApi);
	}
	
	/**
	 * Children are filled before their parent. A bean with an index always gets setAnswer, with
	 * null when the map has no entry for that key, while a bean with no index keeps its current
	 * answer.
	 */
	private void setFormBeanAnswer(FilledFormDataMgr filledDataMgr,FormBean bean){
		
		if (bean.getChilds() != null) {
			for (FormBean subBean : bean.getChilds()) {
				setFormBeanAnswer(filledDataMgr,subBean);

			}
		}

		if (bean.getForm_index() != null && !bean.getForm_index().isEmpty()) {
			
			bean.setAnswer(filledDataMgr.getData(bean.getForm_index()));
		}
	}
	
	/**
	 * Builds a new adapter on every call; the tab strip is bound after the adapter is set so it
	 * sees the pages, and pageCount comes from the adapter for the last-page check in onClick.
	 */
	private void setDataToAdapter(){
		formAdapter = new FormAdapter(tableContent,mContext,FillFormActivity.this,this);
		formPager.setAdapter(formAdapter);
		pageCount = formAdapter.getCount();
		pagerSlidingTabStrip.setViewPager(formPager);
	    dismissProgressDialog();
		
		GoLog.d(tableContent.toString());
	}

	/**
	 * Closes the progress dialog opened for the request and shows the given message as a short
	 * toast.
	 */
	private void visitServerDataFail(Serializable MessageId) {
		dismissProgressDialog();
		ToastUtils.showShort(mContext, MessageId);
	}

	/**
	 * Static launcher; the two extras are what initData later reads.
	 */
	public static void start(Activity context, int tableId, String tableName) {
		Intent it = new Intent(context, FillFormActivity.class);
		it.putExtra(TABLE_ID, tableId);
		it.putExtra(TABLE_NAME, tableName);
		context.startActivity(it);
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first; the answers are then flattened and queued under this
		// table id, which is where initData looks for cached answers next time.
		super.onBackPressed();
		resetAnswerData(tableContent, true);
		FilledFormUploadCache uploadCache = FilledFormUploadCache.getInstance();
		uploadCache.addTask(tableId, tableName, answerMap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			onBackPressed();
			break;
		case R.id.common_confirm:
			GoLog.d(tableContent.toString());
			resetAnswerData(tableContent, true);
			BigDataMgr.submitEvent(BigDataEvent.GENERATE_FILLED_TABLE_ACTION,
					tableName);
			saveFormAnswer(answerMap);
			break;
		case R.id.nextBtn:

			// Example: with pageCount 3, pressing next on page 2 submits, while on pages 0 and 1
			// it moves forward one page.
			if (mCurrentPage + 1 == pageCount) {
				resetAnswerData(tableContent, true);
				BigDataMgr.submitEvent(
						BigDataEvent.GENERATE_FILLED_TABLE_ACTION, tableName);
				saveFormAnswer(answerMap);
			} else {
				formPager.setCurrentItem(mCurrentPage + 1);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Answers keyed by form index, rebuilt by each top-level resetAnswerData call.
	 */
	private Map<String, FillFormAnswer> answerMap = new HashMap<String, FillFormAnswer>();

	/**
	 * Only the top-level call (upate true) clears the map; recursive calls pass false so the
	 * answers of children build up in the same map. Children are added before their parent, beans
	 * with a null or empty answer are left out, and a later bean with the same key replaces an
	 * earlier one. Returns false only when the list is null.
	 */
	private boolean resetAnswerData(List<FormBean> tableContent, boolean upate) {
		boolean process = false;

		if (upate) {
			answerMap.clear();
		}
		if (tableContent == null) {
			return process;
		}
		for (FormBean formBean : tableContent) {
			if (formBean.getChilds() != null) {
				resetAnswerData(formBean.getChilds(), false);

			}
			String key = formBean.getForm_index();
			String answer = formBean.getAnswer();
			if (answer != null && !answer.isEmpty()) {
				FillFormAnswer fillFormAnswer = new FillFormAnswer();
				fillFormAnswer.setForm_index(key);
				fillFormAnswer.setForm_value(answer);
				fillFormAnswer.setLocal_type(formBean.getLocal_type());
				answerMap.put(key, fillFormAnswer);
			}
		}

		if (upate) {
			GoLog.d(answerMap.toString());
		}
		process = true;
		return process;
	}

	private void saveFormAnswer(Map<String, FillFormAnswer> answerMap) {
		// An empty map sends no request and only shows a toast.
		if (answerMap != null && answerMap.size() != 0) {
			showProgressDialog();
			final BaseServerAPI server = new SaveFormAnswerAPI(tableId,
					tableName, answerMap);
			FilledFormUploadCache.executeTask(server, new BasicResponse.APIFinishCallback() {

				@Override
				public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if (response == null) {
						visitServerDataFail(R.string.save_form_answer_data_fail);
					} else {
						boolean result = response.isResultOk();
						// On success the PDF export starts and user info is refreshed, both right
						// away.
						if (result) {
							exportPdf();
							updateUserData();
						} else {
							visitServerDataFail(R.string.save_form_answer_data_fail);
						}
					}

				}
			});
		} else {
			Toast.makeText(FillFormActivity.this, R.string.fill_form_data_empty,
					Toast.LENGTH_SHORT).show();
		}

	}

	private void updateUserData() {
		UserBasicDataUtils.getUserInfo(null);
	}

	private void exportPdf() {
		// Reuses the progress dialog with a new message for the export and download steps.
		setMessage(R.string.generating_form);
		showProgressDialog();
		BaseServerAPI server = new ExportPdfAPI(tableId);
		HttpResponseHandler fileHandler = new HttpResponseHandler(server,
				new BasicResponse.APIFinishCallback() {

					@Override
					public void OnRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						if (response == null) {
							visitServerDataFail(R.string.export_pdf_error);
						} else if (!(response instanceof ExportPdfAPI.ExportPdfAPIResponse)) {
							visitServerDataFail(R.string.export_pdf_error);
						} else {
							ExportPdfAPI.ExportPdfAPIResponse resp = (ExportPdfAPI.ExportPdfAPIResponse) response;
							boolean result = resp.isResultOk();
							if (!result) {
								visitServerDataFail(R.string.export_pdf_error);
							} else {
								downLoadPDF(resp.pdfUrl);
							}
						}
					}
				});
		APIClient.execute(server);
	}

	private void downLoadPDF(String url) {
		// An empty URL is treated as an export failure, and no download starts.
		if (TextUtils.isEmpty(url)) {
			visitServerDataFail(R.string.export_pdf_error);
		} else {
			FileDownloadManager downloadManager = FileDownloadManager
					.getInstance();
			downloadManager.startDownloadFillTable(tableId, url,
					new FileDownloadManager.OnDownloadFinishedListener() {

						@Override
						public void onFinished(String accessKey, int errCode,
								String filePath) {
							dismissProgressDialog();
							// RESULT_OK is the only value treated as success. The activity
							// finishes after opening the PDF.
							if (errCode == FileDownloadManager.RESULT_OK) {
								GoLog.d(TAG, "on finished filePath: " + filePath);
								Util.openTablePdf(FillFormActivity.this,
										tableId, 2);
								finish();
							} else {
								visitServerDataFail(R.string.export_pdf_error);
							}
						}
					}, null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		// Sends the position as the message code after 200 ms; handler uses it as an index into
		// tableContent.
		handler.sendEmptyMessageDelayed(position, 200L);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The try covers both a position outside tableContent and a window with no focused
			// view.
			try {
				if (tableContent != null) {
					common_title.setText(tableContent.get(msg.what)
							.getForm_name());
				}
				// Hides the soft keyboard left open by the previous page's focused field.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			} catch (Exception e) {
				// no focused view or no title for this page; nothing to do
			}

		}
	};

}
