// Stand-in for the BLE client library's scan callback (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.search.response;

import com.albetra.bluetooth.library.search.SearchResult;

/**
 * Scan progress, on the main looper: started, each device found (as often as it is seen), then stopped
 * when the periods ran out, or canceled when stopSearch() ended it early.
 */
public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
