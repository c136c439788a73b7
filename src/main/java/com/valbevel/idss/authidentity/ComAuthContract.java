/*
 * MVP contract for the authentication screen. The view asks the presenter to verify a monthly
 * account number or a pickup mobile, and to read or update a local cache of monthly numbers
 * already used. The presenter answers through verifySucc or verifyFail.
 */
package com.valbevel.idss.authidentity;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.MvpView;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;

import java.util.List;

public interface ComAuthContract {

    /**
     * queryMonthlyNoCacheList is called synchronously while the screen is set up, and its result
     * is used directly, so it should return an empty list rather than null.
     */
    interface Presenter extends MvpPresenter<View> {

        /**
         * 验证单号：月结客户
         *
         * @param monthlyNum
         */
        void verifyMonthlyPayClient(String monthlyNum);

        /**
         * 验证单号：手机号验证（保密协议）
         *
         * @param pickupMobile
         */
        void verifyCardNo(String pickupMobile);

        /**
         * 查询本地月结卡号缓存
         */
        List<MonthlyNumCacheDto> queryMonthlyNoCacheList();

        /**
         * 使用次数增加
         *
         * @param monthlyNum
         */
        void increaseCardNumUseCount(String monthlyNum);

    }

    /**
     * ComAuthActivity implements these callbacks; both update the inline result text.
     */
    interface View extends MvpView {
        /**
         * 验证成功
         */
        void verifySucc();

        /**
         * 验证失败
         *
         * @param message
         */
        void verifyFail(String message);
    }
}
