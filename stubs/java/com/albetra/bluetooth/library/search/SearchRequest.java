// Stand-in for the BLE client library's scan request (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scan: one or more BLE scan periods run one after the other, and the filters found devices must pass
 * (no filter keeps every device; several filters keep a device that passes any of them).
 */
public class SearchRequest {
    private final List<Integer> periods;
    private final List<SearchFilter> filters = new ArrayList<>();

    private SearchRequest(Builder builder) {
        this.periods = Collections.unmodifiableList(new ArrayList<>(builder.periods));
        this.filters.addAll(builder.filters);
    }

    /** Replaces the filters. The list is copied. */
    public synchronized void setFilters(List<SearchFilter> filters) {
        this.filters.clear();
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    /** Scan periods in milliseconds, in order. */
    public List<Integer> getPeriods() {
        return periods;
    }

    public synchronized boolean accept(SearchResult result) {
        if (filters.isEmpty()) {
            return true;
        }
        for (SearchFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized String toString() {
        return "SearchRequest{periods=" + periods + ", filters=" + filters + '}';
    }

    public static class Builder {
        private final List<Integer> periods = new ArrayList<>();
        private final List<SearchFilter> filters = new ArrayList<>();

        /** Adds {@code times} BLE scan periods of {@code duration} ms each. */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                periods.add(duration);
            }
            return this;
        }

        public Builder addSearchFilter(SearchFilter filter) {
            if (filter != null) {
                filters.add(filter);
            }
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(this);
        }
    }
}
