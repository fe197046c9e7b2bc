// Stand-in for the BLE client library's connect options (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.connect.options;

/**
 * How long a connect may take before it is given up: the link itself, then service discovery.
 */
public class BleConnectOptions {
    private final int connectTimeout;
    private final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    @Override
    public String toString() {
        return "BleConnectOptions{connectTimeout=" + connectTimeout + ", serviceDiscoverTimeout=" + serviceDiscoverTimeout + '}';
    }

    public static class Builder {
        private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
        private static final int DEFAULT_SERVICE_DISCOVER_TIMEOUT = 30000;

        private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        private int serviceDiscoverTimeout = DEFAULT_SERVICE_DISCOVER_TIMEOUT;

        public Builder setConnectTimeout(int timeoutMillis) {
            this.connectTimeout = timeoutMillis;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeoutMillis) {
            this.serviceDiscoverTimeout = timeoutMillis;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
