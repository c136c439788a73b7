/*
 * Settings screen showing the app version, how many text and photo records still wait for upload,
 * a toggle for the NFC reader preference, and links to the log-upload and identity-query screens.
 * The employee number comes from the "scanner_id" extra, or from the stored "userName" preference
 * when the extra is empty, and is forwarded to both linked screens. On every resume, and whenever
 * a local broadcast reports a successful text or photo upload, a new worker thread counts pending
 * rows through the two DAOs while holding the activity's lock. It then posts a message to the
 * main-thread handler to redraw the count label, and starts upload alarms for each kind still
 * pending. The broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.valbevel.idss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevel.idss.authidentity.upload.service.UploadController;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.businesssupport.dao.PhotoDtoDao;
import com.valbevel.idss.comm.combusiness.tools.AppUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import com.valbevel.idss.queryidentity.QueryActivity;
import com.umeng.analytics.MobclickAgent;

import io.realm.Realm;

/**
 * 设置
 * 
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 启动页面传递
     */
    private static final String PARAM_AYDNFC_ENABLE = "isAydNfc";
    /**
     * Label that shows the pending counts; tapping it shows a toast saying whether records are
     * still uploading.
     */
    private TextView mTvCheckNotUploadNum;
    private CheckBox mchbAydNfc;
    private RelativeLayout mRlAydNfc;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;
    private String mEmployeeNumber;

    private EmuDtoDao mEmuDtoDao;
    private PhotoDtoDao mPhotoDtoDao;
    /**
     * The worker thread writes these counts under the activity lock; the handler and onClick read
     * them on the main thread.
     */
    private int mUnUploadEmuNo = 0;
    private int mUnUploadPhotoNo = 0;
    /**
     * The worker sends UNUPLOADED when the two counts sum above zero, and UPLOADED otherwise.
     */
    private static final int MSGA_REFRESHA_UI_UNUPLOADED = 0x00;
    private static final int MSGA_REFRESHA_UI_UPLOADED = 0x01;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, which is the main thread, and may touch views.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSGA_REFRESHA_UI_UNUPLOADED:
                    // Both counts positive shows the combined format; only photos positive shows
                    // the photo format.
                    if (mUnUploadEmuNo > 0 && mUnUploadPhotoNo > 0) {
                        mTvCheckNotUploadNum.setText(Html.fromHtml(getString(R.string.format_not_upload_num, mUnUploadEmuNo, mUnUploadPhotoNo)));
                    } else if (mUnUploadPhotoNo > 0) {
                        mTvCheckNotUploadNum.setText(Html.fromHtml(getString(R.string.format_not_upload_photo_num, mUnUploadPhotoNo)));
                    } else {
                        // Only reached when emu > 0 and photos are 0, because this message is sent
                        // only for a positive sum; for example, emu 3 and photos 0 shows the
                        // text-only format with 3.
                        mTvCheckNotUploadNum.setText(Html.fromHtml(getString(R.string.format_not_upload_emu_num, mUnUploadEmuNo)));
                    }
                    break;

                case MSGA_REFRESHA_UI_UPLOADED:
                    // With nothing pending, the label falls back to its plain caption.
                    mTvCheckNotUploadNum.setText(getString(R.string.check_not_upload_data_num));
                    break;
            }
        }
    };
    /**
     * These select which count queryUnUploadNum refreshes; a count that is not selected keeps its
     * last value.
     */
    private static final int TYPE_EMU = 0x00;
    private static final int TYPE_PHOTO = 0x01;
    private static final int TYPE_ALL = 0x02;

    /**
     * True when the intent carried no "scanner_id"; it decides the toolbar mode and the visibility
     * of the rows.
     */
    private boolean isComeFromLauncher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        boolean isNfcSupport = false;
        Intent intent = getIntent();
        if (intent != null) {
            mEmployeeNumber = intent.getStringExtra("scanner_id");
            // Computed before the preference fallback below, so it records only whether the intent
            // lacked an id.
            isComeFromLauncher = StringUtils.isEmpty(mEmployeeNumber);
            isNfcSupport = intent.getBooleanExtra(PARAM_AYDNFC_ENABLE, false);
        }
        // Also runs when the intent is null, leaving the stored user name as the only source.
        if (StringUtils.isEmpty(mEmployeeNumber)) {
            mEmployeeNumber = SharedPreferencesUtil.getString(this, "userName");
        }

        IDssLogUtils.d("关键步骤==>onCreate: mEmployeeNumber = %s", mEmployeeNumber);

        // initToolBar reads isComeFromLauncher, so it must run after the intent is parsed.
        initToolBar();

        mRlAydNfc = (RelativeLayout) findViewById(R.id.rl_ayd_nfc);
        mchbAydNfc = (CheckBox) findViewById(R.id.cb_ayd_nfc);
        // The checkbox reflects the saved "isUseAydNfc" preference, not the intent's NFC-support
        // flag.
        mchbAydNfc.setChecked(SharedPreferencesUtil.getBoolean(this, "isUseAydNfc"));

        TextView mTvVersion = (TextView) findViewById(R.id.tv_version);
        mTvVersion.setText("V" + AppUtils.getVersionName(this));

        mTvCheckNotUploadNum = (TextView) findViewById(R.id.tv_check_not_upload_data_num);
        TextView mTvUploadLog = (TextView) findViewById(R.id.tv_upload_log);
        TextView tv_query = (TextView) findViewById(R.id.tv_query_identity);

        mTvCheckNotUploadNum.setOnClickListener(this);
        mTvUploadLog.setOnClickListener(this);
        tv_query.setOnClickListener(this);
        // The query and NFC rows are hidden only when neither the intent nor the preferences gave
        // an id; otherwise the NFC row is hidden unless the caller flagged support. For example,
        // an id with isNfcSupport false keeps the query row and hides the NFC row.
        if (isComeFromLauncher && TextUtils.isEmpty(mEmployeeNumber)) {
            tv_query.setVisibility(View.GONE);
            mRlAydNfc.setVisibility(View.GONE);
        } else if (!isNfcSupport) {
            mRlAydNfc.setVisibility(View.GONE);
        }

        // The click goes to the whole row; aydNfcClick toggles the checkbox itself.
        mRlAydNfc.setOnClickListener(this);
        registerLocalBroadcast();

        // The DAOs must exist before onResume runs queryUnUploadNum.
        mEmuDtoDao = new EmuDtoDao();
        mPhotoDtoDao = new PhotoDtoDao();
    }

    private void initToolBar() {
        ComTopBarNew toolBar = (ComTopBarNew) findViewById(R.id.toolBar);

        // In launcher mode the toolbar shows the app name with mode 0 and no back handler;
        // otherwise the left button closes the screen.
        if (isComeFromLauncher) {
            toolBar.setTitle(R.string.app_name);
            toolBar.setUpMode(0);
        } else {
            toolBar.setLeftClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            toolBar.setUpMode(1);
            toolBar.setTitle(R.string.setting);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_ayd_nfc:
                aydNfcClick();
                break;
            case R.id.tv_check_not_upload_data_num:
                // The toast uses the counts from the most recent query, which may be stale until
                // the worker finishes.
                ToastUtils.showShort(this, getString((mUnUploadEmuNo + mUnUploadPhotoNo) > 0 ? R.string.uploadding : R.string.uploadded));
                break;
            case R.id.tv_query_identity:
                toQueryIdentity();
                break;
            case R.id.tv_upload_log:
                intent = new Intent();
                intent.setClass(this, UploadLogActivity.class);
                intent.putExtra("scanner_id", mEmployeeNumber);
                startActivity(intent);
                break;
        }
    }

    private void aydNfcClick() {
        try {
            // Flips the checkbox and then saves its new state, so the preference always matches
            // what is shown.
            mchbAydNfc.setChecked(!mchbAydNfc.isChecked());
            SharedPreferencesUtil.putBoolean(this, "isUseAydNfc", mchbAydNfc.isChecked());

            // "HAD_SWITCH_BY_SELF" becomes true the first time the user turns the option off;
            // nothing here sets it back.
            boolean isSP = SharedPreferencesUtil.getBoolean(this, "HAD_SWITCH_BY_SELF");
            if (!mchbAydNfc.isChecked() && !isSP) {
                SharedPreferencesUtil.putBoolean(this, "HAD_SWITCH_BY_SELF", true);
                IDssLogUtils.d("关键步骤==>aydNfcClick() %b ", mchbAydNfc.isChecked());
            }
        } catch (Exception e) {
            // Exceptions are only logged; the checkbox may already have flipped by then.
            IDssLogUtils.e(e, "关键步骤==>aydNfcClick() failured !");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Counting again on every resume refreshes the label after returning from other screens.
        queryUnUploadNum(TYPE_ALL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerLocalBroadcast from onCreate.
        unregisterLocalBroadcast();
    }

    private void toQueryIdentity() {
        Intent intent = new Intent(this, QueryActivity.class);
        intent.putExtra("scanner_id", mEmployeeNumber);
        startActivity(intent);
    }

    /**
     * 设置
     */
    public static void launch(Context context, String mEmployeeNumber, boolean isNfcSupport) {
        // Builds an explicit intent whose two extras use the keys onCreate reads; an empty
        // employee number puts the screen into launcher mode.
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        intent.putExtra("scanner_id", mEmployeeNumber);
        intent.putExtra(PARAM_AYDNFC_ENABLE, isNfcSupport);
        context.startActivity(intent);
    }

    private void queryUnUploadNum(final int type) {

        // Each call starts its own thread, so several queries can overlap; the lock below runs
        // them one at a time.
        new Thread() {

            @Override
            public void run() {
                // The Realm is obtained on this worker thread and released at the end of run,
                // because Realm instances are confined to the thread that opened them.
                Realm mRealm = RealmManager.getInstance().getIdssRealm();

                // Holding the activity lock keeps the count updates, the message choice and the
                // alarm decisions of one query from mixing with another's.
                synchronized (SettingActivity.this) {
                switch (type) {
                    case TYPE_EMU:
                        mUnUploadEmuNo = mEmuDtoDao.queryPendingListSize(mRealm);
                        break;
                    case TYPE_PHOTO:
                        mUnUploadPhotoNo = mPhotoDtoDao.queryPendingListSize(mRealm);
                        break;
                    case TYPE_ALL:
                        mUnUploadEmuNo = mEmuDtoDao.queryPendingListSize(mRealm);
                        mUnUploadPhotoNo = mPhotoDtoDao.queryPendingListSize(mRealm);
                        break;
                }

                IDssLogUtils.d("关键步骤==>设置界面查询 currentThred:%s,图片条数:%d,文本条数:%d",
                        Thread.currentThread().getName(), mUnUploadPhotoNo, mUnUploadEmuNo);

                // For example, emu 0 and photos 2 give a sum of 2, so UNUPLOADED is sent and the
                // handler shows the photo format.
                mhandler.sendEmptyMessage(0 < mUnUploadPhotoNo + mUnUploadEmuNo ? MSGA_REFRESHA_UI_UNUPLOADED
                        : MSGA_REFRESHA_UI_UPLOADED);

                // Text records pending start the alarm with 1, photos pending with 0; both can
                // start in one pass.
                if (mUnUploadEmuNo > 0) {
                    UploadController.startUploadAlarm(1);
                }
                if (mUnUploadPhotoNo > 0) {
                    UploadController.startUploadAlarm(0);
                }
                }

                // Released after the lock is dropped; it runs on every path that reaches the end
                // of run.
                RealmManager.getInstance().releaseRealm(mRealm, false);
            }

        }.start();

    }

    private void registerLocalBroadcast() {
        // The receiver is built once and reused until unregisterLocalBroadcast clears it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent or action is ignored.
                    if (intent == null) {
                        return;
                    }

                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }

                    if ("action_upload_emu_success".equals(action)) {
                        IDssLogUtils.d("关键步骤==>收到文本上传成功广播");
                        // A text success recounts only text records; the photo count keeps its
                        // previous value.
                        queryUnUploadNum(TYPE_EMU);
                    } else if ("action_upload_photo_success".equals(action)) {
                        IDssLogUtils.d("关键步骤==>收到照片上传成功广播");
                        queryUnUploadNum(TYPE_PHOTO);
                    }
                }
            };
        }
        // A null manager marks "not registered", which stops a second registration from adding the
        // receiver twice.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_upload_emu_success");
            intentFilter.addAction("action_upload_photo_success");
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    private void unregisterLocalBroadcast() {
        if (localBroadcastManager != null) {
            // Both fields are cleared afterwards, so a later registration builds a fresh receiver
            // and manager.
            localBroadcastManager.unregisterReceiver(receiver);
            if (receiver != null) {
                receiver = null;
            }
            localBroadcastManager = null;
        }
    }
}
