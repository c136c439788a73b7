/*
 * Singleton entry point for event gathering: it wires a database helper, a DAO, an event maker
 * (JSON format when the server URL contains "json_data", probe format otherwise), a report worker
 * and a crash handler, then offers chainable setters for tuning. Tracked events pass through
 * storeEvent into the event maker's QueryModelCache; a finished QueryModel is saved at once, while
 * a partial batch is closed by a delayed WHAT_QUERY_CLOSE message after closeWaitTime. The shared
 * instance starts with no collaborators, so init must run on the main thread before any tracking.
 * The crash handler can record a fatal event synchronously before passing the crash on to the
 * previous handler.
 */
package com.sf.gather;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArraySet;

import com.sf.gather.utils.DeviceUtils;
import com.sf.gather.db.DBHelper;
import com.sf.gather.db.DaoImpl;
import com.sf.gather.gather.Gather;
import com.sf.gather.http.HttpReportWorker;
import com.sf.gather.http.ReportWorker;
import com.sf.gather.http.Strategy;
import com.sf.gather.log.DebugLoger;
import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;
import com.sf.gather.model.json.JsonEventMaker;
import com.sf.gather.model.prob.ProbEventMaker;
import com.sf.gather.utils.AppUtils;
import com.sf.gather.utils.ThreadHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 日志统计的处理类
 *
 */
public class SfGather extends Gather {

    /**
     * Created by the first setEventMaker call and rebound to each later event maker; it receives
     * the lifecycle and event info that reaches it while autoTrack is on, and every page visit.
     */
    private EventTracker eventTracker;

    public static final String TAG = "Tag.SfGather";

    /**
     * Taken from the current event maker in setEventMaker, so it is replaced whenever the event
     * maker changes, and it is null until one is set.
     */
    private QueryModelCache queryModelCache;

    /**
     * Delay in milliseconds before a partial batch is closed; the default is 10 seconds.
     */
    private long closeWaitTime = 10 * 1000;

    private static final int WHAT_QUERY_CLOSE = 200;

    private boolean autoTrack = false;

    private LifecycleCallbacks lifecycleCallbacks;

    /**
     * Null until filterActivities receives a non-empty set; it is read through the package-private
     * getter.
     */
    private Set<String> filterActivities;

    private DBHelper dbHelper;

    private Strategy strategy;

    private SfGather() {
        super();
    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first sharedInstance call, which builds the instance
         * exactly once; it has no database, handler or event maker until init runs.
         */
        static final SfGather sInstance = new SfGather();
    }

    /**
     * 单例
     *
     * @return
     */
    public static SfGather sharedInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * @param context        content
     * @param projectId      appID
     * @param projectSecrect secrect
     * @param serverUrl      接口
     */
    public SfGather(Context context, String projectId, String projectSecrect, String serverUrl) {
        // Unlike init, this constructor does not check the calling thread, validate the URL or run
        // initTrack.
        super(context, projectId, projectSecrect);
        deviceId = DeviceUtils.getDeviceId(context);
        dbHelper = new DBHelper(context, projectId);
        dao = new DaoImpl(dbHelper);
        dao.setOnSaveListener(this);
        if (serverUrl.contains("json_data")) {
            setEventMaker(new JsonEventMaker(this));
        } else {
            setEventMaker(new ProbEventMaker(this));
        }
        strategy = new Strategy();
        // Https is treated as safe only when the URL starts with one specific analytics https
        // prefix.
        strategy.isHttpsSafe = serverUrl.startsWith("https://analytics.example");
        // The report worker shares this instance's dbHelper and eventMaker, so it reports from the
        // same database that the DAO writes.
        setReportWorker(new HttpReportWorker(context, projectId, dbHelper, true, strategy, serverUrl, eventMaker));
        // Each call wraps the current default handler, so building several instances chains their
        // crash handlers.
        uncatchException();
    }

    /**
     * @param context        context
     * @param projectId      appID
     * @param projectSecrect
     * @param serverUrl      接口
     * @param reportWorker   上传类
     */
    public SfGather(Context context, String projectId, String projectSecrect, String serverUrl, ReportWorker reportWorker) {
        // The caller supplies the report worker, and strategy is never assigned here, so
        // getStrategy returns null for such an instance unless init runs later.
        super(context, projectId, projectSecrect);
        deviceId = DeviceUtils.getDeviceId(context);
        dbHelper = new DBHelper(context, projectId);
        dao = new DaoImpl(dbHelper);
        dao.setOnSaveListener(this);
        if (serverUrl.contains("json_data")) {
            setEventMaker(new JsonEventMaker(this));
        } else {
            setEventMaker(new ProbEventMaker(this));
        }
        setReportWorker(reportWorker);
        uncatchException();
    }


    public SfGather init(Context context, String serverUrl, String projectId, String projectSecrect) {
        return init(context, serverUrl, projectId, projectSecrect, DeviceUtils.getDeviceId(context));
    }

    /**
     * Synchronized so that concurrent calls cannot interleave the rewiring; it throws when called
     * off the main thread or when serverUrl or projectId is empty, but the secret is not checked.
     */
    synchronized public SfGather init(Context context, String serverUrl, String projectId, String projectSecrect, String deviceId) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("SfGather is must run in MainThread");
        }
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(projectId)) {
            throw new IllegalArgumentException("serverUrl和appId不能为空");
        }
        this.appId = projectId;
        this.secretCode = projectSecrect;
        // Only the application context is kept, so that the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        // prefManager must exist before initPref and initTrack, both of which read it.
        prefManager = new PrefManager(context, projectId);
        initPref();
        // The handler is named after TAG and the project id, and this instance is passed to it,
        // which is where the delayed close messages end up in handleMessage.
        threadHandler = new ThreadHandler(TAG + "-" + projectId, this);
        dbHelper = new DBHelper(context, projectId);
        dao = new DaoImpl(dbHelper);
        dao.setOnSaveListener(this);
        if (serverUrl.contains("json_data")) {
            setEventMaker(new JsonEventMaker(this));
        } else {
            setEventMaker(new ProbEventMaker(this));
        }
        strategy = new Strategy();
        strategy.isHttpsSafe = serverUrl.startsWith("https://analytics.example");
        setReportWorker(new HttpReportWorker(context, projectId, dbHelper, true, strategy, serverUrl, eventMaker));
        uncatchException();
        // Runs last because it stores events, which need the event maker, the query cache and the
        // thread handler set up above.
        initTrack();
        return this;
    }

    public DBHelper getDbHelper(){
        return dbHelper;
    }

    /**
     * 监听activity，自动跟踪页面
     *
     * @param listen
     * @return SfGather
     */
    public SfGather setListenActivity(boolean listen) {
        // Registering is idempotent: a second true call keeps the existing callbacks. Passing
        // false unregisters them and detaches this gather from them.
        Application app = ((Application) context.getApplicationContext());
        if (listen) {
            if (lifecycleCallbacks == null) {
                lifecycleCallbacks = new LifecycleCallbacks(this);
                app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } else {
            if (lifecycleCallbacks != null) {
                app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks.setGather(null);
                lifecycleCallbacks = null;
            }
        }
        return this;
    }

    public SfGather initTrack() {
        final String version = AppUtils.getAppVersion(context);
        // A fresh install records device info with update false; a version change records it with
        // update true and stores the new version.
        if (prefManager.isFirstInstall()) {
            trackDeviceInfo(false);
            prefManager.updateNotFirstInstall(version);
        }
        if (prefManager.isUpdateInstall(version)) {
            trackDeviceInfo(true);
            prefManager.updateInstall(version);
        }
        return this;
    }

    SfGather onActivityLifeInfo(Activity activity, String lifeInfo) {
        if (autoTrack) {
            // Events are keyed by the activity's full class name, and nothing is recorded unless
            // autoTrack is on.
            eventTracker.onActivityLifeInfo(activity.getClass().getName(), lifeInfo);
        }
        return this;
    }

    public SfGather onEventInfo(String target, String eventType, Map<String, String> args) {
        if (autoTrack) {
            eventTracker.onEventInfo(target, eventType, args);
        }
        return this;
    }

    public SfGather trackDeviceInfo(boolean update) {
        storeEvent(eventMaker.deviceInfo(update));
        return this;
    }

    public SfGather trackException(boolean isFatal, Throwable throwable, String threadName, String serverInfo, String client) {
        storeEvent(eventMaker.errorInfo(isFatal, throwable, threadName, serverInfo, client));
        return this;
    }

    public SfGather trackEvent(String pageName, String pageId, String pageClass, Map<String, String> args) {
        storeEvent(eventMaker.recordEvent(pageName, "event", pageId, pageClass, args));
        return this;
    }

    public SfGather trackEvent(String pageName, Class pageClass, Map<String, String> args) {
        if (pageClass == null) {
            // A null class yields an event with neither page id nor page class.
            return trackEvent(pageName, null, null, args);
        }
        return trackEvent(pageName, pageClass.getSimpleName(), pageClass.getName(), args);
    }

    public SfGather trackVisitPage(String serverName, String pageName, Map<String, String> args) {
        // Not gated on autoTrack, unlike onEventInfo.
        eventTracker.onTrackVisit(serverName, pageName, args);
        return this;
    }

    public SfGather trackVisitPage(Class pageClass, Map<String, String> args) {
        // pageClass must not be null: for com.x.MainActivity this passes "MainActivity" as the
        // server name and "com.x.MainActivity" as the page name.
        return trackVisitPage(pageClass.getSimpleName(), pageClass.getName(), args);
    }

    public void storeEvent(EventEntity event) {
        if (isStoreAble()) {
            // Cancelling the pending close restarts the timer with each event: with the 10 second
            // default, events arriving every 3 seconds keep the batch open until 10 seconds after
            // the last one, unless fit returns a finished batch first.
            threadHandler.removeMessages(WHAT_QUERY_CLOSE);
            QueryModel queryModel = queryModelCache.fit(event, false);
            // Counted for every event accepted while storing is enabled, whether or not a batch
            // was finished.
            recordEventMake();
            if (queryModel == null) {
                //等待closeWaitTime，应对短时间内的事件
                threadHandler.sendEmptyMessageDelayed(WHAT_QUERY_CLOSE, closeWaitTime);
                return;
            } else {
                // The asynchronous path passes true to save, where storeEventSycn passes false.
                save(queryModel, true);
            }
        }
    }

    public void storeEventSycn(EventEntity event) {
        if (isStoreAble()) {
            threadHandler.removeMessages(WHAT_QUERY_CLOSE);
            // fit is called with allFilled true, and no delayed close is scheduled, so a null
            // result leaves the event in the cache until a later flush.
            QueryModel queryModel = queryModelCache.fit(event, true);
            recordEventMake();
            if (queryModel == null) {
                return;
            } else {
                save(queryModel, false);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles the message first; returning false reports the message as not
        // consumed.
        super.handleMessage(msg);
        switch (msg.what) {
            case WHAT_QUERY_CLOSE:
                flushQueryCache();
                break;
        }
        return false;
    }

    private void flushQueryCache() {
        QueryModel queryModel = queryModelCache.closeOnce();
        // A null result means nothing was pending, so there is nothing to save.
        if (queryModel != null) {
            save(queryModel, true);
        }
    }

    public SfGather filterActivities(Set<String> activityNames) {
        // Null or empty input is ignored. The set is created lazily (ArraySet on API 23 and above,
        // HashSet below), and names only accumulate, never get removed.
        if (activityNames == null || activityNames.isEmpty()) {
            return this;
        }
        if (filterActivities == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filterActivities = new ArraySet<>();
            } else {
                filterActivities = new HashSet<>();
            }
        }
        for (String name : activityNames) {
            filterActivities.add(name);
        }
        return this;
    }

    @Override
    public void flushAsync() {
        // The pending batch is closed first so that it is included in the flush.
        flushQueryCache();
        super.flushAsync();
    }

    /**
     * 是否捕获异常之后直接上报，否则等待下次一起上报 捕获异常 发送事件
     *
     * @return SfGather
     */
    public SfGather enableReportCrash() {
        uncatchAble = true;
        return this;
    }

    private void uncatchException() {
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // When crash reporting is enabled, the fatal event is stored and flushed
                // synchronously, since the process may end right after this handler returns.
                if (uncatchAble) {
                    storeEventSycn(eventMaker.errorInfo(true, e, "fatal", null, null));
                    flushSync();
                }
                // The error flag and shutdown apply even when crash reporting is off.
                hasError = true;
                shutdown();
                DebugLoger.e(TAG, "--------fatal error-----");
                //交还给原来的handler继续处理
                if (oldHandler != null) {
                    oldHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * 设置项目总大小
     *
     * @param maxStorage
     */
    public void setMaxStorage(long maxStorage) {
        // dbHelper is null on the bare singleton, so this must follow init.
        dbHelper.setMaxSize(maxStorage);
    }

    /**
     * 设置最小剩余空间
     *
     * @param minFreeSize
     * @return SfGather
     */
    public SfGather setMinFreeSize(long minFreeSize) {
        dbHelper.setMinFreeSize(minFreeSize);
        return this;
    }

    public SfGather setAutoTrack(boolean autoTrack) {
        this.autoTrack = autoTrack;
        return this;
    }


    boolean isAutoTrack() {
        return autoTrack;
    }

    public SfGather setIdleUploadHour(int startHour, int endHour) {
        // Passed straight to the report worker, which defines how the hour range is read.
        reportWorker.setWorkHour(startHour, endHour);
        return this;
    }

    public EventMaker getEventMaker() {
        return eventMaker;
    }

    /**
     * {@link ReportWorker#setReportInterval(long)}
     *
     * @param reportInterval
     * @return
     */
    public SfGather setUploadInterval(long reportInterval) {
        reportWorker.setReportInterval(reportInterval);
        return this;
    }

    public SfGather setMaxUploadIntervalUp(long maxReportInterval) {
        reportWorker.setMaxReportIntervalUp(maxReportInterval);
        return this;
    }

    @Override
    public void setEventMaker(EventMaker eventMaker) {
        super.setEventMaker(eventMaker);
        if (eventTracker == null) {
            eventTracker = new EventTracker(this, eventMaker);
        } else {
            eventTracker.setEventMaker(eventMaker);
        }
        // Because the cache is replaced here, a batch size set through setUploadBatchSize is lost
        // when the event maker changes, and it must be set after init.
        queryModelCache = eventMaker.getQueryModelCache();
    }

    /**
     * 是否开启对剩余记录总数的统计
     */
    public SfGather doSelfCount(boolean selfCount) {
        setDoSelfCount(selfCount);
        return this;
    }

    /**
     * 设置剩余记录总数统计的时间间隔
     *
     * @param selfCountInterval
     * @return
     */
    public SfGather doSelfCountInterval(long selfCountInterval) {
        setSelfCountInterval(selfCountInterval);
        return this;
    }

    /**
     * 内存缓存数量
     *
     * @param maxCache
     * @return SfGather
     */
    public SfGather setMaxMemory(int maxCache) {
        setMaxCache(maxCache);
        return this;
    }

    public SfGather setUploadBatchSize(int maxCount) {
        // Sets the per-batch event cap on the current query cache; the default is 50.
        queryModelCache.setMaxCount(maxCount);
        return this;
    }

    /**
     * 是否作上传
     *
     * @param reportAble
     * @return SfGather
     */
    public SfGather setReportAble(boolean reportAble) {
        reportWorker.setReportAble(reportAble);
        return this;
    }
    /**
     * 是否作存储工作
     *
     * @param flag
     * @return SfGather
     */
    public SfGather setSaveAble(boolean flag) {
        setStoreAble(flag);
        return this;
    }
    /**
     * 多久进行一次缓存刷新，写入数据库
     *
     * @param flushInterval
     * @return SfGather
     */
    public SfGather setFlushInterval(long flushInterval) {
        dao.setFlushInterval(flushInterval);
        return this;
    }

    public SfGather setMaxFlushInterval(long maxFlushInterval) {
        dao.setMaxFlushInterval(maxFlushInterval);
        return this;
    }

    /**
     * 间隔多久后发送close事件数据，默认10s
     *
     * @param closeWaitTime
     * @return SfGather
     */
    public SfGather setCloseWaitTime(long closeWaitTime) {
        // Applies when the next close is scheduled; a close already pending keeps its old delay.
        this.closeWaitTime = closeWaitTime;
        return this;
    }

    Set<String> getFilterActivities() {
        return filterActivities;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
