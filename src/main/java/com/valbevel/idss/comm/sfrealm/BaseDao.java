/*
 * Generic Realm data-access helper for one model class: each insert, delete, update, query and
 * count takes a caller-supplied Realm, checks that it is open, does its work inside a write
 * transaction and commits. Any exception rolls the transaction back through cancelTransaction, is
 * logged, and becomes a false, empty, null or zero result instead of propagating. The isEndRelease
 * flag is shared by every operation: when it is set, each call ends by passing the Realm to
 * release, so the instance is closed after one use unless a transaction is still open.
 */
package com.valbevel.idss.comm.sfrealm;

import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class BaseDao<T extends  RealmObject>{

    /**
     * Runtime copy of T, needed because the where() queries take a Class object.
     */
    private Class<T> mClass;

    /**
     * When true, every operation closes the passed Realm in its finally block. The default false
     * leaves closing to the caller, through release or forceRelease.
     */
    private boolean isEndRelease = false;

    public BaseDao(Class<T> tClass) {
        mClass = tClass;
    }

    public boolean isEndRelease() {
        return isEndRelease;
    }

    public void setEndRelease(boolean isEndRelease) {
        this.isEndRelease = isEndRelease;
    }

    /**
     * Runs first in every operation, so a null or closed Realm fails fast with IDSSRealmException.
     * The operation's catch block then swallows it and returns its failure value.
     */
    private void checkInited(Realm realm) throws IDSSRealmException {
        if(realm == null || realm.isClosed()) {
            throw new IDSSRealmException("BaseDao not inited : Param{mRealm == null} or had been closed !");
        }
    }

    /**
     * Rolls back the open transaction when an operation fails; a null or closed Realm has none.
     */
    protected static void cancelTransaction(Realm realm) {
        if (realm != null && !realm.isClosed()) {
            realm.cancelTransaction();
        }
    }

    /**
     * copyToRealm stores a new managed copy, and the passed item stays unmanaged. If an object
     * with the same primary key already exists, Realm throws, nothing is written and the result is
     * false.
     */
    public boolean insertItem(Realm realm, T item) {
        boolean success = false;
        try{
            checkInited(realm);
            realm.beginTransaction();
            realm.copyToRealm(item);
            realm.commitTransaction();
            success = true;
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * The whole list is written in one transaction, so a failure on any element rolls back all of
     * them.
     */
    public boolean insertItems(Realm realm, List<T> list){
        boolean success = false;
        try{
            checkInited(realm);
            realm.beginTransaction();
            realm.copyToRealm(list);
            realm.commitTransaction();
            success = true;
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * Deletes every stored row of mClass. With zero rows the commit still runs and the result is
     * true.
     */
    public boolean deleteAll(Realm realm) {
        boolean success = false;
        try{
            checkInited(realm);
            realm.beginTransaction();
            realm.where(mClass).findAll().deleteAllFromRealm();
            realm.commitTransaction();
            success = true;
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * object must be managed by this Realm. A null object skips the transaction and returns false.
     */
    public boolean deleteItem(Realm realm,T object){
        boolean success = false;
        try{
            checkInited(realm);
            if(object != null) {
                realm.beginTransaction();
                object.deleteFromRealm();
                realm.commitTransaction();
                success = true;
            }
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * results should come from a query on this Realm, and null returns false without a
     * transaction. The boolean from deleteFirstFromRealm is not checked, so empty results still
     * report true.
     */
    public boolean deleteFirstItem(Realm realm,RealmResults<T> results) {
        boolean success = false;
        try{
            checkInited(realm);
            if(results != null) {
                realm.beginTransaction();
                results.deleteFirstFromRealm();
                realm.commitTransaction();
                success = true;
            }
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * Same contract as deleteFirstItem, but removes the last row of results.
     */
    public boolean deleteEndItem(Realm realm,RealmResults<T> results) {
        boolean success = false;
        try{
            checkInited(realm);
            if(results != null) {
                realm.beginTransaction();
                results.deleteLastFromRealm();
                realm.commitTransaction();
                success = true;
            }
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * postion is checked only against the size. For example, with 3 results, 2 deletes the third
     * row, while 3 returns false without opening a transaction.
     */
    public boolean deleteItemByPostion(Realm realm,RealmResults<T> results,int postion) {
        boolean success = false;
        try{
            checkInited(realm);
            if(results != null && postion < results.size()) {
                realm.beginTransaction();
                results.deleteFromRealm(postion);
                realm.commitTransaction();
                success = true;
            }
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * copyToRealmOrUpdate inserts objectValue or overwrites the stored row with the same primary
     * key. If the model declares no primary key, Realm throws and the result is false.
     */
    public boolean updateItem(Realm realm , T objectValue) {
        boolean success = false;
        IDssLogUtils.d("更改了离线文本信息 %s"  + objectValue);
        try{
            checkInited(realm);
            if(objectValue != null) {
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(objectValue);
                realm.commitTransaction();
                success = true;
            }
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * Same upsert as updateItem, applied to a list. A null or empty list returns false even though
     * nothing failed.
     */
    public boolean updateItems(Realm realm , List<T> objectValue) {
        boolean success = false;
        try{
            checkInited(realm);
            if(objectValue != null && !objectValue.isEmpty()) {
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(objectValue);
                realm.commitTransaction();
                success = true;
            }
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return success;
    }

    /**
     * Returns detached copies made by copyFromRealm, so the list stays readable after the Realm is
     * closed. No rows, or any failure, gives an empty list, never null.
     */
    public List<T> queryAll(Realm realm){
        List<T> resultList = new ArrayList<>() ;
        try{
            checkInited(realm);
            realm.beginTransaction();
            RealmResults<T> temps = realm.where(mClass).findAll();
            if(temps != null && !temps.isEmpty()) {
                resultList  = realm.copyFromRealm(temps);
            }
            realm.commitTransaction();
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return resultList;
    }

    /**
     * With no rows, first() throws, so the catch path returns null. Otherwise the row is copied
     * out so it survives the Realm being closed.
     */
    public T queryForFirst(Realm realm){
        T temp = null;
        try{
            checkInited(realm);
            realm.beginTransaction();
            RealmObject resultModel = realm.where(mClass).findAll().first();
            if(resultModel != null) {
                temp = realm.copyFromRealm((T) resultModel);
            }
            realm.commitTransaction();
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return temp;
    }

    /**
     * Mirror of queryForFirst, using the last row in findAll's order.
     */
    public T queryForLast(Realm realm){
        T temp = null;
        try{
            checkInited(realm);
            realm.beginTransaction();
            RealmObject resultModel =  realm.where(mClass).findAll().last();
            if(resultModel != null) {
                temp = realm.copyFromRealm((T) resultModel);
            }
            realm.commitTransaction();
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return temp;
    }

    /**
     * Returns 0 both for an empty table and for any failure, so callers cannot tell the two apart.
     */
    public long  countAll(Realm realm){
        long countNum = 0 ;
        try{
            checkInited(realm);
            realm.beginTransaction();
            RealmResults<T> temps = realm.where(mClass).findAll();
            countNum = temps.size();
            realm.commitTransaction();
        }catch (Exception e){
            cancelTransaction(realm);
            IDssLogUtils.e(e,"");
        }finally {
            if(isEndRelease){
                release(realm);
            }
        }
        return countNum;
    }

    /**
     * Closes only when no transaction is open; a Realm still in a transaction is left open and
     * only logged.
     */
    public void release(Realm realm){
        if(realm == null || realm.isClosed()){
            return;
        }
        if(!realm.isInTransaction()){
            realm.close();
        }else{
            IDssLogUtils.d("Realm instance %s is working!",realm);
        }
    }

    /**
     * Closes even during a transaction. A null or already closed Realm is a no-op.
     */
    public void forceRelease(Realm realm){
        if(realm != null && !realm.isClosed()) {
            realm.close();
        }
    }
}
