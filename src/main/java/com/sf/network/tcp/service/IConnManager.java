/*
 * Defines the push service's remote interface and its Binder plumbing. Stub is subclassed on the
 * service side and turns each incoming transaction into a call on itself. Proxy runs in the
 * caller: it writes the interface token and at most one argument, transacts synchronously, then
 * reads back an exception marker and any return value. Both sides depend on the same DESCRIPTOR
 * and transaction codes, so they must change together.
 */
package com.sf.network.tcp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * SfPushService 的远程接口（按 AIDL 生成代码的形式手写：Stub 在服务端实现，Proxy 经 transact 调用）
 */
public interface IConnManager extends IInterface {

    void bindAlias(String alias) throws RemoteException;

    void bindTags(String tags) throws RemoteException;

    void startPush() throws RemoteException;

    void stopPush() throws RemoteException;

    void confirmMsg(long msgId) throws RemoteException;

    String getChannelId() throws RemoteException;

    boolean isStart() throws RemoteException;

    void reConn(String host) throws RemoteException;

    abstract class Stub extends Binder implements IConnManager {

        /**
         * Proxy writes this as the interface token and Stub checks it; a mismatch makes
         * enforceInterface reject the call.
         */
        private static final String DESCRIPTOR = "com.sf.network.tcp.service.IConnManager";

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, and onTransact uses bindAlias and
         * reConn as the range bounds. A new method must take the next code and become the new
         * upper bound.
         */
        static final int TRANSACTION_bindAlias = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_bindTags = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startPush = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopPush = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_confirmMsg = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getChannelId = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isStart = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reConn = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it when the
            // binder is used in its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the binder is the Stub itself and is returned directly, skipping
            // parceling; otherwise calls go through a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConnManager) {
                return (IConnManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling.
            if (code < TRANSACTION_bindAlias || code > TRANSACTION_reConn) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_bindAlias:
                    bindAlias(data.readString());
                    break;
                case TRANSACTION_bindTags:
                    bindTags(data.readString());
                    break;
                case TRANSACTION_startPush:
                    startPush();
                    break;
                case TRANSACTION_stopPush:
                    stopPush();
                    break;
                case TRANSACTION_confirmMsg:
                    confirmMsg(data.readLong());
                    break;
                case TRANSACTION_getChannelId:
                    String channelId = getChannelId();
                    // Methods with a result return early, writing the no-exception marker before
                    // the value, in the order Proxy reads them.
                    reply.writeNoException();
                    reply.writeString(channelId);
                    return true;
                case TRANSACTION_isStart:
                    boolean start = isStart();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0.
                    reply.writeInt(start ? 1 : 0);
                    return true;
                // The range check above leaves reConn as the only code that reaches default.
                default:
                    reConn(data.readString());
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IConnManager {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one transaction and returns the reply positioned after the exception marker;
             * the caller owns the reply and must recycle it. arg may be a Long, a String, or null
             * for no argument. Any other type fails the String cast.
             */
            private Parcel call(int code, Object arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg instanceof Long) {
                        data.writeLong((Long) arg);
                    } else if (arg != null) {
                        data.writeString((String) arg);
                    }
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply, so remote failures
                    // surface in the caller.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here, since the caller never receives it.
                    // data is recycled on every path by finally.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void bindAlias(String alias) throws RemoteException {
                call(TRANSACTION_bindAlias, alias).recycle();
            }

            @Override
            public void bindTags(String tags) throws RemoteException {
                call(TRANSACTION_bindTags, tags).recycle();
            }

            @Override
            public void startPush() throws RemoteException {
                call(TRANSACTION_startPush, null).recycle();
            }

            @Override
            public void stopPush() throws RemoteException {
                call(TRANSACTION_stopPush, null).recycle();
            }

            @Override
            public void confirmMsg(long msgId) throws RemoteException {
                // Boxed to Long, so call writes it with writeLong to match the service's readLong.
                call(TRANSACTION_confirmMsg, msgId).recycle();
            }

            @Override
            public String getChannelId() throws RemoteException {
                Parcel reply = call(TRANSACTION_getChannelId, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isStart() throws RemoteException {
                Parcel reply = call(TRANSACTION_isStart, null);
                try {
                    // Reads the int written on the service side by isStart; nonzero means started.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void reConn(String host) throws RemoteException {
                call(TRANSACTION_reConn, host).recycle();
            }
        }
    }
}
