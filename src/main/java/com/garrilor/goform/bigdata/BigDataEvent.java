/*
 * Names the analytics event ids the app uses, grouped by opening a form from each entry point,
 * opening a work flow from each entry point, sharing blank or filled tables by each channel, and
 * actions such as search, favourites, history, printing, version checks and step marking. Each
 * constant's value is the id string, and field names and values don't always agree in wording or
 * case: LOOK_OVER_WORK_FLOW_DETAIL is "show_guide_detail" and SHOW_FORM_BY_HISTORY starts with a
 * capital S. Search reports by the value. The fields are public static but not final, so any code
 * can reassign an id.
 */
package com.garrilor.goform.bigdata;

public class BigDataEvent {
	public static String SHOW_FORM_DETAIL = "show_form_detail"; // 显示表详情
	public static String TABLE_DOWNLOAD_FAILURE = "table-download-failure"; // 表格下载失败
	public static String SHOW_FORM_BY_SEARCH = "show_form_by_search"; // 搜索
	public static String SHOW_FORM_BY_CATEGORY = "show_form_by_category"; // 按类别显示表
	public static String SHOW_FORM_BY_FAVOURITE = "show_form_by_favourite"; // 从收藏页面显示表
	public static String SHOW_FORM_BY_HOT_RECOMMEND = "show_form_by_hot-recommend"; // 从热门推荐页面显示表
	/**
	 * The value mixes underscores while several sibling values use hyphens, so match it exactly.
	 */
	public static String SHOW_FORM_BY_LAST = "show_form_by_last";
	public static String SHOW_FORM_BY_WORK_FLOW = "show_form_by_work_flow"; // 从办事流程中显示表
	public static String SHOW_FORM_BY_WORK_FLOW_CATE = "show_form_by_work_flow_cate"; // 从办事流程某一类别中显示表
	public static String SHOW_FORM_BY_HISTORY = "Show_form_by_history";
	
	/**
	 * Uses a hyphenated value unlike the show_form_ group.
	 */
	public static String SHOW_FORM_IN_HOME_PAGE = "home-table-item"; // 首页点击某个表时
	
	public static String PERFORM_PRINT_FORM_ACTION = "form_print_action"; // 打印表单动作
	public static String START_FILL_INPUT_FORM = "fill_input_form"; // 启动填写表单UI
	
	public static String MORE_ACTION_IN_MAIN_PAGE = "more_action_in_main_page";// 首页点击“更多”项
	
	public static String SHOW_WORK_FLOW_BY_HOT_RECOMMEND = "show_work_flow_by_hot-recommend"; // 从热门推荐页面显示办事项
	public static String SHOW_WORK_FLOW_BY_LAST = "show_work_flow_by_last"; // 最近
	public static String SHOW_WORK_FLOW_BY_CATEGORY = "show_work_flow_by_category"; // 按类别显示办事项
	public static String SHOW_WORK_FLOW_BY_SEARCH = "Show_work_flow_by_search"; // 显示办事项从搜索页面
	public static String SHOW_WORK_FLOW_BY_FORM_PROC = "show_work_flow_by_form_proc"; // 显示办事项从表详情页面
	
	/**
	 * The value says guide rather than work flow.
	 */
	public static String LOOK_OVER_WORK_FLOW_DETAIL = "show_guide_detail";// 办事项详情
	
	/**
	 * Share ids come in pairs: each blank-table id has a filled counterpart with "-filled"
	 * appended, e.g. table-share-weixin and table-share-weixin-filled.
	 */
	public static String SHARE_TABLE_BY_SERVICE_MAIL = "table-share-service-mail";  // 通过邮件分享空白表格
	public static String SHARE_TABLE_BY_WEIXIN = "table-share-weixin"; // 通过微信分享空白表格
	public static String SHARE_TABLE_BY_WEIXIN_COF = "table-share-weixin-pyq"; // 通过朋友圈分享空白表格
	public static String SHARE_TABLE_BY_LOCAL_MAIL = "table-share-local-mail"; // 通过本地邮件应用分享空白表格
	public static String SHARE_TABLE_BY_SINA_MICROBLOG = "table-share-sina-weibo"; // 通过新浪微博分享空白表格
	public static String SHARE_FILLED_TABLE_BY_SERVICE_MAIL = "table-share-service-mail-filled"; // 通过邮件分享填写表格
	public static String SHARE_FILLED_TABLE_BY_WEIXIN = "table-share-weixin-filled"; // 通过微信分享填写表格
	/**
	 * The field says FORM while its value starts with table-share; it pairs with
	 * SHARE_TABLE_BY_WEIXIN_COF.
	 */
	public static String SHARE_FILLED_FORM_BY_WEIXIN_COF = "table-share-weixin-pyq-filled"; // 通过朋友圈分享填写表格
	public static String SHARE_FILLED_FORM_BY_LOCAL_MAIL = "table-share-local-mail-filled"; // 通过本地邮件应用分享填写表格
	public static String SHARE_FILLED_FORM_BY_SINA_MICROBLOG = "table-share-sina-weibo-filled"; // 通过新浪微博分享填写表格
	public static String SHARE_FORM_BY_LOCAL_APP = "table-share-local-app"; // 通过本地其它应用分享空白表
	public static String SHARE_FILLED_FORM_BY_LOCAL_APP = "table-share-local-app-filled"; // 通过本地其它应用分享填写后表格
	
	public static String SEARCH_FORM_BY_KEYWORD = "search_form_by_keyword"; //搜索表功能
	public static String FAVOURITE_FORM_ACTION = "favourite_form_action"; // 收藏表格
	public static String UN_FAVOURITE_FORM_ACTION = "un_favourite_form_action"; // 取消收藏表格
	public static String LOOK_OVER_FAVOURITE_ACTION = "look_over_favourite_action"; // 查看收藏夹
	public static String LOOK_OVER_HISTORY_ACTION = "look_over_history_action"; // 查看历史记录
	
	public static String CHECK_NEW_VERSION_AVAILABLE = "check_new_version_available"; // 检查是否有最新版本可用
	
	/**
	 * The field says table while its value says form.
	 */
	public static String GENERATE_FILLED_TABLE_ACTION = "generate_filled_form_action"; // 填完表后生成表（以便分享）
	
	public static String MARK_WORK_FLOW_STEP = "mark_work_flow_step"; // 标记办事流程步骤
}
