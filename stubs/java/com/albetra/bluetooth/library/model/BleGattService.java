// Stand-in for the BLE client library's service description (com.albetra.bluetooth.library).
package com.albetra.bluetooth.library.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BleGattService {
    private final UUID uuid;
    private final List<BleGattCharacter> characters;

    public BleGattService(UUID uuid, List<BleGattCharacter> characters) {
        this.uuid = uuid;
        this.characters = Collections.unmodifiableList(new ArrayList<>(characters));
    }

    public UUID getUUID() {
        return uuid;
    }

    /** All its characteristics (for the host's Android GATT link to the simulated patch, which lists them). */
    public List<BleGattCharacter> getCharacters() {
        return characters;
    }

    public BleGattCharacter getCharacter(UUID characterUuid) {
        for (BleGattCharacter character : characters) {
            if (character.getUuid().equals(characterUuid)) {
                return character;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Service{uuid=").append(uuid);
        for (BleGattCharacter character : characters) {
            sb.append("\n    ").append(character);
        }
        return sb.append('}').toString();
    }
}
