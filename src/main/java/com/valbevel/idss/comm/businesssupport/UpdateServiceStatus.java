package com.valbevel.idss.comm.businesssupport;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * 升级服务返回的状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UpdateServiceStatus {
    //未开始升级
    int unStart = 0;
    //开始升级
    int running = 100;
    //升级完成
    int finish = 101;
}
