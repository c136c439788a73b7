/*
 * Contract for fetching data from another module as a Bundle.
 */
package com.valbevel.idss.comm.combusiness.delegate;

import android.os.Bundle;

/**
 * 说明：模块间取数据的委托
 */
public interface IDataDelegate {

    Bundle getData(Bundle inData, Object... args) throws DelegateException;
}
