/*
 * Reuses the annotation group access unchanged; OtherFactory builds it with 6-byte groups.
 */
package com.sollatix.demo.utils.file.other;

public class BpmDataAccessImpl extends AnnotationAccessImpl {
    public BpmDataAccessImpl(int groupLen) {
        super(groupLen);
    }
}
