/*
 * Base class for one kind of card in a CardAdapter list. Each subclass supplies a layout id, a
 * positive type value and a MultiTypeEntity that holds its data. The adapter pairs each card with
 * that entity, then calls convert for binding, the click callbacks, and the lifecycle hooks on
 * every card.
 */
package com.sollatix.redesign.ui.fragments.card;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 卡片接口抽象类,子类继承并实现其抽象方法,CardAdapter提交的是Card类型,一种Card类型对应一种View布局样式
 *
 * @param <T> 泛型表示将Card转化为MultiTypeEntity后的主体实体类型（业务类型）
 */
public abstract class Card<T> {
    protected CardAdapter mAdapter;
    protected Activity mActivity;

    public Card(Activity activity, CardAdapter adapter) {
        mAdapter = adapter;
        mActivity = activity;
    }

    /**
     * 返回布局资源id
     *
     * @return
     */
    public abstract int getLayoutResId();

    /**
     * 初始化MultiTypeEntity子类，create方法
     *
     * @return
     */
    public abstract MultiTypeEntity<T> initTypeEntity();

    /**
     * 返回该卡片对应的类型值，(标识该卡片是唯一)，adapter会 addItemType(cardType, layoutId);
     *
     * @return
     */
    public abstract int getCardType();


    /**
     * Holds the single entity for this card. It stays null until getTypeEntity first runs;
     * CardAdapter.addCard makes that call.
     */
    protected MultiTypeEntity<T> typeEntity;

    /**
     * 返回关联的MultiTypeEntity实例(单例)
     *
     * @return
     */
    public MultiTypeEntity<T> getTypeEntity() {
        // The entity is created lazily on the first call. Later calls return the same instance, so
        // the entity in the adapter's data and the one setData writes to are the same object.
        return typeEntity == null ? (typeEntity = initTypeEntity()) : typeEntity;
    }

    /**
     * 更新数据
     *
     * @param data
     */
    public void setData(T data) {
        // Updates are dropped until getTypeEntity has built the entity, for example before the
        // card is added. Otherwise the data is stored and the whole adapter is redrawn, not only
        // this row.
        if (typeEntity == null) return;
        typeEntity.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public abstract void refreshData();

    /**
     * 业务专用，用以给卡片设置页面绑定的业务数据(MultiTypeEntity)
     *
     * @param helper
     * @param multiTypeEntity
     */
    public abstract void convert(BaseViewHolder helper, MultiTypeEntity<T> multiTypeEntity);

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestory() {

    }

    public void onUIInVisible() {

    }

    public void onUIVisible() {

    }

    /**
     * 当卡片被点击的回调
     */
    public abstract void onCardClick();

    /**
     * 卡片子View被点击的回调
     */
    public abstract void onChildViewClick(View view);
}
