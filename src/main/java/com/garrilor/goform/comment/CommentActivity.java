/*
 * Shows the comments attached to one form or process, whose id and name arrive in the launching
 * intent, and lets the user post, reply to and praise them. Hot comments and pages of newest
 * comments load through separate requests into mHotList and mNewList, and each response rebuilds
 * mCommentList as hot followed by newest, which is the list the adapter reads. A tapped row
 * becomes the reply target held in replyComment, and scrolling that starts with an empty draft
 * clears it. Text-only comments post directly from the send button. A picture from the camera or
 * gallery is first scaled and rewritten in place, then handed with the draft to
 * CommentSendActivity, whose result resets the draft or restores it.
 */
package com.garrilor.goform.comment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.Constants;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.CommentBean;
import com.garrilor.goform.camera.CameraActivity;
import com.garrilor.goform.camera.PreviewActivity;
import com.garrilor.goform.common.DateFormat;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.BasicResponse.APIFinishCallback;
import com.garrilor.goform.net.api.AddCommentAPI;
import com.garrilor.goform.net.api.AddPraiseAPI;
import com.garrilor.goform.net.api.GetCommentsAPI;
import com.garrilor.goform.net.api.GetCommentsAPI.GetCommentsAPIResponse;
import com.garrilor.goform.net.api.GetHotCommentsAPI;
import com.garrilor.goform.net.api.GetHotCommentsAPI.GetHotCommentsAPIResponse;
import com.garrilor.goform.user.InputExpressFilter;
import com.garrilor.goform.widget.EditSelectDialog;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.display.SimpleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.utils.BitmapUtils;
import com.garrilor.sdk.utils.FetchImageUtils;
import com.garrilor.sdk.utils.FileUtils;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;
import com.garrilor.sdk.widget.PullToRefreshBase;
import com.garrilor.sdk.widget.PullToRefreshBase.OnRefreshListener2;
import com.garrilor.sdk.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for pull-to-refresh, button clicks, list scrolling and row
 * taps.
 */
public class CommentActivity extends BaseActivity implements OnRefreshListener2<ListView>, OnClickListener,
        OnScrollListener, OnItemClickListener {

    /**
     * Intent actions that pick the kind of item being commented on; getCommentType maps the
     * process action to COMMENT_TYPE_PROCESS and any other action to COMMENT_TYPE_TABLE.
     */
    public static final String ACTION_PROCESS_COMMENT = "com.garrilor.goform.action.PROCESS_COMMENT";
    public static final String ACTION_TABLE_COMMENT = "com.garrilor.goform.action.TABLE_COMMENT";
    public static final String EXTRA_ID = "com.garrilor.goform.extra.ID";
    public static final String EXTRA_NAME = "com.garrilor.goform.extra.NAME";
    /**
     * Request codes for the camera and for CommentSendActivity; any other code in onActivityResult
     * is offered to FetchImageUtils.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 0;
    public static final int REQUEST_CODE_SHOW_IMAGE = 1;

    /**
     * Upper bound in pixels on the longer side of a picked photo before it is uploaded.
     */
    private static final int IMAGE_SIZE = 1230;

    /**
     * Type codes sent with every comment request. DEFAULT_PAGE_SIZE is both the page size
     * requested and the count that signals another page may exist.
     */
    public static final String COMMENT_TYPE_TABLE = "0";
    public static final String COMMENT_TYPE_PROCESS = "1";
    public static final int DEFAULT_PAGE_SIZE = 10;

    PullToRefreshListView mListView;
    CommentAdapter mAdapter;
    EditText mEditText;
    View mFooterView;
    TextView mEmptyView;
    TextView mLeftBtn;
    TextView mRightBtn;

    FetchImageUtils mFetchImageUtil;

    String action;
    int id;
    String mCurrentUid;
    String name;

    CommentBean replyComment;

    /**
     * mCommentList is always rebuilt as mHotList followed by mNewList, so one comment can appear
     * twice as two separate objects, once in each section.
     */
    List<CommentBean> mCommentList = new ArrayList<CommentBean>();
    List<CommentBean> mHotList = new ArrayList<CommentBean>();
    List<CommentBean> mNewList = new ArrayList<CommentBean>();

    /**
     * Page number of the last newest-comments page merged into mNewList. loadedAll turns true once
     * a page returns fewer than DEFAULT_PAGE_SIZE items.
     */
    int startPage = 1;
    boolean loadedAll = false;
    /**
     * Number of the latest request for newest comments, and whether it is still pending. A response
     * to an earlier request, which a refresh has replaced, is dropped.
     */
    int commentsRequest;
    boolean loadingComments;
    int totalCount;

    /**
     * Last values reported by onScroll, kept so onScrollStateChanged can tell whether the final
     * row is showing.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentUid = GoFormApplication.getInst().getCurrentId();
        Intent intent = getIntent();
        action = intent.getAction();
        id = intent.getIntExtra(EXTRA_ID, 0);
        name = intent.getStringExtra(EXTRA_NAME);
        // Without an id there is nothing to load, so the activity closes before any view is set
        // up.
        if (id == 0) {
            finish();
        } else {
            setContentView(R.layout.activity_comments);
            findViewById(R.id.camera_btn).setOnClickListener(this);
            findViewById(R.id.send_btn).setOnClickListener(this);
            mEditText = (EditText) findViewById(R.id.comment_content);
            mListView = (PullToRefreshListView) findViewById(R.id.comment_list);
            mAdapter = new CommentAdapter();
            mFooterView = LayoutInflater.from(this).inflate(R.layout.comment_footer_view, null);
            mListView.setAdapter(mAdapter);
            mListView.setOnRefreshListener(this);
            mListView.setOnScrollListener(this);
            mListView.getRefreshableView().setHeaderDividersEnabled(true);
            mListView.getRefreshableView().setFooterDividersEnabled(true);
            mListView.setOnItemClickListener(this);
            mEmptyView = (TextView) LayoutInflater.from(this).inflate(R.layout.empty_layout, null);
            mEmptyView.setText(R.string.comment_empty);
            mLeftBtn = (TextView) findViewById(R.id.left_btn);
            mRightBtn = (TextView) findViewById(R.id.right_btn);
            // The left button shows a form or process label followed by the item name, and closes
            // the screen when tapped.
            String typeLabel = ACTION_TABLE_COMMENT.equals(action) ? getString(R.string.form) : getString(R.string.process);
            mLeftBtn.setText(typeLabel + "：" + name);
            mLeftBtn.setOnClickListener(this);
            // Hot and newest comments are requested in parallel. Whichever response arrives last
            // rebuilds mCommentList with both sections.
            loadHotComments();
            loadAllComments(false);
            // FetchImageUtils has to exist before the saved state below is restored into it.
            if (mFetchImageUtil == null) {
                mFetchImageUtil = new FetchImageUtils(this, Constants.CACHE_UPLOAD_PATH);
                mFetchImageUtil.setCallback(callback);
            }
            // After recreation, such as when the camera activity was in front, this brings back
            // the pending photo path and reply target. Otherwise the camera result would have no
            // file to read.
            if (savedInstanceState != null) {
                mCurrentPath = savedInstanceState.getString("current_path");
                replyComment = (CommentBean) savedInstanceState.getSerializable("reply_comment");
                mFetchImageUtil.onRestoreInstanceState(savedInstanceState);
            }
            mEditText.setFilters(new InputFilter[] { new InputExpressFilter() });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFetchImageUtil.onSaveInstanceState(outState);
        // Keys here must match those read back in onCreate.
        if (outState != null) {
            outState.putString("current_path", mCurrentPath);
            outState.putSerializable("reply_comment", replyComment);
        }
    }

    /**
     * Quietly does nothing when offline or when the request fails, and leaves the current hot
     * section as it is.
     */
    private void loadHotComments() {
        if (NetworkUtils.isNetworkAvaliable(this)) {
            GetHotCommentsAPI api = new GetHotCommentsAPI(id, getCommentType());
            api.setCallback(new APIFinishCallback() {
                @Override
                public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if (response != null) {
                        GetHotCommentsAPIResponse resp = (GetHotCommentsAPIResponse) response;
                        mHotList.clear();
                        mHotList.addAll(resp.list);
                        // Only the first hot comment is flagged, so the adapter shows the hot
                        // section title once, above that row.
                        if (mHotList.size() > 0) {
                            mHotList.get(0).setHotFirst(true);
                        }
                        mCommentList.clear();
                        mCommentList.addAll(mHotList);
                        mCommentList.addAll(mNewList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            APIClient.execute(api);
        }
    }

    /**
     * A refresh (loadMore false) starts again from page 1. Loading more asks for startPage + 1,
     * but startPage only advances once that page arrives. With page 2 loaded, a failed request for
     * page 3 leaves startPage at 2, so the next scroll asks for page 3 again.
     */
    private void loadAllComments(final boolean loadMore) {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            ToastUtils.showShort(this, R.string.no_networ);
        } else {
            int start = 1;
            if (loadMore) {
                start = startPage + 1;
            } else {
                startPage = start;
                loadedAll = false;
                mListView.setRefreshing();
            }
            // Numbering each request lets the callback drop a response that a later refresh has
            // replaced.
            final int request = ++commentsRequest;
            loadingComments = true;
            GetCommentsAPI api = new GetCommentsAPI(id, getCommentType(), start, DEFAULT_PAGE_SIZE);
            api.setCallback(new APIFinishCallback() {
                @Override
                public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    // A replaced request returns here, before it clears loadingComments, so the
                    // newer request still counts as pending.
                    if (request != commentsRequest) {
                        return;
                    }
                    loadingComments = false;
                    mListView.onRefreshComplete();
                    if (response != null) {
                        GetCommentsAPIResponse resp = (GetCommentsAPIResponse) response;
                        totalCount = resp.totalCount;
                        // More pages are appended to mNewList. A refresh replaces it, and only
                        // then is the first item flagged for the newest section title.
                        if (loadMore) {
                            mNewList.addAll(resp.list);
                            startPage++;
                        } else {
                            mNewList.clear();
                            mNewList.addAll(resp.list);
                            if (mNewList.size() > 0) {
                                mNewList.get(0).setNewFirst(true);
                            }
                        }
                        mCommentList.clear();
                        mCommentList.addAll(mHotList);
                        mCommentList.addAll(mNewList);
                        // The footer is removed first so it is never added twice. It is added back
                        // only when this page came back full. For 23 comments, pages return 10, 10
                        // and 3 items, so after the third page the footer is gone and loadedAll is
                        // true.
                        mListView.getRefreshableView().removeFooterView(mFooterView);
                        if (resp.list.size() == DEFAULT_PAGE_SIZE) {
                            mListView.getRefreshableView().addFooterView(mFooterView);
                            loadedAll = false;
                        } else {
                            loadedAll = true;
                        }
                        mListView.getRefreshableView().getFooterViewsCount();
                        mAdapter.notifyDataSetChanged();
                        // The empty view is set only when neither hot nor newest comments exist,
                        // and it is cleared otherwise.
                        if (mCommentList.size() == 0) {
                            mListView.setEmptyView(mEmptyView);
                        } else {
                            mListView.setEmptyView(null);
                        }
                    } else {
                        ToastUtils.showShort(CommentActivity.this, displayErrMessage);
                    }
                }
            });
            APIClient.execute(api);
        }
    }

    /**
     * Chooses a display name in order: "me" for the current user, then the nickname, then the user
     * name cut to its last four characters after a star (for example "alice12345" becomes
     * "*2345"), and finally an unknown label with the last four characters of the UUID.
     */
    private String getCommentName(CommentBean bean) {
        String name;
        if (mCurrentUid.equals(bean.getUserUUID())) {
            name = getString(R.string.me);
        } else if (!TextUtils.isEmpty(bean.getUserNickName())) {
            name = bean.getUserNickName();
        } else if (!TextUtils.isEmpty(bean.getUserName())) {
            String userName = bean.getUserName();
            if (userName.length() > 4) {
                name = "*" + userName.substring(userName.length() - 4, userName.length());
            } else {
                name = userName;
            }
        } else {
            String uuid = bean.getUserUUID();
            if (uuid.length() > 4) {
                uuid = uuid.substring(uuid.length() - 4, uuid.length());
            }
            name = getString(R.string.unkown) + "：*" + uuid;
        }
        return name;
    }

    /**
     * Binds mCommentList to rows, reusing recycled row views through ViewHolder.
     */
    class CommentAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(CommentActivity.this);

        @Override
        public int getCount() {
            return mCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_comment, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.header = (ImageView) convertView.findViewById(R.id.comment_user_header);
                holder.title = (TextView) convertView.findViewById(R.id.comment_title);
                holder.name = (TextView) convertView.findViewById(R.id.comment_name);
                holder.time = (TextView) convertView.findViewById(R.id.comment_time);
                holder.content = (TextView) convertView.findViewById(R.id.comment_content);
                holder.image = (ImageView) convertView.findViewById(R.id.comment_image);
                holder.replyLayout = convertView.findViewById(R.id.comment_reply_layout);
                holder.replyContent = (TextView) convertView.findViewById(R.id.comment_reply_content);
                holder.replyImage = (ImageView) convertView.findViewById(R.id.comment_reply_image);
                holder.praiseBtn = (Button) convertView.findViewById(R.id.comment_praise_btn);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CommentBean bean = mCommentList.get(position);
            // Only the first comment of each section has a flag set, so the title appears once per
            // section.
            if (bean.isHotFirst()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setTextColor(getResources().getColor(R.color.comment_title_hot_color));
                holder.title.setText(R.string.comment_title_hot);
            } else if (bean.isNewFirst()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setTextColor(getResources().getColor(R.color.comment_title_new_color));
                holder.title.setText(R.string.comment_title_new);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            String name = getCommentName(bean);
            holder.name.setText(name);
            holder.time.setText(DateFormat.getNowStr(bean.getCommentTime()));
            holder.content.setText(bean.getContent());

            String imageUrl = bean.getImageThumUrl();
            // The comment itself goes in the image view's tag so onImageClickListener knows which
            // full image to open.
            holder.image.setTag(bean);
            if (!TextUtils.isEmpty(imageUrl)) {
                holder.image.setVisibility(View.VISIBLE);
                // Relative paths from the server get the server address prepended; values already
                // starting with http are used as they are.
                if (!imageUrl.startsWith("http")) {
                    imageUrl = GoFormApplication.getServerIp() + imageUrl;
                }
                ImageLoader.getInstance().displayImage(imageUrl, holder.image, mImageOptions);
                holder.image.setOnClickListener(onImageClickListener);
            } else {
                holder.image.setVisibility(View.GONE);
                holder.image.setImageDrawable(null);
            }
            if (bean.getPraiseCount() > 0) {
                holder.praiseBtn.setText(bean.getPraiseCount() + " " + getString(R.string.praise));
            } else {
                holder.praiseBtn.setText(R.string.praise);
            }
            // A praised comment gets a selected, disabled button with no listener. Otherwise the
            // row position goes in the tag so onPraiseBtnClickListener can find the comment in
            // mCommentList.
            if (bean.isPraised()) {
                holder.praiseBtn.setSelected(true);
                holder.praiseBtn.setEnabled(false);
                holder.praiseBtn.setOnClickListener(null);
            } else {
                holder.praiseBtn.setSelected(false);
                holder.praiseBtn.setEnabled(true);
                holder.praiseBtn.setTag(position);
                holder.praiseBtn.setOnClickListener(onPraiseBtnClickListener);
            }
            // When the comment replies to another, that comment's author and text are shown
            // inline, along with its thumbnail if it has one.
            if (bean.getReplayComment() != null) {
                CommentBean reply = bean.getReplayComment();
                String replyName = getCommentName(reply);
                holder.replyLayout.setVisibility(View.VISIBLE);
                holder.replyContent.setText(replyName + "：" + reply.getContent());
                String url = reply.getImageThumUrl();
                holder.replyImage.setTag(reply);
                if (!TextUtils.isEmpty(url)) {
                    holder.replyImage.setVisibility(View.VISIBLE);
                    if (!url.startsWith("http")) {
                        url = GoFormApplication.getServerIp() + url;
                    }
                    ImageLoader.getInstance().displayImage(url, holder.replyImage, mImageOptions);
                    holder.replyImage.setOnClickListener(onImageClickListener);
                } else {
                    holder.replyImage.setVisibility(View.GONE);
                    holder.replyImage.setImageDrawable(null);
                }
            } else {
                holder.replyLayout.setVisibility(View.GONE);
            }
            String url = bean.getUserHeaderUrl();
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http")) {
                    url = GoFormApplication.getServerIp() + url;
                }
                ImageLoader.getInstance().displayImage(url, holder.header, mDisplayOptions);
            } else {
                holder.header.setImageResource(R.drawable.icon_userinfo_header_default);
            }
            return convertView;
        }

        /**
         * Circular avatars with a default header image, and plain thumbnails with a default
         * comment image, both cached in memory and on disk as RGB_565.
         */
        DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .showStubImage(R.drawable.icon_userinfo_header_default)
                .showImageForEmptyUri(R.drawable.icon_userinfo_header_default).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer()).showStubImage(R.drawable.icon_comment_image_default)
                .showImageForEmptyUri(R.drawable.icon_comment_image_default).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    /**
     * Child views of one comment row, found once when the row is inflated and kept in its tag.
     */
    class ViewHolder {
        ImageView header;
        TextView title;
        TextView name;
        TextView time;
        TextView content;
        ImageView image;

        View replyLayout;
        TextView replyContent;
        ImageView replyImage;
        Button praiseBtn;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Pull list view
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadHotComments();
        loadAllComments(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // CommentSendActivity has returned. The scaled photo is deleted whatever the result. On
        // success the draft and reply target are cleared and newest comments reload; otherwise any
        // text that activity sends back replaces the draft.
        case REQUEST_CODE_SHOW_IMAGE:
            FileUtils.deleteFile(mCurrentPath);
            mCurrentPath = null;
            if (resultCode == RESULT_OK) {
                mEditText.setText("");
                mEditText.setHint(R.string.comment_hint);
                loadAllComments(false);
                replyComment = null;
            } else {
                if (data != null) {
                    String content = data.getStringExtra(CommentSendActivity.EXTRA_COMMENT_CONTENT);
                    if (content != null) {
                        mEditText.setText(content);
                        mEditText.setSelection(content.length(), content.length());
                    }
                }
            }
            break;
        // CameraActivity has written to the path set in showSelectDialog, so the result goes
        // through the same callback a gallery pick uses.
        case REQUEST_CODE_TAKE_PICTURE:
            if (resultCode == RESULT_OK) {
                callback.onPickSuccessed(data, mCurrentPath);
            } else {
                callback.onPickFailed();
            }
            break;
        default:
            if (mFetchImageUtil.catchRequestCode(requestCode)) {
                mFetchImageUtil.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        case R.id.camera_btn:
            showSelectDialog(REQUEST_CODE_TAKE_PICTURE, false);
            break;
        // A comment needs at least text or a photo. replyCommentId is 0 when no reply target is
        // set.
        case R.id.send_btn:
            if (!NetworkUtils.isNetworkAvaliable(this)) {
                ToastUtils.showShort(this, R.string.no_networ);
            } else {
                String content = mEditText.getText().toString();
                if (TextUtils.isEmpty(mCurrentPath) && TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(this, R.string.input_content);
                } else {
                    int replyCommentId = replyComment == null ? 0 : replyComment.getId();
                    final View btn = v;
                    // The send button stays disabled until the request finishes, which blocks a
                    // second send of the same draft.
                    btn.setEnabled(false);
                    AddCommentAPI api = new AddCommentAPI(id, getCommentType(), replyCommentId, content, mCurrentPath);
                    api.setCallback(new APIFinishCallback() {

                        @Override
                        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                            // Nothing is touched once the activity is finishing. On success the
                            // draft, photo path and reply target are cleared and newest comments
                            // reload from page 1.
                            if (!isFinishing()) {
                                btn.setEnabled(true);
                                if (response != null) {
                                    mCurrentPath = null;
                                    mEditText.setText("");
                                    mEditText.setHint(R.string.comment_hint);
                                    hideInputMethod();
                                    loadAllComments(false);
                                    replyComment = null;
                                    ToastUtils.showShort(CommentActivity.this, R.string.comment_success);
                                } else {
                                    ToastUtils.showShort(CommentActivity.this, displayErrMessage);
                                }
                            }
                        }
                    });
                    APIClient.execute(api);
                    ToastUtils.showShort(this, R.string.comment_send);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Path of the photo being attached, set before the camera starts or taken from a gallery pick.
     * It is cleared after sending, after CommentSendActivity returns, or when a pick fails.
     */
    String mCurrentPath;
    /**
     * Shared by camera and gallery picks.
     */
    FetchImageUtils.OnPickFinishedCallback callback = new FetchImageUtils.OnPickFinishedCallback() {

        @Override
        public void onPickSuccessed(Intent data, String file) {
            // For a camera shot mCurrentPath is already set, and the gallery path given here is
            // used only when none is set.
            if (mCurrentPath == null) {
                if (file != null) {
                    mCurrentPath = file;
                }
            }
            if (!TextUtils.isEmpty(mCurrentPath)) {
                // The longer side is capped at the smaller of IMAGE_SIZE and the longer screen
                // side. On a 1080x1920 screen the cap is min(1230, 1920) = 1230; on a 480x800
                // screen it is 800.
                int screenH = getResources().getDisplayMetrics().heightPixels;
                int screenW = getResources().getDisplayMetrics().widthPixels;
                Bitmap bm = BitmapUtils.scaleBitmap(mCurrentPath, Math.min(IMAGE_SIZE, Math.max(screenW, screenH)));
                if (bm == null) {
                    ToastUtils.showShort(CommentActivity.this, R.string.pick_photo_error);
                } else {
                    // The scaled bitmap overwrites the original file and is then recycled, so only
                    // the file is passed on to CommentSendActivity, together with the current
                    // draft and reply target.
                    BitmapUtils.saveBitmap(mCurrentPath, bm);
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    CommentSendActivity.startForResult(CommentActivity.this, REQUEST_CODE_SHOW_IMAGE, action, id,
                            replyComment, mEditText.getText().toString(), mCurrentPath);
                }
            }
        }

        @Override
        public void onPickFailed() {
            mCurrentPath = null;
        }

    };

    /**
     * Builds a timestamped name from the literal IMG, the date and the time of day, ending in
     * .jpg.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".jpg";
    }

    private String getCommentType() {
        return action.equals(ACTION_PROCESS_COMMENT) ? COMMENT_TYPE_PROCESS : COMMENT_TYPE_TABLE;
    }

    /**
     * Opens the full image of the comment or reply stored in the tag. The thumbnail is looked up
     * in the memory cache by its thumbnail URL and may be null.
     */
    private OnClickListener onImageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentBean bean = (CommentBean) v.getTag();
            String url = bean.getImageUrl();
            Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(bean.getImageThumUrl());
            CommentImageActivity.start(CommentActivity.this, url, bm);
        }
    };

    private OnClickListener onPraiseBtnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvaliable(CommentActivity.this)) {
                ToastUtils.showShort(CommentActivity.this, R.string.no_networ);
            } else {
                int position = (Integer) v.getTag();
                final CommentBean bean = mCommentList.get(position);
                if (!bean.isRequestPraise) {
                    bean.isRequestPraise = true;
                    CommentBean comment = null;
                    List<CommentBean> list = null;
                    // The same comment may be a separate object in the other section, so that copy
                    // is found by id and updated along with it, keeping both rows in step.
                    if (mHotList.contains(bean)) {
                        list = mNewList;
                    } else {
                        list = mHotList;
                    }
                    for (CommentBean cb : list) {
                        if (cb.getId() == bean.getId()) {
                            comment = cb;
                            break;
                        }
                    }
                    final CommentBean twin = comment;
                    if (twin != null) {
                        twin.isRequestPraise = true;
                    }
                    AddPraiseAPI api = new AddPraiseAPI(bean.getId(), GoFormApplication.getInst().getCurrentId());
                    api.setCallback(new APIFinishCallback() {

                        @Override
                        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                            bean.isRequestPraise = false;
                            if (twin != null) {
                                twin.isRequestPraise = false;
                            }
                            if (response != null) {
                                // Praise counts are updated locally without reloading, and the
                                // twin copy takes the same count.
                                bean.setPraiseCount(bean.getPraiseCount() + 1);
                                bean.setPraised(true);
                                if (twin != null) {
                                    twin.setPraiseCount(bean.getPraiseCount());
                                    twin.setPraised(true);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showShort(CommentActivity.this, displayErrMessage);
                            }
                        }
                    });
                    APIClient.execute(api);
                }
            }
        }

    };

    /**
     * Only stores the scroll positions; acting on them waits until scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // When scrolling stops with the last row visible, the next page is requested unless
            // the last page came back short or a request is still pending.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!loadedAll && !loadingComments) {
                    loadAllComments(true);
                }
            }
        } else if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            hideInputMethod();
            if (mEditText.getText().length() == 0) {
                mEditText.setHint(R.string.comment_hint);
                this.replyComment = null;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions count the list's header views, so they are subtracted to get an index
        // into mCommentList.
        int i = position - mListView.getRefreshableView().getHeaderViewsCount();
        // Header and footer rows have no comment behind them
        if (i < 0 || i >= mCommentList.size()) {
            return;
        }
        // The tapped comment becomes the reply target. The hint names its author, and the keyboard
        // opens on the input field.
        replyComment = mCommentList.get(i);
        String format = getString(R.string.reply_comment_hint);
        String name = getCommentName(replyComment);
        mEditText.setHint(String.format(format, name));
        mEditText.requestFocus();
        showInputMethod(mEditText);
    }

    /**
     * Item 0 sends the camera a new path under the upload cache on external storage. Any other
     * choice opens the gallery through FetchImageUtils. Both paths end in the shared callback.
     */
    private void showSelectDialog(final int requestCode, final boolean crop) {
        String[] items = new String[] { getString(R.string.pick_photo_camare),
                getString(R.string.pick_photo_gallery) };
        EditSelectDialog dialog = new EditSelectDialog(this);
        dialog.setTitle(R.string.upload_photo);
        dialog.setItems(items, -1, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mCurrentPath = Environment.getExternalStorageDirectory() + "/" + Constants.CACHE_UPLOAD_PATH + "/"
                            + getPhotoFileName();
                    Intent cameraIntent = new Intent(CommentActivity.this, CameraActivity.class);
                    cameraIntent.putExtra(PreviewActivity.EXTRA_FILE_PATH, mCurrentPath);
                    startActivityForResult(cameraIntent, requestCode);
                } else {
                    mFetchImageUtil.doPickPhotoFromGallery(callback, 0, 0, crop, false);
                }
            }
        });
        dialog.show();
    }
}
