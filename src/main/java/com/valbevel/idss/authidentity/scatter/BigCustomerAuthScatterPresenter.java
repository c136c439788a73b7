/*
 * Holds the expected value and the verify type read from the Intent, and judges what the user
 * entered against them. initDataFromIntent must run first. It loads both extras, strips spaces
 * from the expected value and asks the view to hide the unused row. verifyNameOrNumIsEqual then
 * compares the chosen input's tail with that value. isValidResidentIdCard delegates the format
 * check to AuthUtil.
 */
package com.valbevel.idss.authidentity.scatter;

import android.content.Intent;

import com.valbevel.idss.authidentity.utils.AuthUtil;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

public class BigCustomerAuthScatterPresenter implements BigCustomerAuthScatterContract.Presenter {

    private BigCustomerAuthScatterContract.View mView;
    /**
     * The expected value from the "verifyStr" extra, with spaces removed once it has been loaded.
     */
    private String verifyStr;
    /**
     * Either "verifyName" or "verifyNum"; this selects which input is compared.
     */
    private String verifyType;

    BigCustomerAuthScatterPresenter(BigCustomerAuthScatterContract.View view) {
        mView = view;
    }

    @Override
    public void initDataFromIntent(Intent intent) {

        // When either extra is missing the view is told to finish. Both fields then stay null, so
        // any later comparison returns false.
        if (intent == null || !intent.hasExtra("verifyStr")
                || !intent.hasExtra("verifyType")) {
            IDssLogUtils.e("关键错误==>initDataFromIntent unexpected, so return!");
            mView.finishSelf();
        } else {
            verifyStr = intent.getStringExtra("verifyStr");
            verifyType = intent.getStringExtra("verifyType");
            IDssLogUtils.d("关键步骤==>BigCustomerAuthScatterActivity verifyType=%s, verifyStr=%s",
                    verifyType, verifyStr);
        }

        if (isViewAttached()) {
            if (!StringUtils.isEmpty(verifyType)) {
                mView.initViewByVerifyType(verifyType);
            }
        }

        if (!StringUtils.isEmpty(verifyStr)) {
            // Spaces are stripped so this value lines up with the space-stripped input compared
            // later.
            verifyStr = StringUtils.delSpace(verifyStr);
        }
    }

    @Override
    public boolean verifyNameOrNumIsEqual(String inputName, String inputNum) {
        String verifyStr;
        String inputStr;

        if ("verifyName".equals(verifyType)) {
            verifyStr = this.verifyStr;
            inputStr = inputName;
        } else if ("verifyNum".equals(verifyType)) {
            verifyStr = this.verifyStr;
            inputStr = inputNum;
        } else {
            // An unknown type gives a null input, which the empty check below turns into false.
            inputStr = null;
            verifyStr = this.verifyStr;
            IDssLogUtils.d("verifyNameOrNumIsEqual unexpected else inputName = %s," +
                    "inputNum = %s, verifyType = %s", inputName, inputNum, verifyType);
        }

        if (StringUtils.isEmpty(inputStr) || StringUtils.isEmpty(verifyStr)) {
            IDssLogUtils.d("unexpected empty,verifyStr = %s, inputStr = %s", verifyStr, inputStr);
            return false;
        }

        String realInputString = StringUtils.delSpace(inputStr);
        // An expected value longer than the input can never match as a suffix.
        if (verifyStr.length() > realInputString.length()) {
            return false;
        }

        // Only the last verifyStr.length() characters are kept. For example, with expected "1234"
        // and input "1101011990 01011234", the spaces are stripped, the tail "1234" is kept, and
        // the method returns true.
        realInputString = realInputString.substring(realInputString.length() - verifyStr.length(),
                realInputString.length());

        if (realInputString.equals(verifyStr)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isValidResidentIdCard(String cardNumber) {
        String checkResult =  AuthUtil.IDCardValidate(cardNumber);
        // AuthUtil reports a valid number as the string "YES", which is compared here ignoring
        // case; any other result counts as invalid.
        return "YES".equalsIgnoreCase(checkResult);
    }

    @Override
    public void attachView(BigCustomerAuthScatterContract.View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        // After detaching, isViewAttached returns false, so initDataFromIntent skips the row
        // setup.
        this.mView = null;
    }

    @Override
    public boolean isViewAttached() {
        return mView != null;
    }
}
