/*
 * Gives app code a process-wide facade over the push service. bindNetWorkService remembers the
 * config and starts and binds SfPushService, and the connection callback stores the remote
 * IConnManager proxy when it arrives. Each ITcpService call checks that proxy first; if it is
 * missing it asks for a rebind and returns without sending, so calls made before the connection
 * completes are dropped. A death recipient rebinds when the remote binder dies, and
 * onServiceDisconnected clears the proxy.
 */
package com.sf.network.tcp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sf.SfInitConfig;
import com.sf.network.tcp.util.TcpUtil;

public class TcpServiceWrapper implements ITcpService {

    private static final String TAG = "TcpServiceWrapper";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile TcpServiceWrapper instance;

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static TcpServiceWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (TcpServiceWrapper.class) {
                if (instance == null) {
                    instance = new TcpServiceWrapper(context);
                }
            }
        }
        return instance;
    }

    private TcpServiceWrapper(Context context) {
        // Holding the application context keeps the singleton from pinning a caller's activity or
        // service.
        mContext = context.getApplicationContext();
    }

    /**
     * Written by the connection callbacks and read by calls from any thread; volatile makes a new
     * or cleared proxy visible at once.
     */
    private volatile IConnManager mConnManager;
    private Context mContext;
    private SfInitConfig config;

    /**
     * True only between onServiceConnected and onServiceDisconnected; it does not bind.
     */
    public boolean checkOpenService() {
        return mConnManager != null;
    }

    public void bindNetWorkService(SfInitConfig config) {
        // Stored before binding so the death recipient and checkOrOpenServer can rebind with it
        // later.
        this.config = config;
        SfPushService.bindNetWorkService(mContext, mConnection, config);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
            IBinder service) {
            mConnManager = IConnManager.Stub.asInterface(service);

            if (TcpUtil.sDebug) {
                Log.d(TAG, "on onServiceConnected mConnManager!=null is "
                    + (mConnManager != null));
            }
            // listen binder death
            if (config != null) {
                try {
                    service.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            if (TcpUtil.sDebug) {
                                Log.d(TAG, "on death notify call rebind service");
                            }
                            // Fires when the remote binder dies; the rebind delivers a new binder
                            // to onServiceConnected, which registers a fresh recipient.
                            SfPushService.bindNetWorkService(mContext, mConnection, config);
                        }
                    }, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mConnManager = null;
            if (TcpUtil.sDebug) {
                Log.d(TAG, "on onServiceDisconnected mConnManager=null");
            }
        }
    };

    @Override
    public void bindAlias(String alias) {
        try {
            if (!checkOrOpenServer()) {
                return;
            }
            // Copied to a local so a disconnect between the check and the call cannot leave a null
            // reference here.
            IConnManager connManager = mConnManager;
            if (connManager != null) {
                connManager.bindAlias(alias);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while a proxy is held. Otherwise it requests a bind when a config is known and
     * returns false, so the current request is not sent, not even once the bind completes.
     */
    private boolean checkOrOpenServer() {
        if (mConnManager == null) {
            if (config != null) {
                bindNetWorkService(config);
            }
            return false;
        }
        return true;
    }

    @Override
    public void bindTags(String tags) {
        try {
            if (!checkOrOpenServer()) {
                return;
            }
            IConnManager connManager = mConnManager;
            if (connManager != null) {
                connManager.bindTags(tags);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPush() {
        try {
            if (!checkOrOpenServer()) {
                return;
            }
            IConnManager connManager = mConnManager;
            if (connManager != null) {
                connManager.startPush();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPush() {
        try {
            if (!checkOrOpenServer()) {
                return;
            }
            IConnManager connManager = mConnManager;
            if (connManager != null) {
                connManager.stopPush();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirmMsg(long msgId) {
        try {
            if (!checkOrOpenServer()) {
                return;
            }
            IConnManager connManager = mConnManager;
            if (connManager != null) {
                connManager.confirmMsg(msgId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isStart() {
        try {
            if (!checkOrOpenServer()) {
                return false;
            }
            IConnManager connManager = mConnManager;
            // False when unbound, when the proxy was cleared after the check, or when the remote
            // call throws.
            return connManager != null && connManager.isStart();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void reConn(String hosts) {
        try {
            if (!checkOrOpenServer()) {
                return;
            }
            IConnManager connManager = mConnManager;
            if (connManager != null) {
                connManager.reConn(hosts);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
