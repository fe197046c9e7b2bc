/*
 * Plain mutable holder for an order's condition, consultation date, state, time text and doctor
 * id, with a getter and a setter per field and no logic or validation.
 */
package com.sollatix.demo.entity;

public class OrderEntity {

    private String condition;
    private String consultDate;
    /**
     * state has no named values in this class. A new instance starts with state and doctorId at 0
     * and every string null.
     */
    private int state;
    private String haveTime;
    private long doctorId;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getConsultDate() {
        return consultDate;
    }

    public void setConsultDate(String consultDate) {
        this.consultDate = consultDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getHaveTime() {
        return haveTime;
    }

    public void setHaveTime(String haveTime) {
        this.haveTime = haveTime;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }
}
