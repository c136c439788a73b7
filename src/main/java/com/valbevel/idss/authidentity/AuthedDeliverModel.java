/*
 * Declares one operation that takes a deliverer's name and telephone and returns a boolean.
 */
package com.valbevel.idss.authidentity;

public interface AuthedDeliverModel {

    /**
     * 存在就不存了
     */
    boolean insertAuthedDeliver(String deliverName, String deliverTel);
}
