/*
 * A Serializable wrapper that holds one OrderInfoVoBean under the key "orderInfo"; both Gson and
 * Java serialization descend into the nested bean.
 */
package com.valbevel.idss.comm.businesssupport.bean;

import java.io.Serializable;

public class PickupOrderInfoRespBean implements Serializable {
	private static final long serialVersionUID = 256639295531184409L;
	private OrderInfoVoBean orderInfo;

	public OrderInfoVoBean getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(OrderInfoVoBean orderInfo) {
		this.orderInfo = orderInfo;
	}
}
