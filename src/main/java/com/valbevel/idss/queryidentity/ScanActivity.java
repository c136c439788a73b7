/*
 * Camera scan screen that returns a scanned waybill number to its caller. A DdScanLifyCycle object
 * owns the scanner: the activity creates it in intiViewAndListener, starts it on the SurfaceView
 * in onResume, pauses it in onPause and releases it in onDestroy. A successful scan is written
 * into the launching Intent under WAYBILL_NO and returned with RESULT_OK, and a checkbox toggles
 * the light.
 */
package com.valbevel.idss.queryidentity;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.libsrc.scan.b.DdScanLifyCycle;
import com.libsrc.scan.b.OpenDdScanException;
import com.libsrc.scan.b.inter.IScanResult;
import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>Desc:扫描二维码</p>
 */
public class ScanActivity extends BaseActivity {


    /**
     * Result key that InputActivity.onActivityResult reads back.
     */
    public static final String WAYBILL_NO = "waybillNo";

    private SurfaceView mSurfaceView;
    private DdScanLifyCycle mDdScanLifeCycle;
    private CheckBox mBtnLight;

    private ComTopBarNew mToolBar;


    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initBusiness() {

    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        mSurfaceView = findViewById(R.id.surface_view);
        mToolBar = findViewById(R.id.toolBar);
        mBtnLight = findViewById(R.id.btnLight);


        // The listener reaches mDdScanLifeCycle only when the box is toggled, and by then the
        // object created below exists.
        mBtnLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDdScanLifeCycle.openLight();
                } else {
                    mDdScanLifeCycle.offLight();
                }
            }
        });

        mDdScanLifeCycle = new DdScanLifyCycle(this, new IScanResult() {
            @Override
            public void onSuccess(String waybillNo) {
                // 返回扫描结果
                handleResult(waybillNo);
            }

            @Override
            public void cameraFailed(Throwable e) {

            }

            @Override
            public void onFailed() {
                IDssLogUtils.e("关键错误==>ScanActivity DdScanLifyCycle->onFailed()");
            }

            @Override
            public void surfaceCreated() {

            }
        });

        // Runs before onResume, where the scanner is handed the SurfaceView to start on.
        mDdScanLifeCycle.onCreate();

        initTopBar();
    }

    private void initTopBar() {
        mToolBar.setTitle(getString(R.string.identity_title_scaning));
        mToolBar.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Reuses the launching Intent as the result, so the waybill number travels back together with
     * the caller's original extras. If there is no Intent, nothing is returned and the screen
     * stays open.
     */
    private void handleResult(String waybillNo) {

        Intent resultIntent = getIntent();
        if (resultIntent != null) {

            resultIntent.putExtra(WAYBILL_NO, waybillNo);

            setResult(RESULT_OK, resultIntent);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        try {
            // If the scanner cannot open, the user sees a toast and stays on a screen that does
            // not scan; the activity is not closed.
            mDdScanLifeCycle.onResume(mSurfaceView);
        } catch (OpenDdScanException e) {
            Toast.makeText(this, R.string.init_dongda_failed, Toast.LENGTH_SHORT).show();
            IDssLogUtils.e("关键错误==>ScanActivity DdScanLifyCycle->onResume() " + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Pauses the scanner every time the screen leaves the foreground, matching the start in
        // onResume.
        mDdScanLifeCycle.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDdScanLifeCycle.onDestory();
    }
}
