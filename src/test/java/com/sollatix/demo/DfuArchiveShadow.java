package com.sollatix.demo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * The host's working directory as an app process has it. The Nordic DFU library's ZIP reader checks each entry's name
 * by resolving it against the working directory and keeps the resolved path without its leading '/': on a phone
 * (working directory "/") that is the entry's own name, but on the JVM running the tests it carries the project's
 * path, so no entry (manifest.json, the firmware files) is ever found. Here the name is resolved against "/", as in
 * the app's process; the check itself (an entry must not point outside) is kept. Registered for every test in
 * robolectric.properties.
 */
@Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream")
public class DfuArchiveShadow {

    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        String canonical = new File("/", filename).getCanonicalPath();
        if (canonical.startsWith(new File("/", intendedDir).getCanonicalPath())) {
            return canonical.substring(1);
        }
        throw new IllegalStateException("File is outside extraction target directory.");
    }
}
