/*
 * Process-wide holder of the app's Realm configuration. launch runs once: it initialises Realm,
 * builds a RealmConfiguration from a Builder (name, schema version, and a migration made from the
 * steps registered in RealmUpgradeManager), and makes it the default. On a rolled-back app version
 * it then test-opens the database and wipes the files directory if that fails. After launch,
 * getIdssRealm hands out new instances on that configuration. Upgrades must be registered before
 * launch, because the step list is captured when the configuration is built.
 */
package com.valbevel.idss.comm.sfrealm;

import android.content.Context;

import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.io.File;
import java.util.List;

public class RealmManager {

    public static final  String TAG = RealmManager.class.getSimpleName()+"_";

    private Context context = null;
    private boolean  isLaunched = false;

    /**
     * 默认数据库版本与名称
     */
    public static final long DEFAULT_IDSS_REALM_VERSION = 1;
    public static final String DEFAULT_IDSS_REALM_NAME = "idss.realm";

    private RealmConfiguration idssRealmConfig = null;
    private RealmManager.Builder idssBuilder = null;

    private RealmManager(){
    }

    public static RealmManager getInstance() {
        return Creator.sRealmManager;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, lazily and
     * thread-safely through class initialisation.
     */
    private static final class Creator{
        private static final RealmManager sRealmManager = new RealmManager();
    }

    /**
     * A null argument or a repeated call is ignored, so the first Builder wins. synchronized stops
     * two concurrent launches from both passing the isLaunched check.
     */
    public synchronized void launch(Context context,RealmManager.Builder builder){
        if(context == null || builder == null || isLaunched){
            return;
        }
        // Only the application context is kept, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.idssBuilder = builder;
        /* load  databases*/
        Realm.init(this.context);
        /* initial  database name */
        idssRealmConfig = this.idssBuilder.builder();
        Realm.setDefaultConfiguration(idssRealmConfig);
        isLaunched = true;

        //处理异常版本切换，realm文件数据损坏导致无法正常打开的情况
        rollVersionHandler(this.context);
    }

    public RealmConfiguration getIdssRealmConfig() {
        return idssRealmConfig;
    }

    /**
     * Returns null before launch. Otherwise each call opens a Realm instance, which the caller
     * must close.
     */
    public Realm getIdssRealm() {
        if(context == null || !isLaunched){
            return null;
        }
        return Realm.getInstance(getIdssRealmConfig());
    }

    public boolean isWorking(Realm realm){
        if(realm == null){
           return false;
        }
        return realm.isInTransaction();
    }


    /**
     * Closes at once, with no check for an open transaction, unlike BaseDao.release. A null or
     * closed Realm is ignored.
     */
    public void releaseRealm(Realm realm , boolean isForce){
        if(realm == null || realm.isClosed()){
            return;
        }
        realm.close();
    }

    /**
     * A Realm that is open but holds no objects also counts as not OK.
     */
    public boolean isRealmOk(Realm realm){
        if(realm ==null || realm.isClosed() || realm.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Runs only for a rolled-back version. Opening and closing the Realm is the probe, and any
     * exception while opening is taken as an unusable database, which leads to clearing the files
     * directory.
     */
    private static void rollVersionHandler(Context context){
        if(!AppContext.isRollVersion()){
            return;
        }
        boolean needClear = false;
        try{
            RealmManager.getInstance().releaseRealm(RealmManager.getInstance().getIdssRealm(), false);
        }catch (Exception e){
            needClear = true;
        }
        if(needClear){
            try{
                File fileDir = context.getFilesDir();
                deleteFilesByDirectory(fileDir);
                IDssLogUtils.e("Roll version,Realm Issue,need clear higher realm files success.");
            }catch (Exception e){
                IDssLogUtils.e(e,"Roll version,Realm Issue,need clear higher realm files occur error.");
            }
        }
    }

    /**
     * Deletes only the entries directly inside directory. Subdirectories are not recursed, and
     * File.delete does nothing on a non-empty one.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    public final static class Builder{
        private String name =  DEFAULT_IDSS_REALM_NAME;
        private long version =  DEFAULT_IDSS_REALM_VERSION;

        public Builder(){
        }

        /**
         * An empty name is rejected with IDSSRealmException instead of falling back to the default
         * name.
         */
        public Builder name(String name){
            if(StringUtils.isEmpty(name)){
                throw new IDSSRealmException("Realm name error,can not set to empty 1 ");
            }
            this.name = name;
            return this;
        }

        /**
         * The version must be positive; otherwise DEFAULT_IDSS_REALM_VERSION stays in effect.
         */
        public Builder version(long version){
            if(version <= 0){
                throw new IDSSRealmException("Realm version error,can not set to <= 0 !");
            }
            this.version = version;
            return this;
        }

        /**
         * Reads RealmUpgradeManager at call time. With no registered upgrades, no migration is
         * set, so a file with an older schema version fails to open instead of migrating.
         */
        private  RealmConfiguration builder(){
            if(RealmUpgradeManager.getInstance().isEmpty()){
                return  new RealmConfiguration.Builder()
                        .name(name)
                        .schemaVersion(version)
                        .build();
            }else{
                List<RealmUpgrade> upgrades = RealmUpgradeManager.getInstance().getUpgrades();
                return new RealmConfiguration.Builder()
                        .name(name)
                        .schemaVersion(version)
                        .migration(createMigration(upgrades))
                        .build();
            }
        }

        /**
         * Runs, in registration order, every step whose version is above oldVersion. For example,
         * oldVersion 1 with steps 2 and 3 runs both, while oldVersion 2 runs only step 3. The list
         * is not sorted, so steps must be added in ascending order.
         */
        private RealmMigration createMigration(final List<RealmUpgrade> upgrades){
            RealmMigration migration = new RealmMigration() {
                @Override
                public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                    if(upgrades == null || upgrades.isEmpty()){
                        return;
                    }
                    for(RealmUpgrade upgrade : upgrades){
                        if(upgrade.getVersion() > oldVersion){
                            IDssLogUtils.d("need upgrade the Realm version : %d , old version : %d ,max Version : %d ",upgrade.getVersion(),oldVersion,newVersion);
                            upgrade.onUpgrade(realm,oldVersion);
                        }
                    }
                }
            };
            return migration;
        }
    }


}
