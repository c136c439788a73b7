/*
 * Lists the property keys used to build the string map for a tracked event, as plain String
 * constants. Each constant has a same-named counterpart with the same value in
 * BuriedEventConstant.PropKey, which carries further keys as well. ProcessUploadBuriedEvent takes
 * its map keys from here, except the SIM key sim1IMSI, which exists only in PropKey.
 */
package com.valbevel.idss.sfgather;

/**
 * 埋点需要上传的属性key的集合
 */

public class BuriedEventProperKey {
    /**
     * Both uploadBuriedEvent overloads fill the four location keys from LocationUtils' current
     * location bean, whatever event is sent.
     */
    public static final String GPS_LONGITUDE = "gpslongitude";
    public static final String GPS_LATITUDE = "gpslatitude";
    public static final String LOCATE_TIME = "locatetime";
    public static final String ACCURACY = "accuracy";
    /**
     * USER_ID through BUSSINESS_TYPE are set on every upload. bussinesstype is always the string
     * "1" there, and operatime is System.currentTimeMillis() as a decimal string.
     */
    public static final String USER_ID = "userid";
    public static final String APP_KEY = "appkey";
    public static final String OPERA_TIME = "operatime";
    public static final String BUSSINESS_TYPE = "bussinesstype";
    /**
     * Added only when the device id is non-empty, so a map may lack deviceid entirely.
     */
    public static final String DEVICE_ID = "deviceid";
    /**
     * Not used by the uploader, which sends the subscriber ID as sim1IMSI from PropKey instead.
     */
    public static final String SIM_IMSI = "simimsi";
    public static final String AREA_CODE = "areacode";
    public static final String ORDER_NO = "orderno";
    public static final String TASK_ID = "taskid";
    /**
     * EVENT_TYPE holds the event id as text, e.g. "1410", and EVENT_NAME holds the Pair's name
     * part.
     */
    public static final String EVENT_TYPE = "eventtype";
    public static final String EVENT_NAME = "eventname";
    public static final String TIRGGER_VIEW = "triggerView";
    public static final String ERRORS = "errors";
    /**
     * Filled only by the EmuDto overload, with the dto's pickup mobile number.
     */
    public static final String CONSIGNOR_PHONE = "consignorphone";
    public static final String PRE_CONSIGNOR_PHONE = "pre_consignorphone";
    public static final String CONSIGNOR_ADDR = "consignoraddr";
    public static final String SPECIAL_TIME = "specialtime";
    public static final String VER_RESULT = "verresult";
    public static final String PULL_TIME = "pulltime";
    public static final String CONTENT = "content";
    public static final String OPEN_ID = "openid";
    public static final String LOGO = "logo";
    public static final String WX_CONTENT = "wxcontent";
    public static final String PERIOD_TIME = "periodtime";
    public static final String OPERATOR = "operator";
    public static final String USER_DEF1 = "userdef1";
    public static final String USER_DEF2 = "userdef2";
    public static final String USER_DEF3 = "userdef3";
    public static final String USER_DEF4 = "userdef4";
    public static final String USER_DEF5 = "userdef5";
    public static final String USER_DEF6 = "userdef6";
    public static final String USER_DEF7 = "userdef7";
    public static final String SUCCESS = "success";
    public static final String CHANGE = "change";
    public static final String CLIENT_TEL = "clienttel";
    public static final String APPOINT_TIME = "appointtime";
    public static final String MESSAGE_TYPE = "messagetype";
    public static final String REASON = "reason";
    public static final String WORD = "word";
    public static final String NET_TYPE = "net_type";
    public static final String MAC_ADDRESS = "macaddr";
    public static final String SECRET = "secret";
    public static final String PAGE_UID = "pageuid";
    public static final String START_TIME = "starttime";
    public static final String END_TIME = "endtime";
    public static final String OPERA_COUNT = "operatorCount";
    public static final String OPERA_SEGMENT = "operatorSegment";
    public static final String OPERA_NUM = "operatorNumber";
    public static final String CONSIGNEE_PHONE = "consigneephone";
    public static final String PAY_TYPE = "paytype";
    /**
     * WAYBILL_NO and ZONE_CODE come from the caller's arguments or, in the EmuDto overload, from
     * the dto's waybill number and network info.
     */
    public static final String WAYBILL_NO = "waybillno";
    public static final String IDENT_TIME = "identtime";
    public static final String STATUS = "status";
    public static final String CONSIGNEE_ADDR = "consigneeaddr";
    public static final String CONSIG_TYPE = "consigtype";
    public static final String COMMAND = "command";
    public static final String TYPE = "type";
    public static final String CHANGE_TYPE = "change_type";
    public static final String MONTH_ACCT = "monthacct";
    public static final String TALK_TIME = "talktime";
    public static final String ZONE_CODE = "zonecode";
    public static final String PAGE_TIME = "pagetime";
    public static final String UNUSUAL = "unusual";
    public static final String EMPLOYEE_ID = "employeeid";
    public static final String QUIT_TIME = "quittime";
    public static final String SCAN_TYPE = "scantype";
    public static final String SCAN_RESULT = "scanresult";
    public static final String REJECT_REASON = "change_code"; // 拒绝原因
    public static final String TRANSMITLEG = "transmitleg"; // 中转区段
    public static final String SWITCH = "switch"; // 开关

    /**
     * 打印信息
     */
    public static final String PRINTERTYPE = "printerType"; // 打印机类型
    public static final String PRINTER_MAC_ADDR = "printermacaddr"; // 打印机MAC地址

    /**
     * Ping值上传
     */
    public static final String STATION_CODE = "station_code"; //站点code
    public static final String PING_LOSS_PRO = "ping_loss_pro"; //丢包率
    public static final String PING_DEL_LEAST = "ping_del_least"; //最小时延
    public static final String PING_DEL_MAX = "ping_del_max"; //最大时延
    public static final String PING_DEL_AVERAGE = "ping_del_average"; //平均时延

    public static final String SIGNAL_STRENGTH = "signal_strength"; //信号强度

}
