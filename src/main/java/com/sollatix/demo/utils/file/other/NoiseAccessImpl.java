/*
 * Annotation group reader whose skipBytes reports success and never moves the stream.
 */
package com.sollatix.demo.utils.file.other;

import java.io.IOException;

public class NoiseAccessImpl extends AnnotationAccessImpl {
    public NoiseAccessImpl(int groupLen) {
        super(groupLen);
    }

    @Override
    public boolean skipBytes(int skipGroups) throws IOException {
        return true;
    }

}
