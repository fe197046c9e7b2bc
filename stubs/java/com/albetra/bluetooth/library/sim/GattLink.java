// Part of the simulated ECG patch that stands in for the real device and its radio (see SimulatedPatch).
package com.albetra.bluetooth.library.sim;

import java.util.UUID;

/**
 * The central's end of a link to a {@link SimulatedPatch}. The patch calls it on its own thread.
 */
public interface GattLink {
    /** The patch notified a value on a characteristic whose notifications this central enabled. */
    void onNotify(UUID service, UUID character, byte[] value);

    /** The patch dropped the link (reboot, power off, out of range). */
    void onLinkLost();
}
