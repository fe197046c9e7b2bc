// Part of the simulated ECG patch that stands in for the real device and its radio (see SimulatedPatch): the
// devices within the phone's reach.
package com.albetra.bluetooth.library.sim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the phone's radio can reach: the one simulated patch described by the run's settings (see
 * {@link PatchSettings}), created on first use and kept for the life of the process, so that it remembers what the
 * app wrote to it across connections.
 */
public final class PatchAir {
    private static volatile PatchAir instance;

    private final List<SimulatedPatch> patches;

    private PatchAir(List<SimulatedPatch> patches) {
        this.patches = Collections.unmodifiableList(patches);
    }

    public static PatchAir get() {
        if (instance == null) {
            synchronized (PatchAir.class) {
                if (instance == null) {
                    List<SimulatedPatch> list = new ArrayList<>();
                    list.add(new SimulatedPatch(PatchSettings.fromSystemProperties()));
                    instance = new PatchAir(list);
                }
            }
        }
        return instance;
    }

    /**
     * A new Bluetooth stack on the phone's side (a new app process): links held by the previous one end, as a real
     * patch sees its link drop when the phone's process goes away. The previous stack is not called back.
     */
    public void dropLinks() {
        for (SimulatedPatch patch : patches) {
            patch.dropLink();
        }
    }

    /**
     * Another patch, fresh from its box, comes into reach in place of the present one (which goes out of reach
     * with its links dropped): the next {@link #get()} builds it from the run's settings. For a test that needs the
     * patch as the settings describe it, whatever earlier tests in the same process did to the previous one.
     */
    public static void replace() {
        synchronized (PatchAir.class) {
            if (instance != null) {
                instance.dropLinks();
            }
            instance = null;
        }
    }

    /** Patches advertising now. */
    public List<SimulatedPatch> advertising() {
        List<SimulatedPatch> out = new ArrayList<>();
        for (SimulatedPatch patch : patches) {
            if (patch.isAdvertising()) {
                out.add(patch);
            }
        }
        return out;
    }

    /** The patch with this Bluetooth address, whether reachable or not; null when there is none. */
    public SimulatedPatch find(String address) {
        if (address == null) {
            return null;
        }
        for (SimulatedPatch patch : patches) {
            if (patch.getAddress().equalsIgnoreCase(address)) {
                return patch;
            }
        }
        return null;
    }
}
