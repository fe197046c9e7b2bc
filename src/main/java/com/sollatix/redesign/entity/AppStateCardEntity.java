/*
 * Tracks the Bluetooth and network connection states as one of three int constants, plus whether
 * each link is transmitting. Every instance starts disconnected and idle, and the setters store
 * any value without checking it.
 */
package com.sollatix.redesign.entity;

public class AppStateCardEntity {
    /**
     * Shared state values for both bluetoothState and netState, ordered from 0 (disconnected) to 2
     * (connected).
     */
    public static final int STATE_DISCONNECT = 0;

    public static final int STATE_CONNECTING = 1;

    public static final int STATE_CONNECTED = 2;

    /**
     * Both links start at STATE_DISCONNECT, so a new instance reports no connection until a setter
     * is called.
     */
    private int bluetoothState = STATE_DISCONNECT;

    private int netState = STATE_DISCONNECT;

    private boolean isBluetoothTransmitting = false;

    private boolean isNetworkTransmitting = false;


    public int getBluetoothState() {
        return bluetoothState;
    }

    public void setBluetoothState(int bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    public int getNetState() {
        return netState;
    }

    public void setNetState(int netState) {
        this.netState = netState;
    }

    public boolean isBluetoothTransmitting() {
        return isBluetoothTransmitting;
    }

    public void setBluetoothTransmitting(boolean bluetoothTransmitting) {
        isBluetoothTransmitting = bluetoothTransmitting;
    }

    public boolean isNetworkTransmitting() {
        return isNetworkTransmitting;
    }

    public void setNetworkTransmitting(boolean networkTransmitting) {
        isNetworkTransmitting = networkTransmitting;
    }
}
