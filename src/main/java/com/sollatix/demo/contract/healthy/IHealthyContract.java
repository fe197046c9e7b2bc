/*
 * Pairs the health list presenter requests with view callbacks. The refresh callback delivers the
 * slideshow and content lists together in one list, while the other two callbacks each deliver a
 * single list.
 */
package com.sollatix.demo.contract.healthy;

import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.HealthyEntity;

import java.util.List;

public interface IHealthyContract {

    interface IHealthyPresenter {
        void getRefreshKBdata(String userId, int pager);

        void getHeaderData(String userId);

        void getContentData(String userId, int pager);
    }

    interface IHealthyView extends IView {
        /**
         * The outer list has two elements: the slideshow list at index 0 and the content list at
         * index 1.
         */
        void onRefreshKBdata(List<List<HealthyEntity>> entiys);

        void onHeaderCallback(List<HealthyEntity> entiys);

        void onContentCallback(List<HealthyEntity> entiys);
    }
}
