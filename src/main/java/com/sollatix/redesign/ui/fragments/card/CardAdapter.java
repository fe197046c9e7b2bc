/*
 * Keeps a list of Card objects next to the adapter's list of their MultiTypeEntity instances, both
 * in insertion order. It relies on a row's position being the same in both lists. Binding, item
 * clicks and child clicks use the adapter position to find the card and pass the work to it. The
 * lifecycle methods pass each call on to every card in order.
 */
package com.sollatix.redesign.ui.fragments.card;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片适配器
 */
public class CardAdapter extends BaseMultiItemQuickAdapter<MultiTypeEntity, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    // 所有卡片的合集
    public List<Card> cardList;

    /**
     * Starts with an empty data list, and the item and child click listeners point at this adapter
     * itself.
     */
    public CardAdapter() {
        //初始化Adapter的数据源
        super(new ArrayList<>());
        cardList = new ArrayList<>();
        setListener();
    }

    /**
     * 将数据源中的MultiTypeEntity实例与对应的Card逐个绑定
     *
     * @param helper
     * @param item
     */
    @Override
    protected void convert(BaseViewHolder helper, MultiTypeEntity item) {
        // A row is matched to its card by position alone, which works only while cardList and the
        // data list grow together. Removing or reordering entities in only one of them would bind
        // rows to the wrong cards.
        int adapterPos = helper.getAdapterPosition();
        if (adapterPos < cardList.size()) {
            Card card = cardList.get(adapterPos);
            // The type check stops binding when the card at this position is not the one whose
            // layout the row was created with.
            if (card != null && card.getCardType() == item.getItemType())
                card.convert(helper, item);
        }
    }

    /**
     * addData(添加数据，并刷新列表) addItemType(为列表的某行指定布局)
     * @param card
     */
    public void addCard(Card card) {
        //----------------防止空指针，进行防护^_^----------------------
        if (card == null)
            return;
        // Cards with a non-positive layout id or type are ignored and never reach either list, so
        // the two lists stay the same length.
        if (card.getLayoutResId() <= 0)
            return;
        if (card.getCardType() <= 0)
            return;
        // The card is appended first. Its type is then mapped to its layout before addData inserts
        // the entity, so the new row's view type has a layout when it is created.
        cardList.add(card);
        addItemType(card.getCardType(), card.getLayoutResId());
        addData(card.getTypeEntity());
    }

    //-----------------------------------------------------listener---------------------------------------

    /**
     * 注册监听
     */
    private void setListener() {
        setOnItemClickListener(this);
        setOnItemChildClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //防止 IndexOutOfBounds()
        if (cardList == null || cardList.isEmpty())
            return;
        // A position past the end of cardList, for example 3 when only 3 cards exist, is ignored.
        if (cardList.size() - 1 < position)
            return;
        //将事件传递给该位置的Card
        cardList.get(position).onCardClick();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        //防止 IndexOutOfBounds()
        if (cardList == null || cardList.isEmpty())
            return;

        if (cardList.size() - 1 < position)
            return;
        //将事件传递给该位置的Card
        cardList.get(position).onChildViewClick(view);
    }

    /**
     * These lifecycle methods forward each call to every card in cardList, in the order the cards
     * were added.
     */
    public void onResume() {
        for (Card card : cardList)
            card.onResume();
    }


    public void onPause() {
        for (Card card : cardList)
            card.onPause();
    }

    public void onDestory() {
        for (Card card : cardList)
            card.onDestory();
    }

    public void onUIInVisible() {
        for (Card card : cardList)
            card.onUIInVisible();
    }

    public void onUIVisible() {
        for (Card card : cardList)
            card.onUIVisible();
    }
}
