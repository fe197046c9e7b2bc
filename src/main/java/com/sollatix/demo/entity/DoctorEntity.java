/*
 * Plain bean for one doctor entry: a numeric id and name, hospital and level strings, each kept
 * through a getter and setter pair without validation.
 */
package com.sollatix.demo.entity;

/**
 * A doctor of the bundled doctor.json list.
 */
public class DoctorEntity {

    private long id;
    private String name;
    private String hospital;
    /**
     * Level is free text; nothing here limits it to a set of values.
     */
    private String level;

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

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
