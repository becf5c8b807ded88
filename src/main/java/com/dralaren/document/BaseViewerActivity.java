/*
 * Fetches a form's document files and shows one of them in a DocumentView, decoded by a
 * DecodeService that the subclass supplies. On every resume, reInitData takes one of two paths.
 * Type 2 fetches table info and opens the fill-form file. Otherwise loadingPdf downloads the
 * empty-table file if it is absent, then loadSamplePdf fetches table info, saves it to the
 * database and downloads the sample file when it is missing or its MD5 differs. Progress and
 * completion are posted to the handler, and message 100 leads to initPdf. The shared type field
 * chooses which file initPdf opens and which file OpenErr deletes.
 */
package com.dralaren.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.FileDownloadManager;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetTableInfoAPI;
import com.garrilor.goform.widget.ProgressiveDialog;
import com.garrilor.sdk.utils.Md5Utils;
import com.garrilor.sdk.utils.ToastUtils;
import com.lenovo.printuser.PrintUtils;
import com.dralaren.document.events.CurrentPageListener;
import com.dralaren.document.events.DecodingProgressListener;
import com.dralaren.document.models.CurrentPageModel;
import com.dralaren.document.models.DecodingProgressModel;
import com.dralaren.document.models.ZoomModel;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide the decode service and the bottom-bar reset; this class itself receives
 * decoding progress, page changes, print results and document open errors.
 */
public abstract class BaseViewerActivity extends Activity implements DecodingProgressListener, CurrentPageListener,
        PrintUtils.PrintResultListener, DocumentView.OpenErrListener {
  /**
   * Chooses the file to show: 0 the empty table, 1 the sample, 2 the fill-form copy. It is set
   * from the intent, overwritten by showPdf, and reset to 0 by the handler when the sample file is
   * absent.
   */
  protected int type = 0;
  /**
   * Key used for every TableInfoDB lookup in this class.
   */
  protected int id;
  /**
   * Filled from the "canFilled" field of the table info response, and kept unchanged if parsing
   * fails.
   */
  protected boolean isFillForm = false;
  protected TableInfoDB db;
  /**
   * File URI strings built in initPdf; if the bean lookup there returns null, they keep their
   * values from an earlier call.
   */
  protected String emptyTable;
  protected String sampleTable;
  /**
   * List parsed from the "process" string of the table info response.
   */
  protected List<String> process;

  private DecodeService decodeService;
  private DocumentView documentView;
  private CurrentPageModel currentPageModel;
  private Toast pageNumberToast;

  private TextView loading_process;
  private TextView loading_process_tip;
  private ProgressBar progress_bar;
  private View loading_layout;
  private View err_layout;

  ProgressiveDialog loadingdialog;

  private Toast toast;

  /**
   * Stops loadingPdf from starting a second download chain. It is cleared on download failure and
   * after message 100 has opened the document.
   */
  protected boolean isloading = false;

  /**
   * Message 0, 1 and 2 show arg1 as a percentage, with tips for the empty-table download, the
   * sample download and the table-info request. Message 100 opens the document.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          progress_bar.setProgress(msg.arg1);
          loading_process.setText(msg.arg1 + "%");
          loading_process_tip.setText(R.string.loading_download_empty_table);
          break;
        case 1:
          progress_bar.setProgress(msg.arg1);
          loading_process.setText(msg.arg1 + "%");
          loading_process_tip.setText(R.string.loading_download_sample_table);
          break;
        case 2:
          progress_bar.setProgress(msg.arg1);
          loading_process.setText(msg.arg1 + "%");
          loading_process_tip.setText(R.string.loading_table_info);
          break;
        case 100:
          // showPdf(1) is still called after a failed sample download, so a missing sample file
          // drops back to showing the empty table.
          if (type == 1) {
            TableInfoBean bean = db.getTableInfo(id);
            bean.path = DataParserUtil.buildTableInfoBeanPath(db, bean);
            File sampleFile = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.sampleName);
            if (!sampleFile.exists()) {
              type = 0;
            }
          }
          initPdf();
          isloading = false;
      }
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pdf_browser);
    // Both extras default to 0, so an intent without them shows the empty table for id 0.
    type = getIntent().getIntExtra("type", 0);
    id = getIntent().getIntExtra("id", 0);
    db = new TableInfoDB(this);
    loading_process = (TextView) findViewById(R.id.loading_process);
    loading_process_tip = (TextView) findViewById(R.id.loading_process_tip);
    progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
    loading_layout = findViewById(R.id.loading_layout);
    err_layout = findViewById(R.id.err_layout);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only the fields change here; the onResume that Android calls next reloads through
    // reInitData.
    type = intent.getIntExtra("type", 0);
    id = intent.getIntExtra("id", 0);
    GoLog.d("onNewIntent");
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      // The service is released on every pause and rebuilt by initPdf. A null service, when
      // nothing was opened yet, throws here and the catch absorbs it.
      decodeService.recycle();
      decodeService = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    reInitData();
  }

  protected void reInitData() {
    // Type 2 skips all downloads. initPdf runs even when the response is null or its JSON fails to
    // parse.
    if (type == 2) {
      GetTableInfoAPI api = new GetTableInfoAPI(id);
      new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

        @Override
        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
          if (response != null) {
            try {
              JSONObject data = response.json.getJSONObject("data");
              isFillForm = data.getBoolean("canFilled");
              String processStr = data.getString("process");
              process = JSON.parseArray(processStr, String.class);
            } catch (JSONException e) {
            }
          }
          initPdf();
        }
      });
      APIClient.execute(api);
      return;
    }
    loadingPdf(this, db);
  }

  /**
   * what is a handler code (0, 1, 2); percent is from 0 to 100.
   */
  private void sendProgress(int what, int percent) {
    Message msg = new Message();
    msg.what = what;
    msg.arg1 = percent;
    handler.sendMessage(msg);
  }

  /**
   * 获取表格。 先获取空表文件，再获取表格信息和示例文件，最后显示表格。
   */
  public void loadingPdf(final Context context, final TableInfoDB mDB) {
    // A second call while a chain is running, such as a resume during a download, returns at once.
    if (isloading) {
      return;
    }
    isloading = true;
    loading_layout.setVisibility(View.VISIBLE);
    err_layout.setVisibility(View.GONE);
    final TableInfoBean tbean = mDB.getTableInfo(id);
    // An id with no database record closes the activity.
    if (tbean == null) {
      this.finish();
      return;
    }
    GoFormApplication.addHistoryTable(tbean, GoFormApplication.getCity());
    BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_DETAIL, tbean.name);
    tbean.path = DataParserUtil.buildTableInfoBeanPath(mDB, tbean);
    // Files live under the public external storage directory, at bean.path plus the empty-table
    // file name.
    final File file = Environment.getExternalStoragePublicDirectory(tbean.path + "/" + tbean.fileName);
    if (file.exists()) {
      // An empty-table file that is already present skips the download and goes straight to the
      // sample step.
      loadSamplePdf(context, tbean, mDB);
    } else {
      sendProgress(0, 0);
      GoLog.d("loadingPdf");
      FileDownloadManager manager = FileDownloadManager.getInstance();
      manager.startDownloadEmptyTableFile(tbean, new FileDownloadManager.OnDownloadFinishedListener() {

        @Override
        public void onFinished(String url, int result, String filePath) {
          GoLog.d("onFinished filePath = " + filePath);
          GoLog.d("onFinished url = " + url);
          // Result 0 counts as success, but the file must also exist at the expected path.
          // Otherwise the error layout is shown and loading can be retried.
          if (result == 0) {
            if (file.exists()) {
              sendProgress(0, 100);
              GoLog.d(file.getAbsolutePath());
              loadSamplePdf(context, tbean, mDB);
            } else {
              ToastUtils.showShort(context, R.string.load_data_error);
              loading_layout.setVisibility(View.GONE);
              err_layout.setVisibility(View.VISIBLE);
              isloading = false;
            }
          } else {
            BigDataMgr.submitEvent(BigDataEvent.TABLE_DOWNLOAD_FAILURE, tbean.name);
            ToastUtils.showShort(context, R.string.load_data_error);
            loading_layout.setVisibility(View.GONE);
            err_layout.setVisibility(View.VISIBLE);
            isloading = false;
          }

        }
      }, new FileDownloadManager.OnDownloadProgressListener() {

        @Override
        public void onProgress(String url, double progress, String filePath) {
          // The listener reports a fraction, which is turned into a whole percent: 0.376 becomes
          // 37.
          sendProgress(0, (int) (progress * 100));
        }
      });
    }
  }

  /**
   * 获取示例文件
   * @param context
   * @param bean
   * @param mDB
   */
  private void loadSamplePdf(final Context context, final TableInfoBean bean, final TableInfoDB mDB) {
    // Switches the progress tip to the table-info text while the request is pending.
    sendProgress(2, 0);
    GoLog.d("loadSamplePdf");
    GetTableInfoAPI api = new GetTableInfoAPI(bean.id);
    new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

      @Override
      public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
        GoLog.d("OnRemoteApiFinish");
        if (response != null) {
          try {
            int code = response.json.getInt("code");
            JSONObject data = response.json.getJSONObject("data");
            isFillForm = data.getBoolean("canFilled");
            String processStr = data.getString("process");
            process = JSON.parseArray(processStr, String.class);
            String md5 = data.optString("md5");
            String url = data.optString("url");
            try {
              JSONObject sample = data.getJSONObject("sample");
              String sampleName = sample.optString("fileName");
              String tips = sample.optString("tips");
              // A sample name already stored in the database wins over the one from the server.
              if (bean.sampleName == null || bean.sampleName.isEmpty()) {
                bean.sampleName = sampleName;
              }
              bean.tips = tips;
            } catch (Exception e1) {
              e1.printStackTrace();
            }
            // The bean is saved before the sample path is built, so the path uses any sample name
            // just taken from the server.
            mDB.updateTableInfo(bean);
            final File path = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.sampleName);
            // If hashing fails, for example because the file is absent, fMd5 stays empty, no
            // server MD5 can match it, and the file is downloaded.
            String fMd5 = "";
            try {
              fMd5 = Md5Utils.getFileMD5String(path);
            } catch (Exception e) {
            }
            // The download needs code 0 and a non-empty url. It then runs only if the file is
            // missing or its hash differs; an existing file with a matching MD5 goes straight to
            // showPdf(1).
            if (code == 0 && url != null && !url.isEmpty()) {
              if (!(path.exists() && md5.equals(fMd5))) {
                sendProgress(1, 0);
                FileDownloadManager manager = FileDownloadManager.getInstance();
                // The target is passed as the parent directory with a trailing slash, plus the
                // file name.
                manager.startDownloadSampleTableFile(path.getParent() + "/", path.getName(), url, new FileDownloadManager.OnDownloadFinishedListener() {

                  @Override
                  public void onFinished(String url, int result, String filePath) {
                    GoLog.d("FileDownloadManager onFinished filePath=" + filePath);
                    if (result == 0) {
                      sendProgress(1, 100);
                      showPdf(1);
                    } else {
                      BigDataMgr.submitEvent(BigDataEvent.TABLE_DOWNLOAD_FAILURE, bean.name);
                      showPdf(1);
                    }
                  }

                }, new FileDownloadManager.OnDownloadProgressListener() {

                  @Override
                  public void onProgress(String url, double progress, String filePath) {
                    sendProgress(1, (int) (progress * 100));
                  }
                });
                // Returns so that only the download callback calls showPdf, and the document is
                // not opened twice.
                return;
              }
            }
            showPdf(1);
          } catch (JSONException e) {
            showPdf(1);
          }
        } else {
          showPdf(1);
        }
      }
    });
    APIClient.execute(api);
  }

  /**
   * The parameter hides the field and is copied into it. The message then makes the handler run
   * initPdf and clear isloading.
   */
  private void showPdf(int type) {
    this.type = type;
    Message msg = new Message();
    msg.what = 100;
    msg.arg1 = 0;
    handler.sendMessage(msg);
  }

  /**
   * Deletes the file that failed to open, so the next load downloads it again, then closes the
   * screen. Type 2 deletes nothing.
   */
  public void OpenErr(int errCode) {
    TableInfoBean bean = db.getTableInfo(id);
    bean.path = DataParserUtil.buildTableInfoBeanPath(db, bean);
    BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_DETAIL, bean.name);
    if (type == 0) {
      File file = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.fileName);
      file.delete();
    } else if (type == 1) {
      File file = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.sampleName);
      file.delete();
    }
    this.finish();
  }

  /**
   * Each call builds new zoom, progress and page models and a new DocumentView, and registers this
   * activity and the view as their listeners.
   */
  private void initPdf() {
    GoLog.d("initPdf");
    resetBottom();
    loading_layout.setVisibility(View.GONE);
    err_layout.setVisibility(View.GONE);
    // Build the main document view, supported by a custom model
    ZoomModel zoomModel = new ZoomModel();
    DecodingProgressModel progressModel = new DecodingProgressModel();
    progressModel.addEventListener(this);
    currentPageModel = new CurrentPageModel();
    currentPageModel.addEventListener(this);
    documentView = new DocumentView(this, zoomModel, progressModel, currentPageModel);
    zoomModel.addEventListener(documentView);
    // Store the document location
    Uri uri;

    // After onPause the field is null, so the subclass creates a fresh service here.
    initDecodeService();

    documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    decodeService.setContentResolver(getContentResolver());
    decodeService.setContainerView(documentView);
    documentView.setDecodeService(decodeService);
    TableInfoBean bean = db.getTableInfo(id);
    if (bean != null) {
      bean.path = DataParserUtil.buildTableInfoBeanPath(db, bean);
      File path = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.fileName);
      // A missing empty-table file ends the screen for types 0 and 1. Type 2 reads a different
      // file, checked further down.
      if (!path.exists() && type != 2) {
        ToastUtils.showShort(this, R.string.load_data_error);
        this.finish();
        return;
      }
      emptyTable = Uri.fromFile(path).toString();
      sampleTable = Uri.fromFile(Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.sampleName)).toString();
    }
    // Defaults to the empty table; the type 1 and type 2 branches replace the URI.
    uri = Uri.parse(emptyTable);
    TextView empty_table = (TextView) findViewById(R.id.empty_table);
    TextView sample_table = (TextView) findViewById(R.id.sample_table);
    TextView text_title = (TextView) findViewById(R.id.text_title);
    if (type == 1) {
      uri = Uri.parse(sampleTable);
      empty_table.setTextColor(getResources().getColor(R.color.empty_table_text_color));
      sample_table.setTextColor(getResources().getColor(R.color.white));
      empty_table.setSelected(false);
      sample_table.setSelected(true);
      documentView.setSampleTips(bean.tips);
      text_title.setVisibility(View.VISIBLE);
      empty_table.setVisibility(View.GONE);
      sample_table.setVisibility(View.GONE);
      text_title.setText(R.string.sample_table_str);
    } else if (type == 2) {
      text_title.setVisibility(View.VISIBLE);
      empty_table.setVisibility(View.GONE);
      sample_table.setVisibility(View.GONE);
      text_title.setText(bean.name);
      // Type 2 rebuilds the path with the fill-form layout and uses bean.getFileName() instead of
      // the empty-table file name.
      bean.path = DataParserUtil.buildTableInfoBeanFillFormPath(db, bean);
      final File path = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.getFileName());
      if (!path.exists()) {
        GoLog.d("open file not exists:" + path.getAbsolutePath());
        this.finish();
        return;
      }
      uri = Uri.fromFile(path);
    } else if (type == 0) {
      text_title.setText(R.string.empty_table_str);
      text_title.setVisibility(View.VISIBLE);
      empty_table.setVisibility(View.GONE);
      sample_table.setVisibility(View.GONE);
      empty_table.setTextColor(getResources().getColor(R.color.white));
      sample_table.setTextColor(getResources().getColor(R.color.empty_table_text_color));
      empty_table.setSelected(true);
      sample_table.setSelected(false);
    }
    try {
      // If open fails, the file at the URI is deleted, so a corrupt download is fetched again next
      // time, and the activity finishes.
      decodeService.open(uri);
    } catch (Exception e) {
      e.printStackTrace();
      File file = new File(uri.getPath());
      file.delete();
      ToastUtils.showShort(this, getString(R.string.pdf_open_failed));
      BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_DETAIL, bean.name);
      this.finish();
      return;
    }
    LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
    // Clearing the container first replaces any DocumentView left by an earlier initPdf call,
    // since a new one is built on every resume.
    layout.removeAllViews();
    layout.addView(documentView);
    documentView.setOnOpenErrListener(this);
    documentView.showDocument();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  /**
   * Overriding to provide the appropriate decode service
   * 
   * @return A decode service to be used for decoding the buffer
   */
  protected abstract DecodeService createDecodeService();

  /**
   * Overriding to reset the appropriate bottom view
   */
  protected abstract void resetBottom();

  private void initDecodeService() {
    // Builds a service only when none exists, so repeated calls keep the same instance until
    // onPause or onDestroy sets it to null.
    if (decodeService == null) {
      decodeService = createDecodeService();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    try {
      // Release the decode service
      if (decodeService != null) {
        decodeService.recycle();
        decodeService = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();

  }

  /**
   * Reuses one Toast, so quick calls replace its text instead of queueing several messages.
   */
  protected void showToast(int resId) {
    if (toast == null) {
      toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
    }
    toast.setText(resId);
    toast.show();
  }

  /**
   * Same reuse as the resource-id form, so both overloads share one Toast.
   */
  protected void showToast(String tip) {
    if (toast == null) {
      toast = Toast.makeText(this, tip, Toast.LENGTH_SHORT);
    }
    toast.setText(tip);
    toast.show();
  }

  /**
   * Print states other than success and failure show nothing.
   */
  public void onPrintResult(int state) {
    if (state == PrintUtils.PRINT_SUCCESS) {
      Toast.makeText(this, R.string.print_success, Toast.LENGTH_LONG).show();
    } else if (state == PrintUtils.PRINT_FAILURE) {
      Toast.makeText(this, R.string.print_false, Toast.LENGTH_LONG).show();
    }
  }

  protected void showProgressDialog() {
    if (loadingdialog == null) {
      loadingdialog = new ProgressiveDialog(this, false);
    }
    // Any exception from showing the dialog is swallowed.
    try {
      loadingdialog.show();
    } catch (Exception e) {

    }
  }

  protected void dismissProgressDialog() {
    if (loadingdialog != null) {
      // Any exception from dismissing the dialog is swallowed.
      try {
        loadingdialog.dismiss();
      } catch (Exception e) {

      }
    }
  }

  @Override
  public void decodingProgressChanged(final int currentlyDecoding) {
    runOnUiThread(new Runnable() {

      public void run() {
      }
    });
  }

  @Override
  public void currentPageChanged(int pageIndex) {
    // pageIndex starts at 0, so the first of five pages reads "1/5". The text is shown in the
    // top-left corner through one reused Toast.
    String pageText = (pageIndex + 1) + "/" + decodeService.getPageCount();
    if (pageNumberToast != null) {
      pageNumberToast.setText(pageText);
    } else {
      pageNumberToast = Toast.makeText(this, pageText, Toast.LENGTH_SHORT);
    }
    pageNumberToast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
    pageNumberToast.show();
  }
}
