/*
 * Plain bean for one chat doctor: a numeric id plus name, avatar, hospital and department strings,
 * each read and written through its own getter and setter pair with no checks or conversion.
 */
package com.sollatix.demo.entity;

/**
 * A doctor the user can chat with (u/chatDoctor).
 */
public class ChatDoctor {

    private long id;
    /**
     * The strings stay null until their setters run, and no getter puts a default in their place,
     * so callers must handle null.
     */
    private String name;
    private String avatar;
    private String hospital;
    private String department;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
