/*
 * Singleton registry of RealmUpgrade steps that RealmManager.Builder turns into a Realm migration.
 * addUpgrade appends steps that have a positive, not yet registered version, keeps insertion
 * order, and tracks the highest version seen. getMaxVersion recomputes that maximum from the list.
 */
package com.valbevel.idss.comm.sfrealm;

import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;

import java.util.ArrayList;
import java.util.List;

public class RealmUpgradeManager {

    /**
     * Starts at the default version 1, so it rises only when a step above 1 is added.
     */
    private long maxVersion = RealmManager.DEFAULT_IDSS_REALM_VERSION;
    private List<RealmUpgrade> upgrades = new ArrayList<>();

    private static final class Creator{
        private static final RealmUpgradeManager instance = new RealmUpgradeManager();
    }

    private RealmUpgradeManager() {

    }

    public static synchronized RealmUpgradeManager getInstance(){
        return  Creator.instance;
    }

    /**
     * A null step or a version of 0 or below is dropped without a log. A repeated version is
     * logged and the first registration is kept. Returns this for chaining.
     */
    public RealmUpgradeManager addUpgrade(RealmUpgrade realmUpgrade){
        if(realmUpgrade != null && realmUpgrade.getVersion() > 0){
            if(!isExistCurVersion(realmUpgrade.getVersion())){
                upgrades.add(realmUpgrade);
                if(realmUpgrade.getVersion() > maxVersion){
                    maxVersion = realmUpgrade.getVersion();
                }
            }else{
                IDssLogUtils.e("addUpgrade failure !!! %d had been exist !",realmUpgrade.getVersion());
            }
        }
        return this;
    }

    /**
     * 是否已保存过该版本号的升级信息
     */
    private boolean isExistCurVersion(long version){
        if(upgrades.isEmpty()){
            return false;
        }
        for(RealmUpgrade upgrade : upgrades){
            if(upgrade.getVersion() == version){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so any change the caller makes affects later migrations.
     */
    public List<RealmUpgrade>  getUpgrades(){
        return upgrades;
    }

    public boolean isEmpty(){
        if(upgrades == null || upgrades.isEmpty()){
            return  true;
        }
        return false;
    }

    /**
     * For example, steps 2 and 5 give 5, and no steps give 1.
     */
    public long getMaxVersion() {
        long realmMaxVersion = RealmManager.DEFAULT_IDSS_REALM_VERSION;
        if(!upgrades.isEmpty()){
            for(RealmUpgrade upgrade : upgrades){
                long tempVersion = upgrade.getVersion();
                if(tempVersion > realmMaxVersion){
                    realmMaxVersion = tempVersion;
                }
            }
        }
        IDssLogUtils.d("the max Upgrade Version is : %d ,maxVersion is : %d ",realmMaxVersion,maxVersion);
        return realmMaxVersion;
    }

}
