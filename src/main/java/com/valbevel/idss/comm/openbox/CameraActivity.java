package com.valbevel.idss.comm.openbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valbevel.idss.R;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.combusiness.delegate.DelegateException;
import com.valbevel.idss.comm.combusiness.delegate.ModularizationDelegate;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 开箱拍照：用相机拍一张开箱照片，保存在 OpenBox/yyyyMMdd/ 下，记入IdssData后通过认证模块的
 * "GoToUpload" 进入上传界面
 */
public class CameraActivity extends AppCompatActivity {

    private static final int REQUEST_TAKE_PICTURE = 1;
    private static final String MODULE_AUTH = "com.valbevel.idss:authIdentity";
    private static final String ACTION_GO_TO_UPLOAD = "GoToUpload";
    private static final String AUTHORITY = "com.valbevel.idss.openbox";
    private static final String STATE_PICTURE_FILE = "picture_file";

    private String mDataUuidKey;
    private DataStrongPool.IdssData mIdssData;
    private File mPictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_box_camera);
        mDataUuidKey = getIntent().getStringExtra("com.valbevel.idss.data_uuid_key");
        mIdssData = DataStrongPool.getInstance().getData(mDataUuidKey);
        if (!DataStrongPool.getInstance().isIdssEmuDtoValid(mIdssData)) {
            ToastUtils.showShort(this, R.string.system_data_error);
            finish();
            return;
        }
        if (savedInstanceState != null && savedInstanceState.getString(STATE_PICTURE_FILE) != null) {
            mPictureFile = new File(savedInstanceState.getString(STATE_PICTURE_FILE));
        }
        ComTopBarNew toolBar = findViewById(R.id.toolBar);
        toolBar.setTitle(R.string.open_box_title);
        toolBar.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPictureFile != null) {
            outState.putString(STATE_PICTURE_FILE, mPictureFile.getAbsolutePath());
        }
    }

    private void takePicture() {
        Date now = new Date();
        File folder = new File(Environment.getExternalStorageDirectory() + "/OpenBox/"
                + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            IDssLogUtils.e("关键错误==>开箱拍照:无法创建目录 %s", folder);
            return;
        }
        mPictureFile = new File(folder, mIdssData.getEmuDto().getWaybillNo() + "_" + now.getTime() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AUTHORITY, mPictureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PICTURE || resultCode != RESULT_OK
                || mPictureFile == null || !mPictureFile.isFile() || mPictureFile.length() == 0) {
            return;
        }
        EmuDto emuDto = mIdssData.getEmuDto();
        PhotoDto photoDto = new PhotoDto();
        photoDto.setWaybillNo(emuDto.getWaybillNo());
        photoDto.setFilePath(mPictureFile.getAbsolutePath());
        photoDto.setScanerId(emuDto.getPickupEmp());
        photoDto.setScanDeptCode(emuDto.getNetworkInfo());
        photoDto.setScanDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(mPictureFile.lastModified())));
        mIdssData.setPhotoDto(photoDto);
        mIdssData.setOpenBoxOk(true);
        DataStrongPool.getInstance().setIdssData(mDataUuidKey, mIdssData);
        toUpload(emuDto);
    }

    private void toUpload(EmuDto emuDto) {
        Bundle bundle = new Bundle();
        bundle.putString("com.valbevel.idss.data_uuid_key", mDataUuidKey);
        bundle.putSerializable("emuDto", emuDto);
        bundle.putBoolean("openBoxPicture", true);
        bundle.putString("path", mPictureFile.getAbsolutePath());
        try {
            ModularizationDelegate.getInstance().getActionTransfer(MODULE_AUTH, ACTION_GO_TO_UPLOAD)
                    .runAction(bundle, null, this);
            finish();
        } catch (DelegateException e) {
            IDssLogUtils.e(e, "关键错误==>开箱拍照:进入上传界面失败");
        }
    }
}
