/*
 * Single operation that sends one message content for upload.
 */
package com.valbevel.idss.authidentity.upload;

import com.valbevel.idss.comm.businesssupport.api.MsgContent;

public interface UploadModel {
    void upload(MsgContent msgContent);
}
