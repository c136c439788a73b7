/*
 * Maps a delegate name to a new delegate instance: only the name "GoToUpload" yields an action
 * delegate, any other name (including null) gets null, and no data delegate is ever produced.
 */
package com.valbevel.idss.authidentity.delegate.factory;

import com.valbevel.idss.authidentity.delegate.impl.GoToUpload;
import com.valbevel.idss.comm.combusiness.delegate.IActionDelegate;
import com.valbevel.idss.comm.combusiness.delegate.IDataDelegate;
import com.valbevel.idss.comm.combusiness.delegate.IDelegateFactory;

public class AuthDelegateFactory implements IDelegateFactory {


    /**
     *  GO TO UPLOAD
     */
    private static final String ACTION_GO_TO_UPLOAD = "GoToUpload";




    @Override
    public IActionDelegate getActionTransfer(String transfeName) {

        // Calling equals on the constant keeps a null name from throwing.
        if (ACTION_GO_TO_UPLOAD.equals(transfeName)) {
            return new GoToUpload();
        }



        return null;
    }

    @Override
    public IDataDelegate getDataTransfer(String retriverName) {
        return null;
    }
}
