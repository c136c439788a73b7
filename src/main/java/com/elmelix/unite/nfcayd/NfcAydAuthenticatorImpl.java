/*
 * Runs an NFC identity-card read for a host Activity, which must itself implement the Callback
 * interface. The constructor builds a HolyReader and prepares foreground dispatch for NfcB tags,
 * which onViewVisible enables and onViewInvisible disables. A tag intent given to onReady is
 * stored and posted to NfcHandler, which calls messageValidNfcButton to start nfcReadCard. The
 * reader's onFinish posts its result back through the same handler, and messageReadIdCardFinish
 * maps the code to a Callback method. mOnReading keeps new tags from replacing the stored intent
 * while a read is outstanding.
 */
package com.elmelix.unite.nfcayd;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.domain.IdCard;

import java.lang.ref.WeakReference;

public class NfcAydAuthenticatorImpl implements NfcAydAuthenticator, NfcResultInterface {

    private static final int MESSAGE_VALID_NFCBUTTON = 1;
    private static final int MESSAGE_READ_ID_CARD_FINISH = 2;
    private static final String TAG = "NfcAydAuthenticatorImpl";
    private Activity mActivity;
    private NfcAydAuthenticator.Callback mCallback;
    private HolyReader mHolyReader;

    private NfcAdapter mNfcAdapter;
    private PendingIntent mNfcPendingIntent;
    private IntentFilter mTagDetectedIntentFilter;
    private String[][] mTechLists;
    /**
     * Set only after nfcReadCard returns without throwing, and cleared once a result has been
     * handled.
     */
    private boolean mOnReading = false;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so both message steps
     * run there.
     */
    private NfcHandler mHandler = new NfcHandler(this);
    private Intent mTagIntent;
    private String mToken;

    public NfcAydAuthenticatorImpl(Activity activity, String serverIp, int serverPort, String appId, String appKey) {
        this.mActivity = activity;
        // Callbacks are made on the Activity itself, so any other Activity is rejected before any
        // setup happens.
        if (!(mActivity instanceof NfcAydAuthenticator.Callback)) {
            throw new IllegalArgumentException("Activity should implement com.valbevel.idss.comm.nfcnew.NfcAuthenticator.Callback, exit!");
        }
        mCallback = (NfcAydAuthenticator.Callback) mActivity;
        initArguments(serverIp, serverPort, appId, appKey);
    }

    private void initArguments(String serverIp, int serverPort, String appId, String appKey) {
        // 初始化读卡器
        mHolyReader = new HolyReader(mActivity, serverIp, serverPort);
        mHolyReader.SetAppidKey(appId, appKey);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity.getApplicationContext());

        // 检查适配器对象是否申请到，没有申请到则说明android手机不具备nfc模块
        if (mNfcAdapter == null) {
            // Fires during construction, before the caller holds this object. The early return
            // leaves the pending intent, filter and tech list unset, which is harmless only
            // because onViewVisible and onViewInvisible return early on a null adapter.
            mCallback.onNfcUnKnownError();
            return;
        } else {
            // A disabled NFC switch is only reported here; setup still continues, so dispatch
            // works once the user enables NFC.
            if (!mNfcAdapter.isEnabled()) {
                // NFC开关没打开，不符合读卡条件
                mCallback.onNfcNotReady();
            }
        }

        // 监听扫描到的卡
        mNfcPendingIntent = PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, mActivity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Together with mTechLists, only tags exposing NfcB are dispatched to the Activity.
        mTagDetectedIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mTagDetectedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mTechLists = new String[][]{
                new String[]{NfcB.class.getName()}
        };
    }

    private OnReadCardListener mOnReadCardListener = new OnReadCardListener() {
        @Override
        public void onFinish(int result, IdCard idCard) {
            Log.e(TAG, "onFinish");
            // Copied to a local because onViewDestroy nulls mHandler. A result arriving after
            // destroy is dropped here.
            NfcHandler handler = mHandler;
            if (handler == null) {
                return;
            }
            // The card rides in obj and the result code in arg1, which is where
            // messageReadIdCardFinish reads them.
            Message message = handler.obtainMessage(MESSAGE_READ_ID_CARD_FINISH, idCard);
            message.arg1 = result;
            handler.sendMessage(message);
        }

        // This String variant does nothing, so only the IdCard variant ever reaches the Callback.
        @Override
        public void onFinish(int result, String s) {
        }
    };

    @Override
    public void messageValidNfcButton() {

        try {
            // The empty token is sent as the transaction id and later handed unchanged to
            // onNfcSuccess.
            mToken = "";
            // 第二个参数是系统传入的NFC Intent，第三个参数是读卡完成回调接口。
            mHolyReader.nfcReadCard(mToken, mTagIntent, mOnReadCardListener);
            mOnReading = true;
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onNfcUnKnownError();
        }
    }

    @Override
    public void messageReadIdCardFinish(Message msg) {

        if (msg == null) {
            return;
        }

        int result = msg.arg1;

        Log.e("nfc", "MESSAGE_GOT_ID_CARD_RESULT=" + result);

        // For example, a result of -1 calls onCardDisconnect, while -3 has no case and ends in
        // onNfcUnKnownError.
        switch (result) {
            case HolyReader.RESULT_SUCCESS:

                IdCard idCard = (IdCard) msg.obj;
                mCallback.onNfcSuccess(idCard, mToken);

                break;
            case HolyReader.RESULT_NETWORK_TIMEOUT:  // 网络不稳定
                mCallback.onNfcNetWorkError();
                break;
            case HolyReader.RESULT_CARD_DISCONNECT: // 卡和手机连接断开
                mCallback.onCardDisconnect();
                break;
            default:
                mCallback.onNfcUnKnownError();
                break;
        }

        // Cleared for every result code, so the next tag is accepted whether or not this read
        // succeeded.
        mOnReading = false;
    }

    @Override
    public void onViewVisible() {

        // 当前Activity进入前台时，需要回调此方法
        if (mNfcAdapter == null) {
            return;
        }
        mNfcAdapter.enableForegroundDispatch(mActivity, mNfcPendingIntent, new IntentFilter[]{mTagDetectedIntentFilter}, mTechLists);

        // Rechecked on each return to the foreground, so turning NFC off while away is reported
        // again.
        if (!mNfcAdapter.isEnabled()) {
            // NFC开关没打开，不符合读卡条件
            mCallback.onNfcNotReady();
        }
    }

    @Override
    public void onViewInvisible() {
        // 当前Activity切到后台时，需要回调此方法
        if (mNfcAdapter == null) {
            return;
        }
        mNfcAdapter.disableForegroundDispatch(mActivity);
    }

    @Override
    public void onViewDestroy() {
        // After this, the listener's null check discards late results, and NfcHandler's weak
        // reference no longer depends on this object.
        mHolyReader = null;
        mHandler = null;
        mActivity = null;
    }

    @Override
    public void onReady(Intent intent) {
        // While a read is in progress, further tags are ignored and the stored intent stays the
        // one being read.
        if (!mOnReading) {
            this.mTagIntent = intent;
            Log.e(TAG, "onNewIntent=" + intent.getAction());
            Tag tagFromIntent = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Log.e(TAG, "tagFromIntent=" + tagFromIntent.toString());
            // The read starts through the handler instead of directly, so it runs on the handler's
            // thread.
            mHandler.sendEmptyMessage(MESSAGE_VALID_NFCBUTTON);
        }
    }


    /**
     * Being static and holding only a weak reference, queued messages do not keep the
     * authenticator reachable.
     */
    private static class NfcHandler extends Handler {
        private WeakReference<NfcResultInterface> nfcAydAuthenticatorWeakReference;

        NfcHandler(NfcResultInterface nfcAydAuthenticator) {
            nfcAydAuthenticatorWeakReference = new WeakReference<>(nfcAydAuthenticator);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NfcResultInterface weakReference = nfcAydAuthenticatorWeakReference.get();
            // If the authenticator has been collected, the message is dropped. Message codes other
            // than the two handled ones are ignored.
            if (weakReference == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_VALID_NFCBUTTON:
                    weakReference.messageValidNfcButton();
                    break;
                case MESSAGE_READ_ID_CARD_FINISH:
                    weakReference.messageReadIdCardFinish(msg);
                    break;
            }
        }
    }
}
