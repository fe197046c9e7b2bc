/*
 * Contract for reading a file as fixed-length groups: open it, optionally skip to a serial, read
 * whole groups, then close it.
 */
package com.sollatix.demo.utils.file.other;

import java.io.IOException;
import java.util.List;

public interface OtherFileAccess {

    boolean write(String newFileName, String path, List<Byte> bytes) throws IOException;

    boolean openFile(String fileName) throws IOException;

    byte[] readFile(int groupCount) throws IOException;

    boolean closeFile() throws IOException;

    boolean skipBytes(int skip) throws IOException;
}
