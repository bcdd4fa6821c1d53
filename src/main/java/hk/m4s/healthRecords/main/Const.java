/*
 * Holds the app-wide constants (company id, SharedPreferences keys, channel identifiers, relative
 * server paths and base hosts) and static helpers for network checks, toasts, image and
 * video-frame loading, URL query handling and social sharing. Most helpers read only their
 * arguments and return a result. Sharing is the exception: showShare stores the link in the static
 * sUrl, and its ShareSDK callbacks read sUrl and the stored key once a platform is picked. On
 * success, submitShare posts the result through the app's RequestManager and clears the static
 * skey and platName when the reply code is "0". The icon-download checks pair a dash-separated
 * name list in SharedPreferences with one boolean flag per name.
 */
package hk.m4s.healthRecords.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.MediaFileManager;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Const {

    /**
     * Company id that is concatenated into APP_PATH, SHARE_URL, SHARED_PREFER_NAME, the
     * share-report URL and the comid parameter of share links. Changing it renames the preferences
     * file, so values saved under the old id are no longer read.
     */
    public final static String COMID = "B10003";

    public static final String SP_IS_AD_DOWNLOADED = "isAdDownloaded";

    public static final String SP_KEY_BIRTHDAY = "birthday";
    public static final String SP_KEY_PHONE = "phone";
    public static final String SP_KEY_NAME = "name";
    public static final String SP_KEY_NICKNAME = "nickname";
    public static final String SP_KEY_ADDRESS = "address";

    /**
     * Evaluated when the class is initialised, giving "/m4s4/B10003/".
     */
    public static final String APP_PATH = "/m4s4/" + COMID + "/";

    /**
     * Channel identifiers. None of the methods in this class read them.
     */
    public static final String CHANNEL_NAME_CAR = "M4S_CarManagerView";

    public static final String CHANNEL_NAME_REPAIR = "M4S_RepairFileView";

    public static final String CHANNEL_NAME_REPAIRS = "M4S_RepairTwoView";

    public static final String CHANNEL_NAME_REPAIRE = "M4S_CarRepaireView";

    public static final String CHANNEL_NAME_HOME = "M4S_HomePageView";

    public static final String CHANNEL_NAME_GIFT = "M4S_GiftView";

    public static final String CHANNEL_NAME_WEB = "M4S_WebView";

    public static final String CHANNEL_NAME_DIFFERENTSTORE = "M4S_DifferentStoresView";

    public static final String CHANNEL_NAME_PhotoView = "M4S_PhotoView";

    public static final String CHANNEL_NAME_UsedCarView = "M4S_UsedCarView";

    public static final String CHANNEL_NAME_QRCodeView = "M4S_QRCodeView";

    public static final String CHANNEL_NAME_RESCUE = "M4S_RescueView";
    public static final String CHANNEL_NAME_SCORE = "M4S_ScoreView";
    public static final String CHANNEL_NAME_SERVICE = "M4S_ServiceView";

    public static final String CHANNEL_NAME_USER = "M4S_UserManagerView";

    public static final String CHANNEL_NAME_CARD = "M4S_CardView";

    public static final String CHANNEL_NAME_ACTIVITY = "M4S_ActivityView";
    public static final String CHANNEL_NAME_STORES = "M4S_StoresView";
    public static final String CHANNEL_NAME_STORESTWO = "M4S_StoresTwoView";

    public static final String CHANNEL_NAME_FINANCE = "M4S_FinanceView";

    public static final String  CHANNEL_NAME_ProductView = "M4S_ProductView";//供应商商品详情

    public static final String CHANNEL_NAME_Remind = "M4S_RemindView";//新通知
    public static final String CHANNEL_NAME_OrderRepairView = "M4S_OrderRepairView";
    public static final String CHANNEL_NAME_CompanyOrderView = "M4S_CompanyOrderView";
    public static final String CHANNEL_NAME_InsuranceView = "M4S_InsuranceView";
    public static final String CHANNEL_NAME_CARHOME = "M4S_CarHomeView";
    public static final String CHANNEL_NAME_CARBUINESS = "M4S_CarBusiness";//新的首页
    public static final String CHANNE_NAME_NEWCARVIEW = "M4S_NewCarView";
    public static final String CHANNE_NAME_INSURANCERENTVIEW = "M4S_InsuranceRentView";
    public static final String CHANNE_NAME_PERSONORDERVIEW = "M4S_PersonOrderView";
    public static final String CHANNE_NAME_PUSHSET = "M4S_PushSetView";
    public static final String CHANNEL_NAME_VideoView = "M4S_VideoView";//视频
    public static final String CHANNEL_NAME_ChatView = "M4S_ChatView";//聊天


    /**
     * "m4s_icon" is the same file name that showShare passes as a literal to copyIcon and makeFile
     * for the launcher icon.
     */
    public static final String SP_APP_ICON = "m4s_icon";
    /**
     * Used by showShare as the file name for the copied ticket image when source "0" has no image
     * URL.
     */
    public static final String SP_APP_TICKET_SHARE = "ticket_share";

	/**
	 * submitShare reads the token key and sends it as the "token" form field. showShare reads the
	 * "key" entry and appends it as "&key=" to the share links of the QZone, QQ, Wechat and
	 * WechatMoments platforms.
	 */
	public static final String SP_KEY_TOKEN = "token";
	public static final String SP_KEY_VER = "ver";
	public static final String SP_KEY_KEY = "key";
	public static final String SP_KEY_URLHEAD = "logo";

	/**
	 * These entries hold dash-separated name lists that the get*ChannelNames methods split. The
	 * position of each name in its list also becomes part of its download-flag key.
	 */
	public static final String SP_CONFIG_CHANNEL_NAMES = "channel_names";
	public static final String SP_CONFIG_CARBUSINESS_CHANNEL_NAMES = "car_channel_names";
	public static final String SP_CONFIG_HOME_CHANNEL_NAMES = "home_channel_names";
	public static final String SP_CONFIG_HOME1_CHANNEL_NAMES = "home1_channel_names";
	public static final String SP_CONFIG_USER_ITEMS = "user_items";
	public static final String SP_CONFIG_CHANNEL_VALUE = "config_channel_value";
	public static final String SP_CONFIG_REPAIR_PARTS = "repair_parts";
	public static final String SP_CONFIG_HOME_CHANNEL_VALUE = "config_home_channel_value";
	public static final String SP_CONFIG_HOME1_CHANNEL_VALUE = "config_home1_channel_value";
	public static final String SP_CONFIG_REPAIR_PARTS_VALUE = "repair_parts_value";
	public static final String SP_CONFIG_SOS_VALUE = "config_sos_value";
	public static final String SP_CONFIG_SOS_TEL = "config_sos_tel";
	public static final String SP_CONFIG_SHARE_VALUE = "config_share_value";
	public static final String SP_CONFIG_SHARE_CONTENT = "config_share_content";
	public static final String SP_CONFIG_AD_VALUE = "config_ad_value";
	public static final String SP_CONFIG_TELS = "tels";
	public static final String SP_CONFIG_TELS_VALUE = "tels_value";
	public static final String SP_CONFIG_WEB_URLS_VALUE = "web_urls_value";
	public static final String SP_CONFIG_VER_URL = "config_ver_url";
	public static final String SP_CONFIG_VER_VALUE = "config_ver_name";

	public static final String SP_CONFIG_AD_FILE = "ad.png";

	public static final String SP_CONFIG_URL_TOP = "_top";
	public static final String SP_CONFIG_URL_BOTTOM = "_bottom";
	public static final String SP_CONFIG_URL_TITLE = "_title";
	public static final String SP_CONFIG_URL_URL = "_url";

	public static final String SP_CONFIG_URL_CAR_NEWS = "car_news_url";
	public static final String SP_CONFIG_URL_KNOWLEDGE = "car_knowledge_url";
	public static final String SP_CONFIG_URL_SCORE = "score_url";
	public static final String SP_CONFIG_URL_MEMBER = "member_url";
	public static final String SP_CONFIG_URL_AGREEMENT = "agreement_url";
	public static final String SP_CONFIG_URL_GUID = "user_guide_url";
	public static final String SP_CONFIG_URL_SHARE = "card_share_url";
	public static final String SP_CONFIG_URL_DAY_LUCK = "day_luck_url";

	public static final String SP_CONFIG_HOME_URL_TOP = "_home_top";
	public static final String SP_CONFIG_HOME_URL_BOTTOM = "_home_bottom";
	public static final String SP_CONFIG_HOME_URL_TITLE = "_home_title";
	public static final String SP_CONFIG_HOME_URL_URL = "_home_url";

	public static final String SP_CONFIG_HOME1_URL_TOP = "_home1_top";
	public static final String SP_CONFIG_HOME1_URL_BOTTOM = "_home1_bottom";
	public static final String SP_CONFIG_HOME1_URL_TITLE = "_home1_title";
	public static final String SP_CONFIG_HOME1_URL_URL = "_home1_url";

	/**
	 * Paths in the API_URL_ group begin with "/" and go after host plus COMID. For example,
	 * submitShare joins SERVER_HOST, "B10003" and "/share/shareActivity".
	 */
	public final static String API_URL_ADD = "/common/add";

	/**
	 * 验证码
	 */
	public final static String API_URL_GET_VERIFY_CODE = "/user/getVerifyCode";

	public final static String API_URL_GET_INFO = "/remind/info";

	public final static String API_URL_FINANCE_GET = "/finance/getFinanceSetting";
	public final static String API_URL_FINANCE_SUBMIT = "/finance/submitFinanceSetting";

	/**
	 * 获取通知列表
	 */
	public final static String API_URL_GET_NOTICE = "/notice/getNoticeList";
	/**
	 * 类消息
	 */
	public final static String API_URL_GET_NOTICES = "/remind/list";
	/**
	 * 类消息
	 */
	public final static String API_URL_GET_SUBMIT = "/remind/submit";
	
	/**
	 * 获取未读的推送条数
	 */
	public final static String API_URL_GET_UNREAD_NOTICE_COUNT = "/remind/unumber";
	
	/**
	 * 获取未读的推送条数
	 */
	public final static String API_URL_GET_UNREAD_NOTICE_COUNTs = "/notice/getUnreadNoticeCount";
	/**
	 * 点击已读通知
	 */
	public final static String API_URL_READ_NOTICE = "/notice/readNotice";
	/**
	 * SOS上传报警信息
	 */
	public final static String API_URL_SUBMIT_SOS = "/sos/submitSOSInfo";
	/**
	 * 首次启动
	 */
	public final static String API_URL_FIRST_OPEN = "/system/firstOpen";
	/**
	 * 上报push token
	 */
	public final static String API_URL_PUSH = "/user/submitPushToken";

	public final static String API_URL_PUSH_LIST = "/push/list";
	public final static String API_URL_PUSH_POSITION = "/push/pushPosition";
	public final static String API_URL_PUSH_SET = "/push/set";

	/**
	 * 编辑用户信息
	 */
	public final static String API_URL_EDIT_USER = "/user/editUserInfo";
	/**
	 * 车品牌列表
	 */
	public final static String API_URL_GET_CAR_TYPE = "/car/getCarType";
	/**
	 * 车型和年份列表
	 */
	public final static String API_URL_GET_CAR_STYLE = "/car/getCarStyle";
	/**
	 * 添加车辆
	 */
	public final static String API_URL_ADD_CAR = "/car/addCar";
	/**
	 * 用户车辆列表
	 */
	public final static String API_URL_GET_CAR = "/car/getCarList";
	/**
	 * 删除车辆
	 */
	public final static String API_URL_DEL_CAR = "/car/delCar";
	/**
	 * 修改车辆
	 */
	public final static String API_URL_EDIT_CAR = "/car/editCar";
	/**
	 * 获取用户等级列表
	 */
	public final static String API_URL_GET_USER_LEVEL = "/user/getUserLevel";
	/**
	 * 绑定手机
	 */
	public final static String API_URL_BIND = "/user/bindPhone";
	/**
	 * 获取系统配置
	 */
	public final static String API_URL_GET_CONFIG = "/system/getConfig";

	/**
	 * 获取用户积分信息
	 */
	public final static String API_URL_GET_SCORE_INFO = "/score/getScoreInfo";
	/**
	 * 获取服务站点
	 */
	public final static String API_URL_GET_STORES = "/alliance/getAllianceList";
	/**
	 * 获取积分明细
	 */
	public final static String API_URL_GET_SCORE_RECORD = "/score/getScoreRecord";
	/**
	 * 获取礼品列表
	 */
	public final static String API_URL_GET_GIFT = "/gift/getGiftList";
	/**
	 * 添加维修记录
	 */
	public final static String API_URL_ADD_REPAIR = "/repair/addRepair";
	/**
	 * 获取维修记录
	 */
	public final static String API_URL_GET_REPAIR = "/repair/getRepairList";
	/**
	 * 获取维修记录
	 */
	public final static String API_URL_GET_REPAIRS = "/repair/getRepairListData";
	/**
	 * 获取维修记录详情
	 */
	public final static String API_URL_GET_REPAIR_DETAIL = "/repair/getRepairDetail";
	/**
	 * 获取维修记录详情
	 */
	public final static String API_URL_GET_REPAIR_DETAILS = "/repair/getRepairDetailData";
	/**
	 * 获取首页
	 */
	public final static String API_URL_GET_HOME = "/wheelLife/getMainPage";

	/**
	 * 兑换礼品
	 */
	public final static String API_URL_CONVERT_GIFT = "/gift/convertGift";

	/**
	 * 电话回拨
	 */
	public final static String API_URL_CALL_TEL = "/wheelLife/callTel";
	/**
	 * 获取兑现列表
	 */
	public final static String API_URL_GET_GIFT_RECORD = "/gift/getConvertList";
	/**
	 * 获取支出列表
	 */
	public final static String API_URL_GET_PAY_RECORD = "/wallet/getPayRecord";

	/**
	 * 获取券记录
	 */
	public final static String API_URL_GET_TICKET_RECORD = "/wallet/getTicketRecord";

	/**
	 * 获取券详情
	 */
	public final static String API_URL_GET_TICKET_DETAIL = "/wallet/getTicketDetail";
	/**
	 * 获取次卡购买记录
	 */
	public final static String API_URL_GET_COUNDCARD_RECORD = "/wallet/getCountCardRecord";
	/**
	 * 获取次数卡记录详情
	 */
	public final static String API_URL_GET_COUNDCARD_RECORD_DETAIL = "/wallet/getCountCardDetail";
	/**
	 * 获取价值卡记录
	 */
	public final static String API_URL_GET_VALUECARD_RECORD = "/wallet/getMoneyCardRecord";
	/**
	 * 获取往常保养周期
	 */
	public final static String API_URL_GET_REPAIR_CYCLE = "/repair/getCareCycle";
	/**
	 * 获取往常保养周期
	 */
	public final static String API_URL_GET_REPAIR_CYCLES = "/repair/searchCareCycle";

	public final static String API_URL_ADD_REPAIRS = "/repair/addRepairData";
	
	/**
	 * 获取活动列表
	 */
	public final static String API_URL_GET_ACTIVITY_LIST = "/activity/getActivityList";
	/**
	 * 参加活动
	 */
	public final static String API_URL_SIGN_ACTIVITY = "/activity/signActivity";
	
	/**
	 * 参加活动
	 */
	public final static String API_URL_JOIN_ACTIVITY_SIGN = "/activity/joinSignUpActivity";
	/**
	 * 参加活动
	 */
	public final static String API_URL_JOIN_ACTIVITY_GET = "/activity/joinGetActivity";
	/**
	 * 参加活动
	 */
	public final static String API_URL_JOIN_ACTIVITY_PAY = "/activity/joinPayActivity";
	/**
	 * 获取活动记录
	 */
	public final static String API_URL_GET_ACTIVITY_RECORD = "/activity/getActivityRecord";
	
	/**
	 * 视频上传
	 */
	  public final static String API_URL_VIDEO_SEND = "/video/send";
		/**
		 * IM上传
		 */
		  public final static String API_URL_VIDEO_IMSENDID = "/video/imSendId";

	public final static String API_URL_IM_ADVISERINFO = "/im/adviserInfo";
	public final static String API_URL_IM_ADVISERLIST = "/im/adviserList";
	public final static String API_URL_IM_BINDADVISER = "/im/bindAdviser";
	public final static String API_URL_IM_EVALUATIONrESULT = "/im/evaluationResult";
	public final static String API_URL_IM_PAYRESULT = "/im/payResult";
	public final static String API_URL_IM_SENDEVALUATION = "/im/sendEvaluation";
	public final static String API_URL_IM_USERINFO = "/im/userInfo";

	/**
	 * 获取服务时间
	 */
		  public final static String API_URL_ORDER_GETTime= "/order/getTime";
		  /**
		   * Resolves to the same path as API_URL_ORDER_GETTime, so either constant reaches the
		   * same endpoint.
		   */
		  public final static String API_URL_ORDER_GETTimes= "/order/getTime";
	
	/**
	 * 获取保养信息
	 */
	 public final static String API_URL_ORDER_UNKEEPLIST = "/order/upkeepList";
	 public final static String API_URL_ORDER_UNKEEPLISTs = "/company/orderParts";
	/**
	 * 提交订单
	 */
	 public final static String API_URL_ORDERCAR_ADD = "/ordercar/add";//汽车订单
	 public final static String API_URL_ORDER_ADD = "/order/add";//普通订单
	 public final static String API_URL_ORDER_ADDs = "/company/orderSubmit";
	/**
	 * 服务中心
	 */
	 public final static String API_URL_ORDER_SERVERLIST = "/order/serverList";
	 public final static String API_URL_ORDER_SERVERLISTs = "/company/orderService";
	 
	 /**
	  * 个人订单
	  */
	 public final static String API_URL_ORDER_ORDERList = "/order/orderList";//普通订单列表
	 public final static String API_URL_ORDER_ORDERLists = "/company/myOrderList";
	/**
	 * 订单修改
	 */
	 public final static String API_URL_ORDER_EDIT = "/order/edit";
	 public final static String API_URL_ORDER_EDITs = "/company/orderCancel";
	
	 /**
	  * 公司排行列表
	  */
	 public final static String API_URL_GET_RANKLIST = "/company/ranklist";

	 /**
	  * 支付
	  */
	 public final static String API_URL_PAY_SUBMIT = "/pay/submitOrder";
	 public final static String API_URL_PAY_SUBMITMY = "/pay/submitOrderList";

	 /**
	  * 相册
	  */
	 public final static String API_URL_PHOTO_PHOTOLISTt = "/photo/photoList";
	 public final static String API_URL_PHOTO_TAGLIST = "/photo/tagList";
	 
	 /**
	  * 车商城的路径
	  */
	  public final static String API_URL_SHOP_INDEX = "/shop/index";
	  public final static String API_URL_SHOP_TAGLIST = "/shop/tagList";
	  public final static String API_URL_SHOP_GOODLIST = "/shop/goodsList";
	  public final static String API_URL_SHOP_CARLIST = "/shop/cartList";
	  public final static String API_URL_SHOP_CAREDIT = "/shop/cartEdit";
	  
	  /**
	   * 新车模块
	   */
	  public final static String API_URL_NEWCAR = "/newcar/params"; // 新车筛选列表
	  public final static String API_URL_NEWCAR_LIST = "/newcar/list"; // 新车分页列表
	  public final static String API_URL_NEWCAR_SEARCH = "/newcar/search"; // 新车搜索
	  
	  /**
	   * 保险模块
	   */
	  public final static String API_URL_INSURANCE_TAGLIST = "/insurance/tagList"; // 保险标签列表
	  public final static String API_URL_INSURANCE_INSURANCELIST = "/insurance/insuranceList"; // 保险分页列表
	  public final static String API_URL_INSURANCE_ADD = "/insurance/add"; // 提交保险订单
	  
	  /**
	   * 二手车模块
	   */
	  public final static String API_URL_SECONDCAR_TAGLIST = "/secondCar/tagList"; // 二手车标签列表
	  public final static String API_URL_SECONDCAR_CARLIST = "/usedcar/list"; // 二手车列表
	  public final static String API_URL_SECONDCAR_ADDCAR = "/secondCar/addCar"; // 提交二手车订单
	  
	  /**
	   * 租赁模块
	   */
	  public final static String API_URL_LEASE_TAG = "/lease/tag"; // 租赁标签列表
	  public final static String API_URL_LEASE_LIST = "/lease/list"; // 租赁分页列表
	  public final static String API_URL_LEASE_OUT = "/lease/out"; // 提交租赁订单
	  
	  public final static String API_URL_REPAIR_SEARCHcOMPANYlIST="/repair/searchCompanyList";
		public static final String API_URL_COMPLAIN_ADD = "/complain/add";
		public static final String API_URL_COMPLAIN_APPRAISE = "/appraise/params";
		public static final String API_URL_COMPLAIN_APPRAISE_ADD = "/appraise/add";
		public static final String API_URL_COMPLAIN_LIST = "/complain/list";
		public static final String API_URL_COMPLAIN_TAGLIST = "/complain/tagList";
		public static final String API_URL_COMPLAIN_RESULT = "/complain/result";

		/**
		 * Unlike the API_URL_ group, these paths have no leading slash. To get exactly one
		 * separator, the base they are joined to must end in "/", as PATH and SERVER_HOSTS do.
		 */
		public static final String BrandList = "PhoneByData/brandList";
		public static final String WorkTypeList = "PhoneByData/workTypeList";
		public static final String BingIM = "CarPhoneByData/bingIM";
		public static final String GetSysConfig = "CarPhoneByData/getSysConfig";
		public static final String GETPROVINCE = "PhoneByData/provinceCityAreaList";
		public static final String LoreList = "CarPhoneByData/loreList"; //课程列表
		public static final String LoreInfo = "CarPhoneByData/loreInfo";//课程明细列表
		//问答社区
		public static final String QuestionList = "CarPhoneByData/questionList";//列表查询
		public static final String QuestionInfo = "CarPhoneByData/questionInfo";//添加问题
		public static final String QuestionReply = "CarPhoneByData/questionReply";//问题回答
		public static final String QuestionDetailed = "CarPhoneByData/questionDetailed";//回答明细
		public static final String QuestionReplyDel = "CarPhoneByData/questionReplyDel";//删除回答
		public static final String QuestionReplyList = "CarPhoneByData/questionReplyList";//回复列表
		public static final String QuestionRead = "CarPhoneByData/questionRead";//标记已读
		public static final String QuestionQuick = "CarPhoneByData/questionQuick";
		//积分排行榜
		public static final String UserInfo = "CarPhoneByData/userInfo"; //用户信息
		public static final String UserRackingList = "CarPhoneByData/userRackingList";//积分排行榜
		public static final String UserFollowLog = "CarPhoneByData/userFollowLog";
		//大家顾车模块接口
		public static final String CarUserInfo = "CarPhoneByData/carUserInfo";
		public static final String CarFriendInfoByCarUserInfo = "CarPhoneByData/carFriendInfoByCarUserInfo"; //圈子基础信息
		public static final String CarFriendInfoList = "CarPhoneByData/carFriendInfoList"; //好友圈列表
		public static final String CarFriendInfoAdd = "CarPhoneByData/carFriendInfoAdd"; //创建好友圈
		public static final String CarFollowUserAdd = "CarPhoneByData/carFollowUserAdd"; //关注好友
		public static final String CarFriendUserCenterEdit = "CarPhoneByData/carFriendUserCenterEdit"; //好友编缉
		public static final String CarUserInfoFriendSubjectList = "CarPhoneByData/carUserInfoFriendSubjectList"; //好友详情
		/**
		 * Holds the same path as CarMySubjectList below, so both names call the same endpoint.
		 */
		public static final String CarFriendUserCenter = "CarPhoneByData/carMySubjectList"; //我的首页
		public static final String CarSubjectList = "CarPhoneByData/carSubjectList"; //帖子列表
		public static final String CarMySubjectList = "CarPhoneByData/carMySubjectList"; //我的帖子
		public static final String CarSubjectGoodList = "CarPhoneByData/carSubjectGoodList"; //点赞列表
		public static final String CarSubjectReplyList = "CarPhoneByData/carSubjectReplyList"; //回复列表
		public static final String CarSubjectReply = "CarPhoneByData/carSubjectReply"; //回复
		public static final String CarSubjectDel = "CarPhoneByData/carSubjectDel"; //取消帖子
		public static final String CarNewsList = "CarPhoneByData/carNewsList"; //新闻列表
		public static final String CarSubjectTypeList = "CarPhoneByData/carSubjectTypeList"; //标签
		public static final String CarReadNews = "CarPhoneByData/carReadNews"; //已读  
		public static final String CarFriendInfoPeopleDel="CarPhoneByData/carFriendInfoPeopleDel";//踢人
		public static final String CarFriendInfoPeopleList="CarPhoneByData/carFriendInfoPeopleList";//踢人列表
		public static final String CarMySubjectReplyList="CarPhoneByData/carMySubjectReplyList";//回复
		public static final String CarMySubjectReplyDel="CarPhoneByData/carMySubjectReplyDel";//删除回复
		public static final String CarTaskList="CarPhoneByData/carTaskList";//接受任务列表
		public static final String CarOnlineCheckTask="CarPhoneByData/carOnlineCheckTask";//接受任务
		public static final String CarOnlineCreateTask="CarPhoneByData/carOnlineCreateTask";//任务交任务
		public static final String CarUserFriendLogList="CarPhoneByData/carUserFriendLogList";//转移加入列表
		public static final String CarFriendInfoByKey="CarPhoneByData/carFriendInfoByKey";//通过Key获取车友圈信息
		public static final String CarUserFriendDel="CarPhoneByData/carUserFriendDel";//踢出用户 
		public static final String CarTaskComplaint="CarPhoneByData/carTaskComplaint";//不满意提交   
		public static final String CarOnDoorCheckTask="CarPhoneByData/carOnDoorCheckTask";//上门查询  
		public static final String CarOnDoorPayTask="CarPhoneByData/carOnDoorPayTask";//上门付款      
		public static final String CarOnDoorApplyRefund="CarPhoneByData/carOnDoorApplyRefund";  //上门申请退款  
		public static final String CarOnDoorCreateTask="CarPhoneByData/carOnDoorCreateTask";  //上门创建任务   
		public static final String CarOnDoorTaskReach="CarPhoneByData/carOnDoorTaskReach";    //上门任务到达
		public static final String CarOnDoorReadReport="CarPhoneByData/carOnDoorReadReport";  //上门查看报告
		public static final String ShowTaskLine="CarPhoneByData/showTaskLine";//任务进度   
		public static final String CarUserFriendTransfer="CarPhoneByData/carUserFriendTransfer";  //转移用户    
		public static final String UserFriendLogAdd="CarPhoneByData/userFriendLogAdd";//转移半部到其他圈子    
		public static final String CarFriendInfoDisband="CarPhoneByData/carFriendInfoDisband";//解散圈子    
		public static final String CarFreeTalkOver="CarPhoneByData/carFreeTalkOver";//免费结束     
		public static final String CarCreateSubject="CarPhoneByData/carCreateSubject";  //创建帖子   
		public static final String CarSubjectIsGood="CarPhoneByData/carSubjectIsGood";//点赞    
		public static final String CarTaskOver="CarPhoneByData/carTaskOver";//任务结束   
		public static final String CarSubjectTop="CarPhoneByData/carSubjectTop";  //置顶     
		public static final String CarFriendInfoByCarUserInfoDel="CarPhoneByData/carFriendInfoByCarUserInfoDel";//删除圈子     
		public static final String CarFriendAndSubjectList="CarPhoneByData/carFriendAndSubjectList";//创见帖子选择圈子     
		public static final String CarCheckFriendLog="CarPhoneByData/carCheckFriendLog";//查询是否解散     
		public static final String ComplaintList="CarPhoneByData/carComplaintList";//投诉分页列表     
		public static final String ComplaintTypeList="PhoneByData/complaintList";//投诉类型列表     
		public static final String ComplaintAdd="CarPhoneByData/complaintAdd";//添加投诉   	
		public static final String ComplaintInfo="CarPhoneByData/complaintInfo";//投诉详情     
		
	public static final String Title = "M4S4";

	/**
	 * Not final, so any class can change this shared value at runtime, and the change is visible
	 * everywhere.
	 */
	public static int TIME_OUT = 10000;

	/**
	 * ORDER and ORDER_TIME are also mutable statics that all callers in the process share.
	 */
	public static int ORDER = 3;

	public static float ORDER_TIME = 1;

	public static final String ACCOUNT_REMOVED = "account_removed";

	/**
	 * A compile-time constant, so code guarded by it is fixed when the app is built.
	 */
	public static final boolean DEBUG = true;

	/**
	 * Ends in "/" so that COMID can follow it directly, as in submitShare's request URL.
	 */
	public static final String SERVER_HOST = "http://img.vendor.example:20008/server/";
	public static final String SERVER_HOSTS = "http://203.0.113.10:9001/ycyd-interface/";

	/**
	 * Unlike the final hosts above, this base can be reassigned at runtime, and every later reader
	 * sees the new value.
	 */
	public static String PATH = "http://tech.service.example/tech-interface/";

	public static final String API_URL_UPLOAD = "http://img.vendor.example/upload/uploadServlet.do";

	public static final String API_URL_UPLOAD_VIDEO = "http://img.vendor.example/upload/videoServlet.do";

	public static final float CAR_ICON_LENGTH = 18.3F;

	public static final float CAR_PARTS_ICON_LENGTH = 25.0F;

	public static final float CHANNEL_ICON_LENGTH = 17.0F;

	public static final float WEATHER_ICON_LENGTH = 25.0F;

	/**
	 * Private, so only submitShare in this class uses it to build the share-report URL.
	 */
	private static final String API_URL_SHARE = "/share/shareActivity";

	/**
	 * 分享结果反馈
	 */
	public static final String API_URL_SHARE_RESULT = "/share/shareResult";

	/**
	 * Built once when the class is initialised, with COMID placed between the html folder and
	 * "/index.shtml".
	 */
	public static final String SHARE_URL = "http://appstore.distributor.example/m4s_v4/html/"
			+ COMID + "/index.shtml";

	/**
	 * Suffixes that other code combines with channel names. For the *_DOWNLOADED ones, the
	 * *IconsDowned checks build the key as name, then list index, then suffix.
	 */
	public static final String CHANNEL_ICON = "_icon.png";

	public static final String CHANNEL_ICON_DOWNLOADED = "_icon_download";

	public static final String CHANNEL_LABEL = "_label";

	public static final String CHANNEL_HOME_LABEL = "_home_label";

	public static final String CHANNEL_HOME1_LABEL = "_home1_label";

	/**
	 * The car list's download flag. With names "a-b" the keys are "a0_car_icon_download" and
	 * "b1_car_icon_download".
	 */
	public static final String CAR_CHANNEL_ICON = "_car_icon.png";

	public static final String CAR_CHANNEL_ICON_DOWNLOADED = "_car_icon_download";

	public static final String HOME_CHANNEL_ICON = "_home_icon.png";

	public static final String HOME_CHANNEL_ICON_DOWNLOADED = "_home_icon_download";

	public static final String HOME1_CHANNEL_ICON = "_home1_icon.png";

	public static final String HOME1_CHANNEL_ICON_DOWNLOADED = "_home1_icon_download";

	public static final String INIT_VER ="4.0";

	/**
	 * Sent as the "device_type" form field in submitShare.
	 */
	public static final String DEVICE_TYPE = "20";

	// The app's own broadcasts (dilog, dilogs, oks, serverSelect, search) are sent and received with this permission;
	// the manifest declares it at signature level, so no other app can send or receive them.
	public static final String BROADCAST_PERMISSION = "hk.m4s.healthRecords.permission.BROADCAST";
	

	/**
	 * 聊天系统
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

	public static final String CHAT_ROBOT = "item_robots";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	/**
	 * Evaluates to "B10003_m4s4_sp", so the preferences file name depends on COMID.
	 */
	public static final String SHARED_PREFER_NAME = COMID + "_m4s4_sp";

	/**
	 * Both screen dimensions stay 0 until some code assigns them, so readers must not rely on them
	 * before that.
	 */
	public static int scrWidth;

	public static int scrHeight;
	/**
	 * Uses the application context so the result does not depend on the Activity's lifetime. It
	 * returns false when there is no ConnectivityManager or no network entries. Otherwise it
	 * returns true at the first entry whose state is CONNECTED, in array order. Being connected
	 * says nothing about whether the internet can actually be reached.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					// Prints every entry's state and type that it checks before a match. Entries
					// after the first CONNECTED one are neither printed nor checked.
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Uses the short duration. The caller must be on a thread that can show a Toast.
	 */
	public static void showToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns whatever the current Wi-Fi connection info reports as the MAC address. The value can
	 * differ by platform level and is not a stable device id.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * True only when the saved list has at least one name and every name's flag is true. For
	 * "a-b", both "a0_icon_download" and "b1_icon_download" must be set. A missing list gives
	 * false, and so does a list of only dashes such as "--", which splits to an empty array.
	 */
	public static boolean channelIconsDowned(SharedPreferences sp) {
		String[] channelNames = Const.getChannelNames(sp);
		if (channelNames == null || channelNames.length == 0) {
			return false;
		}
		for (int i = 0; i < channelNames.length; i++) {
			// The index is part of the key, so a name that appears twice in the list needs two
			// separate flags, for example "x0…" and "x1…".
			if (!sp.getBoolean(channelNames[i] + i
					+ Const.CHANNEL_ICON_DOWNLOADED, false)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as channelIconsDowned, applied to the home list with the "_home_icon_download"
	 * suffix. A missing or empty list returns false.
	 */
	public static boolean homeChannelIconsDowned(SharedPreferences sp) {
		String[] channelNames = Const.getHomeChannelNames(sp);
		if (channelNames == null || channelNames.length == 0) {
			return false;
		}
		for (int i = 0; i < channelNames.length; i++) {
			if (!sp.getBoolean(channelNames[i] + i
					+ Const.HOME_CHANNEL_ICON_DOWNLOADED, false)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as the home check, applied to the home1 list with the "_home1_icon_download"
	 * suffix.
	 */
	public static boolean home1ChannelIconsDowned(SharedPreferences sp) {
		String[] channelNames = Const.getHome1ChannelNames(sp);
		if (channelNames == null || channelNames.length == 0) {
			return false;
		}
		for (int i = 0; i < channelNames.length; i++) {
			if (!sp.getBoolean(channelNames[i] + i
					+ Const.HOME1_CHANNEL_ICON_DOWNLOADED, false)) {
				return false;
			}
		}
		return true;
	}

	/** True also when no car business list is configured: there is nothing to download. */
	public static boolean carChannelIconsDowned(SharedPreferences sp) {
		// Unlike the other three checks, an empty array falls through the loop and returns true. A
		// stored empty string splits to one empty name, so the check needs the flag
		// "0_car_icon_download".
		String[] channelNames = Const.getCarChannelNames(sp);
		if (channelNames == null) {
			return true;
		}
		for (int i = 0; i < channelNames.length; i++) {
			if (!sp.getBoolean(channelNames[i] + i
					+ Const.CAR_CHANNEL_ICON_DOWNLOADED, false)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null when the key is absent. String.split drops trailing empty pieces, so "a-b-"
	 * gives ["a","b"] while "a--b" keeps an empty middle name: ["a","","b"].
	 */
	public static String[] getChannelNames(SharedPreferences sp) {
		String strNames = sp.getString(Const.SP_CONFIG_CHANNEL_NAMES, null);
		if (strNames != null) {
			return strNames.split("-");
		} else {
			return null;
		}
	}

	/**
	 * Same splitting rule as getChannelNames, applied to the car business list.
	 */
	public static String[] getCarChannelNames(SharedPreferences sp) {
		String strNames = sp.getString(
				Const.SP_CONFIG_CARBUSINESS_CHANNEL_NAMES, null);
		if (strNames != null) {
			return strNames.split("-");
		} else {
			return null;
		}
	}

	/**
	 * Same splitting rule, applied to the home list. Its order sets the index part of the home
	 * download-flag keys.
	 */
	public static String[] getHomeChannelNames(SharedPreferences sp) {
		String strNames = sp.getString(Const.SP_CONFIG_HOME_CHANNEL_NAMES,
				null);
		if (strNames != null) {
			return strNames.split("-");
		} else {
			return null;
		}
	}
	
	/**
	 * Same splitting rule, applied to the home1 list.
	 */
	public static String[] getHome1ChannelNames(SharedPreferences sp) {
		String strNames = sp.getString(Const.SP_CONFIG_HOME1_CHANNEL_NAMES,
				null);
		if (strNames != null) {
			return strNames.split("-");
		} else {
			return null;
		}
	}

	/**
	 * Maps 1 to 7 to a weekday name, starting with Sunday at 1, the numbering Calendar.DAY_OF_WEEK
	 * uses. Any other number returns null, so callers that display the result must handle null.
	 */
	public static String getEnglishWeek(int num) {
		String week = null;
		switch (num) {
		case 1:
			week = "星期日";
			break;
		case 2:
			week = "星期一";
			break;
		case 3:
			week = "星期二";
			break;
		case 4:
			week = "星期三";
			break;
		case 5:
			week = "星期四";
			break;
		case 6:
			week = "星期五";
			break;
		case 7:
			week = "星期六";
			break;

		default:
			break;
		}
		return week;
	}

	// 获取URL参数到MAP
	public static Map<String, Object> getUrlParams(String url) {
		// A blank input gives an empty map. Each "&" piece is kept only if splitting on "=" yields
		// exactly two parts. So "a=1&b&c=x=y&d=" gives only {a=1}: "b" has one part, "c=x=y" has
		// three, and "d=" has one because split drops the trailing empty part. Later duplicate
		// keys overwrite earlier ones, and values are not URL-decoded.
		Map<String, Object> map = new HashMap<String, Object>(0);
		if (StringUtils.isBlank(url)) {
			return map;
		}
		String[] params = url.split("&");
		for (int i = 0; i < params.length; i++) {
			String[] p = params[i].split("=");
			if (p.length == 2) {
				map.put(p[0], p[1]);
			}
		}
		return map;
	}
	/**
	 * Initialises ShareSDK, sets up a one-key share panel and shows it. source must not be null
	 * because equals is called on it. source "1" gets no per-platform customisation. For other
	 * sources, a callback rebuilds the parameters for each chosen platform. A completed share
	 * reports back through submitShare using the platform name.
	 */
	public static void showShare(final Context context,
			final MyApplication app, final String source, String url,
			final String imgUrl, final String title, final String id) {
		ShareSDK.initSDK(context);
		final OnekeyShare oks = new OnekeyShare();
		// The customise callback reads the static sUrl when the user picks a platform, not the url
		// argument, so it uses the url from the most recent showShare call.
		sUrl = url;
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(context.getString(R.string.app_name));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(sUrl);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(sUrl);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSiteUrl(sUrl);
		// text是分享文本
		oks.setText(title);
		// Picks the image. Source "0" uses imgUrl if it is non-empty, otherwise the copied ticket
		// image. Source "1" always uses the launcher icon. Any other source uses the launcher icon
		// if source is "10" or imgUrl is null, uses imgUrl if it is non-empty, and falls back to
		// the launcher icon for an empty string.
		if(source.equals("0")){
			if (imgUrl != null
					&& !imgUrl.equals("")) {
				oks.setImageUrl(imgUrl);
			}else{
				// copyIcon writes only when the file is missing, so repeated shares reuse files
				// already on disk.
				copyIcon(context,R.drawable.ic_launcher, "m4s_icon");
				copyIcon(context,R.drawable.ticket_share, SP_APP_TICKET_SHARE);
				// makeFile gets the same "0" and name that copyIcon used to check for and write
				// the file, so the path points at the copied image.
				File file = MediaFileManager.makeFile(context, "0",
						SP_APP_TICKET_SHARE);
				oks.setImagePath(file.getAbsolutePath());
			}
		}else if(source.equals("1")){
			copyIcon(context,R.drawable.ic_launcher, "m4s_icon");
			File file = MediaFileManager.makeFile(context, "0",
					"m4s_icon");
			oks.setImagePath(file.getAbsolutePath());
		}else{
			if (source.equals("10") || imgUrl == null) {
				copyIcon(context,R.drawable.ic_launcher,"m4s_icon");
				File file = MediaFileManager.makeFile(context, "0",
						"m4s_icon");
				oks.setImagePath(file.getAbsolutePath());
			} else {
				if (imgUrl != null
						&& !imgUrl.equals("")) {
					oks.setImageUrl(imgUrl);
				}else{
					copyIcon(context,R.drawable.ic_launcher,"m4s_icon");
					File file = MediaFileManager.makeFile(context, "0",
							"m4s_icon");
					oks.setImagePath(file.getAbsolutePath());
				}
			}
		}
		oks.setComment("用起来真不错");
		oks.setSite(context.getString(R.string.app_name));
		// Each outcome shows a toast. Only onComplete reports to the server, sending the chosen
		// platform's name as share_type.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				showToast(context, "分享失败：" + arg2.toString());
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				showToast(context, "分享成功");
				// Passes the static skey, whose current value is what gets sent.
				submitShare(context, app, source, id, arg0.getName(), skey);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				showToast(context, "取消分享");
			}
		});
		if(!source.equals("1")){
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					paramsToShare.setTitle(context.getString(R.string.app_name));
					paramsToShare.setText(title);
					if(source.equals("0")){
						if (imgUrl != null
								&& !imgUrl.equals("")) {
							oks.setImageUrl(imgUrl);
						}else{
							copyIcon(context,R.drawable.ic_launcher, "m4s_icon");
							copyIcon(context,R.drawable.ticket_share, SP_APP_TICKET_SHARE);
							File file = MediaFileManager.makeFile(context, "0",
									SP_APP_TICKET_SHARE);
							oks.setImagePath(file.getAbsolutePath());
						}
					}else if(source.equals("1")){
						copyIcon(context,R.drawable.ic_launcher, "m4s_icon");
						File file = MediaFileManager.makeFile(context, "0",
								"m4s_icon");
						paramsToShare.setImagePath(file.getAbsolutePath());
					}else{
						if (source.equals("10") || imgUrl == null) {
							copyIcon(context,R.drawable.ic_launcher,"m4s_icon");
							File file = MediaFileManager.makeFile(context, "0",
									"m4s_icon");
							paramsToShare.setImagePath(file.getAbsolutePath());
						} else {
							if (imgUrl != null
									&& !imgUrl.equals("")) {
								paramsToShare.setImageUrl(imgUrl);
							}else{
								copyIcon(context,R.drawable.ic_launcher,"m4s_icon");
								File file = MediaFileManager.makeFile(context, "0",
										"m4s_icon");
								paramsToShare.setImagePath(file.getAbsolutePath());
							}
							
						}
					}
					// For the four named platforms the link becomes sUrl + "&key=" + stored key +
					// "&type=" + platform + "_share" + "&comid=" + COMID. For example, "x?id=5"
					// with key "k" on Wechat gives "x?id=5&key=k&type=Wechat_share&comid=B10003".
					// Because "&" is appended, sUrl must already contain a query string. A missing
					// key is concatenated as the text "null".
					if ("QZone".equals(platform.getName())) {
						platName = platform.getName();
						 shareUrls = sUrl + "&key="
								+ app.sp.getString(Const.SP_KEY_KEY, null)
								+ "&type=" + platform.getName() + "_share"
								+ "&comid=" + COMID;
		         		paramsToShare.setTitleUrl(shareUrls);
		         		paramsToShare.setUrl(shareUrls);
		         		paramsToShare.setSiteUrl(shareUrls);
		         		paramsToShare.setSite(context.getString(R.string.app_name));
		         		paramsToShare.setComment("用起来真不错");
		      }else if("QQ".equals(platform.getName())){
		      		platName = platform.getName();
		      		shareUrls = sUrl + "&key="
							+ app.sp.getString(Const.SP_KEY_KEY, null)
							+ "&type=" + platform.getName() + "_share"
							+ "&comid=" + COMID;
		      		paramsToShare.setTitleUrl(shareUrls);
		      }else if("Wechat".equals(platform.getName())){
		      		platName = platform.getName();
		      		shareUrls = sUrl + "&key="
							+ app.sp.getString(Const.SP_KEY_KEY, null)
							+ "&type=" + platform.getName() + "_share"
							+ "&comid=" + COMID;
				         paramsToShare.setUrl(shareUrls);
				    paramsToShare.setShareType(4);
		      }else if("WechatMoments".equals(platform.getName())){
		      		platName = platform.getName();
		      		shareUrls = sUrl + "&key="
							+ app.sp.getString(Const.SP_KEY_KEY, null)
							+ "&type=" + platform.getName() + "_share"
							+ "&comid=" + COMID;
				         paramsToShare.setUrl(shareUrls);
				    paramsToShare.setShareType(4);
		      }
			}
			});
		}

		// 启动分享GUI
		oks.show(context);
		
	}
	/**
	 * Copies a raw resource to the app's file store under "0"/path unless the file is already
	 * there. The buffer is sized from available() and filled with a single read. An IOException is
	 * printed and leaves nothing written. The stream is closed in every case.
	 */
	public static void copyIcon(Context context,int resId,String path) {
		if(!MediaFileManager.fileExists(context, "0", path)){
			InputStream is = context.getResources().openRawResource(resId);
			byte[] b;
			try {
				b = new byte[is.available()];
				is.read(b);
				MediaFileManager.writeFile(context, "0",
						path, b);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * sUrl and shareUrls are package-visible statics. showShare and its callback overwrite them on
	 * each share.
	 */
	static String sUrl;
	/**
	 * platName is set when a platform's link is built and reset to "" after a report that returns
	 * code "0".
	 */
	private static String platName = "";
	/**
	 * Sent as the "skey" JSON field in every share report and reset to "" when the server answers
	 * with code "0".
	 */
	private static String skey = "";
	static String shareUrls;
	/**
	 * Posts form fields device_type, token and jsonText to SERVER_HOST + COMID + API_URL_SHARE.
	 * jsonText is a JSON object holding source, keycode, share_type and skey. The listener clears
	 * platName and skey on code "0" and logs every reply. Network errors are only printed.
	 */
	private static void submitShare(Context context,MyApplication app,String source,
			String id, String share_type, String skeys) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", DEVICE_TYPE);
		map.put("token",
				app.sp.getString(Const.SP_KEY_TOKEN, null));
		JSONObject text = new JSONObject();
		try {
			text.put("source", source);
			// Sources "1", "13" and "14" send no keycode. For example, source "13" shared to QQ
			// sends {"source":"13","share_type":"QQ","skey":""} while skey is empty.
			if(source.equals("1") || source.equals("13") || source.equals("14")){
			}else{
			    text.put("keycode", id);
			}
			text.put("share_type", share_type);
			text.put("skey", skey);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		map.put("jsonText", text.toString());
		// The app's RequestManager queues the request under the tag "getCode".
		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				SERVER_HOST + COMID + API_URL_SHARE, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// If "code" is missing, getString throws JSONException. The catch
							// prints it, and the reply is still logged on the next line.
							if (response.getString("code").equals("0")) {
								platName = "";
								skey = "";
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("submitShare", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}), "getCode");
	}
	/**
	 * 获取assets资源
	 */
	public static String getFromAssets(Context ctx, String fileName) {
		// Returns "" when the asset cannot be opened or read. The whole file is read into a buffer
		// sized by available() and decoded as UTF-8 with EncodingUtils. The stream is closed even
		// after a failure.
		String result = "";
		InputStream in = null;
		try {
			in = ctx.getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Decodes the raw resource as RGB_565, 2 bytes per pixel instead of 4 for ARGB_8888, so a
	 * 100x100 image takes 20,000 bytes rather than 40,000. If decoding yields null, a
	 * BitmapDrawable is still returned, wrapping no bitmap, so callers always get a non-null
	 * Drawable.
	 */
	public static Drawable getDrawble(Context context, int id) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is;
		try {
			is = context.getResources().openRawResource(id);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
	
	/**
	 * Uses the same decoding options as getDrawble but returns the Bitmap itself, which is null if
	 * decoding fails. The finally block closes the stream whether decoding returns or throws.
	 */
	public static Bitmap readBitMap(Context context, int resId){
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565; 
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    InputStream is = context.getResources().openRawResource(resId);
	    try {
	        return BitmapFactory.decodeStream(is,null,opt);
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	
	  /**
	   * Depth-first search in child order that returns the first DatePicker it finds, checking
	   * each child before descending into it. A null group, or a tree with no DatePicker, gives
	   * null.
	   */
	  public static DatePicker findDatePicker(ViewGroup group)  
	    {    
	        if (group != null)  
	        {    
	            for (int i = 0, j = group.getChildCount(); i < j; i++)  
	            {    
	                View child = group.getChildAt(i);    
	                if (child instanceof DatePicker)  
	                {    
	                    return (DatePicker) child;    
	                }    
	                else if (child instanceof ViewGroup)  
	                {    
	                    DatePicker result = findDatePicker((ViewGroup) child);    
	                    if (result != null)     
	                        return result;    
	                }    
	            }    
	        }    
	        return null;    
	    }
	  
	  /**
	   * Grabs a frame from a local path or URL with MediaMetadataRetriever. getFrameAtTime() with
	   * no argument lets the retriever choose the frame. Any runtime failure, such as a bad
	   * source, is swallowed and returns null. The retriever is released in every case.
	   */
	  public static Bitmap createVideoThumbnail(String url, int width, int height) {  
	        Bitmap bitmap = null;  
	        MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
	        int kind = MediaStore.Video.Thumbnails.MINI_KIND;  
	        try {  
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {  
	            	
	                // Platform levels from HONEYCOMB_MR1 on take an empty header map, which the
	                // two-argument overload requires. Older levels use the path-only overload.
	                retriever.setDataSource(url, new HashMap<String, String>());  
	            }  
	            else {  
	                retriever.setDataSource(url);  
	            }  
	            bitmap = retriever.getFrameAtTime();  
	        } 
	        catch(IllegalArgumentException ex) {  
	        }   
	        catch (RuntimeException ex) {  
	        } 
	        finally {  
	            try {  
	                retriever.release();  
	            }  
	            catch (Exception ex) {  
	                // Ignore failures while cleaning up.  
	            }  
	        }  
	  
	          
	        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {  
	            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
	        }  
	        return bitmap;  
	    } 	   
	/**
	 * Joins entries as key=value separated by "&", with no URL encoding. A null map gives "" and
	 * so does an empty one. Keys are sorted only when hasValue is true, otherwise they follow the
	 * map's iteration order. For example, {b=2, a=1} with true gives "a=1&b=2".
	 */
	public static String getUrlParamsByMap(Map<String, Object> map ,boolean hasValue){
	    if (map == null) {  
	        return "";  
	    }  
	    StringBuffer sb = new StringBuffer();  
	    List<String> keys = new ArrayList<String>(map.keySet());    //以下排序可以根据需要,是否启用
	    if(hasValue){
	    	Collections.sort(keys);   
	    }     
	    for (int i = 0; i < keys.size(); i++) {  
	        String key = keys.get(i);  
	        String value = map.get(key).toString();  
	        sb.append(key + "=" + value);  
	        sb.append("&");  
	    }  
	    String s = sb.toString();  
	    // Every entry appends a trailing "&", and this removes the last one. Without it the result
	    // would end in "&".
	    if (s.endsWith("&")) {  
	        s = s.substring(0, s.lastIndexOf("&"));  
	    }  
	    return s;   
	}
	/**
	 * Returns a random UUID as 32 hex characters with its dashes removed, and logs the dashed form
	 * at debug level.
	 */
	private static String getMyUUID(){   
		 UUID uuid = UUID.randomUUID();
		 String uniqueId = uuid.toString().replace("-", "");
         Log.d("debug", "----->UUID"+uuid);
         return uniqueId;
 }		 
	
	/**
	 * Replaces every "key=value" run up to the next "&" with key=accessToken, so "a?t=old&x=1"
	 * with key "t" and token "new" becomes "a?t=new&x=1". A blank url or token returns url
	 * unchanged. The key is used as a regex and the token as a replacement string, so "$" or "\"
	 * in the token is interpreted by replaceAll.
	 */
	public static String replaceAccessTokenReg(String url,String accessTokenKey,String accessToken) {  
	    if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(accessToken)) {  
	        return url.replaceAll("(" + accessTokenKey + "=[^&]*)", accessTokenKey + "=" + accessToken);  
	    }  
	    return url;  
	}  
}
