/*
 * Adapts the heartbeat interval from reported heartbeat results and tells the caller when to
 * reconnect. A warm-up phase holds the interval at the minimum until there are more than
 * BASE_SUCC_COUNT successes. An unstable phase then raises it by one HEART_STEP per three
 * successes, and a third failure in that phase backs off one SUCCESS_STEP and marks the interval
 * stable. In the stable phase, three failures or a Wednesday success a day after the last reset
 * call init() to start over. Callers read the result through getNextHeartbeatInterval.
 */
package com.sf.network.tcp.util;

import com.sf.utils.LogUtils;

import java.util.Calendar;
import java.util.Date;

public class HeartBeatImp implements HeartBeatInterFace {
    public static final int MAXHEART_FAIL_COUNT = 3;
    /**
     * The min and max bounds are static, so every instance shares them, and each init() call
     * overwrites them with TcpConstantUtil values.
     */
    public static int mMinHeartBeatInterval = 4 * 60 * 1000 + 30 * 1000;
    public static int mMaxHeartBeatInterval = 14 * 60 * 1000 + 50 * 1000;
    public static final int BASE_SUCC_COUNT = 3;
    public static final int NET_STABLE_TEST_COUNT = 3;
    /**
     * 试探心跳策略步伐
     */
    public static final int SUCCESS_STEP = 20 * 1000;
    public static final int HEART_STEP = 1 * 60 * 1000;

    /**
     * Despite the name, this is one day in milliseconds, compared against differences of
     * Date.getTime() values.
     */
    private static final long ONE_DAY_SECONEDS = 24 * 60 * 60 * 1000L;

    private int mCurHeart;

    /**
     * Successes since the last interval increase in the unstable phase; reset to zero on every
     * increase.
     */
    private int mCurSuccessCount;

    private int mSuccessHeartCount;
    /**
     * Failures are counted across successes. Only reaching MAXHEART_FAIL_COUNT or a call to init()
     * clears this count.
     */
    private int mFailHeartCount;
    private boolean mStable;
    private boolean socketTimeOutClose;
    private String mNetDetail = "smartHeartbear";

    private long mLastModifyTime = new Date().getTime();

    public HeartBeatImp() {
        init();
    }

    public void onSocketTimeOut() {
        // One-shot flag: the next onHeartResult call treats the result as a failure, whatever its
        // arguments say.
        this.socketTimeOutClose = true;
    }

    /**
     * 收到心跳后的结果处理.
     * <p>
     * 有server心跳回包,则此次连接有效
     *
     * @param sucess           心跳包是否发送成功
     * @param socketConnEnable 代表socket连接是否可用
     * @return 是否触发重连
     */
    public boolean onHeartResult(boolean sucess, boolean socketConnEnable) {
        if (socketTimeOutClose) {
            socketTimeOutClose = false;
            // The flag is cleared first, so this recursion goes only one level deep.
            return onHeartResult(false, false);
        }
        boolean isFailManyTimesReconn = false;
        // 查看之前有没有成功过的
        LogUtils.d("当前成功总数：%s; 当前失败总数%s", mSuccessHeartCount, mFailHeartCount);
        // 如果有，则按照基础策略进行
        if (mSuccessHeartCount > BASE_SUCC_COUNT) {
            // 上次发送成功
            if (sucess) {
                isFailManyTimesReconn = false;
                // 累加之前的成功次数，看是否稳定
                mSuccessHeartCount++;
                // 如果已经找到稳定连接，则试探心跳间隔
                if (mStable) {
                    //如果周三有成功心跳
                    Date date = new Date();
                    Calendar cd = Calendar.getInstance();
                    cd.setTime(date);
                    int dayofweek = cd.get(Calendar.DAY_OF_WEEK) - 1;
                    if (dayofweek < 0) {
                        dayofweek = 0;
                    }
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so after subtracting one,
                    // Wednesday is 3. The reset also needs at least a day since mLastModifyTime,
                    // which init() sets, so the re-probe happens at most once per Wednesday.
                    if (dayofweek == Calendar.WEDNESDAY - 1 && (date.getTime() - mLastModifyTime) >= ONE_DAY_SECONEDS) {
                        init();
                        LogUtils.d("%s probe bigger heart on Wednesday clear mCurHeart:%s",
                                mNetDetail, mCurHeart);
                    } else {
                        // 小范围内探测稳定心跳
                        // 心跳接近上限时回退一个步长
                        if (mCurHeart >= mMaxHeartBeatInterval - SUCCESS_STEP) {
                            mCurHeart = mCurHeart - SUCCESS_STEP;
                            mCurHeart = checkHeartIntervalBound(mCurHeart);
                        }
                        LogUtils.d("%s use stable %s", mNetDetail, mCurHeart);
                    }
                } else {
                    // 如果没有找到稳定连接，则增大心跳步伐测试连接稳定性
                    // 未稳定前心跳增加的步长系数
                    mCurSuccessCount++;
                    // Example with min 270000 ms: every third success raises 270000 to 330000,
                    // then 390000, and so on. A step past the maximum is not capped;
                    // checkHeartIntervalBound resets it to the minimum.
                    if (mCurSuccessCount >= NET_STABLE_TEST_COUNT) {
                        mCurSuccessCount = 0;
                        int lastHeart = mCurHeart;
                        mCurHeart = mCurHeart + HEART_STEP;
                        mCurHeart = checkHeartIntervalBound(mCurHeart);
                        // 增加步长系数，发现还能增大心跳，继续累加测试
                        LogUtils.d("%s increase %s to %s", mNetDetail, lastHeart,
                                mCurHeart);
                    } else {
                        LogUtils.d("%s test network enable by increase step mCurSuccessCount:%s <"
                                        + NET_STABLE_TEST_COUNT + " mSuccessHeartCount:%s",
                                mNetDetail, mCurSuccessCount, mSuccessHeartCount);
                    }
                }
            } else {
                // 如果连接非法且不是要重连中的(说明上个心跳超时连接状态)
                mFailHeartCount++;
                if (mFailHeartCount < MAXHEART_FAIL_COUNT) {
                    if (!mStable) {
                        LogUtils.d("%s find stable mFailHeartCount++ mFailHeartCount:%s", mNetDetail,
                                mFailHeartCount);
                    } else {
                        LogUtils.d("%s stable mFailHeartCount++ mFailHeartCount:%s", mNetDetail,
                                mFailHeartCount);
                    }
                } else {
                    isFailManyTimesReconn = true;
                    mFailHeartCount = 0;
                    // 如果没有稳定，则标记稳定连接步伐，重新发现稳定连接
                    if (!mStable) {
                        // 直接按照上次失败的小一个step使用,作为稳定心跳
                        mCurHeart = mCurHeart - SUCCESS_STEP;
                        mCurHeart = checkHeartIntervalBound(mCurHeart);
                        mStable = true;
                        LogUtils.d("%s find stable %s", mNetDetail, mCurHeart);
                    } else {
                        // 如果已经稳定将心跳连接复位
                        init();
                        LogUtils.d("%s call reconn by stable fail %s", mNetDetail, mCurHeart);
                    }
                }
            }
        } else {
            // 初始化网络时的试探方式，首先按照mMinHeartBeatInterval值进行心跳请求
            // 如果有效将找到的心跳作为有效心跳,如果失败则按照失败计数触发连接
            if (sucess) {
                // Warm-up probes always use the minimum interval, whatever mCurHeart held before.
                mCurHeart = mMinHeartBeatInterval;
                // 进行指定心跳值的心跳探测,记录成功次数
                mSuccessHeartCount++;
                isFailManyTimesReconn = false;
                LogUtils.d("%s test network enable by init step mSuccessHeartCount:%s mCurHeart:%s", mNetDetail, mSuccessHeartCount, mCurHeart);
            } else {
                // 进行指定心跳的探测,记录失败次数,如果失败次数达到阀值重连
                isFailManyTimesReconn = false;
                mFailHeartCount++;
                // Three warm-up failures request a reconnect and reset all counters; fewer
                // failures only increment the count.
                if (mFailHeartCount < MAXHEART_FAIL_COUNT) {
                    LogUtils.d("%s test network mFailHeartCount++ mFailHeartCount:%s", mNetDetail, mFailHeartCount);
                } else {
                    isFailManyTimesReconn = true;
                    mFailHeartCount = 0;
                    init();
                    LogUtils.d("%s call reconn by network init test fail %s", mNetDetail, mCurHeart);
                }
            }
        }
        // socketConnEnable affects nothing but this log line.
        LogUtils.d("%s info isCallReconn:%s; sucess:%s; socketConnEnable:%s", mNetDetail, isFailManyTimesReconn, sucess, socketConnEnable);
        return isFailManyTimesReconn;
    }

    /**
     * Returns the search to the warm-up phase and reloads both bounds and the starting interval
     * from TcpConstantUtil. mLastModifyTime marks this reset for the Wednesday check.
     */
    private void init() {
        mStable = false;
        mSuccessHeartCount = 0;
        mCurSuccessCount = 0;
        mFailHeartCount = 0;
        mLastModifyTime = System.currentTimeMillis();
        mMinHeartBeatInterval = TcpConstantUtil.INSTANTCE.getTcpMinHeartSecond();
        mMaxHeartBeatInterval = TcpConstantUtil.INSTANTCE.getTcpMaxHeartSecond();
        mCurHeart = TcpConstantUtil.INSTANTCE.getTcpMinHeartSecond();
        mNetDetail = "HeartBeatImp";
    }

    /**
     * 检查心跳间隔初始值及边界值是否合法，不合法则进行处理.
     */
    private int checkHeartIntervalBound(int nextHeartInterval) {
        // Out-of-range values fall back to the minimum, not to the nearest bound.
        if (nextHeartInterval < mMinHeartBeatInterval || nextHeartInterval > mMaxHeartBeatInterval) {
            nextHeartInterval = mMinHeartBeatInterval;
        }
        return nextHeartInterval;
    }

    @Override
    public int getNextHeartbeatInterval() {
        // Stores the clamped interval before returning it.
        mCurHeart = checkHeartIntervalBound(mCurHeart);
        return mCurHeart;
    }

    @Override
    public void onLongLinkConnecting() {

    }

    @Override
    public void onHeartbeatStart() {

    }

    @Override
    public void onLongLinkEstablished() {

    }
}
