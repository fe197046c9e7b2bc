/*
 * A one-flag holder whose isAssign value stays false until setAssign changes it.
 */
package com.sollatix.medical.model;

public class Assign {
    private boolean isAssign;

    public boolean isAssign() {
        return isAssign;
    }

    public void setAssign(boolean assign) {
        isAssign = assign;
    }
}
