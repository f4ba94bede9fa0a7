/*
 * Shared constants: JSON result codes, source and scan-type identifiers, request keys, and the
 * folder and file names used for speech resources.
 */
package com.meltara.app.morning;

public class StaticCode {
    //上次自动登录时间
    public static final int AUTOMATIC_LOGIN_TIME = 36000000;//1000*60*60*10 十小时

    public static final String TYPE_FACE_IOS = "font/ios.ttf";

    //(当角色不唯一时)标识存入显示未付款补单的个数
    public static final int ROLE_TOTAL_COUNT = 0;
    //非默认值
    public static final int ROLE_COUNT_DEFAULT = -1;
    //    state存放信息
    public static final int HTTP_RESULT_SUCCEE = 200;//请求数据正确
    /**
     * The failure counterpart of HTTP_RESULT_SUCCEE.
     */
    public static final int HTTP_RESULT_FAILED = -200;

    public static final int HTTP_RESULT_LIFE_REPEATSELECT_ORDER = -104;
    /**
     * 判断请求来源
     */
    /*红包来源*/
    public static final int WIDGET_KAQUAN = 0;
    /*阿拉丁钱包来源*/
    public static final int WIDGET_MONEY = 1;

    /* 生活圈扫描码识别码*/
    public static final int CAPTURE_GETMONEY = 1;
    public static final int CAPTURE_DIJIN = 2;
    public static final int CAPTURE_ZEKOU = 3;
    public static final int CAPTURE_TUANGOU = 4;
    public static final int CAPTURE_YOUHUI = 5;
    public static final int CAPTURE_WAITUAN = 6;
    public static final int CAPTURE_LIFECIRILE_GETMONEY = 7;

    /*生活圈传过来支付码*/
    public static final int  LIFE_GET_MONEY = 100;
    /**
     * Used in MyReceiver as the key of the order query request.
     */
    public static  final  int LIFE_GET_MONEY_SELECT=101;
    public static  final  int LIFE_GET_MONEY_AILPAY=102;

    /*baidu分割线*/
    public static final String SAMPLE_DIR_NAME = "youdian"; //保存授权词等文件夹名
    /**
     * Evaluates to "temp_license".
     */
    public static final String LICENSE_FILE_NAME = "temp_" + "license"; // (运行中生成)证书文件
    public static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    public static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    public static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    public static final String PRINT_MODEL_NAME = "N900";
    public static final String BAIDU_SPEECH_APPID = "YOUR_BAIDU_SPEECH_APPID";
    public static final String BAIDU_SPEECH_APIKEY = "YOUR_BAIDU_SPEECH_APIKEY";
    public static final String BAIDU_SPEECH_SECRETKEY = "YOUR_BAIDU_SPEECH_SECRETKEY";
}
