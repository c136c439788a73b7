/*
 * Holds the constants for tracking events: PropKey gives the property-map keys as the exact
 * strings sent, and Event gives each tracked event as a Pair of a numeric id and a Chinese display
 * name. ProcessUploadBuriedEvent takes an Event pair and puts its first part under eventtype and
 * its second under eventname. It then passes the id as text, e.g. "1400", to
 * SfGatherManager.trackEvent. From PropKey that class uses only SIM_1_IMSI; its other keys come
 * from BuriedEventProperKey, whose values match the same-named keys here.
 */
package com.valbevel.idss.sfgather;

import android.util.Pair;

/**
 * 埋点事件常量
 *
 */
public final class BuriedEventConstant {

    /**
     * 埋点属性key
     */
    public static final class PropKey {
        /**
         * Constants are ordered alphabetically by name. The values are the wire names and mix
         * styles: lower case, snake case, and camel case such as destCityCode. A new key must
         * therefore copy the receiving side's spelling exactly rather than follow its neighbours.
         */
        public static final String ACCURACY = "accuracy";
        public static final String ADD_VLAUE_SERVICE = "value_added";
        public static final String APPOINT_TIME = "appointtime";
        public static final String APP_KEY = "appkey";
        public static final String AREA_CODE = "areacode";
        public static final String BUSSINESS_TYPE = "bussinesstype";
        public static final String CHANGE = "change";
        public static final String CHANGE_TYPE = "change_type";
        public static final String CHOICE_WAY = "choice_way";
        public static final String CLIENT_TEL = "clienttel";
        public static final String COMMAND = "command";
        public static final String CONSIGNEE_ADDR = "consigneeaddr";
        public static final String CONSIGNEE_PHONE = "consigneephone";
        public static final String CONSIGNOR_ADDR = "consignoraddr";
        public static final String CONSIGNOR_PHONE = "consignorphone";
        public static final String CONSIG_TYPE = "consigtype";
        public static final String CONTENT = "content";
        public static final String COUNT = "count";
        public static final String DESTCITYCODE = "destCityCode";
        public static final String DESTINATIONSTATIONCODE = "destinationStationCode";
        public static final String DEVICE_ID = "deviceid";
        public static final String EMPLOYEE_ID = "employeeid";
        public static final String END_TIME = "endtime";
        public static final String ERRORS = "errors";
        public static final String EVENT_NAME = "eventname";
        public static final String EVENT_TYPE = "eventtype";
        public static final String GET_TOGETHER_FAIL_MSG = "get_together_fail_msg";
        public static final String GET_TOGETHER_FAIL_OR_SUCCESS_REASON = "get_together_fail_or_success_reason";
        public static final String GET_TOGETHER_TIME = "get_together_time";
        public static final String GPS_LATITUDE = "gpslatitude";
        public static final String GPS_LONGITUDE = "gpslongitude";
        public static final String IDENTIFICATION = "identification";
        public static final String IDENT_TIME = "identtime";
        public static final String IS_BY_CHOICE = "is_by_choice";
        public static final String LOCATE_TIME = "locatetime";
        public static final String LOCATION_FAIL_REASON = "location_fail_reason";
        public static final String LOGO = "logo";
        public static final String MAC_ADDRESS = "macaddr";
        public static final String MESSAGE_TYPE = "messagetype";
        public static final String MONTH_ACCT = "monthacct";
        public static final String NET_TYPE = "net_type";
        public static final String OPEN_ID = "openid";
        public static final String OPERATOR = "operator";
        public static final String OPERA_COUNT = "operatorCount";
        public static final String OPERA_NUM = "operatorNumber";
        public static final String OPERA_SEGMENT = "operatorSegment";
        public static final String OPERA_TIME = "operatime";
        public static final String ORDER_NO = "orderno";
        public static final String PAGE_TIME = "pagetime";
        public static final String PAGE_UID = "pageuid";
        public static final String PARAMS = "params";
        public static final String PAY_TYPE = "paytype";
        public static final String PERIOD_TIME = "periodtime";
        public static final String PING_DEL_AVERAGE = "ping_del_average";
        public static final String PING_DEL_LEAST = "ping_del_least";
        public static final String PING_DEL_MAX = "ping_del_max";
        public static final String PING_LOSS_PRO = "ping_loss_pro";
        public static final String PRE_CONSIGNOR_PHONE = "pre_consignorphone";
        public static final String PRINTERTYPE = "printerType";
        public static final String PRINTER_MAC_ADDR = "printermacaddr";
        public static final String PRINT_ENTRUSTED_ARTICLES = "print_entrusted_articles";
        public static final String PULL_TIME = "pulltime";
        public static final String PVSPRODUCTCODE = "pvsProductCode";
        public static final String QUIT_TIME = "quittime";
        public static final String REASON = "reason";
        /**
         * Sent as change_code, not as a reject-reason key, so data for this field is found under
         * change_code.
         */
        public static final String REJECT_REASON = "change_code";
        public static final String SCAN_RESULT = "scanresult";
        public static final String SCAN_TYPE = "scantype";
        public static final String SECRET = "secret";
        public static final String SENDAREACODE = "sendAreaCode";
        public static final String SIGNAL_STRENGTH = "signal_strength";
        /**
         * ProcessUploadBuriedEvent writes the subscriber ID under this key, sim1IMSI, not under
         * SIM_IMSI's simimsi; the two are separate fields in the map.
         */
        public static final String SIM_1_IMSI = "sim1IMSI";
        public static final String SIM_IMSI = "simimsi";
        public static final String SPECIAL_TIME = "specialtime";
        public static final String START_TIME = "starttime";
        public static final String STATION_CODE = "station_code";
        public static final String STATUS = "status";
        public static final String SUCCESS = "success";
        public static final String SWITCH = "switch";
        public static final String TALK_TIME = "talktime";
        public static final String TASK_ID = "taskid";
        public static final String TASK_MAP_LOAD_TIME = "task_map_load_time";
        public static final String TIRGGER_VIEW = "triggerView";
        public static final String TRANSMITLEG = "transmitleg";
        public static final String TYPE = "type";
        public static final String UNUSUAL = "unusual";
        /**
         * Seven numbered generic slots, userdef1 to userdef7, for values that have no dedicated
         * key.
         */
        public static final String USER_DEF1 = "userdef1";
        public static final String USER_DEF2 = "userdef2";
        public static final String USER_DEF3 = "userdef3";
        public static final String USER_DEF4 = "userdef4";
        public static final String USER_DEF5 = "userdef5";
        public static final String USER_DEF6 = "userdef6";
        public static final String USER_DEF7 = "userdef7";
        public static final String USER_ID = "userid";
        public static final String VER_RESULT = "verresult";
        public static final String WAYBILL_NO = "waybillno";
        public static final String WORD = "word";
        public static final String WX_CONTENT = "wxcontent";
        public static final String ZONE_CODE = "zonecode";
    }

    /**
     * Each constant is a raw Pair built by Pair.create from an Integer id and a String name.
     * Passing one where Pair<Integer, String> is expected compiles with an unchecked warning, and
     * the uploader casts second back to String.
     */
    public static final class Event {

        /**
         * Ids run consecutively from 1400 to 1413 with no repeats. The id becomes the event id
         * given to trackEvent, so a new event needs an unused number, such as 1414.
         */
        public static final Pair CLICK_CACHE_RECOLLECT = Pair.create(1400, "实名认证-重新采集");
        public static final Pair CLICK_CACHE_CONFIRM = Pair.create(1401, "确认缓存");
        public static final Pair CLICK_MANUAL_INPUT = Pair.create(1402, "手动输入身份证");
        public static final Pair CLICK_MONTH_PAY = Pair.create(1403, "月结卡号验证");
        public static final Pair CLICK_INFO_FAIL = Pair.create(1404, "实名认证埋点失败");
        /**
         * 1405 and 1406 split manual ID entry by whether a cache existed, alongside the general
         * 1402 event.
         */
        public static final Pair CLICK_MANUAL_INPUT_NO_CHACHE = Pair.create(1405,  "无缓存-手动输入身份证");
        public static final Pair CLICK_MANUAL_INPUT_HAS_CHACHE = Pair.create(1406, "有缓存-手动输入身份证");

        public static final Pair CLICK_SKIP_AUTH = Pair.create(1407, "快递小哥跳过身份验证");

        /** 实名上传埋点失败 **/
        public static final Pair ONLINE_UPLOAD_NORESPONSE_FAILED = Pair.create(1408, "在线上传无响应失败");

        /**
         * Paired with 1408: both record a failed online upload, 1408 when no response arrived and
         * 1409 when a response came back.
         */
        public static final Pair ONLINE_UPLOAD_HASRESPONSE_FAILED = Pair.create(1409, "在线上传有响应失败");
        /** 实名上传埋点成功 **/

        public static final Pair ONLINE_UPLOAD_SUCCESS = Pair.create(1410, "在线上传成功");

        /** 离线重试10次还是上传失败 **/

        public static final Pair OFFLINE_UPLOAD_FAILED = Pair.create(1411, "离线重试10次后仍上传失败");

        /** 离线上传成功 **/

        public static final Pair OFFLINE_UPLOAD_SUCCESS = Pair.create(1412, "离线上传成功");

        /** 网络不可用 **/
        public static final Pair NETWORK_NOT_CONNECTED = Pair.create(1413, "上传数据时网络不可用");
    }
}
