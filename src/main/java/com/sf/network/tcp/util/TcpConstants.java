/*
 * Holds the values shared by the TCP connection code in one class that cannot be instantiated:
 * numeric result codes with a few message strings, command names, broadcast action and key
 * strings, and network tuning values. The result codes fall into bands by size: five-digit 10xxx
 * values for local connection outcomes, 20xxx values for response-level failures, and seven-digit
 * 102xxxx values for server-side errors. Most tuning fields are public static volatile and not
 * final, so any thread can overwrite them at run time and other threads see the new value on their
 * next read. The address-list arrays start as null until something assigns them.
 */
package com.sf.network.tcp.util;

import java.util.List;

/*** @Description	: 常量工具类*
 */
public final class TcpConstants {
	
	/*** Handler常量    */
	/*** TCP内容处理   */
	public static final int TCP_INNER_HANDLE = 0;
	/*** UI   */
	public static final int TCP_UI_HANDLE = 1;
	/*** TCP连接结果码    */
	public final static int CODE_TCP_CONNECT_SUCCESS = 10000;
	/**
	 * Codes are not declared in numeric order: 10101 comes before 10001 here, and 10004 appears
	 * further down. Check a new code against the whole list for clashes rather than taking the
	 * next number after the line above.
	 */
	public final static int CODE_NETWORK_CREATE_OPTIOMAL_SC_FAILED = 10101;
	public final static int CODE_TCP_CONNECT_TIMEOUT = 10001;
	public final static int CODE_NETWORK_CHANNEL_NOT_CONN = 10102;
	public final static int CODE_NETWORK_IOEXCEPTION_OCCUR = 10103;
	public final static int CODE_NETWORK_INNER_EXCEPTION_OCCUR = 10104;
	public final static int CODE_NETWORK_DATA_PARSE_EXCEPTION_OCCUR = 10105;
	/**
	 * 20000 opens the response-level band. It is paired with MSG_RESP_TIME_OUT_OR_FAIL, while most
	 * other codes in this class have no message string of their own.
	 */
	public final static int CODE_RESP_TIME_OUT_OR_FAIL = 20000;
	public final static String MSG_RESP_TIME_OUT_OR_FAIL = "请求超时或调用失败，请重试! ";
	public final static int CODE_NETWORK_TIMEOUT_WAITING_FOR_RESPONSE = 10107;
	public final static int CODE_NETWORK_UNEXPECTED_DATA_EXCEPTION_OCCUR = 10108;
	public final static int CODE_NETWORK_UNKNOWN_EXCEPTION = 10109;
	public final static String MSG_NETWORK_UNKNOWN_EXCEPTION = "unkown error!";
	public final static int CODE_NETWORK_NOCONNECTIONEXCEPTION_OCCUR = 10110;
	public final static int CODE_NETWORK_SECURITY_EXCEPTION_OCCUR = 10115;
	public final static int CODE_NETWORK_UNREACHABLE = 10004;
	public final static String MSG_NETWORK_UNREACHABLE = "connect fail";
	/**
	 * This message belongs to CODE_TCP_CONNECT_SUCCESS (10000), which is declared at the top of
	 * the list, away from it.
	 */
	public final static String MSG_TCP_CONNECT_SUCCESS = "connect success";
	public final static int CODE_BUILDING_SECURITY_CHANNEL = 10117;
	public final static int CODE_RESP_PARAM_INVALID = 20001;
	public final static int CODE_CREATE_CHANNELID_FAIL = 10118;
	public static final String MSG_CREATE_CHANNELID_FAIL = "create channelID fail";
	/**
	 * 20002 is a separate change-IP code from CODE_TCP_ERROR_CHANGE_IP (1020004) below: one sits
	 * in the response band, the other in the server-error band, so code that handles IP changes
	 * may need to test both.
	 */
	public final static int CODE_RESP_PARAM_CHANGE_IPS = 20002;
	/**
	 * From here on the codes have seven digits. 10200xx and 10201xx cover channel and
	 * request-parameter errors, 1021xxx covers the push service call, and 1022xxx covers push
	 * interface results.
	 */
	public static final int CODE_TCP_ERROR_NOT_REG_CHANNEL_ID = 1020001;/*** 没有注册ChannelID */
	public static final int CODE_TCP_ERROR_PARAM_ERROR_APPID_IS_NULL = 1020100;/*** REQUEST参数校验 APPID为空就返回错误*/
	public static final int CODE_TCP_ERROR_CHANNELID_IS_INVALID = 1020101;/*** REQUEST参数校验 CHANNELID非法*/
	public static final int CODE_TCP_ERROR_PARAM_ERROR_APPID_IS_INVALID = 1020102;/*** REQUEST参数校验 APPID非法*/
	public static final int CODE_TCP_ERROR_PARAM_ERROR_PUBLICKEY_IS_NULL = 1020103;
	public static final int CODE_TCP_ERROR_PARAM_ERROR_DEVICEINFO_IS_NULL = 1020104;/*** REQUEST参数校验 DEVICEINFO格式非法*/
	public static final int CODE_TCP_ERROR_CALL_ACCESS_PROXY_FAIL = 1020002;/*** 接入层服务调用失败*/
	public static final int CODE_TCP_ERROR_CALL_ACCESS_PROXY_TIMEOUT = 1020003;/*** 接入层服务调用超时*/
	public static final int CODE_TCP_ERROR_CHANGE_IP = 1020004;/*** 接入层服务要求TCP连接换IP重连*/
	public static final int CODE_TCP_ERROR_REG_CHANNEL_ID_FAIL = 1020005;/*** 接入层服务注册channelID失败*/
	public static final int CODE_TCP_PUSH_REDIS_FAIL = 1022003;/*** Push接口用于返回redis操作失败*/
	/**
	 * This success code is 0, the same value as TCP_INNER_HANDLE, so a bare int cannot tell the
	 * two apart. Keep them in separate contexts.
	 */
	public static final int CODE_TCP_PUSH_CONNECT_DO_SUCCESS = 0;/*** Push接口用于返回命令推送成功*/
	public static final int CODE_TCP_PUSH_EXCEPTION = 1022001;/*** Push接口用于返回异常*/
	public static final int CODE_TCP_PUSH_DB_FAIL = 1022002;/*** Push接口用于返回DB操作失败*/
	public static final int CODE_TCP_PUSH_CHANNEL_ID_IS_NOT_EXIST = 1022006;/*** Push接口用于校验参数channel是否存在*/
	public static final int CODE_TCP_PUSH_PARAM_OF_TAG_FORMAT_ERROR = 1022005;/*** Push接口用于返回参数TAG格式非法*/
	public static final int CODE_TCP_PUSH_PARAM_OF_ALIAS_FORMAT_ERROR = 1022004; /*** Push接口用于返回参数ALIAS格式非法*/
	public static final int CODE_TCP_PUSH_PARAM_OF_GEN_CHANNELID_APPID_IS_EMPTY = 1022007;/*** Push接口用于校验参数appId是否存在**/
	public static final int CODE_TCP_PUSH_PARAM_OF_GEN_CHANNELID_DEVICEINFO_IS_EMPTY = 1022008;/*** Push接口用于校验参数DEVICEINFO是否存在**/
	
	public static final int CODE_TCP_ERROR_CALL_PUSH_SERVICE_FAIL = 1021001;/*** Push服务调用失败**/

	/**
	 * 1022013 shares the 1022xxx push-interface band even though it reports a key exchange
	 * failure. The values 1022009 to 1022012 are not used in this class.
	 */
	public static final int CODE_TCP_ERROR_EXCHANGE_PUBLIC_KEY_FAIL = 1022013;/*** 交换密钥失败**/

	
	/** 命令 **/
	/*** tcp命令    */
	public static String TCP_CONN = "conn";
	/*** tcp命令---心跳检测    */
	public static String TCP_HEARTBEAT = "heartbeat";
	/**
	 * This is a distinct command name from TCP_HEARTBEAT. The command strings are static but not
	 * final, so they can be reassigned at run time.
	 */
	public static String TCP_HEARTBEATSERVER = "heartbeatserver";
	/*** 获取channelId  */
	public static String TCP_CHANNEL_ID = "tcp_channelid_request";
	/*** 命令请求   */
	public static String TCP_COMMAN_REQUEST = "tcp_command_request";
	/*** 内容推送   */
	public static String TCP_PUSH_DATA = "pushData";
	/**
	 * This is the counterpart name to TCP_PUSH_DATA. Like the other command strings, it has no
	 * volatile guarantee for cross-thread writes.
	 */
	public static String TCP_PUSH_ACK = "pushAck";

	/*** SDK版本code   */
	public static String TCP_SDK_VERSION_CODE = "v2.0.4.01";

	/*** 广播常量    */
	public static final String BROCAST_NETWORK_ACTION = "com_sf_tcp_network_action";
	public static final String BROCAST_CODE_KEY = "Code";
	public static final String BROCASE_NETWORK_ERR_MSG = "ErrMsg";
	/**
	 * Each action string has its own key constant: PUSH_KEY_BEAN goes with this action, and
	 * PUSH_RESPONSE_KEY_BEAN goes with PUSH_RESPONSE_ACTION.
	 */
	public static final String PUSH_ACTION = "com_sf_tcp_push_action";
	public static final String PUSH_KEY_BEAN = "result";

	public static final String PUSH_RESPONSE_ACTION = "com_sf_tcp_push_response_action";
	public static final String PUSH_RESPONSE_KEY_BEAN = "push_response";

	/** 网络层参数 **/
	/*** CONN最大重试次数 **/
	public static volatile int TCP_DEFAULT_CONN_MAX_RETRIES = 3;
	/*** WIFI网络请求socket超时时间**/
	public static volatile int TCP_DEFAULT_WIFI_TIMEOUT = 20000;
	/*** WIFI环境下socket连接后读取请求超时重试时间 **/
	public static volatile int TCP_DEFAULT_WIFI_TIMEOUT_SLEEP = 10 * 1000;
	/*** MOBILE环境下socket连接后读取请求超时重试时间  **/
	public static volatile int TCP_DEFAULT_MOBILE_TIMEOUT_SLEEP = 10 * 1000;
	/*** 其他网络socket超时时间  **/
	public static volatile int TCP_DEFAULT_OTHER_TIMEOUT = 30 * 1000;
	/**
	 * The per-generation timeouts shrink as the network gets faster: 2G is 40 × 1000 = 40000, 3G
	 * is 35000, and 4G is 30000, which equals TCP_DEFAULT_OTHER_TIMEOUT above.
	 */
	public static volatile int TCP_DEFAULT_2G_TIMEOUT = 40 * 1000;
	public static volatile int TCP_DEFAULT_3G_TIMEOUT = 35 * 1000;
	public static volatile int TCP_DEFAULT_4G_TIMEOUT = 30 * 1000;
	/*** 优选ip服务调用的超时时间 **/
	public static volatile int TCP_DEFAULT_OPTIP_TIMEOUT = 24 * 60 * 60 * 1000;
	/*** MOBILE网络连接超时  **/
	public static volatile int TCP_DEFAULT_MOBILE_CONN_TIMOUT = 8 * 1000;
	/*** MOBILE网络环境下socket连接后读取请求超时时间 **/
	public static volatile int TCP_DEFAULT_MOBILE_READ_TIMOUT = 8 * 1000;
	/*** MOBILE网络环境下socket连接后心跳包网络超时时间 **/
	public static volatile int TCP_DEFAULT_MOBILE_HEARTBEAT_TIMOUT = 8 * 1000;
	/*** WIFI网络连接超时  **/
	public static volatile int TCP_DEFAULT_WIFI_CONN_TIMOUT = 8 * 1000;
	/*** WIFI网络环境下socket连接后读取请求超时时间 **/
	public static volatile int TCP_DEFAULT_WIFI_READ_TIMOUT = 8 * 1000;
	/*** WIFI网络环境下socket连接后心跳包网络超时时间 **/
	public static volatile int TCP_DEFAULT_WIFI_HEARTBEAT_TIMOUT = 8 * 1000;
	/*** TCP推送的超时时间 **/
	public static volatile int TCP_DEFAULT_PUSH_TIMEOUT = 20 * 1000;
	/*** 默认的超时时间  **/
	public static volatile int TCP_DEFAULT_TIMEOUT = 8 * 1000;
	/*** 心跳包间隔 **/
	public static volatile int TCP_DEFAULT_WIFI_HEART = 4 * 60 * 1000 + 30 * 1000;
	/*** 心跳包间隔 **/
	public static volatile int TCP_DEFAULT_MOBILE_HEART = 4 * 60 * 1000 + 30 * 1000;
	/*** 心跳包间隔 **/
	public static volatile int TCP_MIN_OTHER_HEART = 4 * 60 * 1000 + 30 * 1000;
	/*** 心跳包间隔 **/
	public static volatile int TCP_MIN_2G_HEART = 4 * 60 * 1000 + 30 * 1000;
	/*** 心跳包间隔  2G  以及非WIFI网络使用 **/
	public static volatile int TCP_MAX_2G_HEART = 14 * 60 * 1000 + 50 * 1000;
	/*** 心跳包间隔  2G  以及非WIFI网络使用 **/
	public static volatile int TCP_MAX_OTHER_HEART = 14 * 60 * 1000 + 50 * 1000;
	/*** 默认的线程池大小 **/
	public static volatile int TCP_DEFAULT_WIFI_THREAD_COUNT = 8;
	/**
	 * Each of these default counts pairs with a *_MAX_THREAD_COUNT below, and in every pair the
	 * maximum is at least the default: WIFI 8/12, 2G 2/2, 3G 4/8, 4G 8/16, mobile 4/4.
	 */
	public static volatile int TCP_DEFAULT_2G_THREAD_COUNT = 2;
	public static volatile int TCP_DEFAULT_3G_THREAD_COUNT = 4;
	public static volatile int TCP_DEFAULT_4G_THREAD_COUNT = 8;
	public static volatile int TCP_DEFAULT_MOBILE_THREAD_COUNT = 4;
	/*** 最大线程池大小 **/
	public static volatile int TCP_DEFAULT_WIFI_MAX_THREAD_COUNT = 12;
	/**
	 * For 2G and for mobile the maximum equals the default count, so these two pairs allow no
	 * growth beyond the default.
	 */
	public static volatile int TCP_DEFAULT_2G_MAX_THREAD_COUNT = 2;
	public static volatile int TCP_DEFAULT_3G_MAX_THREAD_COUNT = 8;
	public static volatile int TCP_DEFAULT_4G_MAX_THREAD_COUNT = 16;
	public static volatile int TCP_DEFAULT_MOBILE_MAX_THREAD_COUNT = 4;
	/*** 最大重试次数  **/
	public static volatile int TCP_DEFAULT_MAX_RETRIES = 0;
	/*** 重试退避系数 **/
	public static volatile float TCP_DEFAULT_BACKOFF_FACTOR = 0.5f;
	/*** 日志缓存目录  **/
	public static volatile String TCP_DEFAULT_CACHE_DIR = "com.sf.tcp";
	/*** 宿主项目名称 **/
	public static volatile String TCP_DEFAULT_CLIENT_NAME = "";

	/**
	 * 64 × 1024 = 65536. The read and write sizes start equal, but each is a separate volatile
	 * field and can be changed on its own.
	 */
	public static volatile int TCP_DEFAULT_READ_BUFFER_SIZE = 64 * 1024;

	public static volatile int TCP_DEFAULT_WRITE_BUFFER_SIZE = 64 * 1024;

	/**
	 * This flag defaults to true and, being volatile, can be switched off at run time by any
	 * thread.
	 */
	public static volatile boolean TCP_ADJUST_NETWORK_STATE = true;

	/**
	 * 0x14 is 20 in decimal. Like the other volatile tunables, it can be overwritten before it is
	 * read.
	 */
	public static volatile int TCP_DEFAULT_TRAFFIC_CLASS = 0x14;

	/**
	 * The WIFI and mobile queue counts both start at 1000 and are tuned separately.
	 */
	public static volatile int TCP_DEFAULT_WIFI_RESULT_QUEUE_COUNT = 1000;


	public static volatile int TCP_DEFAULT_MOBILE_RESULT_QUEUE_COUNT = 1000;

	/** 发送日志上报录信息url **/
	public static String HTTP_REPORT_URL = "http://203.0.113.20/log";
	//域名列表
	public static String[][] DOMAIN = null;
   //端口列表
	public static List<String> PORTS = null;
	/**
	 * These carrier and test address lists start as null, like DOMAIN and PORTS above. Any reader
	 * must allow for null until the lists are assigned.
	 */
	public static String[][] CHINAMOBILE_IPLIST = null;
	public static String[][] UNICOM_IPLIST = null;
	public static String[][] TELECOM_IPLIST = null;
	public static String[][] CAP_IPLIST = null;
	public static String[] TEST_IPLIST =null;

	/**
	 * The private constructor blocks instantiation, and every member is static, so the class is
	 * only ever used through its fields.
	 */
	private TcpConstants() {}
}
