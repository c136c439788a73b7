/*
 * Log-upload screen where the user picks a start date and an end date in a dialog and then sends
 * the chosen range to LogFileUploadHelper. Each pick is stored twice: as zero-padded text in its
 * label and as a millisecond bound in startTime or endTime. Validation works on the label texts,
 * while the request uses the millisecond bounds. The user id comes from the "scanner_id" extra,
 * and no request is made when it is empty.
 */
package com.valbevel.idss;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sf.andlib.log.upload.LogFileUploadHelper;
import com.valbevel.idss.comm.combusiness.tools.DateUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.comm.comui.widget.dialog.SelectDateDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 日志上传
 */
public class UploadLogActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String PARAM_USER_NAME = "userName";

    private RelativeLayout mRlSelectorStartTime;
    private TextView mTvSelectorStartTime;
    private RelativeLayout mRlSelectorEndTime;
    private TextView mTvSelectorEndTime;
    private Button mBtnUpload;

    /**
     * Both stay 0 until a date is confirmed; uploadLog checks the labels, not these fields.
     */
    private long startTime;
    private long endTime;

    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_log);

        // initUI must run before initListener, which attaches listeners to the views that initUI
        // finds.
        initData();
        initUI();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initListener() {
        mRlSelectorStartTime.setOnClickListener(this);
        mRlSelectorEndTime.setOnClickListener(this);
        mBtnUpload.setOnClickListener(this);
    }

    private void initData() {
        userName = getIntent().getStringExtra("scanner_id");
    }

    private void initUI() {
        mTvSelectorStartTime = (TextView) findViewById(R.id.tv_selector_start_time);
        mTvSelectorEndTime = (TextView) findViewById(R.id.tv_selector_end_time);
        mRlSelectorStartTime = (RelativeLayout) findViewById(R.id.rl_selector_start_time);
        mRlSelectorEndTime = (RelativeLayout) findViewById(R.id.rl_selector_end_time);
        mBtnUpload = (Button) findViewById(R.id.btn_upload_log);

        ComTopBarNew toolBar = (ComTopBarNew) findViewById(R.id.toolBar);
        toolBar.setUpMode(1);
        toolBar.setTitle(R.string.upload_log);
        toolBar.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void selectTime(final boolean isStart) {
        final SelectDateDialog dialog = new SelectDateDialog(this);
        // The dialog opens on today's date, parsed from the DateUtils strings.
        dialog.show(Integer.parseInt(DateUtils.getDateOfYear()),
                Integer.parseInt(DateUtils.getDateOfMonth()) - 1,
                Integer.parseInt(DateUtils.getDateOfDay()));

        // isStart decides which label and which millisecond field the confirmed date fills.
        dialog.setOnClickListener(getDateListener(isStart));
    }

    @NonNull
    private SelectDateDialog.OnClickListener getDateListener(final boolean isStart) {
        return new SelectDateDialog.OnClickListener() {

            @Override
            public boolean onSure(int year, int month, int day, long a_milliSecond) {
                // Month and day are zero-padded so every label has the same length and compares
                // correctly as text in uploadLog; for example, month 3 and day 7 give "-03-07".
                String mString = String.valueOf(month);
                String m = month < 10 ?
                        "0" + mString : mString;
                String dString = String.valueOf(day);
                String d = day < 10 ?
                        "0" + dString : dString;
                StringBuilder time = new StringBuilder();
                time.append(year).append("-").append(m).append("-").append(d);

                if (isStart) {
                    mTvSelectorStartTime.setText(time.toString());
                    startTime = a_milliSecond;
                } else {
                    // Adding 86,400,000 ms (24 hours) minus 1 makes the end bound inclusive of the
                    // whole chosen day.
                    mTvSelectorEndTime.setText(time.toString());
                    // last millisecond of the selected day
                    endTime = a_milliSecond + 86400000L - 1L;
                }
                return false;
            }

            @Override
            public boolean onCancel() {
                return false;
            }
        };
    }

    private void uploadLog() {
        String start = mTvSelectorStartTime.getText().toString().trim();
        // A date counts as unselected while its label still shows the prompt text.
        if (getString(R.string.select_date_start_tip).equals(start)) {
            ToastUtils.showShort(this, R.string.select_date_start_tip);
            return;
        }
        String end = mTvSelectorEndTime.getText().toString().trim();
        if (getString(R.string.select_date_end_tip).equals(end)) {
            ToastUtils.showShort(this, R.string.select_date_end_tip);
            return;
        }

        // String comparison orders the padded dates; for example, "-03-07" sorts before "-12-01".
        // Equal dates pass, which selects a single day.
        if (start.compareTo(end) > 0) {
            ToastUtils.showShort(this, R.string.start_small_end);
            return;
        }

        uploadLogAsync();
    }

    private void uploadLogAsync() {
        // Without a user id, a failure toast is shown and no request is made.
        if (StringUtils.isEmpty(userName)) {
            ToastUtils.showShort(this, R.string.log_upload_failed);
            return;
        }

        // The endpoint is the host from the manifest plus "/text/unite/log", sent with the app
        // secret and the two millisecond bounds.
        LogFileUploadHelper.getHelper(getApplicationContext())
                .handRequest(IDssLogUtils.getTag(), userName,
                        ManifestUtils.getInstance().getLogUploadHost(this) + "/text/unite/log",
                        ManifestUtils.getInstance().getAppSecret(this),
                        startTime, endTime);
        // The success toast appears as soon as handRequest returns; its outcome is not checked
        // here.
        ToastUtils.showShort(UploadLogActivity.this, R.string.log_upload_success);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_selector_start_time:
                selectTime(true);
                break;
            case R.id.rl_selector_end_time:
                selectTime(false);
                break;
            case R.id.btn_upload_log:
                uploadLog();
                break;
        }
    }
}
