// Stand-in for the BLE client library's scan result (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.search;

/**
 * One sighting of an advertising device: its address, signal strength and the raw advertisement plus
 * scan response.
 */
public class SearchResult {
    public final int rssi;
    public final byte[] scanRecord;
    private final String address;
    private final String name;

    public SearchResult(String address, String name, int rssi, byte[] scanRecord) {
        this.address = address;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getAddress() {
        return address;
    }

    /** Advertised local name, or null when the device advertises none. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "SearchResult{address=" + address + ", name=" + name + ", rssi=" + rssi + '}';
    }
}
