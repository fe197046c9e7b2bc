/*
 * Base for loaders that read whatever sourcePath names into a byte array.
 */
package com.albetra.upgrade;

import java.io.IOException;

public abstract class Loader {

    public static final int FILE_BUFFER_SIZE =  256*1024;
    public String sourcePath;

    public Loader(String source){
        sourcePath = source;
    }

    abstract byte[] loadFile() throws IOException;
}
