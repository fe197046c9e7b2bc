/*
 * Wraps KinBindInfo items for a sectioned list: header rows carry an icon, a bind status and a
 * count, and item rows carry one binding.
 */
package com.sollatix.redesign.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * desc  : 监护 列表数据封装类
 */
public class KinBindInfoSection extends SectionEntity<KinBindInfo> {

    public int iconRes;
    public int bindStatus;
    public int count;

    public KinBindInfoSection(boolean isHeader, String header, int iconRes, int bindStatus, int count) {
        super(isHeader, header);
        this.iconRes = iconRes;
        this.bindStatus = bindStatus;
        this.count = count;
    }

    /**
     * Item rows leave iconRes, bindStatus and count at 0.
     */
    public KinBindInfoSection(KinBindInfo kinBindInfo) {
        super(kinBindInfo);
    }
}
