/*
 * Serializable comment record built from a server JSON object, plus local flags for paging and
 * praise requests. The JSON constructor maps the server's snake_case keys to fields and treats any
 * praised value above 0 as true. It recursively builds only the first element of "children" as
 * replayComment, so each level keeps at most one nested reply. isHotFirst, isNewFirst and
 * isRequestPraise are never read from JSON and are set only through their setters or directly.
 */
package com.garrilor.goform.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论顶级信息
 */
public class CommentBean implements Serializable {

	private static final long serialVersionUID = -1747779425382333441L;

	// 是否为最热评论第一页
	private boolean isHotFirst = false;

	// 是否为最新评论第一页
	private boolean isNewFirst = false;

	// 本地使用数据
	public boolean isRequestPraise;


	// 评论信息，服务器返回信息

	private int id;

	private String topicId;

	private String userUUID;

	private String content;

	private String userName;

	private String userNickName;

	private String userHeaderUrl;

	private long commentTime;

	// 点赞数
	private int praiseCount;

	private int reportCount;

	private int replayCount;

	private boolean praised;

	private String imageUrl;

	private String imageThumUrl;

	/**
	 * Holds only the first child reply. Null when the JSON had no children.
	 */
	private CommentBean replayComment;

	public CommentBean() {
		super();
	}

	/**
	 * Keys do not match field names: id comes from "reply_id", replayCount from "be_reply_count"
	 * and commentTime from "reply_time". Absent keys give 0 or "".
	 */
	public CommentBean(JSONObject jsonItem) {
		this.id = jsonItem.optInt("reply_id");
		this.topicId = jsonItem.optString("topic_id");
		this.userUUID = jsonItem.optString("uuid");
		this.praiseCount = jsonItem.optInt("praise_count");
		this.reportCount = jsonItem.optInt("report_count");
		this.content = jsonItem.optString("reply_content");
		this.replayCount = jsonItem.optInt("be_reply_count");
		this.commentTime = jsonItem.optLong("reply_time");
		this.imageUrl = jsonItem.optString("img_file");
		this.imageThumUrl = jsonItem.optString("img_thum_file");

		this.userName = jsonItem.optString("username");
		this.userNickName = jsonItem.optString("nickname");
		this.userHeaderUrl = jsonItem.optString("headerUrl");

		// The server sends praise as a number. Any positive value counts as praised.
		this.praised = jsonItem.optInt("praised") > 0;

		// 只取第一条回复
		JSONArray array = jsonItem.optJSONArray("children");
		// A missing or empty "children" array leaves replayComment null. The recursive call
		// applies the same first-child-only rule to deeper levels.
		if (array != null && array.length() > 0) {
			this.replayComment = new CommentBean(array.optJSONObject(0));
		}

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserUUID() {
		return userUUID;
	}

	public void setUserUUID(String userUUID) {
		this.userUUID = userUUID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHeaderUrl() {
		return userHeaderUrl;
	}

	public void setUserHeaderUrl(String userHeaderUrl) {
		this.userHeaderUrl = userHeaderUrl;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getReportCount() {
		return reportCount;
	}

	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

	public int getReplayCount() {
		return replayCount;
	}

	public void setReplayCount(int replayCount) {
		this.replayCount = replayCount;
	}

	public CommentBean getReplayComment() {
		return replayComment;
	}

	public void setReplayComment(CommentBean replayComment) {
		this.replayComment = replayComment;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageThumUrl() {
		return imageThumUrl;
	}

	public void setImageThumUrl(String imageThumUrl) {
		this.imageThumUrl = imageThumUrl;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public boolean isHotFirst() {
		return isHotFirst;
	}

	public void setHotFirst(boolean isHotFirst) {
		this.isHotFirst = isHotFirst;
	}

	public boolean isNewFirst() {
		return isNewFirst;
	}

	public void setNewFirst(boolean isNewFirst) {
		this.isNewFirst = isNewFirst;
	}

}
