// Stand-in for the BLE client library's scan filter (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.search;

/**
 * Keeps a found device when every criterion that was set matches: the advertised name (exactly) and the
 * MAC address (ignoring case).
 */
public class SearchFilter {
    private String name;
    private String macAddress;

    public SearchFilter setName(String name) {
        this.name = name;
        return this;
    }

    public SearchFilter setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public boolean matches(SearchResult result) {
        if (name != null && !name.equals(result.getName())) {
            return false;
        }
        if (macAddress != null && !macAddress.equalsIgnoreCase(result.getAddress())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SearchFilter{name=" + name + ", macAddress=" + macAddress + '}';
    }
}
