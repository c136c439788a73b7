/*
 * Reads an ID card over NFC through HolyReader. The constructor requires the host activity to be a
 * Callback and prepares foreground dispatch for NfcB tags, which onViewVisible and onViewInvisible
 * switch on and off. onReady stores the tag intent and posts a message so that readCard runs on
 * the handler's thread. The reader's listener posts the result back, and readCardFinish maps its
 * code to one Callback method. mOnReading blocks new tags while a read is in flight, and
 * onViewDestroy drops the handler so later intents and results are ignored.
 */
package com.valbevel.idss.comm.nfcnew;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Message;

import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.domain.IdCard;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;

import java.lang.ref.WeakReference;

/**
 * 用HolyReader通过NFC读身份证（卡片数据由解码服务器 serverIp:serverPort 解析），
 * 宿主Activity需实现Callback，结果在创建本对象的线程回调
 */
public class NfcAuthenticatorImpl implements NfcAuthenticator {

    /**
     * what codes handled by NfcHandler: 1 starts readCard, and 2 delivers the reader's result to
     * readCardFinish.
     */
    private static final int MESSAGE_VALID_NFCBUTTON = 1;
    private static final int MESSAGE_READ_ID_CARD_FINISH = 2;

    private Activity mActivity;
    private Callback mCallback;
    private HolyReader mHolyReader;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mNfcPendingIntent;
    private IntentFilter mTagDetectedIntentFilter;
    private String[][] mTechLists;
    /**
     * True from an nfcReadCard call that did not throw until readCardFinish runs; while it is
     * true, onReady ignores new tags.
     */
    private boolean mOnReading = false;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper, which that
     * thread must have; every Callback method runs there.
     */
    private NfcHandler mHandler = new NfcHandler(this);
    private Intent mTagIntent;
    private String mToken;

    public NfcAuthenticatorImpl(Activity activity, String serverIp, int serverPort) {
        if (!(activity instanceof Callback)) {
            throw new IllegalArgumentException("Activity should implement com.valbevel.idss.comm.nfcnew.NfcAuthenticator.Callback, exit!");
        }
        mActivity = activity;
        mCallback = (Callback) activity;
        mHolyReader = new HolyReader(mActivity, serverIp, serverPort);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity.getApplicationContext());
        // Without an adapter, the pending intent, filter and tech lists stay null, and the adapter
        // checks in onViewVisible and onViewInvisible keep them unused.
        if (mNfcAdapter == null) {
            // 手机不具备nfc模块
            mCallback.onNfcNotReady();
            return;
        }
        // A disabled adapter is reported, but setup continues so that dispatch works once NFC is
        // switched on.
        if (!mNfcAdapter.isEnabled()) {
            mCallback.onNfcNotReady();
        }
        // Tag intents reopen this activity's own class. SINGLE_TOP makes a running top instance
        // receive them through onNewIntent instead of starting a new instance.
        mNfcPendingIntent = PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, mActivity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mTagDetectedIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mTagDetectedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only tags exposing the NfcB technology are dispatched.
        mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
    }

    private OnReadCardListener mOnReadCardListener = new OnReadCardListener() {
        @Override
        public void onFinish(int result, IdCard idCard) {
            // A local copy guards against onViewDestroy nulling mHandler between the check and its
            // use. Posting moves the result onto the handler's thread, whatever thread HolyReader
            // calls from.
            NfcHandler handler = mHandler;
            if (handler != null) {
                Message message = handler.obtainMessage(MESSAGE_READ_ID_CARD_FINISH, idCard);
                // arg1 carries the result code and obj carries the IdCard.
                message.arg1 = result;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onFinish(int result, String s) {
        }
    };

    private void readCard() {
        try {
            // The same mToken given to the reader is later reported in onNfcSuccess.
            mToken = "";
            mHolyReader.nfcReadCard(mToken, mTagIntent, mOnReadCardListener);
            mOnReading = true;
        } catch (Exception e) {
            IDssLogUtils.e(e, "nfcReadCard failure");
            mOnReading = false;
            mCallback.onNfcFail();
        }
    }

    private void readCardFinish(Message msg) {
        // Success maps the card, a network timeout becomes onNfcServerError, and any other code
        // becomes onNfcFail.
        switch (msg.arg1) {
            case HolyReader.RESULT_SUCCESS:
                mCallback.onNfcSuccess(toIdCardInfo((IdCard) msg.obj), mToken);
                break;
            case HolyReader.RESULT_NETWORK_TIMEOUT:
                mCallback.onNfcServerError();
                break;
            default:
                mCallback.onNfcFail();
                break;
        }
        // Cleared after every outcome so that the next tag is accepted.
        mOnReading = false;
    }

    private static IdCardInfo toIdCardInfo(IdCard idCard) {
        IdCardInfo info = new IdCardInfo();
        info.setName(idCard.getName());
        info.setSex(idCard.getGender());
        info.setNation(idCard.getEthnic());
        info.setBirthDay(idCard.getBirthday());
        info.setAddress(idCard.getAddress());
        info.setNumber(idCard.getNumber());
        info.setAuthority(idCard.getIssuing());
        info.setValidPeriod(idCard.getIssuingDate() + "-" + idCard.getExpiryDate());
        return info;
    }

    @Override
    public void onViewVisible() {
        if (mNfcAdapter == null) {
            return;
        }
        mNfcAdapter.enableForegroundDispatch(mActivity, mNfcPendingIntent, new IntentFilter[]{mTagDetectedIntentFilter}, mTechLists);
        // Checked on every call because NFC may have been switched off in the meantime.
        if (!mNfcAdapter.isEnabled()) {
            mCallback.onNfcNotReady();
        }
    }

    @Override
    public void onViewInvisible() {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(mActivity);
        }
    }

    @Override
    public void onViewDestroy() {
        // With mHandler null, onReady and the reader listener both drop further work, and the
        // activity reference is released.
        mHolyReader = null;
        mHandler = null;
        mActivity = null;
    }

    @Override
    public void onReady(Intent intent) {
        if (!mOnReading && mHandler != null) {
            mTagIntent = intent;
            mHandler.sendEmptyMessage(MESSAGE_VALID_NFCBUTTON);
        }
    }

    private static class NfcHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the authenticator and its activity alive; once it
         * is collected, messages are dropped.
         */
        private WeakReference<NfcAuthenticatorImpl> mAuthenticator;

        NfcHandler(NfcAuthenticatorImpl authenticator) {
            mAuthenticator = new WeakReference<>(authenticator);
        }

        @Override
        public void handleMessage(Message msg) {
            NfcAuthenticatorImpl authenticator = mAuthenticator.get();
            if (authenticator == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_VALID_NFCBUTTON:
                    authenticator.readCard();
                    break;
                case MESSAGE_READ_ID_CARD_FINISH:
                    authenticator.readCardFinish(msg);
                    break;
            }
        }
    }
}
