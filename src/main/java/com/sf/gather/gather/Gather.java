/*
 * Coordinates event collection for one appId. Records passed to save go into a DaoImpl buffer,
 * which batches them into the database and, through onEventSaveToDb, prompts the ReportWorker to
 * upload. The ReportWorker's callbacks update four running counters persisted through PrefManager.
 * After a successful upload, a self-count record with those totals may be queued once per
 * selfCountInterval. Construction must happen on the main thread. flushAsync runs a full flush on
 * a separate ThreadHandler, while flushSync runs it on the caller's thread.
 */
package com.sf.gather.gather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sf.gather.EventMaker;
import com.sf.gather.PrefManager;
import com.sf.gather.db.DBHelper;
import com.sf.gather.db.DaoImpl;
import com.sf.gather.http.ReportWorker;
import com.sf.gather.log.DebugLoger;
import com.sf.gather.model.QueryModel;
import com.sf.gather.utils.DeviceUtils;
import com.sf.gather.utils.ThreadHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Gather implements Handler.Callback, DaoImpl.OnSaveListener, ReportWorker.OnReportListener {
    private final static String TAG = "Gather";
    protected static final int WHAT_FLUSH = 1;
    public static final String ANDROID = "android";
    public static volatile boolean hasError = false;

    // 统计
    protected EventMaker eventMaker;
    protected AtomicInteger totalMakeEvent; // 制造了多少条事件
    protected AtomicInteger totalSaveEvent; // 总共保存了多少条事件到数据库
    protected AtomicInteger totalReportNormalEvent; // 总共上报了多少条事件
    protected AtomicInteger totalReportAbnormalEvent; // 总共上报失败了多少条事件
    protected ReportWorker reportWorker;
    protected PrefManager prefManager;
    protected Context context;
    protected boolean storeAble = true;
    protected DaoImpl dao;
    protected ThreadHandler threadHandler;
    /**
     * -1 means unknown, matching the stored string "-1,-1" that initPref treats as absent.
     */
    private double latitude = -1d, longitude = -1d; // 定位信息
    protected String secretCode, appId;
    private String uid = null, secUid = null, loginType = null; // 用户信息
    protected String deviceId;
    /**
     * Time of the last self-count decision, persisted as self_count_last_time.
     */
    private long lastSelfCountTime;
    protected boolean doSelfCount = true; // 默认统计本身
    /**
     * 60 * 1000 * 60 * 24 = 86400000 ms.
     */
    protected Long selfCountInterval = 60 * 1000 * 60 * 24L; // 1 天
    protected boolean uncatchAble = false;

    /**
     * Leaves dao, prefManager, threadHandler and the counters null, so a subclass using it must
     * set them before save, flush or any callback runs.
     */
    protected Gather() {
    }

    protected Gather(Context context, String appId, String secretCode) {
      // Throws unless called on the main looper's thread.
      if (Looper.myLooper() != Looper.getMainLooper()) {
        throw new RuntimeException("SfGather is must run in MainThread");
      }
      this.appId = appId;
      this.secretCode = secretCode;
      // context and prefManager are assigned before initPref because initPref reads both.
      this.context = context.getApplicationContext();
      prefManager = new PrefManager(context.getApplicationContext(), appId);
      initPref();
      threadHandler = new ThreadHandler("Gather-" + appId, this);
    }

    public Gather(Context context,
            String appId, String secretCode, ReportWorker reportWorker, DBHelper dbHelper) {
      // reportWorker is assigned directly, without registering this as its listener;
      // setReportWorker is what registers it. The new DaoImpl, by contrast, reports its saves to
      // this.
      this(context, appId, secretCode);

      deviceId = DeviceUtils.getDeviceId(context.getApplicationContext());
      this.reportWorker = reportWorker;
      this.dao = new DaoImpl(dbHelper);
      this.dao.setOnSaveListener(this);
    }

    public void setEventMaker(EventMaker eventMaker) {
      this.eventMaker = eventMaker;
    }

    public void setDoSelfCount(boolean doSelfCount) {
      this.doSelfCount = doSelfCount;
    }

    public boolean isDoSelfCount() {
      return this.doSelfCount;
    }

    public void setSelfCountInterval(long interval) {
      this.selfCountInterval = interval;
    }

    public DaoImpl getDao() {
      return dao;
    }

    public Context getContext() {
      return context;
    }

    public void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
    }

    public String getDeviceId() {
      return deviceId;
    }

    public String getSecretCode() {
      return this.secretCode;
    }

    public String getUid() {
      return uid;
    }

    public String getLoginType() {
      return loginType;
    }

    public String getSecUid(){
      return secUid;
    }

    public void setUid(String uid) {
      this.uid = uid;
    }

    public void setUid(String uid, String loginType) {
      this.uid = uid;
      this.loginType = loginType;
    }

    public void setUid(String uid, String loginType, String secUid) {
      this.uid = uid;
      this.secUid = secUid;
      this.loginType = loginType;
    }

    protected void initPref() {
        // Counters resume from their persisted values, so the totals span app restarts.
        totalMakeEvent = new AtomicInteger(prefManager.getInt("total_make_event"));
        totalSaveEvent = new AtomicInteger(prefManager.getInt("total_save_event"));
        totalReportNormalEvent = new AtomicInteger(prefManager.getInt("total_report_normal_event"));
        totalReportAbnormalEvent = new AtomicInteger(prefManager.getInt("total_report_abnormal_event"));
        // On first run the default is now, so the first self-count waits a full interval.
        lastSelfCountTime = prefManager.getLong("self_count_last_time", System.currentTimeMillis());
        double[] location = new double[]{-1d, -1d};
        String locationStr = prefManager.getLocation();
        // The stored location is "lat,lng". An empty string, "-1,-1", or a string that does not
        // split into two parts falls back to DeviceUtils.getLocation.
        if (TextUtils.isEmpty(locationStr) || "-1,-1".equals(locationStr)){
          location = DeviceUtils.getLocation(context);
        }else {
          String[] locations = locationStr.split(",");
          if (locations.length != 2) {
            location = DeviceUtils.getLocation(context);
          } else {
            for (int i = 0; i < locations.length; i++) {
              try {
                // A part that fails to parse is logged and stays -1, so one coordinate can be set
                // while the other remains -1.
                location[i] = Double.valueOf(locations[i]);
              } catch (Exception e) {
                DebugLoger.e(TAG, "", e);
              }
            }
          }
        }
      latitude = location[0];
      longitude = location[1];
    }

    public void setReportWorker(ReportWorker reportWorker) {
        // Detaches this from the previous worker so its callbacks stop reaching this instance. The
        // argument must not be null, since the listener is set on it right after.
        if (this.reportWorker != null)
            this.reportWorker.setOnReportListener(null);
        this.reportWorker = reportWorker;
        this.reportWorker.setOnReportListener(this);
    }

    public ReportWorker getReportWorker() {
        return reportWorker;
    }

    public String getAppId() {
        return appId;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Persisted so that initPref reloads this location on the next construction.
        prefManager.setLocation(latitude, longitude);
    }

    public double[] getLocation() {
        return new double[]{latitude, longitude};
    }

    protected void recordEventMake() {
        prefManager.setIntApply("total_make_event",
                totalMakeEvent.incrementAndGet());
    }

    public void save(QueryModel model, boolean tryReport) {
        // With storeAble false the record is discarded. tryReport asks the worker to start
        // uploading right away.
        if (storeAble) {
            dao.save(model);
            if (reportWorker != null && tryReport) {
                DebugLoger.d(TAG, "save-tryReport");
                reportWorker.tryStartReport();
            }
        }
    }

    public void shutdown() {
        // Requires both reportWorker and dao to be set.
        reportWorker.shutdown();
        dao.shutdown();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == WHAT_FLUSH) {
            // Runs the full drain on the ThreadHandler thread started in the constructor.
            dao.flushAll();
        }
        return false;
    }

    public void setStoreAble(boolean storeAble) {
        this.storeAble = storeAble;
    }

    public boolean isStoreAble() {
        return this.storeAble;
    }

    public void flushSync() {
        dao.flushAll();
    }

    public void flushAsync() {
        threadHandler.sendEmptyMessage(WHAT_FLUSH);
    }

    public void setMaxCache(int maxCache) {
        dao.setMaxCache(maxCache);
    }

    @Override
    public void onEventSaveToDb(int saveCount) {
        // Adds the saved count to the persisted total, then nudges the worker because new rows
        // exist.
        prefManager.setIntApply("total_save_event",
                totalSaveEvent.addAndGet(saveCount));
        if (reportWorker != null) {
            DebugLoger.d(TAG, "onEventSaveToDb-tryReport");
            reportWorker.tryStartReport();
        }
    }

    @Override
    public void onEventReportNormal(int count, long currTime) {
        prefManager.setIntApply("total_report_normal_event",
                totalReportNormalEvent.addAndGet(count));
        // Example with the default one-day interval: currTime 100000000 against lastSelfCountTime
        // 10000000 differs by 90000000, which exceeds 86400000, so a self-count is due. The record
        // goes straight to dao.save and is queued even when storeAble is false. The time advances
        // even without an eventMaker, so that interval is skipped.
        if (doSelfCount && currTime - lastSelfCountTime > selfCountInterval) {
            if (eventMaker != null) {
                Map<String, String> report = new HashMap<>(4);
                // toString on each AtomicInteger gives its current value as decimal text.
                report.put("total_make_event", totalMakeEvent.toString());
                report.put("total_save_event", totalSaveEvent.toString());
                report.put("total_report_normal_event", totalReportNormalEvent.toString());
                report.put("total_report_abnormal_event", totalReportAbnormalEvent.toString());
                report.put("self_count_last_time", Long.toString(currTime));
                QueryModel query = eventMaker.makeSelfCountQuery(report);
                dao.save(query);
            }
            lastSelfCountTime = currTime;
            prefManager.setLongApply("self_count_last_time", lastSelfCountTime);
        }
    }

    @Override
    public void onEventReportAbnormal(int count, long currTime) {
        // A failed report also advances lastSelfCountTime, which pushes the next self-count a full
        // interval past the failure.
        lastSelfCountTime = currTime;
        prefManager.setLongApply("self_count_last_time", lastSelfCountTime);
        prefManager.setIntApply("total_report_abnormal_event",
                totalReportAbnormalEvent.addAndGet(count));
    }

    public String getVersion(){
        return "2.2.18";
    }

}
