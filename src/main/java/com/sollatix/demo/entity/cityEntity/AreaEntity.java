/*
 * Leaf level of the region tree: an area record with no fields of its own, whose toString prints
 * the five values read through inherited accessors.
 */
package com.sollatix.demo.entity.cityEntity;

/**
 * 地区实体
 */

public class AreaEntity extends BaseEntity {

    @Override
    public String toString() {
        return "AreaEntity{" +
                "areaId='" + getAreaId() + '\'' +
                ", areaName='" + getAreaName() + '\'' +
                ", parentAreaId='" + getParentAreaId() + '\'' +
                ", isLeaf='" + getIsLeaf() + '\'' +
                ", levelId='" + getLevelId() + '\'' +
                '}';
    }
}
