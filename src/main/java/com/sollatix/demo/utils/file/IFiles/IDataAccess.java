/*
 * Declares one setup call that takes a file, an ECGFilter, a data type, a maximum file size and
 * two close flags.
 */
package com.sollatix.demo.utils.file.IFiles;

import com.sollatix.demo.algorithm.ECGFilter;

import java.io.File;

public interface IDataAccess {
    void accessInit(File file, ECGFilter filter, int dataType, long maxFileSize, boolean preClose, boolean endClose);
}
