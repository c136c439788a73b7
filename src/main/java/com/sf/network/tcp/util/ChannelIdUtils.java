/*
 * Holds a process-wide channel ID for this app in the static sChannelID. It fills the ID lazily
 * from shared preferences stored under APP_ID and writes back any value it adopts. The alias and
 * start/stop state fields are plain statics that the heartbeat code reads before rebinding an
 * alias.
 */
package com.sf.network.tcp.util;

import com.sf.utils.Base64;
import com.sf.utils.FilePropertiesUtil;
import com.sf.utils.SharedPrefUtils;
import com.sf.utils.StringUtils;

import java.util.Properties;

/**
 * 多应用之间数据同步.
 */
public enum ChannelIdUtils {
	INSTANCE;

	/** 当前状态. */
	public static final int TYPE_STATE_START = 1;
	public static final int TYPE_STATE_STOP = 0;
	/**
	 * Heartbeat code rebinds sAlias only while this equals TYPE_STATE_START, which is also its
	 * starting value.
	 */
	public static int sState = TYPE_STATE_START;


	public static String sChannelID;

	public static String sAlias;

	public static String sValidateKeyMsg;

	public static String sEncrtyAes;

	/** 应用ID. */
	public String APP_ID = String.valueOf(TcpUtil.sAppId);

	/** 获取当前手机唯一标示. */
	public synchronized String getChannelID() {
		// Returns the cached value if it is non-empty. Otherwise it reads shared preferences and
		// caches only a non-empty result, so an empty lookup is retried on the next call.
		String channelID = sChannelID;
		if (StringUtils.isEmpty(channelID)) {
			channelID = getUUIDFromDAO();
			synDataNotNull(channelID);
		}
		return channelID;
	}

	public void saveChannelID(String channelID){
		// Unlike getChannelID, this overwrites memory and preferences even with an empty or null
		// value.
		synData(channelID);
	}

	/** 从SD卡获取默认ID. */
	private String getChannelIdFromSDCard(String suffix) {
		Properties pro = FilePropertiesUtil.getProperties();
		String uuidStr = "";
		if (pro != null) {
			uuidStr = pro.getProperty(encode(APP_ID + suffix));
			uuidStr = decode(uuidStr);
		}
		return uuidStr;
	}

	/** 获取默认ID. */
	private String getUUIDFromDAO() {
		String uuidStr = SharedPrefUtils.getChannelUUID(TcpUtil.sContext, APP_ID);
		return uuidStr;
	}

	/**
	 * 同步ID到内存及SP.
	 * 以传入值为准
	 * @param channelID  channelID
	 */
	private void synData(String channelID){
		sChannelID = channelID;
		// DAO
		writeUUIDToDAO(channelID);
	}
	/**
	 * 如果channelID不为空,则保存
	 * @param channelID  channelID
	 */
	private void synDataNotNull(String channelID){
		if(!StringUtils.isEmpty(channelID)){
			synData(channelID);
		}
	}

	/** 更新UUID到SP. */
	private void writeUUIDToDAO(String uuid) {
		SharedPrefUtils.saveChannelUUID(TcpUtil.sContext, APP_ID, uuid);
	}

	/** 将UUID编码后写入SD卡配置文件. */
	private void writeUUIDToSDCard(String suffix, String uuidStr) {
		FilePropertiesUtil.setProperties(encode(APP_ID + suffix), encode(uuidStr));
	}

	private String encode(String src) {
		String destStr = src;
		try {
			byte[] encodedata = src.getBytes();
			destStr = Base64.encodeToString(encodedata, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destStr;
	}

	private String decode(String src) {
		String destStr = src;
		try {
			byte[] decodeData = src.getBytes();
			decodeData = Base64.decode(decodeData, 4);
			destStr = new String(decodeData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destStr;
	}
}
