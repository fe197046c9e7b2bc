/*
 * Reuses the annotation group access unchanged; OtherFactory builds it with 24-byte groups.
 */
package com.sollatix.demo.utils.file.other;

public class BpmMaxMinAccessImpl extends AnnotationAccessImpl {
    public BpmMaxMinAccessImpl(int groupLen) {
        super(groupLen);
    }
}
