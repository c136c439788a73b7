/*
 * Short-lived activity that hands an update check to CheckUpdateService. onCreate schedules a task
 * on the main looper 10 ms later, and onResume finishes the activity at once. The task still runs
 * after finish: it skips the check when there is no network connection, and otherwise starts the
 * service with the checkUpdateBundle extra copied from the launching intent.
 */
package com.valbevel.idss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.NetWorkUtil;
import com.valbevel.idss.update.CheckUpdateService;

public class CheckUpdateActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choice);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IDssLogUtils.d("关键步骤==>快递助手通知开始检查更新：CheckUpdateActivity_onCreate");

                if (!NetWorkUtil.isNetworkConnected(AppContext.getAppContext())) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("checkUpdateBundle", getIntent().getBundleExtra("checkUpdateBundle"));
                // Uses the application context, so starting the service does not depend on this
                // finishing activity.
                intent.setClass(AppContext.getAppContext(), CheckUpdateService.class);
                AppContext.getAppContext().startService(intent);
            }
        },10L);

    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
