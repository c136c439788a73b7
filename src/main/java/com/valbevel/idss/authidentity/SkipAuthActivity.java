/*
 * Screen that asks the user to confirm skipping identity verification. Both buttons and the back
 * paths end in dealWithIsConfirm, which always finishes the activity. Only confirm records
 * analytics, as a UMeng custom event and a buried event for the stored EmuDto. Only confirm also
 * sends the local broadcast com.valbevel.idss.choice.receiver with IDSS_UPLOAD_RESULT_BOOLEAN set
 * to true. Cancel and back send nothing, so a receiver hears only about confirmed skips.
 */
package com.valbevel.idss.authidentity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.umeng.UMengUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.sfgather.BuriedEventConstant;
import com.valbevel.idss.sfgather.ProcessUploadBuriedEvent;
import com.umeng.analytics.MobclickAgent;

/**
 * 跳过身份验证界面
 */
public class SkipAuthActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void intiViewAndListener(Bundle savedInstanceState) {
		ComTopBarNew toolBar = (ComTopBarNew) findViewById(R.id.toolBar);
		toolBar.setTitle(R.string.tip_title);
		// 设置返回按钮
		toolBar.setUpMode(1);
		// The top bar's back arrow goes through onBackPressed, so it counts as a cancel.
		toolBar.setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		IDssLogUtils.d("进入身份验证！");
	}

	@Override
	protected void initBusiness() {
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_skip_auth;
	}

	/**
	 * 返回键，不进行身份验证登记
	 */
	@Override
	public void onBackPressed() {
		// dealWithIsConfirm(false) already calls finish(); super.onBackPressed then runs on an
		// activity that is already finishing.
		dealWithIsConfirm(false);
		super.onBackPressed();
	}

	@Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so that UMeng sees when the page starts and
        // stops.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	public MvpPresenter createPresenter() {
		// No presenter: this screen has no logic beyond dealWithIsConfirm.
		return null;
	}

	public void dealWithIsConfirm(boolean isConfirm) {
		IDssLogUtils.d("关键步骤==>跳过身份认证界面:dealWithIsConfirm：" + " isConfirm = " + isConfirm);
		if (isConfirm) {
			UMengUtils.customEvent("skipAuth");
			String uuidKey = getIntent().getStringExtra("com.valbevel.idss.data_uuid_key");
			// A key whose data is no longer in DataStrongPool sends no event; the skip still goes on.
			DataStrongPool.IdssData data = DataStrongPool.getInstance().getData(uuidKey);
			ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.CLICK_SKIP_AUTH,
					data == null ? null : data.getEmuDto(),SkipAuthActivity.this.getClass());

			Intent intentBroadcast = new Intent("com.valbevel.idss.choice.receiver");
			// The extra is always true, because only a confirmed skip is broadcast.
			intentBroadcast.putExtra("IDSS_UPLOAD_RESULT_BOOLEAN", true);
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());// 获取本地广播实例
			mLocalBroadcastManager.sendBroadcast(intentBroadcast);// 发送本地广播

			IDssLogUtils.d("send Localbroadcast dealWithIsConfirm : %s ", true);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			dealWithIsConfirm(false);
		} else if (v.getId() == R.id.btn_confirm) {
			dealWithIsConfirm(true);
		}
	}
}
