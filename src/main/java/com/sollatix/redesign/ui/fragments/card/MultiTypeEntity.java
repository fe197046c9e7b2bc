package com.sollatix.redesign.ui.fragments.card;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The row of one card in the home list: its item type (the card type, which selects the layout)
 * and the business data the card binds. desc only names the card (for logs).
 *
 * @param <T> type of the card's data
 */
public class MultiTypeEntity<T> implements MultiItemEntity {

    private final int itemType;
    private final String desc;
    private T data;

    public MultiTypeEntity(int itemType, String desc) {
        this.itemType = itemType;
        this.desc = desc;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MultiTypeEntity{itemType=" + itemType + ", desc='" + desc + "', data=" + data + "}";
    }
}
