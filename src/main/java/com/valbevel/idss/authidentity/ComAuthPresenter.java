/*
 * Verifies a monthly-settlement account number or a phone number through the model's Rx requests,
 * shows progress and the outcome on the attached view, and keeps a local Realm cache of verified
 * account numbers. attachView must run before any cache method, because it creates the DAO those
 * methods use. detachView cancels pending requests and drops the view. A successful account check
 * writes the number and the company short name into the cache, either as a new entry or as an
 * update of an existing one. The cache methods each open a Realm from RealmManager and release it
 * before returning.
 */
package com.valbevel.idss.authidentity;

import com.valbevel.idss.comm.businesssupport.api.response.MonthlyResponse;
import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;
import com.valbevel.idss.comm.businesssupport.dao.MonthlyNumCacheDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.DateUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import io.realm.Realm;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * @Description: 处理月结号、手机号校验以及月结号本地缓存
 */
public class ComAuthPresenter implements ComAuthContract.Presenter{

    /**
     * Source of the verification Observables; created in the constructor, so requests work even
     * before a view is attached.
     */
    private ComAuthModel comAuthModel;
    private ComAuthContract.View view;

    /**
     * Holds every request subscription so that detachView can cancel them together.
     */
    private CompositeSubscription subscription;

    /**
     * Stays null until attachView runs, so cache queries and updates need an attached view first.
     */
    private MonthlyNumCacheDtoDao monthlyNumCacheDtoDao;

    public ComAuthPresenter() {
        this.comAuthModel = new ComAuthModelImpl();
        this.subscription = new CompositeSubscription();
    }

    @Override
    public void attachView(ComAuthContract.View view) {
        this.view = view;

        monthlyNumCacheDtoDao = new MonthlyNumCacheDtoDao(MonthlyNumCacheDto.class);
    }

    @Override
    public void detachView() {
        // After unsubscribe, the composite immediately unsubscribes anything added later, so
        // requests started on this presenter after detaching are cancelled as soon as they are
        // added.
        subscription.unsubscribe();
        subscription.clear();
        view = null;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void verifyMonthlyPayClient(final String cardNo) {

        // Only the spinner depends on the view; the request is issued even when no view is
        // attached.
        if (isViewAttached()) {
            view.showProgressView("正在验证");
        }

        subscription.add(comAuthModel.verifyMonthlyPayClient(cardNo)
                .subscribe(new Subscriber<MonthlyResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view may have been detached while the request was in flight, so it
                        // is checked again here.
                        if (view != null) {
                            view.dismissProgressView();
                            view.verifyFail(e.getMessage());
                        }

                        IDssLogUtils.e("关键错误==>Error when month card number,cardNo:%s,error:%s", cardNo, e);

                    }

                    @Override
                    public void onNext(MonthlyResponse monthlyResponse) {

                        view.dismissProgressView();

                        if(monthlyResponse == null){

                            view.verifyFail(AppContext.getAppContext().getString(R.string.identity_net_error));
                            IDssLogUtils.e("关键错误==>MonthlyResponse is null in verifyMonthlyPayClient()");
                            return;
                        }

                        // "1" means verified and "2" means rejected with a server message; any
                        // other result value gives the view no callback.
                        if ("1".equals(monthlyResponse.getResult())) {
                            view.verifySucc();

                            // The cache is written only after a successful check, so the cache
                            // holds only numbers the server accepted at least once.
                            updateOrInsertCardNoAndName(cardNo, monthlyResponse.getData());

                        } else if ("2".equals(monthlyResponse.getResult())) {
                            view.verifyFail(monthlyResponse.getMsg());
                        }

                    }
                })
        );
    }

    @Override
    public void verifyCardNo(final String phoneNo) {
        if (isViewAttached()) {
            view.showProgressView(AppContext.getAppContext().getString(R.string.identity_verifying));
        }

        subscription.add(comAuthModel.verifyCardNo(phoneNo)
                .subscribe(new Subscriber<ResponseDto>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.dismissProgressView();
                            view.verifyFail(e.getMessage());
                        }

                        IDssLogUtils.e("关键错误==>Error when auth phone number,phoneNo:%s, error:%s", phoneNo, e);
                    }

                    @Override
                    public void onNext(ResponseDto responseDto) {
                        view.dismissProgressView();

                        if(responseDto == null){

                            IDssLogUtils.e("关键错误==>internet connect failed, responseDto is null, phoneNo=%s",phoneNo);

                            return;
                        }

                        // Same result codes as the monthly check, but a successful phone check
                        // writes nothing to the cache.
                        if ("1".equals(responseDto.getResult())) {
                            view.verifySucc();
                        } else if ("2".equals(responseDto.getResult())) {
                            view.verifyFail(responseDto.getMsg());
                        }
 
                    }
                })
        );
    }

    /**
     * 查询出本地缓存的月结号，用于本地缓存命中查询页展示
     */
    @Override
    public List<MonthlyNumCacheDto> queryMonthlyNoCacheList() {

        //以7天前那天的最后时刻作为查询的时间界限
        long cacheTimeValue = DateUtils.getTimeMinusDays(7);

        // The Timestamp and Date conversions keep the same millisecond value; only
        // getLastMomentOfDate moves it, to the end of the day seven days back.
        Timestamp timestamp = new Timestamp(cacheTimeValue);
        Date date = new Date(timestamp.getTime());
        date = DateUtils.getLastMomentOfDate(date);
        timestamp = new Timestamp(date.getTime());

        cacheTimeValue = timestamp.getTime();

        Realm realm = RealmManager.getInstance().getIdssRealm();

        List<MonthlyNumCacheDto> list = monthlyNumCacheDtoDao.queryByGivenTime(realm, cacheTimeValue);
        RealmManager.getInstance().releaseRealm(realm, false);

        return list;
    }

    @Override
    public void increaseCardNumUseCount(final String cardNum){

        // An empty or null number is ignored without opening a Realm.
        if(StringUtils.isEmpty(cardNum)){
            return;
        }

        Realm realm = RealmManager.getInstance().getIdssRealm();

        List<MonthlyNumCacheDto> list = monthlyNumCacheDtoDao.queryListByCardNo(realm, cardNum);
        // The Realm is released on this early return as well as on the normal path.
        if(list.isEmpty()){
            RealmManager.getInstance().releaseRealm(realm, false);
            return;
        }

        // If several entries share the number, only the first one returned gets its use count
        // raised.
        MonthlyNumCacheDto item = list.get(0);

        item.setUseCount(item.getUseCount() + 1);
        monthlyNumCacheDtoDao.updateItem(realm, item);

        RealmManager.getInstance().releaseRealm(realm, false);
    }

    private void updateOrInsertCardNoAndName(final String cardNo, final MonthlyResponse.Data data) {
        // A null number is not cached; a null or empty company short name is stored as a blank
        // name instead.
        if (cardNo == null) {
            return;
        }

        String shortName = "";
        if (data != null && !StringUtils.isEmpty(data.getCompanyShortName())) {
            shortName = data.getCompanyShortName();
        }

        Realm realm = RealmManager.getInstance().getIdssRealm();

        // Upsert keyed by the account number: no match inserts a new entry, otherwise the first
        // match is updated.
        List<MonthlyNumCacheDto> list = monthlyNumCacheDtoDao.queryListByCardNo(realm, cardNo);
        if (list.isEmpty()) {
            //insert
            insertCardnoAndName(shortName, cardNo);
        } else {
            //update
            updateCardNoAndName(list.get(0), shortName, cardNo);
        }

        RealmManager.getInstance().releaseRealm(realm, false);

    }

    private void insertCardnoAndName(String fetureCompanyName, String cardNo) {
        Realm realm = RealmManager.getInstance().getIdssRealm();

        //缓存已满时，删除一条按使用次数选出的数据项
        long listSize = monthlyNumCacheDtoDao.countAll(realm);
        // The cap is 8 entries in debug builds and 100 otherwise. Once the count reaches it, one
        // entry is deleted before the insert. If that delete fails, the failure is logged and the
        // insert still goes ahead, so the count can pass the cap.
        if((int)listSize >= (ManifestUtils.getInstance().IsDebug(AppContext.getAppContext()) ? 8 : 100)){
            if(!monthlyNumCacheDtoDao.deleteLatestUseCountItem(realm)){
                IDssLogUtils.e("月结缓存满了，删除失败。");
            }
        }

        MonthlyNumCacheDto idCardTelCacheDto = new MonthlyNumCacheDto();
        // A new entry starts at use count 1 with a random UUID id, the current time as its
        // timestamp, and a dead time seven days ahead.
        idCardTelCacheDto.setUseCount(1);
        idCardTelCacheDto.setClientName(fetureCompanyName);
        idCardTelCacheDto.setMonthlyNo(cardNo);
        idCardTelCacheDto.setId(UUID.randomUUID().toString());
        idCardTelCacheDto.setTimeStamp(System.currentTimeMillis());
        idCardTelCacheDto.setDeadTime(DateUtils.getFetureDate(7));
        //保存记录
        monthlyNumCacheDtoDao.insertItem(realm, idCardTelCacheDto);

        RealmManager.getInstance().releaseRealm(realm, false);
    }

    private void updateCardNoAndName(final MonthlyNumCacheDto item, String fetureCompanyName, String cardNo) {

        // A null entry is ignored before any Realm is opened.
        if (item == null) {
            return;
        }

        Realm realm = RealmManager.getInstance().getIdssRealm();

        //update
        int count = item.getUseCount();
        // The stored number and name are overwritten with the latest verified values.
        item.setMonthlyNo(cardNo);
        item.setClientName(fetureCompanyName);
        //每次校验月结号就增加一次使用次数
        item.setUseCount(count + 1);
        //重新计数7天
        item.setTimeStamp(System.currentTimeMillis());
        item.setDeadTime(DateUtils.getFetureDate(7));
        //更新缓存db
        monthlyNumCacheDtoDao.updateItem(realm, item);


        RealmManager.getInstance().releaseRealm(realm, false);
    }

}
