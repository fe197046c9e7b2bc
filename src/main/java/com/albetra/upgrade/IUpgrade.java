/*
 * Defines a Binder service with a single call that hands an IProgress callback to the service
 * side. Stub receives the call in onTransact, turns the incoming binder back into an IProgress
 * through IProgress.Stub.asInterface, and passes it to registerProgress. Proxy sends the
 * callback's binder across and rethrows any remote exception from the reply. As in IProgress,
 * asInterface returns the local object when it can, and a one-time default implementation handles
 * calls the remote end leaves unhandled.
 */
package com.albetra.upgrade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpgrade extends IInterface {

    /** No-op implementation of {@link IUpgrade}. */
    public static class Default implements IUpgrade {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void registerProgress(IProgress callback) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements IUpgrade {
        private static final String DESCRIPTOR = "com.albetra.upgrade.IUpgrade";

        static final int TRANSACTION_registerProgress = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUpgrade asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IUpgrade) ? (IUpgrade) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder; asInterface turns it into a Proxy when it
                    // belongs to another process, so the service can call back across processes,
                    // and gives null when the sender passed none.
                    IProgress callback = IProgress.Stub.asInterface(data.readStrongBinder());
                    this.registerProgress(callback);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUpgrade {
            public static IUpgrade sDefaultImpl;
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
            public void registerProgress(IProgress callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    // A null callback is sent as a null binder, which the receiving side turns
                    // back into a null IProgress.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_registerProgress, _data, _reply, 0);
                    // The default implementation is used only when transact reports the code as
                    // unhandled and a default has been set; otherwise any exception written in the
                    // reply is rethrown here.
                    if (_status || IUpgrade.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    }else {
                        IUpgrade.Stub.getDefaultImpl().registerProgress(callback);
                    }
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Any call after a default is stored throws; passing null before that returns false.
         */
        public static boolean setDefaultImpl(IUpgrade impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IUpgrade getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

     void registerProgress(IProgress callback) throws RemoteException ;

}
