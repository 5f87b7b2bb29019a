/*
 * Holds the server endpoints and the request routes the app sends. Requests go to the URL in
 * APPURL, and the route string for an action goes in the request's "r" field: LoginController
 * sends USERLOGIN this way, and PasswordFindActivity sends USERRESET and GETCODE. setBaseUrl
 * switches APPURL between the two fixed endpoints. The HTTPPOST and HTTPGET integers are the
 * method selector that is passed with each request.
 */
package cn.com.zalrilia.lvpai.constants;

/**
 * 常量
 *
 */
public class Constant {

	/**
	 * NORMALURL and TESTURL are the only two values setBaseUrl ever assigns to APPURL. The route
	 * strings below are not appended to these URLs; in the shown callers they travel as the "r"
	 * field of the request map.
	 */
	public final static String NORMALURL = "http://api.service.example/index.php";
	public final static String TESTURL = "http://api-test.service.example/index.php";
	/**
	 * APPURL is not final, and each request reads it inside doInBackground when that request runs.
	 * A setBaseUrl call therefore affects only requests started afterwards. Until setBaseUrl is
	 * called, APPURL holds the same value as NORMALURL.
	 */
	public static String APPURL = "http://api.service.example/index.php";
	
	/**
	 * A flag of true selects TESTURL and false selects NORMALURL. Nothing else in the class
	 * depends on the flag, so calling this again with the same value changes nothing.
	 */
	public static void setBaseUrl(boolean flag){
		if(flag){
			APPURL = TESTURL;
		}else{
			APPURL = NORMALURL;
		}
	}

	/**
	 * These are passed as the second argument of JsonUtils.getMapForUrlWithDefaultHeader. Every
	 * shown caller passes HTTPPOST, together with a route in the "r" field.
	 */
	public final static int HTTPPOST = 0;
	public final static int HTTPGET = 1;

	/**
	 * 点图片广告查看明细
	 */
	public final static String APIBASEINFO = "apibase/GetHomeInfoList";

	// user
	/**
	 * 登录
	 */
	public final static String USERLOGIN = "user/login";
	/**
	 * 注册
	 */
	public final static String USERREGIST = "user/add";
	/**
	 * 获取个人登录信息
	 */
	public final static String USERGETDETAIL = "user/GetMyDetail";
	/**
	 * 修改用户信息
	 */
	public final static String USERUPDATE = "user/update";
	/**
	 * 重设密码
	 */
	public final static String USERRESET = "user/ResetPassword";
	/**
	 * 获取验证码
	 */
	public final static String GETCODE = "smsverify/SendVerifyCode";
	/**
	 * 修改密码
	 */
	public final static String USERUPDATEPASSWORD = "user/UpdatePassword";

	// shoppingcart
	/**
	 * 购物车列表
	 */
	public final static String SHOPPINGCARTLIST = "shoppingcart/list";
	/**
	 * 添加购物车内容
	 */
	public final static String SHOPPINGCARTADD = "shoppingcart/add";

	/**
	 * 从购物车买商品
	 */
	public final static String SHOPPINGCARTBUY = "shoppingcart/buyItemInShoppingCart";
	/**
	 * 从购物车删除
	 */
	public final static String SHOPPINGCARTDEL = "shoppingcart/delete";

	// orderdetail
	/**
	 * 订单列表
	 */
	public final static String ORDERDETAILLIST = "orderdetail/list";
	/**
	 * 订单详情
	 */
	public final static String ORDERDETAILDETAIL = "orderdetail/detail";
	/**
	 * 物流信息
	 */
	public final static String ORDERDETAILKUAIDI = "orderdetail/QueryKuaidi";
	/**
	 * 付款信息获取
	 */
	public final static String ORDERDETAILPAYINFO = "orderdetail/GetPayInfo";
	/**
	 * 订单状态修改
	 */
	public final static String ORDERDETAILUPDATE = "orderdetail/update";
	/**
	 * 生成订单
	 */
	public final static String ORDERDETAILADD = "orderdetail/add";

	// itemOrder
	/**
	 * 单个订单详情的相册列表
	 */
	public final static String ORDERITEMLIST = "itemOrder/list";
	/**
	 * 单个相册单个图片购买
	 */
	public final static String ORDERITEMADD = "itemOrder/add";

	// area
	public final static String AREAIDS = "area/LoadAreaIdsInItem";
	/**
	 * Like every route here, this is the value of the "r" field, written as module name, slash,
	 * action name, and it must match the server route exactly, including letter case.
	 */
	public final static String AREALIST = "area/list";

	// news
	/**
	 * 资讯列表
	 */
	public final static String NEWSLIST = "news/list";
	/**
	 * 资讯详情
	 */
	public final static String NEWSDETAIL = "news/detail";

	// store
	/**
	 * 门店列表
	 */
	public final static String STORELIST = "store/list";
	/**
	 * 门店详情
	 */
	public final static String STOREDETAIL = "store/detailByRecommend";

	// headerimage
	/**
	 * 广告图片列表
	 */
	public final static String HEADERIMAGELIST = "headerimage/list";

	// item
	/**
	 * 相册列表
	 */
	public final static String ITEMLIST = "item/list";
	/**
	 * 相册详情
	 */
	public final static String ITEMDETAIL = "item/detail";

	// photobase
	/**
	 * LBS摄影系列列表
	 */
	public final static String PHOTOBASELIST = "photobase/list";
	/**
	 * LBS摄影系列详细信息加载
	 */
	public final static String PHOTOBASEDETAIL = "photobase/detail";
	/**
	 * 系列每日明细列表
	 */
	public final static String DAILYDETAILLIST = "photobasedailycount/list";

	// photoshow
	/**
	 * 系统美片展示列表
	 */
	public final static String PHOTOSHOWLIST = "photoshow/list";

	/**
	 * 系统美片展示详情
	 */
	public final static String PHOTOSHOWDETAIL = "photoshow/detail";

	// photo
	/**
	 * 我的照片列表
	 */
	public final static String PHOTOLIST = "photo/list";
	/**
	 * 史诗展示照片
	 */
	public final static String PHOTOEPICIT = "photo/epicit";

	// photomake
	/**
	 * 相册列表
	 */
	public final static String PHOTOMAKE_GET = "photomake/loadPhotoAlbumListWithOrderDetailID";

	/**
	 * 相册删除
	 */
	public final static String PHOTOMAKEDEL = "photomake/DeletePhotoMake";
	/**
	 * 相册添加
	 */
	public final static String PHOTOMAKEADD = "photomake/add";

	// shootcontent
	/**
	 * 评论消息
	 */
	public final static String SHOOTMESSAGECOMMENTMESSAGE = "shootContent/commentMessage";

	/**
	 * 回复消息
	 */
	public final static String SHOOTMESSAGEREPLYMESSAGE = "shootContent/replyMessage";
	// shootMessage
	/**
	 * 晒单评论列表
	 */
	public final static String SHOOTMESSAGELIST = "shootMessage/list";
	/**
	 * 晒单评论详情
	 */
	public final static String SHOOTMESSAGEDETAIL = "shootMessage/detail";
	/**
	 * 晒单点赞
	 */
	public final static String SHOOTMESSAGECLICKLOVE = "shootMessage/clickLove";

	// device
	/**
	 * 设备信息更新
	 */
	public final static String DEVICEUPDATE = "device/update";
	/**
	 * 获取设备信息
	 */
	public final static String DEVICEGET = "device/GetMyDevice";

	// photopreview
	/**
	 * 相册预览图片列表
	 */
	public final static String PHOTOPREVIEW = "photopreview/loadPhotoAlbumListWithOrderDetailID";

	/**
	 * PHOTOPREVIEW and PHOTOMAKE_GET end in the same action name but start with different modules,
	 * so they are different routes and cannot be swapped for each other.
	 */
	public final static String PHOTOPREVIEWLIST = "photopreview/list";

}
