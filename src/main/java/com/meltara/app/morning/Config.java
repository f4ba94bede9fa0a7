/*
 * Holds the merchant app's build settings and its server endpoint addresses as static fields, all
 * fixed when the class is first initialized. A base address comes from fixed lists indexed by
 * Test, unless the morning.server system property overrides it. Each URL_ constant appends a
 * relative path to that base. Callers read these fields directly; no requests are made here.
 */
package com.meltara.app.morning;

public class Config {
    /**
     * Index into JAVA_URLS and JAVA_UPDATE_URLS. It must be 0, 1 or 2; any other value makes class
     * initialization fail with an ArrayIndexOutOfBoundsException wrapped in
     * ExceptionInInitializerError. Static initializers run in textual order, so the value 2 is
     * already set when the base URLs below read it. Because it is read only at that moment,
     * assigning Test later changes neither base nor any URL_ constant.
     */
    public static int Test = 2;
    //接口地址
    public static final String[] JAVA_URLS={"http://test-app.example:8081/merchant/","https://api.example:8543/merchant/","https://merchant-app.example/"};
    //更新地址
    public static final String[] JAVA_UPDATE_URLS={"https://api-test.example:8543/merchant/","https://api.example:8543/merchant/","http://java-api.example:8110/merchant/"};
    public static final String JAVA_URL = System.getProperty("morning.server", JAVA_URLS[Test]);
    public static final String JAVA_UPDATE_URL = System.getProperty("morning.server", JAVA_UPDATE_URLS[Test]);
    /**
     * 是否捕获崩溃异常
     */
    public static final boolean IS_ALLOW_CRASH = false;//是否捕获崩溃异常
    /**
     * app版本号
     */
    public static final String VERSION="5.0.0.0";
    /**
     * Like the other literal-initialized static finals above (IS_ALLOW_CRASH, VERSION,
     * SQLITE_NAME) and the two wait times below, this is a compile-time constant that javac copies
     * into every class using it. Changing it therefore means recompiling those classes as well,
     * unlike the URL_ fields.
     */
    public static final boolean showLog = true;//是否显示log
    //数据库名
    public static final String SQLITE_NAME="mydb.db";
    /**
     * The value is 10 * 1000 = 10000. The WeChat Pay limit on the next line is 20 * 1000 = 20000,
     * exactly twice this.
     */
    public static final int HTTP_REQUEST_TIME=10*1000;//通用接口最长等待时间
    public static final int WX_PAY_HTTP_REQUEST_TIME=20*1000;//微信支付接口最长等待时间

    //登录地址
    public static final String URL_LOGIN = JAVA_URL + "LifeCircle/User/login";
    public static final String URL_USER_INFO = JAVA_URL + "LifeCircle/User/getUserInfo";

    /**
     * Store-manager endpoints share the storeManager/ prefix. Each one takes the current JAVA_URL
     * as a prefix, so all of them follow a change of base made through the morning.server
     * property.
     */
    public static final String URL_GET_CASHIER_BY_STORE = JAVA_URL + "storeManager/getCashierByStore";//根据门店ID获取店员列表
    public static final String URL_UPDATE_STATUS = JAVA_URL + "storeManager/updateCashierStatus";//更改店员状态
    public static final String URL_UPDATE_CASHIER_REALNAME = JAVA_URL + "storeManager/updateCashierRealName";//修改真实姓名
    public static final String URL_UPDATE_CASHIER_PASSWORD = JAVA_URL + "storeManager/updateCashierPassword";//修改密码
    public static final String URL_UPDATE_BEFORE = JAVA_URL + "storeManager/updateCashierRoleBefore";//查看设备
    public static final String URL_UPDATE_CASHIER_ROLE = JAVA_URL + "storeManager/updateCashierRole";//保存设备

    /**
     * The checkManagerPassword endpoint sits with the add-clerk pair. Like every path here, its
     * string is concatenated as is, without any encoding or normalization.
     */
    public static final String URL_ADD_CASHIER_BEFORE = JAVA_URL + "storeManager/getAddCashierBefore";//查询添加店员之前内容
    public static final String URL_ADD_CASHIER = JAVA_URL + "storeManager/addCashier";//添加店员信息
    public static final String URL_CHECK_MANAGER_PASSWORD = JAVA_URL + "storeManager/checkManagerPassword";//校验店长密码是否正确

    /**
     * Paths appended to the base mix prefixes of different capitalization, such as lifeCircle,
     * LifeCircle and lifecricleMember. Each string is sent exactly as written, so a new sibling
     * endpoint should copy an existing constant's prefix character for character.
     */
    public static final String URL_GET_INCOME_SOURCE = JAVA_URL + "dataCompass/getIncomeSource";
    public static final String URL_CHANGE_PWD = JAVA_URL + "admin/updatePassword";//修改手机登录密码
    public static final String URL_GET_SHOPCODELIST=JAVA_URL+"accountBook/getShopCodeList";//获取门店分类
    public static final String URL_LOGIN_OUT=JAVA_URL+"login/loginOut";//退出登录
    public static final String URL_GET_LIFE_CIRCLE_PUSH = JAVA_URL + "lifeCircle/getLifeCirclePush";//获取当日生活圈推送记录
    public static final String URL_GET_LIFE_CIRCLE_CASH_PUSH = JAVA_URL + "lifeCircle/getLifeCircleCashPush";//获取当日生活圈提现记录
    public static final String URL_CHECK_LIFE_CIRCLE_STATUS = JAVA_URL + "lifeCircle/checkLifeCircleStatus";//生活圈登录接口参数判断
    public static final String URL_LIFECIRCLE_HOMEPAGE = JAVA_URL + "lifeCircle/homePage";//生活圈首页接口
    public static final String URL_CASH_PRE = JAVA_URL + "lifeCircle/cashPre";//提现前接口
    public static final String URL_LIFECIRCLE_CASH=JAVA_URL+"lifeCircle/cash";
    public static final String URL_LIFECIRCLE_ORDERLIST = JAVA_URL + "LifeCircle/Order/ListWithHeadImg";//(购买订单记录)生活圈订单相关接口
    public static final String URL_LIFECIRCLE_CASHLIST = JAVA_URL + "LifeCircle/Withdraw/getList";//(提现记录)生活圈订单相关接口
    public static final String URL_LIFECIRCLE_CASHDETAIL = JAVA_URL + "LifeCircle/Withdraw/getWithdrawDetail";//(提现记录详情)生活圈订单相关接口

    public static final String URL_LIFECIRCLE_ORDERSEARCH = JAVA_URL + "lifeCircle/orderSearch";//订单历史查询
    public static final String URL_LIFECIRCLE_GETBANKLIST = JAVA_URL + "lifeCircle/getBankList";//生活圈银行信息
    public static final String URL_BANK_GETBINDLIST = JAVA_URL + "/bank/getBindList";//银行卡信息
    public static final String URL_GET_VERIAC_INFO=JAVA_URL+"admin/lifecircle/getVerityInfo";//查询商户验证资料
    public static final String URL_GET_REALNAME_INFOMATION=JAVA_URL+"admin/lifecircle/getRealNameInfo";//查询实名信息
    public static final String URL_LIFECIRCLECOMMON_HOMEPAGE = JAVA_URL + "lifeCircleCommon/homePage";//生活圈开通接口
    /**
     * WeChat Pay purchase and order query for service packages. Only the timeout constant
     * WX_PAY_HTTP_REQUEST_TIME above is named for WeChat Pay, and nothing in this class links it
     * to these two fields.
     */
    public static final String URL_LIFECIRCLE_PAY = JAVA_URL + "pay/wxPay";//服务套餐购买
    public static final String URL_LIFECIRCLE_PAY_SELECT = JAVA_URL + "pay/queryOrder";//查询服务购买结果
    public static final String URL_GET_LIFE_CIRCLE_STORES = JAVA_URL + "admin/getLifeCircleDiscountableStores";//获取开通券店铺
    public static final String URL_LIFECIRCLE_DISCOUNTLIST=JAVA_URL+"admin/getLifeCircleDiscountList";//查询生活圈店铺折扣
    public static final String URL_GET_LIFE_DATACOMPASS=JAVA_URL+"admin/getLifeCircleDataCompass";//生活圈数据罗盘数据查询
    public static final String URL_ADDLIFECIRCLE_DISCOUNT=JAVA_URL+"admin/addLifeCircleDiscount";//生活圈折扣修改
    public static final String URL_GET_BANKLIST = JAVA_URL + "admin/getBankList";//获取中间帐户信息
    public static final String URL_GET_CITY_GROUP = JAVA_URL+"admin/getCityByGroupProvince";//按照省份分组查询所有地区

    /**
     * The admin/ endpoints here cover intermediate-account banking and password checks. Their
     * paths start after the base's trailing slash, just like the storeManager/ group.
     */
    public static final String URL_ADD_BANK=JAVA_URL+"admin/addBank";//保存中间帐户
    public static final String URL_GET_BRANCH_BANKLIST=JAVA_URL+"admin/getBranchBankList";//查询支行信息
    public static final String URL_CHECKPWD_LOCK = JAVA_URL+"admin/checkPwdLock";//判断密码是否锁定

    public static final String URL_CHECK_PWD = JAVA_URL+"admin/checkPwd";//验证密码支付密码
    public static final String URL_GET_GETSTOREBYSORT=JAVA_URL+"admin/getStoreBySort";//查询点赞店铺
    public static final String URL_GET_GETCOMMENTS=JAVA_URL+"admin/getComments";//查询点赞用户
    public static final String URL_NOTICE_LIST = JAVA_URL+"notice/list";//公告列表
    public static final String URL_NOTICE_ADD = JAVA_URL+"notice/add";//添加公告
    public static final String URL_UPDATE_JPUSHID = JAVA_URL+"login/updateJpushId";//修改JPushId编码
    public static final String URL_MESSAGE_ADD = JAVA_URL+"message/add";//添加通知
    public static final String URL_UTIL_UTTOKEN_STORE = JAVA_URL+"service/util/uptokenStore";//获取七牛云token
    public static final String URL_UTIL_UTTOKEN = JAVA_URL+"service/util/uptokenStore";//修改图片

    //密码相关
    public static final String URL_FORGET_PWD_GETCODE=JAVA_URL+"user/forgetPasswordGetCode";//发送短信
    /**
     * Password-reset steps share the user/ prefix: sending the SMS code, verifying it, and then
     * the changePassword endpoint on the following line.
     */
    public static final String URL_FORGET_PWD_VERIFY = JAVA_URL+"user/forgetPasswordVerify";//短信验证
    public static final String URL_FORGET_PWD_CHANGEPWD = JAVA_URL+"user/changePassword";

    public static final String URL_MESSAGE_SEND = JAVA_URL+"message/send";//消息发送，广告发送
    public static final String URL_MESSAGE_INFO = JAVA_URL+"message/info";//消息详情

    //充值相关
    public static final String URL_MEMBER_RECHARGELIST=JAVA_URL+"LifeCircle/Order/MemberRechargeList";//充值列表
    public static final String URL_MEMBER_RECHARGETOTAL=JAVA_URL+"lifecricleMember/rechargeTotal";//查询充值金额统计

    public static final String URL_MEMBER_CONSUMELIST=JAVA_URL+"LifeCircle/Order/MemberConsumeList"; //消费报表查询

    //会员管理
    public static final String URL_MEMBER_MEMBERLIST = JAVA_URL+"lifecricleMember/getMemberList";//查询会员列表
    public static final String URL_MEMBER_SHOPTOTAL = JAVA_URL+"lifecricleMember/shopTotal";//查询会员金额和会员总数

    public static final String URL_MEMBER_TOTALINCOMEANDBALANCE = JAVA_URL + "lifecricleMember/getTotalIncomeAndBalance";//查询今日收入金额和余额
    public static final String URL_MEMBER_GETTOTALNUM = JAVA_URL + "lifecricleMember/getTotalNum";//查询余额
    /**
     * Push-configuration endpoints read and toggle the voice broadcast and the receipt printer.
     * All three share the push/ prefix with the branch-store calls declared a few lines further
     * down.
     */
    public static final String URL_PUSH_GETPUSHCONFIG = JAVA_URL + "push/getPushConfig";//查询语音推送配置
    public static final String URL_PUSH_UPDATEVOICEPUSH = JAVA_URL + "push/updateVoicePush";//修改设置语音播报开关
    public static final String URL_PUSH_UPDATEEMSPUSH = JAVA_URL + "push/updateEmsPush";//修改设置小票机开关


    public static final String URL_STORE_IDURL = JAVA_URL + "store/idUrl";//入驻申请
    public static final String URL_NITICE_SYSNOTICE_LIST = JAVA_URL + "notice/sysnotice/list";//消息中心
    public static final String URL_ACCOUNT_TODAY_INFO = JAVA_URL + "account/todayInfo";//营业数据
    public static final String URL_ACCOUNT_YESTERDAY_INFO = JAVA_URL + "account/yesterdayInfo";//昨日营业数据
    public static final String URL_PUSHSTORES = JAVA_URL + "push/getPushStores";//分店列表
    public static final String URL_ADDPUSHSTORES = JAVA_URL + "push/addPushStore";//添加分店

    /**
     * The three time-range statistics endpoints use the capitalized LifeCircle/Order/ and
     * LifeCircle/Withdraw/ prefixes, unlike the lowercase lifeCircle/ paths near the top.
     */
    public static final String URL_ORDER_LISTBYTIME = JAVA_URL + "LifeCircle/Order/ListByTime";//统计某时间段内订单信息接口
    public static final String URL_ORDER_INCOMEBYTIME = JAVA_URL + "LifeCircle/Order/IncomeByTime";//统计某时间段内收入信息接口
    public static final String URL_WITHDRAW_LISTBYTIME = JAVA_URL + "LifeCircle/Withdraw/ListByTime";//统计某时间段内提现信息接口

    public static final String URL_ADD_ACTIVITY = JAVA_URL + "lifecricleMember/addMemberActivity";//添加会员活动
    public static final String URL_ACTIVITY_LIST = JAVA_URL + "notice/activity/list";//活动管理列表
    public static final String URL_ACTIVITY_0FF = JAVA_URL + "notice/activity/off";//活动结束
    public static final String URL_COMMENT_INFO = JAVA_URL + "comment/info";//评论
    public static final String URL_ORDER_SUMOFDATA = JAVA_URL + "LifeCircle/Order/SumOfData";//充值消费统计数据接口

    public static final String URL_BANK_GETBANKNAME = JAVA_URL + "bank/getBankName";//获取银行名称
    public static final String URL_BANK_GETBANKLIST = JAVA_URL + "bank/unionPayBankList";//获取银行联行信息列表（带分页）
    public static final String URL_ACCOUNT_GET_REALNAME = JAVA_URL + "LifeCircle/Accout/getRealName";//查询提现账户实名
    public static final String URL_GET_BANKNAME = JAVA_URL + "bank/getBankName";//获取银行名称
    public static final String URL_BINDING_BIND_CARD = JAVA_URL + "bank/binding/bindCard";//绑定银行卡
    public static final String URL_BANK_BINDVERIFYINFO = JAVA_URL + "bank/binding/verifyInfo";//获取绑定银行的信息
    public static final String URL_BANK_BINDVERIFY = JAVA_URL + "bank/binding/bindVerify";//绑定银行卡时验证验证码
    public static final String URL_BANK_BINDING_UNBINDING = JAVA_URL+"bank/binding/unBinding";//绑定解绑
    public static final String URL_BANK_GET_CODE = JAVA_URL+"bank/binding/reSend"; //超时重发短信

    /**
     * Withdrawal endpoints use the bink/withdraw/ prefix, which is spelled differently from the
     * bank/ prefix above. They must keep that exact spelling to reach the same paths.
     */
    public static final String URL_WITHDRAW_INFO = JAVA_URL+"bink/withdraw/withdrawInfo";//获取主账户金额以及提现手续费


    public static final String URL_WITHDRAW_APPLY = JAVA_URL+"bink/withdraw/withdrawApplyNoMessageCode";//提现不需要短信验证
    public static final String URL_MEMBER_GETUSERMEMBERCARDINFO = JAVA_URL+"LifeCircle/member/getUserMemberCardInfo";//获取用户会员卡信息
    public static final String URL_MEMBER_SETTEMPLATE = JAVA_URL+"LifeCircle/member/setTemplate";//生活圈会员卡注册样本修改
    public static final String URL_ADD_STORE = JAVA_URL+"store/addStore";//添加实体店铺
    /**
     * Province, city and area lookups share LifeCircle/city/. Like every constant here, each is a
     * fixed string with no placeholders, so any parameters such as a province must travel outside
     * the path.
     */
    public static final String URL_STORE_GETPROVINCE = JAVA_URL+"LifeCircle/city/getProvince";//获取省份列表

    public static final String URL_STORE_GETCITY = JAVA_URL+"LifeCircle/city/getCity";//获取城市列表
    public static final String URL_STORE_GETCITYAREA = JAVA_URL+"LifeCircle/city/getCityArea";//获取城市下所有区域

    public static final String URL_LIFECIRCLEMEMBER_GETTOTALBYMEMBERNO = JAVA_URL+"lifecricleMember/getTotalByMemberNo";//查询会员余额之前

    public static final String URL_LIFECIRCLEMEMBER_GETORDERLISTBYMEMBERNO = JAVA_URL+"lifecricleMember/getOrderListByMemberNo";//查询会员消费充值记录
    public static final String URL_STORE_GET_STORE_LIST = JAVA_URL+"store/getStoreList";//获取门店列表
    public static final String URL_STORE_GET_STORE_INFO = JAVA_URL+"store/getStoreInfo";//获取门店详细信息

    public static final String URL_GET_SYSTEM_NOTICE = JAVA_URL+"LifeCircle/Notice/getSystemNotice";//系统通告
    public static final String URL_GET_CATEGORY = JAVA_URL+"LifeCircle/category/getCategory";//获取行业分类

    public static final String URL_WITHDRAW_VERIFY = JAVA_URL+"bink/withdraw/withdrawVerifyNoMessageCode";//无验证码情况提交

    public static final String URL_MEMBER_MODIFYPHONE = JAVA_URL+"member/modifyphone";// 变更绑定的手机号码
    public static final String URL_MEMBER_MODIFYPHONEVERIFY = JAVA_URL+"member/modifyphoneverify";//变更绑定的手机号码

    public static final String URL_WITHDRAW_RESENT = JAVA_URL+"bink/withdraw/reSent";//重发短信接口

    public static final String URL_BANK_GET_BANK_TYPE = JAVA_URL+"bank/getBankType";//验证银行卡类型

    public static final String URL_STORE_UPDATE_STORE_STATUS = JAVA_URL+"store/updateStoreStatus";// 更新商户状态

    public static final String URL_STORE_UPDATESHOW = JAVA_URL+"store/updateShow";// 更改手机显示状态
    public static final String URL_STORE_GET_SERVICE = JAVA_URL+"store/getService";//根据联系房租查询业务人员


    public static final String URL_GET_RECOMMENDSTORELIST = JAVA_URL+"LifeCircle/Notice/getRecommendStoreList";//推荐门店列表(添加公告)

    /**
     * Red-packet endpoints for listing, closing, picking stores and adding. The paged variants are
     * noted in their own comments; this class only supplies the addresses.
     */
    public static final String URL_REDPACKET_GETLIST = JAVA_URL+"LifeCircle/redPacket/getList";//查询发红包店铺
    public static final String URL_REDPACKET_CLOSEREDPACKET = JAVA_URL+"LifeCircle/redPacket/closeRedpacket";//关闭红包

    public static final String URL_REDPACKET_GETSTORE = JAVA_URL+"LifeCircle/redPacket/getStore";//获取红包店铺列表（带分页）
    public static final String URL_REDPACKET_ADDREDPACKET = JAVA_URL+"LifeCircle/redPacket/addRedPacket";//添加红包
    public static final String URL_LIFECIRCLE_NEWS_NEWS = JAVA_URL+"LifeCircle/news/news";//获取消息列表（带分页）
    public static final String URL_REDPACKET_PUSH = JAVA_URL+"LifeCircle/Message/redpacketPush";//专属红包推送
    public static final String URL_MESSAGE_LIST = JAVA_URL+"LifeCircle/Message/list";//消息列表


    /**
     * Coupon endpoints under LifeCircle/member/, including single and batch write-off. Both
     * write-off fields point at separate paths, writeOff and writeOffByIds.
     */
    public static final String URL_MEMBER_HOMEPAGE = JAVA_URL+"LifeCircle/member/homePage";//优惠券首页
    public static final String URL_MEMBER_CLOSE_SERVICE = JAVA_URL+"LifeCircle/member/closeService";//优惠券介绍售罄接口
    public static final String URL_MEMBER_ORDERLIST = JAVA_URL+"LifeCircle/member/orderList";//优惠券核销列表(带分页)
    public static final String URL_MEMBER_REOPEN = JAVA_URL+"LifeCircle/member/reOpen";//优惠券重新开业
    public static final String URL_MEMBER_WRITEOFF = JAVA_URL+"LifeCircle/member/writeOff";//优惠券核销
    public static final String URL_MEMBER_WRITEIFFBYIDS = JAVA_URL+"LifeCircle/member/writeOffByIds";//订单核销（支持批量）
    public static final String URL_MEMBER_HISTORY_SERVICE = JAVA_URL+"LifeCircle/member/historyService";//历史订单列表（带分页）
    public static final String URL_MEMBER_ADD_SERVICE = JAVA_URL+"LifeCircle/member/addService";//添加优惠券项目


    public static final String URL_GETPROTOCOL_INFO = JAVA_URL+"LifeCircle/Protocol/getProtocolInfo";//获取修改协议信息
    public static final String URL_SETPROTOCOL = JAVA_URL+"LifeCircle/User/setProtocol";//设置修改协议信息

    public static final String URL_SUBACCOUNT_OFDATA = JAVA_URL+"LifeCircle/User/SubAccountOfData";//子账户数据

    public static final String URL_GET_ACTIVITYLIST = JAVA_URL+"lifecricleMember/activityList";//查询活动列表（带分页）
    public static final String URL_GET_ACTIVITYDETAILS = JAVA_URL+"lifecricleMember/activityDetails";//活动详情（带分页）
    public static final String URL_GET_CLOSEACTIVITY = JAVA_URL+"lifecricleMember/closeActivity";//结束活动
    public static final String URL_MEMBER_GETSTORE = JAVA_URL+"LifeCircle/member/getStore";//获取未上线门店

    public static final String URL_ORDERDETAILS = JAVA_URL+"LifeCircle/Order/orderDetails";//获取订单详情

    public static final String URL_ORDER_BILLLIST = JAVA_URL+"LifeCircle/Order/BillList";//账单列表
    public static final String URL_NEWS_ID = JAVA_URL+"LifeCircle/news/getId";//获取消息ID

    public static final String URL_TODAYBILL = JAVA_URL+"LifeCircle/Order/TodayBill";//今日账单接口


    public static final String URL_CAN_ADD_REDPACKET = JAVA_URL+"LifeCircle/Message/getCanAddRedpacketStoreList";//可设置红包用户

    /**
     * The two lifecricleMember/MemberRecharge endpoints start with a capital M, while
     * URL_MEMBER_RECHARGELIST above uses the separate LifeCircle/Order/MemberRechargeList path.
     */
    public static final String URL_MEMBER_RECHARGE_TYPE_LIST = JAVA_URL+"lifecricleMember/MemberRechargeList";//充值类型查询
    public static final String URL_MEMBER_RECHARGEAMOUNT = JAVA_URL+"lifecricleMember/MemberRechargeAmount";//充值

    public static final String URL_ACCOUT_ADDORUPDATEUSER = JAVA_URL+"LifeCircle/Accout/addOrUpdateUser";
    public static final String URL_MERCHANTREQUIRED_UPDATE = JAVA_URL+"LifeCircle/MerchantRequired/Update";//强制用户升级


    public static final String URL_LIFECIRCLE_ORDER_TODAYMONEY = JAVA_URL+"LifeCircle/Order/TodayMoney";//今日营业额数据

    public static final String URL_LIFECIRCLE_STORE_UNDERCARRIAGE = JAVA_URL+"store/undercarriage";//下架

    public static final String URL_LIFECIRCLE_ORDER_PRINTORDER = JAVA_URL+"LifeCircle/Order/printOrder";//代打印

    public static final String URL_GETREDPACKET_ORDERLIST = JAVA_URL+"LifeCircle/redPacket/getRedpacketOrderList";//获取红包订单列表（带分页）

    public static final String URL_GETREDPACKET_ORDERINFO = JAVA_URL+"LifeCircle/redPacket/getRedpacketOrderInfo";//获取红包订单详情

    public static final String URL_ORDER_GETCASHIER = JAVA_URL+"LifeCircle/Order/getCashier";//根据订单查询购买人员信息

    public static final String URL_SERVICEFEE_GETSERVICEFEE = JAVA_URL+"LifeCircle/ServiceFee/getServiceFee";//获取营销费用

    public static final String URL_SERVICEFEE_SUBMITRETURN = JAVA_URL+"LifeCircle/ServiceFee/submitReturn";//提交返现申请

    public static final String URL_SERVICEFEE_UPDATESHOW = JAVA_URL+"LifeCircle/ServiceFee/updateShow";//(营销服务费)改变显示
    public static final String URL_FEEDBACK_SUBMITFEEDBACK = JAVA_URL+"LifeCircle/Feedback/submitFeedback";//意见反馈
    public static final String URL_CHECKHASALIPAYL = JAVA_URL+"LifeCircle/status/checkHasAlipay";//判断是否有支付宝权限

    public static final String URL_CKECK_RECEIVABLESROLE = JAVA_URL+"pay/checkReceivablesRole";//判断是否有收款权限

    public static final String URL_MERCHANT_TOP = JAVA_URL+"lifeCircle/merchantDynamic/dynamicList";//商户置顶
    public static final String URL_GET_MEMBER_URL = JAVA_URL+"pay/getUrl";

    public static final String URL_UPDATEHEADIMAGE = JAVA_URL+"LifeCircle/User/updateHeadImage";//新头像接口



    public static final String URL_POPUPWINDOW = JAVA_URL+"popupWindow/getWindow";//获取弹窗内容
}
