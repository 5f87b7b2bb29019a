/*
 * Gathers server endpoint paths, a switchable base address, an upload address and fixed codes that
 * requests and screens exchange. Most paths, such as "user/login", are relative segments with no
 * host, while APPURL is the one mutable field holding the host and script address. setBaseUrl
 * swaps APPURL between the normal and test values. Other groups hold string-valued type codes,
 * request codes for picker screens, package names of external map apps and key names for
 * third-party login details.
 */
package cn.com.zalrilia.lvpai.global;

public class Constant {

    //主要接口路径
    public static String APPURL = Constant.NORMALURL;
    /**
     * APPURL, declared just above, refers to this field by qualified name; because NORMALURL is a
     * compile-time constant, that forward reference already sees its value, so APPURL starts on
     * the normal address.
     */
    public static final String NORMALURL = "http://api.example/index.php";
    /**
     * Only setBaseUrl(true) assigns this value to APPURL; nothing else in this class reads it.
     */
    public static final String TESTURL = "http://api-test.example/index.php";

    //图片上传路径
    public static final String QINIUURL = "http://upload.qiniu.com";

    /**
     * Integer selectors for the request method: 0 for POST and 1 for GET.
     */
    public static final int HTTPPOST = 0;
    public static final int HTTPGET = 1;

    /**
     * Only reads of APPURL made after this call see the new address; a string copied from it
     * earlier keeps the old one. For example, setBaseUrl(true) sets APPURL to TESTURL, and
     * setBaseUrl(false) sets it back to NORMALURL.
     */
    public static void setBaseUrl(boolean isTest) {
        if (isTest) {
            APPURL = TESTURL;
        } else {
            APPURL = NORMALURL;
        }
    }

    // 首页信息
    public static final String APIBASEINFO = "apibase/GetHomeInfoList";
    public static final String API_MAIN_MENU_CION = "apibase/getHomePageList";

    // 获取七牛token API
    public static final String GETQINIUTOKEN = "qiniu/getUploadTokenForQiniu";

    // 区域
    // 获取区域列表
    public static final String AREALIST = "area/list";
    // 批量获取区域名称列表
    public static final String AREAIDS = "area/LoadAreaIdsInItem";

    // 城市列表
    public static final String API_CITYLIST = "city/list";
    // 城市信息
    public static final String API_CITYINFO = "city/info";
    // 国家列表
    public static final String API_COUNTRYLIST = "country/list";
    // 分组国家列表
    public static final String API_GROUP_COUNTRY = "country/groupList";

    //用户登录接口
    public static final String USERLOGIN = "user/login";
    // 用户获取验证码
    public static final String GETCODE = "smsverify/SendVerifyCode";
    // 用户注册
    public static final String USERREGIST = "user/add";
    // 用户检查手机号码
    public static final String API_CHECKTELEPHONE = "unionLogin/checkTelephone";
    //重置密码
    public static final String USERRESET = "user/ResetPassword";
    //开机页面的图片
    public static final String GUIDE = "welcomeImage/list";
    // 首页广告图位
    public static final String HEADERIMAGELIST = "headerimage/list";

    // 新闻
    // 列表
    public static final String NEWSLIST = "news/list";
    // 详细
    public static final String NEWSDETAIL = "news/detail";

    // 用户
    // 修改
    public static final String USERUPDATE = "user/update";
    // 修改密码
    public static final String USERUPDATEPASSWORD = "user/UpdatePassword";
    // 获取用户信息
    public static final String USERGETDETAIL = "user/GetMyDetail";

    //首页档期列表
    public static final String SHOOTMESSAGELIST = "shootMessage/list";
    //档期点赞
    public static final String SHOOTMESSAGECLICKLOVE = "shootMessage/clickLove";
    //档期留言
    public static final String SHOOTMESSAGECOMMENTMESSAGE = "shootContent/commentMessage";
    //档期回复留言
    public static final String SHOOTMESSAGEREPLYMESSAGE = "shootContent/replyMessage";
    //档期详细
    public static final String SHOOTMESSAGEDETAIL = "shootMessage/detail";

    // 我的成片
    // 列表
    public static final String PHOTOPREVIEWLIST = "photopreview/list";
    // 成片详细
    public static final String PHOTOPREVIEW = "photopreview/loadPhotoAlbumListWithOrderDetailID";

    // 我的订制
    // 添加订制
    public static final String PHOTOMAKEADD = "photomake/add";
    // 删除订制ID
    public static final String PHOTOMAKEDEL = "photomake/DeletePhotoMake";
    // 订制id获取
    public static final String PHOTOMAKE_GET = "photomake/loadPhotoAlbumListWithOrderDetailID";

    // 作品摄影师作品
    // 列表
    public static final String STORELIST = "store/list";
    // 详细
    public static final String STOREDETAIL = "store/detailByRecommend";

    // 美片
    // 列表
    public static final String PHOTOBASELIST = "photobase/list";
    // 详细
    public static final String PHOTOBASEDETAIL = "photobase/detail";

    //问题反馈
    public static final String API_SUGGEST = "feedback/add";
    /**
     * These paths have no group heading but follow the same "controller/action" form as the ones
     * above.
     */
    public static final String API_DIY_PRODUCT_LIST = "factoryGoods/groupTypelist";
    public static final String API_PHOTO_VOLUME = "photoVolume/list";
    // 订单更新
    public static final String API_ORDERFACTORY_UPDATE = "orderFactoryGoods/update";
    /**
     * API_ORDERFACTORYGOODS_LIST further down holds this same path, so both names reach one
     * endpoint.
     */
    public static final String API_ORDERFACTORY_LIST = "orderFactoryGoods/list";
    public static final String API_PHOTOTYPE_LIST = "photoType/list";
    public static final String API_PHOTORETOUCHING_LIST = "photoRetouching/list";
    // 客片view
    public static final String API_PHOTOVIEW = "photoView/list";
    public static final String API_DOREPLY = "userActionContent/reply";
    public static final String API_DOCOMMENT = "userActionContent/comment";
    public static final String API_COMMENT = "userActionContent/list";
    /**
     * Action-type codes are strings, not ints: "1" for praise and "2" for star, so comparisons
     * need equals rather than ==.
     */
    public static final String API_ACTION_TYPE_PRAISE = "1";
    public static final String API_ACTION_TYPE_STAR = "2";
    // 联盟登录
    public static final String API_UNION_LOGIN = "unionLogin/loginToken";
    // 联盟绑定
    public static final String API_UNION_BIND_TOKEN = "unionLogin/bindToken";
    // 用户点赞/收藏
    public static final String API_PRAISE_OR_FAV = "userActionType/change";
    public static final String API_PHOTOGRAPHER_HOTTYPE_DEFAULT = "1";
    public static final String API_PHOTOGRAPHER_HOTTYPE_HOME = "2";
    public static final String API_PHOTOGRAPHER_HOTTYPE_SCHEDULE = "3";
    /**
     * Hot-type codes "1" to "3" and page-type names "home" and "trip" are separate sets; the page
     * types are words rather than digits.
     */
    public static final String API_PHOTOGRAPHER_PAGETYPE_HOME = "home";
    public static final String API_PHOTOGRAPHER_PAGETYPE_TRIP = "trip";
    // 摄影师列表
    public static final String API_TEAM = "photographer/list";
    //摄影师详情
    public static final String API_TEAM_DETAIL = "photographer/detail";
    public static final String API_USERACTIONMONEY_CONFIG = "userActionMoney/config";

    // 关于
    public static final String API_ABOUT = "system/aboutList";
    // 使用说明
    public static final String API_ABOUT_USE = "https://modao.cc/app/VVuQdjgejQhf90RtnqSy";
    // 版本检测
    public static final String API_VERSION = "system/versions";
    // 航班城市 查询用
    public static final String API_PLANE_TICKET_CITY = "flightCityCode/list";
    // 机票详情 重新查询用
    public static final String API_PLANE_TICKET_DETAIL = "flightDomestic/ticketFlightPrice";
    // 机票列表 查询用
    public static final String API_PLANE_TICKET_LIST = "flightDomestic/ticketList";
    // 外景摄影列表 列表
    public static final String API_PHOTOTYPE_WORKS = "1";
    // 外景摄影列表 定制
    public static final String API_PHOTOTYPE_CUSTOMER = "2";

    // 文字常量
    // 调用高德地图标识
    public static final String AMAP_PACKAGENAME = "com.autonavi.minimap";
    // 调用百度地图标识
    public static final String BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap";
    /**
     * Request codes 1001 to 1005 are consecutive and distinct, so a result handler can tell the
     * start point, end point, start time, end time and combined start-end picks apart.
     */
    public static final int REQ_START_POINT = 1001;
    public static final int REQ_END_POINT = 1002;
    public static final int REQ_START_TIME = 1003;
    public static final int REQ_END_TIME = 1004;
    public static final int REQ_START_END_TIME = 1005;
    /**
     * START_END_ACTION, FROM_TARGET and TARGET_VALUE are string keys, not endpoint paths.
     */
    public static final String START_END_ACTION = "START_AND_END";
    public static final String FROM_TARGET = "fromTarget";
    public static final String TARGET_VALUE = "targetValue";
    public static final String API_BASE_DETAIL = "cityStrategy/detailView";
    // 明细
    public static final String API_MY_MONEY_LIST = "userMoneyLog/list";
    // 申请
    public static final String API_BILL_APPLY = "userActionMoney/add";
    // 收件人列表
    public static final String API_ADDRESS_LIST = "receivingAddress/list";
    // 申请列表
    public static final String API_BILL_LIST = "userActionMoney/list";
    // 申请详情
    public static final String API_BILL_DETAIL = "userActionMoney/detail";
    // 取消申请
    public static final String API_BILL_CANCLE_APPLY = "userActionMoney/cancel";

    public static final String API_BASE_WATCH = "photobaseView/list";
    /**
     * These paths have no group heading; ORDERDETAILDETAIL shares the orderdetail prefix used by
     * the order group further down.
     */
    public static final String DAILYDETAILLIST = "photobasedailycount/list";
    public static final String ITEMLIST = "item/list";
    public static final String ITEMDETAIL = "item/detail";
    public static final String ORDERDETAILDETAIL = "orderdetail/detail";
    // 订单评价 orderDetailEvaluation
    public static final String API_ORDERFACTORYGOODS_LIST = "orderFactoryGoods/list";
    public static final String API_ORDERDETAILEVALUATION_UPDATE = "orderDetailEvaluation/update";
    public static final String API_ORDERDETAILEVALUATION = "orderDetailEvaluation/detail";

    // 行程安排
    public static final String API_PASSENGER_LIST = "passengers/list";
    /**
     * Passenger paths pair list with add and trip paths pair info with update, so trip data is
     * read and written through two different actions.
     */
    public static final String API_USERTRIP_INFO = "userTrip/info";
    public static final String API_PASSENGER_ADD = "passengers/add";
    public static final String API_USERTRIP_UPDATE = "userTrip/update";
    // 目标类型
    public static final String API_TARGET_TYPE_PHOTOGRAPHER = "3";
    /**
     * With API_TARGET_TYPE_PHOTOGRAPHER above and API_TARGET_TYPE_LOVER further down, the
     * target-type codes cover "1" to "5": lover "1", city "2", photographer "3", photos "4",
     * series "5".
     */
    public static final String API_TARGET_TYPE_PHOTOS = "4";
    public static final String API_TARGET_TYPE_CITY = "2";
    public static final String API_TARGET_TYPE_SERIES = "5";

    // 新增收件人
    public static final String API_ADDRESS_ADD = "receivingAddress/add";

    public static final String API_TARGET_TYPE_LOVER = "1";

    //订单详情 时间轴
    public static final String API_ORDER_TIMELINE = "orderActionLog/process";

    //修改收件人
    public static final String API_ADDRESS_MODIFY = "receivingAddress/update";

    //删除收件人
    public static final String API_ADDRESS_DELETE = "receivingAddress/delete";

    // 收件人详情
    public static final String API_ADDRESS_DETAIL = "receivingAddress/detail";
    // 行程信息来源
    public static final String API_TRIP_BASE = "1";
    /**
     * Together with API_TRIP_BASE ("1"), these trip-source codes run from "1" to "4" without gaps.
     */
    public static final String API_TRIP_PHOTOGRAPHER = "2";
    public static final String API_TRIP_DATE = "3";
    public static final String API_TRIP_SET = "4";

    // 我的订单
    // 订单列表
    public static final String ORDERITEMLIST = "itemOrder/list";
    /**
     * Order-detail list and add use the orderdetail prefix, while the order list and add use
     * itemOrder, so the two levels of an order have separate paths.
     */
    public static final String ORDERDETAILLIST = "orderdetail/list";
    public static final String ORDERDETAILADD = "orderdetail/add";
    public static final String ORDERITEMADD = "itemOrder/add";
    // 订单确认更新
    public static final String ORDERDETAILCONFORMUPDATE = "orderDetailConfirm/update";

    //我的设备
    public static final String DEVICEGET = "device/GetMyDevice";
    public static final String DEVICEUPDATE = "device/update";

    // 微信支付
    public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
    public static final String WECHAT_PAY = "orderdetail/getWxPayInfo";
    public static final String WECHAT_PAY_SEARCH = "weChatPayLog/detailInfo";
    /**
     * These three share the orderdetail prefix with the order entries above, though they sit in
     * the payment group.
     */
    public static final String ORDERDETAILUPDATE = "orderdetail/update";
    public static final String ORDERDETAILPAYINFO = "orderdetail/GetPayInfo";
    public static final String ORDERDETAILKUAIDI = "orderdetail/QueryKuaidi";

    public static final String PHOTOSHOWDETAIL = "photoshow/detail";
    public static final String PHOTOSHOWLIST = "photoshow/list";

    // 照片
    public static final String PHOTOLIST = "photo/list";
    public static final String PHOTOEPICIT = "photo/epicit";

    // 购物车
    public static final String SHOPPINGCARTLIST = "shoppingcart/list";
    public static final String SHOPPINGCARTADD = "shoppingcart/add";
    public static final String SHOPPINGCARTDEL = "shoppingcart/delete";
    public static final String SHOPPINGCARTBUY = "shoppingcart/buyItem";

    // 联盟登录信息
    public static final String UNION_TOKEN_ID = "uniontokenid";
    /**
     * The values are short key names for third-party login details (id, type, avatar, nickname),
     * not API paths.
     */
    public static final String UNION_TOKEN_TYPE = "uniontokentype";
    public static final String UNION_TOKEN_HEADIMG = "uniontokenimg";
    public static final String UNION_TOKEN_NICKNAME = "uniontokenname";
    /**
     * Union login type codes start at "2" and run to "4"; no code "1" is defined among them.
     */
    public static final String ULOGIN_UNIONTYPE_QQ = "2";
    public static final String ULOGIN_UNIONTYPE_SINA = "3";
    public static final String ULOGIN_UNIONTYPE_WECHAT = "4";
}
