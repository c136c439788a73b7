/*
 * Answers every request with a new Bundle whose "result" key holds the fully qualified class name
 * of the open-box delegate factory, ignoring the input Bundle and arguments.
 */
package com.valbevel.idss.factory.impl;

import android.os.Bundle;

import com.valbevel.idss.comm.combusiness.delegate.DelegateException;
import com.valbevel.idss.comm.combusiness.delegate.IDataDelegate;

public class CreateOpenBoxFactory implements IDataDelegate{
    @Override
    public Bundle getData(Bundle inDate, Object... args) throws DelegateException {
        Bundle bb = new Bundle();
        String factory  = "com.valbevel.idss.comm.openbox.delegate.factory.OpenBoxFactory";
        bb.putString("result", factory);
        return bb;
    }
}
