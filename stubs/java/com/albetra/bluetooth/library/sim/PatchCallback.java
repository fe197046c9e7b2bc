// Part of the simulated ECG patch that stands in for the real device and its radio (see SimulatedPatch).
package com.albetra.bluetooth.library.sim;

/**
 * Completion of one GATT operation on a {@link SimulatedPatch}, called on the patch's thread. The code is one of
 * {@link com.albetra.bluetooth.library.Constants}' request codes.
 */
public interface PatchCallback<T> {
    void done(int code, T value);
}
