/*
 * Routes each intent delivered to an IntentService worker thread to the subclass's uploadMsg,
 * dropping and logging a null intent so subclasses never receive null.
 */
package com.valbevel.idss.authidentity.upload.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;

public abstract class BaseService extends IntentService {

    public BaseService() {
        // Every subclass passes this same name for its worker thread.
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            IDssLogUtils.d("onHandleIntent intent is null");
            return;
        }
        uploadMsg(intent);
    }

    protected abstract void uploadMsg(Intent intent);

}
