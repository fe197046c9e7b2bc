/*
 * Defines a Binder callback with three events (success with an APK path, progress as a pair of
 * byte counts, and error) so one process can report to another. Stub is the receiving side: it
 * attaches itself under a descriptor string, and onTransact maps each transaction code back to the
 * matching abstract method. Proxy is the sending side: each method writes the descriptor token and
 * its arguments into a Parcel, calls transact, then rethrows any remote exception from the reply.
 * asInterface chooses between the local object and a new Proxy, and a process-wide default
 * implementation can stand in when the remote end does not handle a call.
 */
package com.albetra.upgrade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgress extends IInterface {

    /** No-op implementation of {@link IProgress}. */
    public static class Default implements IProgress {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onError() throws RemoteException {
        }

        @Override
        public void onProgress(long contentLength, long bytesReaded) throws RemoteException {
        }

        @Override
        public void onSuccess(String apkPath) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements IProgress {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must agree on it exactly.
         */
        private static final String DESCRIPTOR = "com.albetra.upgrade.IProgress";
        /**
         * These codes are shared by Proxy and onTransact, so the numbering must match on both ends
         * of the connection.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onProgress = 2;
        static final int TRANSACTION_onError = 3;



        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process, so calls skip
         * parceling; otherwise it wraps the binder in a new Proxy, and a null binder gives null.
         */
        public static IProgress asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IProgress) ? (IProgress) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, reads arguments in the order Proxy wrote them,
         * calls the method and writes an empty no-exception reply; unknown codes go to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    this.onSuccess(url);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    long contentLength = data.readLong();
                    // contentLength is read before bytesReaded, matching the write order in
                    // Proxy.onProgress.
                    long bytesReaded = data.readLong();
                    this.onProgress(contentLength,bytesReaded);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onError();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProgress {
            /**
             * Shared by every Proxy and set at most once through setDefaultImpl.
             */
            public static IProgress sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onSuccess(String apkPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeString(apkPath);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default is set, the call goes to the default
                    // implementation instead.
                    if (_status || IProgress.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    IProgress.Stub.getDefaultImpl().onSuccess(apkPath);
                }finally {
                    // Both parcels come from the Parcel.obtain pool and are given back in finally,
                    // even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(long contentLength, long bytesReaded) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeLong(contentLength);
                    _data.writeLong(bytesReaded);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    if (_status || IProgress.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    IProgress.Stub.getDefaultImpl().onProgress(contentLength,bytesReaded);
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if (_status || IProgress.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    IProgress.Stub.getDefaultImpl().onError();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Once a default is stored, any further call throws; passing null before that returns
         * false and stores nothing.
         */
        public static boolean setDefaultImpl(IProgress impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IProgress getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    void onSuccess(String apkPath) throws RemoteException;

    void onProgress(long contentLength, long bytesReaded) throws RemoteException;

    void onError() throws RemoteException;

}
