/*
 * Integer constants that identify API requests. The values are not unique: MACHBIND and BINDINFO
 * are both 18, and LOADEVENTINFO and LOADECTOPYNFO are both 44, so mapping a value back to a
 * request cannot separate those pairs. Values are not declared in numeric order, and 32–35, 45,
 * 79–100 and 107–219 are unassigned.
 */
package com.obdero.extern.network;

/**
 * API请求通用码
 */
public final class ApiRequestCode {

    /**
     * Distinct from LOGIN (22), although both names refer to login.
     */
    public static final int LOGIN_CODE = 220;

    //查询发现页动态配置文件
    public static final int LOADKBS = 1;
    public static final int LOADKBBYID = 2;
    public static final int SIGNIN = 3;
    public static final int ECGREPLIST = 4;
    public static final int USERECGHIS = 5;
    //获取所属医院相应字段列表
    public static final int BASEDATA = 6;
    public static final int PRINTPDF = 7;
    public static final int FINDDOWNLOADADDR = 8;
    public static final int DOCTORS = 9;

    public static final int CHKUSERMACH = 10;
    public static final int GENORDER = 11;
    public static final int ORDERPAY = 12;
    public static final int PAYCALLBACK = 13;
    public static final int APPVERCHECK = 14;
    public static final int SENDVERIFYCODE = 15;
    public static final int CHECKVERIFYCODE = 16;
    public static final int RESETPWD = 17;
    public static final int MACHBIND = 18;
    /**
     * Same value as MACHBIND, so the two codes are indistinguishable at runtime.
     */
    public static final int BINDINFO = 18;
    public static final int UPLOADAVATAR = 19;
    public static final int SUBMITEVENT = 20;
    //发起视频对话
    public static final int CHATDOCTOR = 21;
    public static final int LOGIN = 22;
    public static final int LOADREPORTDATA = 23;
    public static final int LOADLOGREQ = 24;
    public static final int UPLOADLOG = 25;
    public static final int LOADREPECGS = 26;
    public static final int UPDATEUSER = 27;
    public static final int USERINFO = 28;

    /**
     * 商品
     */
    public static final int LOADGOODS = 29;
    public static final int GENSALEORDER = 30;
    /**
     * 钱包
     */
    public static final int GETWALLET = 31;
    /**
     * 派订单
     */
    public static final int SALEORDER = 36;
    /**
     * Value 40 sits between SALEORDER (36) and ACTIVECODE (37) here; order of declaration says
     * nothing about value order.
     */
    public static final int DELSALEORDER = 40;
    /**
     * 激活码
     */
    public static final int ACTIVECODE = 37;
    /**
     * 支付删除
     */
    public static final int LOADORDERS = 38;
    public static final int GETWALLETRECORDER = 39;
    public static final int LOADEVENTINFO = 44;
    public static final int LOADLASTEVENTINFO = 46;
    public static final int LOADECGDATAINFO = 43;
    /**
     * Duplicates LOADEVENTINFO (44); a lookup by value cannot tell which request was meant.
     */
    public static final int LOADECTOPYNFO = 44;
    /**
     * 动态模板数据
     */
    public static final int LOADREPORTHRDATA = 42;
    /**
     * Together with LOADREPORTHRDATA (42) and LOADECGDATAINFO (43), this fills 41–43 out of order.
     */
    public static final int LOADMODELDATA = 41;
    /**
     * 12导联分析结果
     */
    public static final int LOADSNIPPETDATA = 47;
    public static final int GETUSERINFOBYTEL = 48;
    public static final int SENDKINLINKREQUEST = 49;
    public static final int GETFRPASSIVEUSERS = 50;
    public static final int GETFRACTIVEUSERS = 51;
    public static final int LOADANAFRAGINFO = 52;

    /**
     * Differs from FINDDOWNLOADADDR (8): Java names are case-sensitive, so these are two separate
     * constants with separate values.
     */
    public static final int findDownloadAddr = 53;
    public static final int LOAD_HOSPITAL = 54;
    public static final int CHECK_MONITOR_SN = 55;

    /**
     * 与心电联机接口
     */
    public static final int UP_RT_REC = 56;
    public static final int STOP_RT_REC = 57;
    public static final int FEEDBACK = 58;
    /**
     * Value 59 follows FEEDBACK (58) in the contiguous run from 47 to 72.
     */
    public static final int CONT=59;
    /**
     * 机构的帮助说明，macCompTip
     *
     */
    public static final int MACH_COMP_CONFIG = 60;
    /**
     * 取消登录
     */
    public static final int LOGOUT = 61;
    public static final int UP_DEVICE_QE = 62;
    public static final int PRESCRIBER_LIST = 63;
    public static final int LOAD_SCREEN_NOTICES = 64;

    public static final int LOAD_SCREEN_HOUR = 65;

    public static final int LOAD_SCREEN_RESULT = 66;

    public static final int SAVE_SCREEN_NOTICE = 67;

    public static final int READ_SCREEN = 68;
    //个推，绑定别名
    public static final int GT_BIND_ALIAS = 69;

    public static final int APPLY_REPORT = 70;

    public static final int WORKSTATION_TEST = 71;

    public static final int REMOTEMQTT_TEST = 72;

    //正在检测中
    public static final int doingCheckOrder = 74;
    //检测超时
    public static final int overtimeCheckOrder = 75;

    public static final int endRepCheckOrder = 76;
    public static final int addCheckOrder = 77;
    /**
     * 74–78 are declared before machCompCheckOrderConfig, which takes 73 just below.
     */
    public static final int endAndApplyRep = 78;
    //机构配置查询
    public static final int machCompCheckOrderConfig = 73;

    /**
     * ---------------------------------心电分析专区----------------------------------
     */

    public static final int LOAD_ECG_DAYS_INFO = 106;
    /**
     * The 101–106 block here is a separate constant set from the ApiErrorCode values 101–103;
     * equal numbers in the two classes carry no shared meaning.
     */
    public static final int GEN_ANALYSIS_ORDER = 103;
    public static final int LOAD_ANALYSIS_ORDERS = 104;
    public static final int LOAD_VOUCHERS = 105;


    /**
     * 保存收货人地址
     */
    public static final int SAVECONSIGNEEADDRESS = 102;

    /**
     * 读所有收货人地址
     */
    public static final int LOADCONSIGNEEADDRESS = 101;
}
