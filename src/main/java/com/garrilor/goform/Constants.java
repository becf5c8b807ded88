/*
 * Holds relative cache directory paths and server endpoint paths. The endpoint paths have no
 * leading slash, so appending one to SERVER_IP or TEST_IP, both ending in "/", gives a single
 * separator. Paths under "goformbbs/" serve comments and likes, and almost all others sit under
 * "goform/". The exception is the WeChat token URL, which is absolute.
 */
package com.garrilor.goform;

public class Constants {
	/**
	 * CACHE_DIR is a non-final static, but the paths below are concatenated once at class
	 * initialisation. For example, CACHE_IMAGE_PATH becomes
	 * "Android/data/com.garrilor.goform/image", and reassigning CACHE_DIR later does not change
	 * it.
	 */
	public static String CACHE_DIR = "Android/data/com.garrilor.goform/";
	public static String CACHE_IMAGE_PATH = CACHE_DIR + "image";
	public static String CACHE_UPLOAD_PATH = CACHE_DIR + "uploaded";
	public static String CACHE_FILE_PATH = CACHE_DIR + "files";
	public static String CACHE_FILL_FORM_PATH = CACHE_DIR + "fill";
	public static String CACHE_SHAREFILE_PATH = CACHE_DIR + "share";
	
	public static final String URL_THIRDPART_LOGIN = "goform/thirdpart/login";
	public static final String URL_PROPERTIESINFO_GETBYMKEY ="goform/propertiesinfo/getByMkey";
	public static final String URL_GET_HOT_PROCESS = "goform/homepageprocessinfo/getHomepageProcessInfo";
	
	/**
	 * Same path as URL_PUBLICUSER_GETUSER, so both names reach one endpoint.
	 */
	public static final String URL_USER_INFO = "goform/publicuser/getAllPropertyUser";
	public static final String URL_USER_UPDATE = "goform/publicuser/toUpdate1";
	public static final String URL_VALIDATE_NO = "goform/publicuser/getValidateNo";
	public static final String URL_PROCESS_INFO_DETAIL = "goform/processinfo/getProcessInfoDetailAddAddressGroup";
	public static final String URL_PROCESS_ADDRESS = "goform/addressinfo/getAddressByGroupIDInfo";
	public static final String URL_FILE_UPLOAD = "goform/publicuser/fileUpload";
	public static final String URL_EXPORT_PDF = "goform/table/exportPdf";
	public static final String URL_FILL_FORM_DATA_GET = "goform/table/getQuestion";
	public static final String URL_TABLE_MAILNOTIFY = "goform/table/mailNotifyV2";
	/**
	 * Fetches one saved answer set by id, while URL_FILL_FORM_DATA_GET fetches the questions.
	 */
	public static final String URL_Get_FILLED_FORM_DATA = "goform/answerdb/getAnswerById";
	public static final String URL_FILL_FORM_SAVE_ANSWER = "goform/table/saveAnswer";
	
	public static final String URL_SEARCH_GETKEYWORDS = "goform/search/getKeywords";
	public static final String URL_FAVORITE_GETFAVORITEINFOBYOWNERANDTYPE = "goform/favorite/getFavoriteInfoByOwnerAndType";
	public static final String URL_FAVORITE_DEL = "goform/favorite/del";
	public static final String URL_FAVORITE_DELLIST = "goform/favorite/delList";
	public static final String URL_FAVORITE_TOADD = "goform/favorite/toAdd";
	/**服务器IP地址*/
	public static final String SERVER_IP = "http://server.example/";
	/**
	 * FIRST_RELEASE, TEST and TEST_IP are mutable statics. Nothing in this class reads them; which
	 * host is used is decided where they are read.
	 */
	public static boolean FIRST_RELEASE = true;
	public static boolean TEST = false;
	public static String TEST_IP = "http://203.0.113.10/";
	/**
	 * 判断表是否被填过
	 */
	public static final String URL_IS_FILL_FORM = "goform/questiondb/getCountByID";
	/**
	 * Counts stored answers by id under answerdb, whereas URL_IS_FILL_FORM counts under
	 * questiondb.
	 */
	public static final String URL_FORM_IS_FILLED = "goform/answerdb/getCountByID";
	
	public static final String URL_GET_FILLED_FORMS = "goform/table/getFilledForms";
	/**
	 * Paths for navigating the derivation tree: sync, children, paged children, node, parent, path
	 * and root.
	 */
	public final static String URL_SYNC_DERIVATION = "goform/derivation/syncDerivation";
	public final static String URL_DERIVATION_CHILDREN = "goform/derivation/children";
	public final static String URL_DERIVATION_CHILDRENFORPAGE = "goform/derivation/childrenForPage";
	public final static String URL_DERIVATION_NODE = "goform/derivation/node";
	public final static String URL_DERIVATION_PARENT = "goform/derivation/parent";
	public final static String URL_DERIVATION_PATH = "goform/derivation/path";
	public final static String URL_DERIVATION_ROOT = "goform/derivation/root";
	
	
	/**
	 * Derivation version endpoint, kept apart from the tree-navigation paths above.
	 */
	public final static String URL_DERIVATION_VERSION = "goform/derivation/version";
	
	/**
	 * Three share variants for a derivation file: the file, its filled version and its origin
	 * file.
	 */
	public final static String URL_DERIVATION_SHAREFILE = "goform/derivation/shareFile";
	public final static String URL_DERIVATION_SHAREFILLEDFILE = "goform/derivation/shareFilledFile";
	public final static String URL_DERIVATION_SHAREORIGINFILE = "goform/derivation/shareOriginFile";
	
	/**
	 * Sample-table endpoints: the sample table itself and its table info.
	 */
	public static final String URL_SAMPLE_GETSAMPLETABLE = "goform/sample/getSampleTable";
	public static final String URL_SAMPLE_GETTABLEINFO = "goform/sample/getTableInfo";
	
	/**
	 * Homepage forms are served from the derivation service, not from the homepageprocessinfo path
	 * in URL_GET_HOT_PROCESS.
	 */
	public static final String URL_GET_HOST_FORM = "goform/derivation/getHomepage";
	
	/**
	 * 增加评论
	 */
	public static final String URL_ADD_COMMET = "goformbbs/bbs/reply";
	/**
	 * 点赞
	 */
	public static final String URL_PRAISE= "goformbbs/bbs/praise";
	/**获取评论*/
	public static final String URL_GET_COMMETS = "goformbbs/bbs/getAllReply";
	/**获取推荐评论*/
	public static final String URL_GET_HOTCOMMETS = "goformbbs/bbs/getHeatReply";
	/**获取评论数量*/
	public static final String URL_GET_COMMET_COUNT = "goformbbs/bbs/countAllReply";
	
	/**
	 * 登录
	 */
	public static final String URL_PUBLICUSER_AJAXLOGIN = "goform/publicuser/ajaxLogin";
	
	/**
	 * 注册
	 */
	public static final String URL_PUBLICUSER_TOADD = "goform/publicuser/toAdd";
	
	/**
	 * 获取用户
	 */
	public static final String URL_PUBLICUSER_GETUSER = "goform/publicuser/getAllPropertyUser";
	
	/**
	 * 获取网上服务入门和获取表单
	 */
	public static final String URL_PHONEWORDGUIDE = "goform/phoneWordGuide.jsp?pid=";
	
	/**
	 * An absolute URL ending in "?", so query parameters are appended straight after it. It is not
	 * combined with SERVER_IP.
	 */
	public static final String URL_WEIXIN_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	
	/**
	 * 获取城市信息
	 */
	public final static String URL_GET_CITY_LIST = "goform/derivation/children?id=1";
	
}
