/*
 * Produces random version-4 UUID strings, 36 characters including hyphens.
 */
package com.valbevel.idss.comm.combusiness.tools;

import java.util.UUID;

/**
 * 说明：id 生成工具类
 */
public class IDUtils {

    private IDUtils() {
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
