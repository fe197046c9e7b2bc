package com.sollatix.demo.entity.cityEntity;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * Common part of province, city and area rows of the city database (table columns area_id,
 * area_name, parent_area_id, is_leaf, level_id). The picker shows the area name.
 */
public abstract class BaseEntity implements IPickerViewData {

    private String areaId;
    private String areaName;
    private String parentAreaId;
    private String isLeaf;
    private String levelId;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getParentAreaId() {
        return parentAreaId;
    }

    public void setParentAreaId(String parentAreaId) {
        this.parentAreaId = parentAreaId;
    }

    public String getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    @Override
    public String getPickerViewText() {
        return areaName == null ? "" : areaName;
    }
}
