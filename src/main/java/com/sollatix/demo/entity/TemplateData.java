/*
 * Holds one template record for an employee id. The record is a 104-value integer list whose first
 * four entries are type, match, subMatch and count, plus a packed 410-byte form. newInstance
 * checks the list size and unpacks those four values into fields, assembleCount adds to count and
 * keeps the list in step, and toByteArray packs the list into data. Only objects from newInstance
 * carry a list, so the two later methods need such an object.
 */
package com.sollatix.demo.entity;

import com.sollatix.demo.entity.ecgEntity.BaseEntity;
import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.log.Logger;

import java.util.List;

public class TemplateData extends BaseEntity {

    private long empId;
    private int type; //模板类型
    private int match; //匹配度
    private int subMatch;
    private int count; //模板次数
    private byte[] data; //byte16进制模板数据

    /**
     * DATA_BYTE_LEN follows from the packing: 3 values × 2 bytes plus 101 × 4 bytes = 410.
     */
    public static final int DATA_LEN = 104;
    public static final int DATA_BYTE_LEN = 410;
    public static final int OFFSET = 4;
    private List<Integer> dataList;

    public TemplateData() {
    }

    public TemplateData(int count, byte[] data) {
        this.count = count;
        this.data = data;
    }

    private TemplateData(long empId, List<Integer> dataList) {
        this.empId = empId;
        this.type = dataList.get(0);
        this.match = dataList.get(1);
        this.subMatch = dataList.get(2);
        this.count = dataList.get(3);
        this.dataList = dataList;
    }

    public static TemplateData newInstance(long empId, List<Integer> dataList) {
        // Rejects a null list or any size other than 104 by logging a warning and returning null,
        // so callers must check the result.
        if (dataList == null || dataList.size() != DATA_LEN) {
            Logger.w("TemplateData","TemplateData newInstance length err,dataList == null or dataList.size() ！= 103！");
            return null;
        }

        return new TemplateData(empId, dataList);
    }

    public long getEmpId() {
        return empId;
    }

    public void setEmpId(long empId) {
        this.empId = empId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMatch() {
        return match;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    public int getSubMatch() {
        return subMatch;
    }

    public void setSubMatch(int subMatch) {
        this.subMatch = subMatch;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public TemplateData assembleCount(int cacheCount) {
        count = count + cacheCount;
        // Index OFFSET - 1 = 3 holds count, and writing it back keeps dataList equal to the field.
        // For example, count 5 plus cacheCount 2 stores 7 at that index.
        dataList.set(OFFSET - 1,count);
        return this;
    }

    public void toByteArray() {
        data = new byte[DATA_BYTE_LEN];

        // the first three values take 2 bytes each, the rest 4 bytes each
        int offset = 0;
        for (int i = 0; i < DATA_LEN; i++) {
            int value = dataList.get(i);
            // i <= 2 selects indices 0 to 2. Index 3 (count) already falls into the 4-byte branch,
            // and the last write ends at offset 410.
            if (i <= (OFFSET - 2)) {
                BasicObjectConver.intToByte(data, value, offset, 2);
                offset += 2;
            } else {
                BasicObjectConver.intToByte(data, value, offset, 4);
                offset += 4;
            }
        }
    }
}
