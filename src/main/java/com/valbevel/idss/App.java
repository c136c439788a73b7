/*
 * Application entry point that sets up shared services once, in the main process only.
 * attachBaseContext installs MultiDex before anything else runs. onCreate then compares the
 * current process name with the package name, and only on a match does it store the context,
 * record the roll-version flag and run idssAppInit. That method sets up logging, crash handling,
 * analytics, module registration, networking and the Realm database in a fixed order. It ends with
 * initBuriedEvent, which starts event gathering with settings read from the manifest.
 */
package com.valbevel.idss;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.sf.andlib.log.FileLogFactory;
import com.sf.network.http.HttpTaskManager;
import com.valbevel.idss.comm.businesssupport.umeng.UMengUtils;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForCardNo;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm10;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm11;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm12;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm13;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm3;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm4;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm5;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm6;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm7;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm8;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm9;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.delegate.ModularizationDelegate;
import com.valbevel.idss.comm.combusiness.tools.AppUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import com.valbevel.idss.comm.sfrealm.RealmUpgradeManager;
import com.valbevel.idss.component.RequestComponent;
import com.valbevel.idss.factory.ModuleMainDelegateFactory;
import com.valbevel.idss.sfgather.SfGatherManager;

public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by everything that
        // runs later.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String currentProcessName = AppUtils.getCurrentProcessName(this);
        // Other processes of the app also create this Application; they skip all initialization
        // below.
        if(getPackageName().equals(currentProcessName)){
            // Injected first because later code, such as CheckUpdateActivity, reads the context
            // through AppContext.getAppContext.
            AppContext.injectContext(this);

            // 是否为滚动升级
            AppContext.setIsRollVersion(BuildConfig.IS_ROLL_VER);

            idssAppInit(currentProcessName);
        }
    }

    private void idssAppInit(String currentProcessName) {

        // log sdk init
        FileLogFactory.initLogFactory(ManifestUtils.getInstance().IsDebug(this), this);
        FileLogFactory.setBatchSize(5);
        FileLogFactory.setExsitDay(15);

        // crash
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.initCrashHandlerException(getApplicationContext());

        UMengUtils.init();

        // register moduleMainDelegateFactory
        ModularizationDelegate.getInstance().register("com.valbevel.idss:moduleMain", new ModuleMainDelegateFactory());

        HttpTaskManager.getInstance().init(this, true, 2, true);
        RequestComponent.getInstance().init(this);

        // All migrations are registered before launch because the version passed to the builder is
        // read from this manager's getMaxVersion after they are added.
        RealmUpgradeManager.getInstance().addUpgrade(new MigrationForCardNo())
                .addUpgrade(new MigrationForRealm3())
                .addUpgrade(new MigrationForRealm4())
                .addUpgrade(new MigrationForRealm5())
                .addUpgrade(new MigrationForRealm6())
                .addUpgrade(new MigrationForRealm7())
                .addUpgrade(new MigrationForRealm8())
                .addUpgrade(new MigrationForRealm9())
                .addUpgrade(new MigrationForRealm10())
                .addUpgrade(new MigrationForRealm11())
                .addUpgrade(new MigrationForRealm12())
                .addUpgrade(new MigrationForRealm13());
        RealmManager.getInstance().launch(
                this
                , new RealmManager.Builder()
                        .name("idss.realm")
                        .version(RealmUpgradeManager.getInstance().getMaxVersion())
        );

        initBuriedEvent();
    }

    private void initBuriedEvent() {
        String serverUrl = ManifestUtils.getInstance().getValueByKey(this, "SFGATHER_SERVER_URL");
        String appId = ManifestUtils.getInstance().getValueByKey(this, "SFGATHER_APP_ID");
        String secretCode = ManifestUtils.getInstance().getValueByKey(this, "SFGATHER_SECRET_CODE");

        // Only the URL and app id are logged; the secret code goes to init but stays out of the
        // log.
        IDssLogUtils.d("关键步骤==>initBuriedEvent " + serverUrl + " " + appId);

        SfGatherManager.getInstance();
        SfGatherManager.init(this,serverUrl,appId,secretCode,
                ManifestUtils.getInstance().IsDebug(this));
    }
}
