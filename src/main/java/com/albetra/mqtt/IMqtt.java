/*
 * Defines the cross-process calls to an MQTT service and carries them over Android Binder. A
 * client turns the service's IBinder into an IMqtt with Stub.asInterface; a remote binder is
 * wrapped in Proxy, which writes each call's arguments into a Parcel after the interface token and
 * sends it as a numbered transaction. On the service side Stub.onTransact checks the token, reads
 * the arguments back in the same order, calls the method the service implements and writes the
 * reply. Default does nothing, and setDefaultImpl registers an implementation that proxies use
 * when the remote does not handle a transaction.
 */
package com.albetra.mqtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the MQTT services (MqttReceiveService, RtcMqttService): connect with a
 * channel, publish, and report the connection state to a registered callback.
 */
public interface IMqtt extends IInterface {

    /** No-op implementation of {@link IMqtt}. */
    public static class Default implements IMqtt {
        /**
         * There is no binder behind this object, so asBinder returns null.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void connect(String channelId) throws RemoteException {
        }

        @Override
        public void disConnect() throws RemoteException {
        }

        /**
         * Always reports not connected; the other methods of this class do nothing.
         */
        @Override
        public boolean isConnect() throws RemoteException {
            return false;
        }

        @Override
        public void publish(byte[] bytes, boolean retained) throws RemoteException {
        }

        @Override
        public void publishExtra(int extraCode, String extraInfo, boolean retained) throws RemoteException {
        }

        @Override
        public void publishNewChannelBuild() throws RemoteException {
        }

        @Override
        public void registerMqttConnectCallback(IMqttConnectCallback callback) throws RemoteException {
        }

    }

    /**
     * Base class the service extends: it is itself the Binder that other processes call, and its
     * onTransact turns each incoming parcel into a call on the service's own methods.
     */
    public static abstract class Stub extends Binder implements IMqtt {
        /**
         * Interface token: each Proxy call writes it first and each Stub case checks it with
         * enforceInterface, which throws on a mismatch, so a parcel meant for another interface is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.albetra.mqtt.IMqtt";
        /**
         * Stub and Proxy must agree on these codes.
         */
        static final int TRANSACTION_connect = 1;
        static final int TRANSACTION_disConnect = 2;
        static final int TRANSACTION_isConnect = 3;
        static final int TRANSACTION_publish = 4;
        static final int TRANSACTION_publishExtra = 5;
        static final int TRANSACTION_publishNewChannelBuild = 6;
        static final int TRANSACTION_registerMqttConnectCallback = 7;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it, which lets asInterface skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMqtt asInterface(IBinder obj) {
            // No binder gives no interface, so callers must check the result for null.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local object is called directly; otherwise a Proxy sends
            // each call through the binder.
            if (iin instanceof IMqtt) {
                return (IMqtt) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Standard query for the interface name, answered without reading data or checking
                // the token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Each case checks the token, then reads the arguments in the exact order the
                // matching Proxy method wrote them; reading them in another order would misparse
                // the parcel.
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    String channelId = data.readString();
                    this.connect(channelId);
                    // Marks a normal return; the Proxy's readException reads this mark before any
                    // result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disConnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isConnect();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, written after the
                    // exception mark because Proxy.isConnect reads it back with readInt() != 0
                    // only after readException.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_publish: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray rebuilds the array written by writeByteArray, a null array
                    // coming back as null; the retained flag follows as an int.
                    byte[] bytes = data.createByteArray();
                    boolean retained = data.readInt() != 0;
                    this.publish(bytes, retained);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_publishExtra: {
                    data.enforceInterface(DESCRIPTOR);
                    int extraCode = data.readInt();
                    String extraInfo = data.readString();
                    boolean retained = data.readInt() != 0;
                    this.publishExtra(extraCode, extraInfo, retained);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_publishNewChannelBuild: {
                    data.enforceInterface(DESCRIPTOR);
                    this.publishNewChannelBuild();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMqttConnectCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is turned back into an
                    // IMqttConnectCallback with that interface's asInterface before being
                    // registered.
                    IMqttConnectCallback callback = IMqttConnectCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerMqttConnectCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the system's own codes
                    // and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a binder in another process: each method packs its arguments, sends them
         * with transact and unpacks the reply.
         */
        private static class Proxy implements IMqtt {
            /**
             * Shared by all proxies; set through Stub.setDefaultImpl and consulted only when
             * transact returns false.
             */
            public static IMqtt sDefaultImpl;
            /**
             * The service's binder that every call is sent through; asBinder returns it.
             */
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
            public void connect(String channelId) throws RemoteException {
                // Parcels come from the system pool and are recycled in finally, so they go back
                // even when transact throws RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeString(channelId);
                    // Flags 0 makes the call synchronous: the caller blocks until the service has
                    // run connect and written the reply.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    // false means the remote did not handle this code; if a default implementation
                    // is registered, the call goes to it instead and the reply is not read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().connect(channelId);
                        return;
                    }
                    // Rethrows an exception the service wrote into the reply, or consumes the
                    // no-exception mark.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_disConnect, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().disConnect();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_isConnect, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isConnect();
                    }
                    _reply.readException();
                    // Read only after readException, matching the Stub's order: exception mark
                    // first, then the 1/0 result.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void publish(byte[] bytes, boolean retained) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeByteArray(bytes);
                    _data.writeInt(retained ? 1 : 0);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_publish, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().publish(bytes, retained);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void publishExtra(int extraCode, String extraInfo, boolean retained) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    // The order here (code, info, retained) must match the reads in the
                    // TRANSACTION_publishExtra case.
                    _data.writeInt(extraCode);
                    _data.writeString(extraInfo);
                    _data.writeInt(retained ? 1 : 0);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_publishExtra, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().publishExtra(extraCode, extraInfo, retained);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void publishNewChannelBuild() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_publishNewChannelBuild, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().publishNewChannelBuild();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerMqttConnectCallback(IMqttConnectCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    // The callback is sent as its binder, and a null callback as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_registerMqttConnectCallback, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerMqttConnectCallback(callback);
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
        public static boolean setDefaultImpl(IMqtt impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has succeeded.
         */
        public static IMqtt getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Connects to the broker for the given channel id.
     */
    void connect(String channelId) throws RemoteException;

    /**
     * Closes the connection.
     */
    void disConnect() throws RemoteException;

    /**
     * True while connected.
     */
    boolean isConnect() throws RemoteException;

    /**
     * Publishes ECG data.
     */
    void publish(byte[] bytes, boolean retained) throws RemoteException;

    /**
     * Publishes an extra message with its code.
     */
    void publishExtra(int extraCode, String extraInfo, boolean retained) throws RemoteException;

    /**
     * Announces that a new channel was built.
     */
    void publishNewChannelBuild() throws RemoteException;

    /**
     * The callback that receives connection results and extra codes.
     */
    void registerMqttConnectCallback(IMqttConnectCallback callback) throws RemoteException;

}
