/*
 * Lists the data files in a directory and reads one file as a list of 16-bit values.
 */
package com.sollatix.redesign.bluetooth.char4.reader;

import com.obdero.custom.basiclist.ShortList;

import java.io.File;
import java.io.IOException;

public interface Loader {

    File[] listFiles(File dir);

    ShortList read(File file) throws IOException;
}
