/*
 * City record that owns a list of its areas on top of the inherited region fields; toString prints
 * those fields plus the number of areas held.
 */
package com.sollatix.demo.entity.cityEntity;

import java.util.ArrayList;
import java.util.List;

public class CityEntity extends BaseEntity {

    /**
     * 区县
     */
    private List<AreaEntity> areaEntities=new ArrayList<>();

    public List<AreaEntity> getAreaEntities() {
        return areaEntities;
    }

    /**
     * Appends instead of replacing: a null argument changes nothing, and passing the same two-item
     * list twice leaves four entries.
     */
    public void setAreaEntities(List<AreaEntity> areaEntities) {
        if (areaEntities!=null){
            this.areaEntities.addAll(areaEntities);
        }
    }

    @Override
    public String toString() {
        return "CityEntity{" +
                "areaId='" + getAreaId() + '\'' +
                ", areaName='" + getAreaName() + '\'' +
                ", parentAreaId='" + getParentAreaId() + '\'' +
                ", isLeaf='" + getIsLeaf() + '\'' +
                ", levelId='" + getLevelId() + '\'' +
                ",area.size = " + areaEntities.size() + '\'' +
                '}';
    }
}
