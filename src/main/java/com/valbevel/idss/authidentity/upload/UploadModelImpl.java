/*
 * Hands each message content straight to UploadController.startService, with no checks and no
 * result returned.
 */
package com.valbevel.idss.authidentity.upload;

import com.valbevel.idss.authidentity.upload.service.UploadController;
import com.valbevel.idss.comm.businesssupport.api.MsgContent;

public class UploadModelImpl implements UploadModel {
    @Override
    public void upload(MsgContent mIdssData) {
        UploadController.startService(mIdssData);
    }
}
