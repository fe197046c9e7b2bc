/*
 * Each test builds a provider from an in-memory loader over a 256-byte buffer whose header gives a
 * 64-byte image, then checks the identify bytes, the block stream, rewinding, progress and
 * rejection. getBlockValues is called repeatedly because each call advances the provider's block
 * index, which resetBlockIndex and reset move back.
 */
package com.albetra.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/**
 * The OAD block provider: a 64-byte image (len 16 words) goes out as four numbered 16-byte
 * blocks after a 12-byte identify message.
 */
public class DataProviderTest {
    private byte[] image;
    private DataProvider provider;

    /**
     * Overrides loadFile so that no file is read and the provider gets the given bytes.
     */
    private static Loader loaderOf(final byte[] bytes) {
        return new Loader("test.bin") {
            @Override
            byte[] loadFile() {
                return bytes;
            }
        };
    }

    @Before
    public void setUp() {
        // The loader hands out a larger buffer than the image, as AssetLoader does.
        image = new byte[256];
        // Byte i holds i, so each block's payload can be checked against a slice of the buffer.
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        image[4] = 0x02; image[5] = 0x01;   // ver 0x0102
        image[6] = 0x10; image[7] = 0x00;   // len 16 words = 64 bytes
        provider = new DataProvider();
        // Accepted because the 64 bytes fit inside the 256-byte buffer.
        assertTrue(provider.setSourceBinLoader(loaderOf(image)));
    }

    @Test
    public void identifyIsTheHeaderFromVersionOn() {
        // The 12 identify bytes are buffer offsets 4 through 15.
        assertArrayEquals(Arrays.copyOfRange(image, 4, 16), provider.getIdentifyValues());
        assertEquals(4, provider.getTotalBlocks());
    }

    @Test
    public void blocksAreNumberedLittleEndianAndCarrySixteenBytes() {
        for (int n = 0; n < 4; n++) {
            assertFalse(provider.isWriterFinished());
            byte[] block = provider.getBlockValues();
            // Two bytes of block number plus 16 of data; block[0] is the low byte, so block 1
            // reads 01 00.
            assertEquals(18, block.length);
            assertEquals(n, ByteHelper.buildUint16(block[1], block[0]));
            assertArrayEquals(Arrays.copyOfRange(image, n * 16, n * 16 + 16), Arrays.copyOfRange(block, 2, 18));
        }
        assertTrue(provider.isWriterFinished());
        assertNull(provider.getBlockValues());
    }

    @Test
    public void theDeviceCanAskForABlockAgain() {
        for (int n = 0; n < 4; n++) provider.getBlockValues();
        provider.resetBlockIndex((short) 2);
        assertFalse(provider.isWriterFinished());
        byte[] block = provider.getBlockValues();
        assertEquals(2, ByteHelper.buildUint16(block[1], block[0]));

        provider.reset();
        block = provider.getBlockValues();
        assertEquals(0, ByteHelper.buildUint16(block[1], block[0]));
    }

    @Test
    public void progressAndCompletionFollowTheDevicesBlockNumber() {
        // With four blocks the asserted values fit (n + 1) / 4: -1 gives 0 and 1 gives 0.5; block
        // 3, the last index, counts as finished.
        assertEquals(0f, provider.getBlockProgress((short) -1), 1e-6f);
        assertEquals(0.5f, provider.getBlockProgress((short) 1), 1e-6f);
        assertFalse(provider.isUpgradeFinished((short) -1));
        assertFalse(provider.isUpgradeFinished((short) 2));
        assertTrue(provider.isUpgradeFinished((short) 3));
    }

    @Test
    public void anImageLongerThanTheFileIsRefused() {
        byte[] broken = image.clone();
        broken[6] = (byte) 0xFF; broken[7] = 0x00;   // 255 words = 1020 bytes > 256
        assertFalse(provider.setSourceBinLoader(loaderOf(broken)));
        // A refused image leaves no identify values and no blocks.
        assertNull(provider.getIdentifyValues());
        assertNull(provider.getBlockValues());
    }
}
