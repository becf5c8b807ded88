/*
 * Shows a PDF document through the inherited viewer and drives the screen's bottom bar, pop-up
 * menu and share window: printing, starting form filling, toggling favourites on the server, a
 * comment-count badge, sending mail and sharing through several channels. A click is routed by
 * view id through onClick. Most actions call a server API or a sharing helper, and their callbacks
 * run later. The favourite state lives in two places: the id set cached on the application object
 * and the isMyFavourite flag. Callbacks update both, then call resetBottom, which reads the flag
 * and whether the table is fillable or has processes to decide which bottom buttons show.
 */
package org.lanreren.pdfdroid;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.Constants;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bean.ShareInfo;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.comment.CommentActivity;
import com.garrilor.goform.common.CommonShareTools;
import com.garrilor.goform.common.FileDownloadManager;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.UmengLoginAndShare;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.fillform.FillFormActivity;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.AddFavoriteAPI;
import com.garrilor.goform.net.api.DeleteFavoriteAPI;
import com.garrilor.goform.net.api.GetCommentCountAPI;
import com.garrilor.goform.net.api.GetFavoriteAPI;
import com.garrilor.goform.net.api.GetOriginFilePathAPI;
import com.garrilor.goform.net.api.SendEmailAPI;
import com.garrilor.goform.process.ProcessDetailActivity;
import com.garrilor.goform.user.LoginActivity;
import com.garrilor.goform.widget.MenuBox;
import com.garrilor.goform.widget.SendMailDialog;
import com.garrilor.goform.widget.ShareWindow;
import com.lenovo.printuser.PrintUtils;
import com.dralaren.document.BaseViewerActivity;
import com.dralaren.document.DecodeService;
import com.dralaren.document.DecodeServiceBase;
import com.umeng.feedback.TableConversationActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.lanreren.pdfdroid.codec.PdfContext;

public class PdfViewerActivity extends BaseViewerActivity implements View.OnClickListener {

  /**
   * The pop-up menu and the share window are built on first use and reused. Each opener dismisses
   * the other first, so only one is on screen at a time.
   */
  private MenuBox menuBox = null;
  private ShareWindow menuWindow = null;
  private CommonShareTools shareTools = null;
  private TextView mCountText;

  @Override
  protected DecodeService createDecodeService() {
    // Every call builds a new decode service around a new PDF codec context.
    return new DecodeServiceBase(new PdfContext());
  }

  private SendMailDialog dialog = null;
  /**
   * Request codes that onActivityResult uses to tell a contact pick from a return after login
   * started by the fill-form button.
   */
  private final int REQUEST_CODE_CONTACT = 1;
  private final int REQUEST_CODE_FILLFORM = 2;
  private final boolean NOPRINT = false;
  private TextView bottom_middle_btn;
  private TextView bottom_right_btn;

  /**
   * Set once the user opens the comment screen. A comment-count reply that arrives later is then
   * ignored, so the badge stays hidden.
   */
  private boolean commentCountClicked = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This class never sets a content view itself, so the views looked up below are only found
    // after the base class's onCreate has run.
    super.onCreate(savedInstanceState);
    mCountText = (TextView) findViewById(R.id.right_count);
    TextView empty_table = (TextView) findViewById(R.id.empty_table);
    TextView sample_table = (TextView) findViewById(R.id.sample_table);
    empty_table.setOnClickListener(this);
    sample_table.setOnClickListener(this);

    feedback_btn = (ImageView) findViewById(R.id.common_help);
    feedback_btn.setOnClickListener(this);
    feedback_btn.setImageResource(R.drawable.icon_process_feedback);
    View v = findViewById(R.id.common_back);
    v.setOnClickListener(this);

    bottom_right_btn = (TextView) findViewById(R.id.bottom_right_btn);
    bottom_right_btn.setOnClickListener(this);

    if (shareTools == null) {
      shareTools = new CommonShareTools(this);
    }

    TextView bottom_left_btn = (TextView) findViewById(R.id.bottom_left_btn);
    bottom_left_btn.setOnClickListener(this);

    bottom_middle_btn = (TextView) findViewById(R.id.bottom_middle_btn);
    bottom_middle_btn.setOnClickListener(this);

    bottom_right_btn_in_favourite = (TextView) findViewById(R.id.bottom_right_btn_in_favourite);
    bottom_right_btn_in_favourite.setOnClickListener(this);
    bottom_right_btn_out_favourite = (TextView) findViewById(R.id.bottom_right_btn_out_favourite);
    bottom_right_btn_out_favourite.setOnClickListener(this);

    // The favourite set is shared through the application. When it is already cached, membership
    // is checked at once. Otherwise it is fetched in the background, and isMyFavourite stays false
    // until that reply calls resetBottom.
    myFavourite = GoFormApplication.getInst().getFavoutite();
    if (myFavourite != null) {
      isMyFavourite = myFavourite.contains(id);
    } else {
      getFavourite();
    }

    View icon_refresh = findViewById(R.id.icon_refresh);
    icon_refresh.setOnClickListener(this);

    // sUseBBS is never changed in this class, so the comment count is always requested here.
    if (sUseBBS) {
      GetCommentCountAPI api = new GetCommentCountAPI(id, "0");
      api.setCallback(new BasicResponse.APIFinishCallback() {

        @Override
        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
          // Skips the update if the screen is closing or the comments were opened in the meantime.
          if (PdfViewerActivity.this.isFinishing() || commentCountClicked) {
            return;
          }
          if (response != null) {
            GetCommentCountAPI.GetCommentCountAPIResponse resp = (GetCommentCountAPI.GetCommentCountAPIResponse) response;
            int count = resp.totalCount;
            if (count > 0) {
              // Caps the badge text, for example 150 gives "99+" and 7 gives "7". A count of 0
              // leaves the badge hidden.
              String s = (count > 99) ? "99+" : String.valueOf(count);
              mCountText.setText(s);
              mCountText.setVisibility(View.VISIBLE);
            }
          }
        }

      });
      APIClient.execute(api);
    }
  }

  @Override
  public void onClick(View v) {

    // bean, info, link and msg are declared in earlier case labels. The whole switch body is one
    // scope, so later cases reassign these variables and must not declare them again.
    switch (v.getId()) {
    case R.id.bottom_left_btn:
      if (menuWindow == null) {
        menuWindow = new ShareWindow(this, this);
      }
      if (menuBox != null) {
        menuBox.dismiss();
      }
      LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);

      menuWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
      // Called after showAtLocation, so it acts on the window that is already showing.
      menuWindow.hideWeixinPyq();
      break;
    case R.id.bottom_middle_btn:
      // When the user is not logged in, LoginActivity returns with REQUEST_CODE_FILLFORM, and
      // onActivityResult then opens the fill-form screen.
      if (isFillForm) {
        GoFormApplication app = GoFormApplication.getInst();
        if (!app.isLoginIn()) {
          LoginActivity.startForResult(this, REQUEST_CODE_FILLFORM);
        } else {
          TableInfoBean bean = db.getTableInfo(id);
          FillFormActivity.start(this, id, bean.name);
          BigDataMgr.submitEvent(BigDataEvent.START_FILL_INPUT_FORM, bean.name);
        }
      } else {
        TableInfoBean bean = db.getTableInfo(id);
        BigDataMgr.submitEvent(BigDataEvent.PERFORM_PRINT_FORM_ACTION, bean.name);
        // Printing is attempted only when emptyTable is set. Any exception from the print helper
        // is logged and swallowed.
        try {
          if (emptyTable != null) {
            String filePath = getShowFilePath();
            PrintUtils.isAvilible(this, filePath, this);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      break;
    case R.id.bottom_right_btn:
      if (menuBox == null) {
        menuBox = new MenuBox(this, false);
      }
      menuBox.setTouchable(true);
      menuBox.setOutsideTouchable(true);
      menuBox.setFocusable(true);
      // The alpha byte is 0, so the background is fully transparent. A PopupWindow needs a
      // background drawable for the outside-touch setting to dismiss it.
      ColorDrawable cd = new ColorDrawable(0x00FFFFFF);
      menuBox.setBackgroundDrawable(cd);
      int h = (int) getResources().getDimension(R.dimen.pdf_view_bottom_height);
      // Placed 20 px from the right edge and raised by the bottom bar's height, so the menu sits
      // just above the bar.
      menuBox.showAtLocation(v, Gravity.RIGHT | Gravity.BOTTOM, 20, h);
      View menu_print = menuBox.getContentView().findViewById(R.id.menu_print);
      menu_print.setOnClickListener(this);

      View menu_favourite = menuBox.getContentView().findViewById(R.id.menu_favourite);
      menu_favourite.setOnClickListener(this);

      ImageView menu_favourite_icon = (ImageView) menu_favourite.findViewById(R.id.menu_favourite_icon);
      TextView menu_favourite_text = (TextView) menu_favourite.findViewById(R.id.menu_favourite_text);
      // The favourite item shows the current state, so choosing it toggles that state.
      if (isMyFavourite) {
        menu_favourite_icon.setImageResource(R.drawable.icon_in_favourite_n);
        menu_favourite_text.setText(R.string.pop_menu_in_favourite);
      } else {
        menu_favourite_icon.setImageResource(R.drawable.icon_out_favourite_n);
        menu_favourite_text.setText(R.string.pop_menu_out_favourite);
      }

      View menu_goto = menuBox.getContentView().findViewById(R.id.menu_goto);
      menu_goto.setOnClickListener(this);
      View menu_goto1 = menuBox.getContentView().findViewById(R.id.menu_goto1);
      menu_goto1.setOnClickListener(this);

      // With no process, only the goto item is hidden. With a process, a non-fillable table swaps
      // print and goto for goto1, and a fillable one shows goto only. Items that no branch touches
      // keep the visibility left by an earlier opening of the reused menu.
      if (process == null || process.size() == 0) {
        menu_goto.setVisibility(View.GONE);
      } else {
        if (!isFillForm) {
          menu_print.setVisibility(View.GONE);
          menu_goto.setVisibility(View.GONE);
          menu_goto1.setVisibility(View.VISIBLE);
        } else {
          menu_goto1.setVisibility(View.GONE);
          menu_goto.setVisibility(View.VISIBLE);
        }
      }
      break;
    case R.id.bottom_right_btn_in_favourite:
    case R.id.bottom_right_btn_out_favourite:
    case R.id.menu_favourite:

      if (menuBox != null) {
        menuBox.dismiss();
      }

      // Login is started without a request code, so the favourite action is not repeated after the
      // user logs in. They must tap again.
      if (!GoFormApplication.getInst().isLoginIn()) {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
      } else {
        if (isMyFavourite) {
          removeFavourite();
        } else {
          addToFavourite();
        }
      }

      break;
    case R.id.icon_refresh:
      reInitData();
      break;
    case R.id.common_back:
      finish();
      break;
    case R.id.common_help:
      if (menuBox != null) {
        menuBox.dismiss();
      }
      // Opening comments sets the flag and hides the badge, so a late count reply cannot show it
      // again.
      if (sUseBBS) {
        TableInfoBean bean = db.getTableInfo(id);
        Intent comment = new Intent(this, CommentActivity.class);
        comment.setAction("com.garrilor.goform.action.TABLE_COMMENT");
        comment.putExtra("com.garrilor.goform.extra.ID", id);
        comment.putExtra("com.garrilor.goform.extra.NAME", bean.getName());
        startActivity(comment);
        commentCountClicked = true;
        mCountText.setVisibility(View.GONE);
      } else {
        // The feedback screen gets the table name under the "base" extra.
        Intent fb = new Intent(this, TableConversationActivity.class);
        fb.putExtra("base", db.getTableInfo(id).getName());
        startActivity(fb);
      }
      break;
    case R.id.choosse_contact:
      // onActivityResult receives the picked contact under REQUEST_CODE_CONTACT and copies its
      // first e-mail address into the dialog's mail field.
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_PICK);
      intent.setData(ContactsContract.Contacts.CONTENT_URI);
      startActivityForResult(intent, REQUEST_CODE_CONTACT);
      break;
    // btn_send belongs to the dialog built under share_service_mail, so dialog is set whenever
    // this case runs.
    case R.id.btn_send:
      TableInfoBean bean = db.getTableInfo(id);
      if (type == 0 || type == 1) {
        BigDataMgr.submitEvent(BigDataEvent.SHARE_TABLE_BY_SERVICE_MAIL, bean.name);
      } else if (type == 2) {
        BigDataMgr.submitEvent(BigDataEvent.SHARE_FILLED_TABLE_BY_SERVICE_MAIL, bean.name);
      }

      EditText edit_mail = (EditText) dialog.findViewById(R.id.edit_mail);
      EditText edit_theme = (EditText) dialog.findViewById(R.id.edit_theme);
      String mailaddress = edit_mail.getText().toString();
      // The event above is already submitted when an invalid address stops the send here.
      if (!Util.isEmail(mailaddress)) {
        showToast(R.string.mail_contant_err);
        return;
      }
      String theme = edit_theme.getText().toString();
      BaseServerAPI api;
      // When type is 2, the request uses kind 3 with the logged-in user's uid. Other types use
      // kind 2 with an empty uid.
      if (type == 2) {
        UserBean user = GoFormApplication.getInst().getLoginUser();
        api = new SendEmailAPI(mailaddress, 3, id, user.getUid(), theme);
      } else {
        api = new SendEmailAPI(mailaddress, 2, id, "", theme);
      }
      api.setCallback(new BasicResponse.APIFinishCallback() {

        @Override
        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
          // The dialog closes only on success, so after a failure the user can edit the address
          // and send again.
          if (response != null && response.isResultOk()) {
            showToast(R.string.mail_send_ok);
            dialog.dismiss();
          } else {
            showToast(R.string.mail_send_err);
          }
        }
      });
      APIClient.execute(api);
      break;

    case R.id.menu_goto1:
    case R.id.menu_goto:
      // Only the first process id is used. A non-numeric id or a missing record throws, and the
      // exception is logged instead of opening a screen.
      menuBox.dismiss();
      if (process == null || process.size() == 0) {

      } else {
        try {
          ProcessInfoDB pdb = ProcessInfoDB.getInst();
          ProcessInfoBean pInfoBean = pdb.getProcessInfo(Integer.parseInt(process.get(0)));

          ProcessDetailActivity.start(this, pInfoBean.getId(), pInfoBean.getName());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      break;
    case R.id.menu_print:

      if (menuBox != null) {
        menuBox.dismiss();
      }
      bean = db.getTableInfo(id);
      BigDataMgr.submitEvent(BigDataEvent.PERFORM_PRINT_FORM_ACTION, bean.name);
      // When type is 2 and the filled file does not exist, this path is "", and the empty path is
      // still handed to the print helper.
      String filePath = getShowFilePath();

      try {
        PrintUtils.isAvilible(this, filePath, this);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      break;
    case R.id.share_service_mail:
      // A new dialog is built each time. Its contact and send buttons route back into onClick, and
      // the mail case reads fields from this same dialog.
      dialog = new SendMailDialog(this);
      dialog.show();

      View view = dialog.findViewById(R.id.choosse_contact);
      view.setOnClickListener(this);
      view = dialog.findViewById(R.id.btn_send);
      view.setOnClickListener(this);
      menuWindow.dismiss();
      break;
    case R.id.share_sina_weibo:
      bean = db.getTableInfo(id);
      if (type == 0 || type == 1) {
        BigDataMgr.submitEvent(BigDataEvent.SHARE_TABLE_BY_SINA_MICROBLOG, bean.name);
      } else if (type == 2) {
        BigDataMgr.submitEvent(BigDataEvent.SHARE_FILLED_FORM_BY_SINA_MICROBLOG, bean.name);
      }
      ShareInfo info = new ShareInfo();
      // The plain link carries only the table id. When type is 2, the filled-file link adds the
      // current user id as owner.
      String link = "http://share.formhub.example/goform/derivation/shareFile?id=" + id;
      if (type == 2) {
        GoFormApplication app = GoFormApplication.getInst();
        link = "http://share.formhub.example/goform/derivation/shareFilledFile?id=" + id + "&owner="
            + app.getCurrentId();
      }
      info.setLink(link);
      info.setName(bean.getName());
      String msg;
      if (type == 2) {
        msg = String.format(getResources().getString(R.string.share_msg2), info.getName(), link);
      } else {
        msg = String.format(getResources().getString(R.string.share_msg), info.getName(), link);
      }
      info.setMessage(msg);
      shareToSinaWeibo(info);
      menuWindow.dismiss();
      break;

    case R.id.share_weixin:
      bean = db.getTableInfo(id);
      if (type == 0 || type == 1) {
        BigDataMgr.submitEvent(BigDataEvent.SHARE_TABLE_BY_WEIXIN, bean.name);
      } else if (type == 2) {
        BigDataMgr.submitEvent(BigDataEvent.SHARE_FILLED_TABLE_BY_WEIXIN, bean.name);
      }

      info = new ShareInfo();
      // The base address depends on Constants.TEST. The path for either table kind is appended
      // below.
      link = "";

      if (Constants.TEST) {
        link += Constants.TEST_IP;
      } else {
        link += "http://share.formhub.example/";
      }
      info.setName(bean.getName());
      bean.path = DataParserUtil.buildTableInfoBeanPath(db, bean);
      // The shared file is resolved under public external storage from the path rebuilt for this
      // table.
      info.setFilePath(Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.getFileName()).getAbsolutePath());
      menuWindow.dismiss();
      // When type is 2, the message is shared at once. The return leaves onClick, the same as a
      // break, because nothing follows the switch.
      if (type == 2) {
        GoFormApplication app = GoFormApplication.getInst();
        link += "goform/derivation/shareFilledFile?id=" + id + "&owner="
            + app.getCurrentId();
        info.setLink(link);
        info.setName(bean.getName());
        msg = String.format(getResources().getString(R.string.share_msg_weixin2), info.getName(), link);
        info.setMessage(msg);
        shareTools.shareMsg(3, info);
        return;
      }

      link += "goform/derivation/shareFile?id=" + id;

      // Blank tables are shared with the link to the original file from the server
      final ShareInfo weixinInfo = info;
      GetOriginFilePathAPI originPathApi = new GetOriginFilePathAPI(id);
      originPathApi.setCallback(new BasicResponse.APIFinishCallback() {

        @Override
        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
          // A null reply shares nothing. The share window was already dismissed above.
          if (response != null) {
            GetOriginFilePathAPI.GetOriginPathAPIResponse resp = (GetOriginFilePathAPI.GetOriginPathAPIResponse) response;
            weixinInfo.setLink(resp.url);

            String msg = String.format(PdfViewerActivity.this.getResources().getString(R.string.share_msg_weixin), weixinInfo.getName(),
                resp.url);
            weixinInfo.setMessage(msg);
            shareTools.shareMsg(3, weixinInfo);
          }
        }

      });
      APIClient.execute(originPathApi);
      break;
    case R.id.share_weixin_pyq:
      bean = db.getTableInfo(id);
      if (type == 0 || type == 1) {
        BigDataMgr.submitEvent(BigDataEvent.SHARE_TABLE_BY_WEIXIN_COF, bean.name);
      } else if (type == 2) {
        BigDataMgr.submitEvent(BigDataEvent.SHARE_FILLED_FORM_BY_WEIXIN_COF, bean.name);
      }

      info = new ShareInfo();
      link = "http://share.formhub.example/goform/derivation/shareFile?id=" + id;
      if (type == 2) {
        GoFormApplication app = GoFormApplication.getInst();
        link = "http://share.formhub.example/goform/derivation/shareFilledFile?id=" + id + "&owner="
            + app.getCurrentId();
      }
      info.setLink(link);
      info.setName(bean.getName());
      if (type == 2) {
        msg = String.format(getResources().getString(R.string.share_msg2), info.getName(), link);
      } else {
        msg = String.format(getResources().getString(R.string.share_msg), info.getName(), link);
      }
      info.setMessage(msg);
      bean.path = DataParserUtil.buildTableInfoBeanPath(db, bean);
      info.setFilePath(Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.getFileName()).getAbsolutePath());
      // This channel gets both the link message and the local file path, under share kind 4.
      shareTools.shareMsg(4, info);
      menuWindow.dismiss();
      break;
    case R.id.share_local_app:
      shareLocalApp();
      break;
    default:
      break;
    }
  }

  /**
   * Builds a share link for the table, downloads the file behind that link under the name taken
   * from the server's headers, and shares the downloaded copy once the download finishes.
   */
  private void shareLocalApp() {
    final ShareInfo info = new ShareInfo();
    TableInfoBean bean = db.getTableInfo(id);
    if (type == 0 || type == 1) {
      BigDataMgr.submitEvent(BigDataEvent.SHARE_FORM_BY_LOCAL_APP, bean.name);
    } else if (type == 2) {
      BigDataMgr.submitEvent(BigDataEvent.SHARE_FILLED_FORM_BY_LOCAL_APP, bean.name);
    }

    String link = GoFormApplication.getServerIp() + "goform/derivation/shareFile?id=" + id;
    bean.path = DataParserUtil.buildTableInfoBeanPath(db, bean);
    if (type == 2) {
      GoFormApplication app = GoFormApplication.getInst();
      link = GoFormApplication.getServerIp() + "goform/derivation/shareFilledFile?id=" + id + "&owner="
          + app.getCurrentId();
      // When type is 2, the bean path is rebuilt with the fill-form variant, and the link uses the
      // filled-file form with an owner.
      bean.path = DataParserUtil.buildTableInfoBeanFillFormPath(db, bean);
    }

    info.setLink(link);
    info.setName(bean.getName());
    String msg;
    if (type == 2) {
      msg = String.format(getResources().getString(R.string.share_msg2), info.getName(), link);
    } else {
      msg = String.format(getResources().getString(R.string.share_msg), info.getName(), link);
    }
    info.setMessage(msg);

    try {
      // A malformed link throws here, before the window is dismissed or the progress dialog shown.
      // The outer catch logs it.
      URL url = new URL(link);
      menuWindow.dismiss();
      final String fileUrl = link;
      showProgressDialog();
      // Network work runs off the main thread. Every path out of it, whether failure, nothing to
      // download or a finished download, dismisses the progress dialog.
      new Thread() {

        @Override
        public void run() {
          try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reading the headers sends the request. An IOException here is caught below, and the
            // dialog is dismissed.
            Map<String, List<String>> header = conn.getHeaderFields();

            GoLog.d("header=" + header);
            // The file name to download under comes from the Content-Disposition header, whose name
            // is matched in any case, as HTTP defines
            String disposition = conn.getHeaderField("Content-Disposition");
            List<String> c_dis = disposition == null ? Collections.<String>emptyList()
                : Collections.singletonList(disposition);
            // A Content-Disposition value that yields a usable name starts the download and the
            // share; a value whose name decodes to null is skipped.
            boolean started = false;
            // The list holds at most one value. For example, "attachment;filename=form.pdf" has
            // "filename=" at index 11, so the name starts at 20 and is "form.pdf".
            for (int i = 0; i < c_dis.size(); i++) {
              String item = c_dis.get(i);
              int index = item.indexOf("filename=");
              String name = item.substring(index + "filename=".length(),
                  item.length());
              name = decodePercent(name);
              if (name == null) {
                continue;
              }
              // Keeps only the last path segment, so a value such as "dir/sub/form.pdf" becomes
              // "form.pdf". Names that reduce to empty, "." or ".." are skipped.
              name = new File(name).getName();
              if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                continue;
              }
              final String shareName = name;
              GoLog.d(name);
              FileDownloadManager manager = FileDownloadManager.getInstance();
              // started records whether the download manager accepted the job. If it did not, the
              // dialog is dismissed after the loop.
              started |= manager.startDownloadFile(fileUrl, name,
                  new FileDownloadManager.OnDownloadFinishedListener() {
                    @Override
                    public void onFinished(String url, int result,
                        String filePath) {
                      dismissProgressDialog();
                      // Only result 0 leads to a share. The file is looked up by the same
                      // sanitized name in the share cache folder under public external storage.
                      if (result == 0) {
                        File file = Environment
                            .getExternalStoragePublicDirectory(Constants.CACHE_SHAREFILE_PATH
                                + "/" + shareName);
                        info.setFilePath(file.getAbsolutePath());
                        shareTools.shareMsg(1, info);
                      }
                    }
                  });
            }
            // Without a download (no header or no usable name) nothing is shared
            if (!started) {
              dismissProgressDialog();
            }
            conn.disconnect();

          } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
          }
        }
      }.start();
    } catch (Exception e1) {
      e1.printStackTrace();
    }

  }

  // Header values arrive as ISO-8859-1; reinterpret their bytes as UTF-8
  private String decodePercent(String str) {
    // Both charsets are required on every Java platform, so the null return from the catch is not
    // expected. The caller still skips a null name.
    String decoded = null;
    try {
      decoded = new String(str.getBytes("ISO-8859-1"), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return decoded;
  }

  /**
   * Shows progress, records the event, then asks the server to add this table for the logged-in
   * user. The reply decides the toast and the new state.
   */
  private void addToFavourite() {
    showProgressDialog();
    GoFormApplication app = GoFormApplication.getInst();
    TableInfoBean bean = db.getTableInfo(id);
    BigDataMgr.submitEvent(BigDataEvent.FAVOURITE_FORM_ACTION, bean.name);
    BaseServerAPI api = new AddFavoriteAPI(app.getLoginUser().getUid(), "table", id, bean.name);
    new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

      @Override
      public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
        dismissProgressDialog();
        if (response != null) {
          try {
            // Code 0 means success. Any other code shows the server's own message, and missing
            // JSON fields fall back to the generic error toast.
            if (response.json.getInt("code") == 0) {
              showToast(R.string.add_favourite_sucess);
              myFavourite = GoFormApplication.getInst().getFavoutite();
              if (myFavourite != null) {
                myFavourite.add(id);
              } else {
                // When no cache exists yet, a new set is created and registered on the
                // application, so other screens see the same set.
                myFavourite = new HashSet<Integer>();
                GoFormApplication.getInst().setFavourite(myFavourite);
                myFavourite.add(id);
              }
              isMyFavourite = true;
              resetBottom();
            } else {
              showToast(response.json.getString("message"));
            }
          } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.add_favourite_err);
          }
        } else {
          showToast(R.string.add_favourite_err);
        }

      }
    });
    APIClient.execute(api);
  }

  /**
   * Runs only for a logged-in user, and shows no progress or error. A failed or non-zero reply
   * leaves the cached set and the flag untouched.
   */
  private void getFavourite() {
    GoFormApplication app = GoFormApplication.getInst();
    if (app.isLoginIn()) {
      BaseServerAPI api = new GetFavoriteAPI(app.getLoginUser().getUid(), "table");
      new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

        @Override
        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
          try {
            if (response != null && response.json.getInt("code") == 0) {
              // Server ids are merged into the existing cached set rather than replacing it, so
              // ids in the cache stay even if the server no longer lists them.
              myFavourite = GoFormApplication.getInst().getFavoutite();
              if (myFavourite == null) {
                myFavourite = new HashSet<Integer>();
              }
              JSONArray jarr = response.json.getJSONArray("data");
              if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                  // This local id hides the field only inside the loop. After the loop, id again
                  // means the table being viewed.
                  int id = jarr.getJSONObject(i).getInt("dataid");
                  myFavourite.add(id);
                }
              }
              GoFormApplication.getInst().setFavourite(myFavourite);
              isMyFavourite = myFavourite.contains(id);
              resetBottom();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
      APIClient.execute(api);
    }
  }

  /**
   * Mirrors addToFavourite: progress, event, server call. Success clears the flag and refreshes
   * the bar.
   */
  private void removeFavourite() {
    showProgressDialog();
    GoFormApplication app = GoFormApplication.getInst();
    TableInfoBean bean = db.getTableInfo(id);
    BigDataMgr.submitEvent(BigDataEvent.UN_FAVOURITE_FORM_ACTION, bean.name);
    BaseServerAPI api = new DeleteFavoriteAPI(app.getLoginUser().getUid(), "table", id, bean.name);
    new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

      @Override
      public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
        dismissProgressDialog();
        if (response != null) {
          try {
            if (response.json.getInt("code") == 0) {
              showToast(R.string.cancel_favourite);
              myFavourite = GoFormApplication.getInst().getFavoutite();
              if (myFavourite != null) {
                // With no cached set, only the flag changes, and the set is left uncreated.
                myFavourite.remove(id);
              }
              isMyFavourite = false;
              resetBottom();
            } else {
              showToast(response.json.getString("message"));
            }
          } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.cancel_favourite_err);
          }
        } else {
          showToast(R.string.cancel_favourite_err);
        }
      }
    });
    APIClient.execute(api);
  }

  /**
   * Created while the activity is constructed on the main thread, so messages posted by the share
   * helper run there. Only what == 0 shows a toast, and other codes are ignored.
   */
  private Handler partnerShare = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 0:
        PdfViewerActivity.this.showToast(R.string.share_succes);
        break;
      }
    };
  };

  private void shareToSinaWeibo(ShareInfo info) {
    UmengLoginAndShare.textAndPicShare(SHARE_MEDIA.SINA, this, info, partnerShare);
  }

  /**
   * Type 0 or 1 gives the file path of the emptyTable URI. Type 2 gives the filled file's absolute
   * path, or "" if it is missing. Any other type also gives "".
   */
  private String getShowFilePath() {
    String showPath = "";
    if (type == 0 || type == 1) {
      showPath = Uri.parse(emptyTable).getPath();
    } else if (type == 2) {
      TableInfoBean bean = db.getTableInfo(id);
      bean.path = DataParserUtil.buildTableInfoBeanFillFormPath(db, bean);
      File path = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.getFileName());

      if (!path.exists()) {
        showPath = "";
      } else {
        showPath = path.getAbsolutePath();
      }
    }
    return showPath;
  }

  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

    // The share library's single sign-on handler gets every result first. The result is then also
    // checked against this activity's own request codes.
    UMSsoHandler ssoHandler = UmengLoginAndShare.mController.getConfig().getSsoHandler(requestCode);
    if (ssoHandler != null) {
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    if (requestCode == REQUEST_CODE_FILLFORM && resultCode == RESULT_OK) {
      FillFormActivity.start(this, id, db.getTableInfo(id).name);
    }
    if (requestCode == REQUEST_CODE_CONTACT && (resultCode == RESULT_OK)) {
      if (data != null) {
        Uri result = data.getData();
        String mail = readContacts(result);

        // readContacts returns "" when the contact has no e-mail, which shows the no-contact toast
        // instead of changing the field.
        if (mail.isEmpty()) {
          showToast(R.string.mail_no_contant);
        } else {
          EditText edit_mail = (EditText) dialog.findViewById(R.id.edit_mail);
          edit_mail.setText(mail);
        }
      }
    }
  }

  /**
   * Looks up the picked contact's _ID and returns its first e-mail address, or "" when it has
   * none. Both cursors are closed before returning.
   */
  public String readContacts(Uri uri) {
    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
    String contactId = "";
    String email = "";
    int contactIdIndex = 0;

    // When the first cursor is empty, the column index stays 0.
    if (cursor.getCount() > 0) {

      contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
    }
    cursor.moveToFirst();
    contactId = cursor.getString(contactIdIndex);
    cursor.close();

    Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId, null, null);
    if (cur.getCount() > 0) {
      cur.moveToFirst();
      int emailIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
      email = cur.getString(emailIndex);
    }
    cur.close();
    return email;
  }

  @Override
  protected void onResume() {
    super.onResume();
  };

  /**
   * Fixed true and never reassigned here. It picks the comment screen over the feedback
   * conversation and enables the count request.
   */
  private static boolean sUseBBS = true;
  private ImageView feedback_btn;
  private TextView bottom_right_btn_in_favourite;
  private TextView bottom_right_btn_out_favourite;
  private Set<Integer> myFavourite;
  private boolean isMyFavourite = false;

  /**
   * Called after each favourite reply and by the base class. The result depends only on
   * isFillForm, process and isMyFavourite.
   */
  @Override
  protected void resetBottom() {
    View bottom = findViewById(R.id.bottom);
    bottom.setVisibility(View.VISIBLE);
    // A fillable table, or one with processes, gets the right-hand menu button, and its favourite
    // toggle sits inside that menu. The middle button reads fix for a fillable table and print
    // otherwise.
    if (isFillForm || !(process == null || process.size() == 0)) {
      if (isFillForm) {
        bottom_middle_btn.setText(R.string.pop_menu_fix);
        bottom_right_btn_in_favourite.setVisibility(View.GONE);
        bottom_right_btn_out_favourite.setVisibility(View.GONE);
        bottom_right_btn.setVisibility(View.VISIBLE);
      } else {
        bottom_right_btn.setVisibility(View.VISIBLE);
        bottom_middle_btn.setText(R.string.pop_menu_print);
        bottom_right_btn_in_favourite.setVisibility(View.GONE);
        bottom_right_btn_out_favourite.setVisibility(View.GONE);
      }
    } else {
      // A plain table has no menu button. One of the two favourite buttons shows the state
      // directly, for example isMyFavourite true shows the in-favourite button.
      bottom_right_btn.setVisibility(View.GONE);
      bottom_middle_btn.setText(R.string.pop_menu_print);
      if (isMyFavourite) {
        bottom_right_btn_in_favourite.setVisibility(View.VISIBLE);
        bottom_right_btn_out_favourite.setVisibility(View.GONE);
      } else {
        bottom_right_btn_in_favourite.setVisibility(View.GONE);
        bottom_right_btn_out_favourite.setVisibility(View.VISIBLE);
      }
    }
  }

}
