/*
 * Opens UploadActivity from a bundle of arguments: it copies the emuDto, verify_type,
 * openBoxPicture and data-uuid entries, plus path when present, into an intent. The intent is
 * started for a result from the activity passed as the first extra argument.
 */
package com.valbevel.idss.authidentity.delegate.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.valbevel.idss.authidentity.upload.UploadActivity;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.delegate.DelegateException;
import com.valbevel.idss.comm.combusiness.delegate.IActionDelegate;

public class GoToUpload implements IActionDelegate {

    private static final String TAG = GoToUpload.class.getSimpleName();

    @Override
    public void runAction(Bundle bundle, IActionCallback callback, Object... args) throws DelegateException {
        // A null bundle ends the action without starting anything or calling the callback.
        if (bundle == null) {
            return;
        }
        EmuDto emuDto = (EmuDto) bundle.getSerializable("emuDto");
        Log.d(TAG, "runAction: emu dto from intent," + emuDto);
        // Missing keys read as 0 and false through Bundle's defaults.
        int verifyType = bundle.getInt("verify_type");
        boolean openBox = bundle.getBoolean("openBoxPicture");
        // args must be non-empty and its first element must be an AppCompatActivity, or this
        // throws.
        AppCompatActivity activity = (AppCompatActivity) args[0];
        Intent intent = new Intent(activity, UploadActivity.class);

        intent.putExtra("emuDto", emuDto);
        intent.putExtra("verify_type", verifyType);
        intent.putExtra("openBoxPicture", openBox);

        intent.putExtra("com.valbevel.idss.data_uuid_key", bundle.getString("com.valbevel.idss.data_uuid_key"));
        if (bundle.containsKey("path")) {
            intent.putExtra("path", bundle.getString("path"));
        }
        // The launching activity's onActivityResult receives request code 112.
        activity.startActivityForResult(intent, 112);
    }
}
