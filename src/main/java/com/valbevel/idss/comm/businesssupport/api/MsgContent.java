package com.valbevel.idss.comm.businesssupport.api;

/**
 * 请求消息内容的标记接口
 */
public interface MsgContent {
}
