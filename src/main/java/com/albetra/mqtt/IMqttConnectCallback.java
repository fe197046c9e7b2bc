/*
 * Defines a binder callback with two calls, a connection flag and an integer code with a message,
 * plus the Stub and Proxy pair that carries them between processes. A receiver subclasses Stub and
 * hands it out as an IBinder. A caller turns that IBinder back into the interface with
 * asInterface. Each Proxy call writes the descriptor token and the arguments into a Parcel and
 * sends it with a transaction code. The Stub's onTransact checks the token, reads the arguments in
 * the same order and calls the subclass. A process-wide default implementation, which can be set
 * only once, takes a call when the remote transact returns false.
 */
package com.albetra.mqtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the MQTT services: connection results and extra codes.
 */
public interface IMqttConnectCallback extends IInterface {

    /** No-op implementation of {@link IMqttConnectCallback}. */
    public static class Default implements IMqttConnectCallback {
        /**
         * A Default is backed by no binder object, so there is nothing to return.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * Both callbacks are empty, so a Default can stand wherever an IMqttConnectCallback is
         * required without acting on anything.
         */
        @Override
        public void onConnectCallback(boolean isConnect) throws RemoteException {
        }

        @Override
        public void extraCode(int extraCode, String msg) throws RemoteException {
        }

    }

    public static abstract class Stub extends Binder implements IMqttConnectCallback {
        /**
         * Written as the interface token by the Proxy and checked by enforceInterface in
         * onTransact. It is also the key under which the Stub attaches itself for local lookup.
         */
        private static final String DESCRIPTOR = "com.albetra.mqtt.IMqttConnectCallback";
        /**
         * Stub and Proxy must agree on these codes.
         */
        static final int TRANSACTION_onConnectCallback = 1;
        /**
         * Call codes must lie from IBinder.FIRST_CALL_TRANSACTION (1) up to LAST_CALL_TRANSACTION,
         * apart from system codes such as INTERFACE_TRANSACTION handled in onTransact.
         */
        static final int TRANSACTION_extraCode = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the binder is used in its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMqttConnectCallback asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local object is called directly; otherwise a Proxy sends
            // each call through the binder.
            if (iin instanceof IMqttConnectCallback) {
                return (IMqttConnectCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so this is the object that gets sent to the other
            // process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // System query for the interface name, answered by writing the descriptor into the
                // reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onConnectCallback: {
                    // Throws SecurityException when the token the caller wrote is not this
                    // descriptor, so a parcel meant for another interface is never read as these
                    // arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int; any nonzero value reads as true, matching the
                    // 1 or 0 the Proxy writes.
                    boolean isConnect = data.readInt() != 0;
                    this.onConnectCallback(isConnect);
                    // Writes the no-exception header that the Proxy's readException expects to
                    // find first in the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_extraCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int extraCode = data.readInt();
                    // Read in the order the Proxy wrote them: the int first, then the string,
                    // which may be null.
                    String msg = data.readString();
                    this.extraCode(extraCode, msg);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder, which handles its own system codes and returns
                    // false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMqttConnectCallback {
            /**
             * Shared by every Proxy of this interface and set only through Stub.setDefaultImpl.
             */
            public static IMqttConnectCallback sDefaultImpl;
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onConnectCallback(boolean isConnect) throws RemoteException {
                // Both parcels come from a pool and go back to it in finally, whether the call
                // returns normally, returns early or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(isConnect ? 1 : 0);
                    // Flags 0 make the call two-way: transact blocks until the other side has run
                    // onTransact and filled the reply.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onConnectCallback, _data, _reply, 0);
                    // False means the other side did not handle this code. With a default
                    // implementation set, the call runs on it in this process instead, and the
                    // reply is never read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onConnectCallback(isConnect);
                        return;
                    }
                    // Rethrows here any exception the Stub wrote into the reply; after
                    // writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void extraCode(int extraCode, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(extraCode);
                    _data.writeString(msg);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_extraCode, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().extraCode(extraCode, msg);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * May succeed only once: a second call throws; a null argument returns false.
         */
        public static boolean setDefaultImpl(IMqttConnectCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMqttConnectCallback getDefaultImpl() {
            // Null until setDefaultImpl succeeds; the Proxy methods check for null before falling
            // back to it.
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Connection state after a connect, a loss or a reconnect.
     */
    void onConnectCallback(boolean isConnect) throws RemoteException;

    /**
     * An extra code received from the peer.
     */
    void extraCode(int extraCode, String msg) throws RemoteException;

}
