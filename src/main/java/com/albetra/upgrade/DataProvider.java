package com.albetra.upgrade;

import java.io.IOException;
import java.util.Arrays;

/**
 * Cuts an OAD firmware image into the pieces the device asks for.
 * <p>
 * The image starts with a 16-byte header: crc0 and crc1 (2 bytes each), then ver (2), len (2),
 * uid (4) and res (4), all little-endian. len is the image length in 4-byte words. The identify
 * message is the header from ver on (12 bytes); the device answers by requesting blocks.
 * <p>
 * The image goes out in blocks of 16 bytes, numbered from 0; block n carries image bytes
 * [16n, 16n + 16) behind its number as two little-endian bytes, 18 bytes in all. There are
 * len * 4 / 16 blocks.
 */
public class DataProvider {
    public static final int HEADER_OFFSET = 4;
    public static final int IDENTIFY_SIZE = 12;
    public static final int BLOCK_DATA_SIZE = 16;
    public static final int BLOCK_INDEX_SIZE = 2;
    private static final int WORD_SIZE = 4;

    private byte[] image;
    private int imageLength;
    private int totalBlocks;
    private int blockIndex;

    /**
     * Loads the image through the loader and reads its header.
     *
     * @return false when the image cannot be read or its header is not usable; the provider then
     * has no image
     */
    public synchronized boolean setSourceBinLoader(Loader loader) {
        image = null;
        imageLength = 0;
        totalBlocks = 0;
        blockIndex = 0;
        if (loader == null) {
            return false;
        }
        byte[] file;
        try {
            file = loader.loadFile();
        } catch (IOException e) {
            return false;
        }
        if (file == null || file.length < HEADER_OFFSET + IDENTIFY_SIZE) {
            return false;
        }
        int lenWords = ByteHelper.buildUint16(file[HEADER_OFFSET + 3], file[HEADER_OFFSET + 2]) & 0xFFFF;
        int length = lenWords * WORD_SIZE;
        if (length < HEADER_OFFSET + IDENTIFY_SIZE || length > file.length) {
            return false;
        }
        image = file;
        imageLength = length;
        totalBlocks = (length + BLOCK_DATA_SIZE - 1) / BLOCK_DATA_SIZE;
        return true;
    }

    public synchronized int getTotalBlocks() {
        return totalBlocks;
    }

    /**
     * The identify message (ver, len, uid, res), or null without an image.
     */
    public synchronized byte[] getIdentifyValues() {
        if (image == null) {
            return null;
        }
        return Arrays.copyOfRange(image, HEADER_OFFSET, HEADER_OFFSET + IDENTIFY_SIZE);
    }

    /**
     * The next block to write, which also moves on to the one after; null once every block went
     * out (or without an image). Bytes past the image end are sent as 0xFF, like erased flash.
     */
    public synchronized byte[] getBlockValues() {
        if (image == null || blockIndex >= totalBlocks) {
            return null;
        }
        byte[] block = new byte[BLOCK_INDEX_SIZE + BLOCK_DATA_SIZE];
        block[0] = ByteHelper.loUint16(blockIndex);
        block[1] = ByteHelper.hiUint16(blockIndex);
        int from = blockIndex * BLOCK_DATA_SIZE;
        int available = Math.max(0, Math.min(BLOCK_DATA_SIZE, imageLength - from));
        System.arraycopy(image, from, block, BLOCK_INDEX_SIZE, available);
        Arrays.fill(block, BLOCK_INDEX_SIZE + available, block.length, (byte) 0xFF);
        blockIndex++;
        return block;
    }

    /**
     * Whether every block has been handed out for writing.
     */
    public synchronized Boolean isWriterFinished() {
        return image != null && blockIndex >= totalBlocks;
    }

    /**
     * Goes back to the given block, which the device asked for again.
     */
    public synchronized void resetBlockIndex(short index) {
        int block = index & 0xFFFF;
        blockIndex = Math.max(0, Math.min(block, totalBlocks));
    }

    /**
     * Whether the device's reported block number is the last block.
     */
    public synchronized boolean isUpgradeFinished(short deviceBlockIndex) {
        if (deviceBlockIndex < 0 || totalBlocks == 0) {
            return false;
        }
        return (deviceBlockIndex & 0xFFFF) >= totalBlocks - 1;
    }

    /**
     * Share of the image the device has confirmed, from 0 to 1: block n of 100 gives (n + 1) / 100.
     */
    public synchronized float getBlockProgress(short deviceBlockIndex) {
        if (deviceBlockIndex < 0 || totalBlocks == 0) {
            return 0f;
        }
        return Math.min(1f, ((deviceBlockIndex & 0xFFFF) + 1f) / totalBlocks);
    }

    /**
     * Starts the transfer over from block 0; the image stays.
     */
    public synchronized void reset() {
        blockIndex = 0;
    }
}
