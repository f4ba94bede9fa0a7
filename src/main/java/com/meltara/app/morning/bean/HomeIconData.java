/*
 * Home screen entry holding a label, an image resource id and a type code for the feature it
 * opens. The codes are not consecutive (1, 2, 4, 6, 7, 8, 10, 13 and 15 to 20), so a new code
 * should not reuse one of these.
 */
package com.meltara.app.morning.bean;

import java.io.Serializable;

public class HomeIconData implements Serializable {

    /** 首页-卡券管理 */
    public static final int KA_QUAN = 1;
    /** 首页-数据概况 */
    public static final int DATA_SUMMARY = 2;
    /** 首页-收银对账 */
    public static final int TRANSACTION = 6;
    /** 首页-生活圈-消息列表 */
    public static final int LIFE_TRANSACTION = 7;
    /** 首页-提现 */
    public static final int GET_MONEY = 8;
    /** 首页-垫付账款 */
    public static final int ADVANCE_ACCOUNT = 4;
    /** 首页-会员卡 */
    public static final int VIP = 13;
    /** 首页-评论列表 */
    public static final int EVALUATE_LIST = 10;
    /** 首页-商家必读 */
    public static final int SHANG_JIA_BI_DU = 15;
    /** 首页-门店管理 */
    public static final int SHOP_MANAGE = 16;
    /** 首页-拉客神器 */
    public static final int LA_KE_SHEN_QI = 17;
    public static final int CASHIER_DATA_COMPASS = 18;
    /** 首页-扫码接单 */
    public static final int SCAN_SERVICE = 19;
    /** 首页-商家榜单 */
    public static final int MERCHANT_TOP = 20;

    public String name;
    public int imageId;
    public int type;

    /**
     * Starts false for every new entry until a caller sets it.
     */
    public boolean isHasShowPoint = false;

    public HomeIconData(String name, int imageId, int type) {
        super();
        this.name = name;
        this.imageId = imageId;
        this.type = type;
    }

}
