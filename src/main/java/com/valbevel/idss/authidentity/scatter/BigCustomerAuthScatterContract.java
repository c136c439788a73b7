/*
 * Declares the view and presenter roles for the scatter identity check. The view adjusts its rows
 * and closes itself, while the presenter loads the Intent data, compares the inputs and validates
 * card numbers.
 */
package com.valbevel.idss.authidentity.scatter;

import android.content.Intent;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.MvpView;

public interface BigCustomerAuthScatterContract {

    interface View extends MvpView {
        void initViewByVerifyType(String verifyType);

        void finishSelf();
    }

    interface Presenter extends MvpPresenter<View> {
        void initDataFromIntent(Intent intent);

        /**
         * Returns true when the input selected by the verify type matches the expected value.
         */
        boolean verifyNameOrNumIsEqual(String inputName, String inputNum);

        boolean isValidResidentIdCard(String cardNumber);
    }
}
