/*
 * Lists the signed-in user's favourite tables and lets the user open one or remove several at
 * once. The favourite IDs live in a set held by GoFormApplication. onResume uses that set if it
 * exists and otherwise fetches it with GetFavoriteAPI first, and initData turns each ID into a
 * TableInfoBean from TableInfoDB. The title's right button toggles edit mode in CollectionAdapter,
 * whose map of selected IDs drives the delete dialog, the DeleteFavoriteListAPI request and the
 * local removals after the server confirms. The click handlers and the network callbacks share
 * isEdit, dataList and myFavourite.
 */
package com.garrilor.goform.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.CommonDialog;
import com.garrilor.goform.common.ShowDialogListener;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.DeleteFavoriteListAPI;
import com.garrilor.goform.net.api.GetFavoriteAPI;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, ShowDialogListener {
  ListView mListView;
  TextView delete;
  TextView mEmptyView;
  CollectionAdapter mAdapter;
  TextView mTitleText;
  TextView mTitleRight;
  CommonDialog tipDialog;
  /**
   * Backing list handed to CollectionAdapter. It is cleared and refilled in place, so the adapter
   * keeps the same reference and only needs notifyDataSetChanged.
   */
  List<BaseInfoBean> dataList = new ArrayList<BaseInfoBean>();
  boolean isEdit = false;
  /**
   * One Toast is reused by both showToast overloads, so a new message replaces the old one instead
   * of queuing behind it.
   */
  private Toast toast;
  TableInfoDB db;
  /**
   * IDs of favourite tables. It is null until loaded, and deleteFavourite removes IDs from it in
   * place.
   */
  Set<Integer> myFavourite;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mycollection);
    db = new TableInfoDB(this);

    mListView = (ListView) findViewById(R.id.listview);
    mListView.setOnItemClickListener(this);
    mTitleText = (TextView) findViewById(R.id.title);
    mTitleRight = (TextView) findViewById(R.id.right_btn);
    delete = (TextView) findViewById(R.id.delete);
    delete.setOnClickListener(this);
    mTitleRight.setOnClickListener(this);
    mTitleRight.setVisibility(View.VISIBLE);
    // isEdit is always false on a fresh create, so the button starts as "edit".
    if (isEdit) {
      mTitleRight.setText(R.string.cancel);
    } else {
      mTitleRight.setText(R.string.edit);
    }
    findViewById(R.id.left_btn).setOnClickListener(this);
    mTitleText.setText(R.string.user_collection);
    mEmptyView = (TextView) findViewById(R.id.empty_title);
    mEmptyView.setText(R.string.no_collection);

    mAdapter = new CollectionAdapter(this, dataList);
    mListView.setAdapter(mAdapter);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-read on every resume, so changes made on other screens show up when the user comes back.
    myFavourite = GoFormApplication.getInst().getFavoutite();
    if (myFavourite == null) {
      this.getFavourite();
    } else {
      this.initData();
    }
  }

  /**
   * Rebuilds dataList in the set's iteration order, with one TableInfoDB lookup per ID. The empty
   * view is attached only when no rows result, and is detached otherwise.
   */
  private void initData() {
    if (myFavourite != null) {
      dataList.clear();
      for (Integer id : myFavourite) {
        TableInfoBean bean = db.getTableInfo(id);
        dataList.add(bean);
      }
      if (dataList.size() == 0) {
        mListView.setEmptyView(mEmptyView);
      } else {
        mListView.setEmptyView(null);
      }
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Requires a login user in GoFormApplication, because its uid goes into the request. The
   * callback adds the server IDs to any set the app already holds instead of replacing it. A null
   * response, a non-zero code or a JSON error leaves the list as it was.
   */
  private void getFavourite() {
    if (!NetworkUtils.isNetworkAvaliable(this)) {
      ToastUtils.showShort(this, R.string.no_networ);
    } else {
      GoFormApplication app = GoFormApplication.getInst();
      BaseServerAPI api = new GetFavoriteAPI(app.getLoginUser().getUid(), "table");
      new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
        @Override
        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
          try {
            if (null != response && response.json.getInt("code") == 0) {
              myFavourite = GoFormApplication.getInst().getFavoutite();
              if (myFavourite == null) {
                myFavourite = new HashSet<Integer>();
              }
              JSONArray jarr = response.json.getJSONArray("data");
              if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                  // Each element of data is an object whose dataid is a table ID; for example
                  // [{"dataid":5},{"dataid":9}] adds 5 and 9.
                  int id = jarr.getJSONObject(i).getInt("dataid");
                  myFavourite.add(id);
                }
              }
              GoFormApplication.getInst().setFavourite(myFavourite);
              initData();
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
      APIClient.execute(api);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * The list argument is what the server receives, but the local removal after success walks the
   * adapter's edit map again. No network means only a toast is shown and nothing is sent.
   */
  private void deleteFavourite(final List<BaseInfoBean> list) {
    if (!NetworkUtils.isNetworkAvaliable(this)) {
      ToastUtils.showShort(this, R.string.no_networ);
    } else {
      GoFormApplication app = GoFormApplication.getInst();
      BaseServerAPI api = new DeleteFavoriteListAPI(app.getLoginUser().getUid(), "table", list);
      showProgressDialog();
      new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
        @Override
        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
          dismissProgressDialog();
          if (response != null) {
            try {
              if (response.json.getInt("code") == 0) {
                Map<Integer, Integer> map = mAdapter.getEditList();
                // Each map value is a table ID. The inner loop breaks right after remove, so the
                // for-each never continues over the list it just changed.
                for (Integer key : map.keySet()) {
                  int id = map.get(key);
                  for (BaseInfoBean bean : dataList) {
                    if (bean.id == id) {
                      dataList.remove(bean);
                      myFavourite.remove(id);
                      break;
                    }
                  }
                }
                // Leaves edit mode the same way the right button does, then refreshes the empty
                // view to match the shrunken list.
                isEdit = false;
                delete.setVisibility(View.GONE);
                mTitleRight.setText(R.string.edit);
                mAdapter.setEditState(isEdit);
                mAdapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                  mListView.setEmptyView(mEmptyView);
                } else {
                  mListView.setEmptyView(null);
                }
                showToast(R.string.cancel_favourite_ok);
              } else {
                // A non-zero code shows the server's own message text, and the selection is kept.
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
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.left_btn:
        finish();
        break;
      case R.id.right_btn:
        // Flips edit mode and syncs the delete button, the title text and the adapter so row
        // checkboxes appear or disappear together.
        isEdit = !isEdit;
        if (isEdit) {
          delete.setVisibility(View.VISIBLE);
          mTitleRight.setText(R.string.cancel);
        } else {
          delete.setVisibility(View.GONE);
          mTitleRight.setText(R.string.edit);
        }
        mAdapter.setEditState(isEdit);
        mAdapter.notifyDataSetChanged();
        break;
      case R.id.delete:
        // With no rows selected the tap does nothing. The dialog's buttons are wired back to this
        // same onClick, which is why btn_cancel and btn_ok appear as cases below.
        Map<Integer, Integer> editMap = mAdapter.getEditList();
        if (editMap.size() != 0) {
          tipDialog = new CommonDialog(this);
          tipDialog.setDialogType(CommonDialog.TYPE_DELETE_FAVOURITE);
          tipDialog.show();
          View btn_cancel = tipDialog.findViewById(R.id.btn_cancel);
          btn_cancel.setOnClickListener(this);
          View btn_ok = tipDialog.findViewById(R.id.btn_ok);
          btn_ok.setOnClickListener(this);
        }
        break;
      case R.id.btn_cancel:
        tipDialog.dismiss();
        break;
      case R.id.btn_ok:
        tipDialog.dismiss();
        // Maps the selected IDs back to their beans and skips IDs no longer in dataList. Each bean
        // then gets one analytics event before a single delete request is sent.
        List<BaseInfoBean> list = new ArrayList<BaseInfoBean>();
        Map<Integer, Integer> map = mAdapter.getEditList();
        for (Integer key : map.keySet()) {
          int id = map.get(key);
          for (BaseInfoBean bean : dataList) {
            if (bean.id == id) {
              list.add(bean);
              break;
            }
          }
        }
        if (list.size() > 0) {
          for (BaseInfoBean bean : list) {
            BigDataMgr.submitEvent(BigDataEvent.UN_FAVOURITE_FORM_ACTION, bean.getName());
          }
          deleteFavourite(list);
        }
        break;
    }
  }

  protected void showToast(int resId) {
    if (toast == null) {
      toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
    }
    toast.setText(resId);
    toast.show();
  }

  protected void showToast(String tip) {
    if (toast == null) {
      toast = Toast.makeText(this, tip, Toast.LENGTH_SHORT);
    }
    toast.setText(tip);
    toast.show();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Taps open a table only outside edit mode. The position indexes dataList directly, and the
    // cast holds because initData adds only TableInfoBean entries.
    if (!isEdit) {
      BaseInfoBean bean = dataList.get(position);
      TableInfoBean table = (TableInfoBean) bean;
      BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_BY_FAVOURITE, bean.name);
      Util.openTablePdf(this, table.getId(), 0);
    }
  }

  @Override
  public void showProgressDialog() {
    super.showProgressDialog();
  }

  @Override
  public void dismissProgressDialog() {
    super.dismissProgressDialog();
  }
}
