/*
 * Province record that owns a list of its cities on top of the inherited region fields; toString
 * prints those fields plus the number of cities held.
 */
package com.sollatix.demo.entity.cityEntity;

import java.util.ArrayList;
import java.util.List;

public class ProvinceEntity extends BaseEntity {

    /**
     * 城市
     */
    private List<CityEntity> cityEntities=new ArrayList<>();

    public List<CityEntity> getCityEntities() {
        return cityEntities;
    }

    /**
     * Appends instead of replacing: null is ignored, and calling twice with a three-city list
     * leaves six entries.
     */
    public void setCityEntities(List<CityEntity> cityEntities) {
        if (cityEntities!=null){
            this.cityEntities.addAll(cityEntities);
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
                ",city.size = " + cityEntities.size() + '\'' +
                '}';
    }
}
