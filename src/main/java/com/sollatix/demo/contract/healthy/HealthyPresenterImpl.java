/*
 * Loads the health knowledge-base list for one sub-category, which is the userId argument. All
 * three requests start from the same base parameters and then add paging. The slideshow request
 * always asks for page 1 with 5 rows and isSlideShow 1. The content request asks for the given
 * page with 10 rows and isSlideShow 0. getRefreshKBdata runs both requests together and returns
 * them as one result, while getHeaderData and getContentData each run one of them alone.
 */
package com.sollatix.demo.contract.healthy;

import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HealthyPresenterImpl implements IHealthyContract.IHealthyPresenter {
    private IHealthyContract.IHealthyView healthyView;

    public HealthyPresenterImpl(IHealthyContract.IHealthyView view) {
        healthyView = view;
    }

    @Override
    public void getRefreshKBdata(String userId, int pager) {
        HashMap<String, String> firstMap = getBaseMap(userId);
        firstMap.put("page", "1");
        firstMap.put("rows", "5");
        firstMap.put("isSlideShow", "1");

        HashMap<String, String> secondMap = getBaseMap(userId);
        // The page number is turned into a string by concatenation, so pager 3 is sent as "3".
        secondMap.put("page", "" + pager);
        secondMap.put("rows", "10");
        secondMap.put("isSlideShow", "0");
        // zip emits only after both requests have produced a list, pairing the first item of each.
        // If either request fails, the combined stream fails and HttpObserver receives the error
        // instead of onSuccess.
        Observable.zip(
                RetrofitManger.getRefreshKbData(firstMap),//轮播图
                RetrofitManger.getRefreshKbData(secondMap),//页面内容
                new BiFunction<List<HealthyEntity>, List<HealthyEntity>, List<List<HealthyEntity>>>() {
                    @Override
                    public List<List<HealthyEntity>> apply(List<HealthyEntity> entiysSlide, List<HealthyEntity> entiysCon) throws Exception {
                        // The order is fixed: index 0 holds the slideshow entries and index 1
                        // holds the page content, and the view reads the result by these
                        // positions.
                        ArrayList<List<HealthyEntity>> lists = new ArrayList<>(2);
                        lists.add(entiysSlide);
                        lists.add(entiysCon);
                        return lists;
                    }
                }
        ).subscribe(new HttpObserver<List<List<HealthyEntity>>>(healthyView) {
            @Override
            public void onSuccess(List<List<HealthyEntity>> entiys) {
                healthyView.onRefreshKBdata(entiys);
            }
        });

    }

    @Override
    public void getHeaderData(String userId) {
        // These parameters are the same as the slideshow half of getRefreshKBdata.
        HashMap<String, String> firstMap = getBaseMap(userId);
        firstMap.put("page", "1");
        firstMap.put("rows", "5");
        firstMap.put("isSlideShow", "1");
        RetrofitManger.getHeaderData(firstMap, new HttpObserver<List<HealthyEntity>>(healthyView) {
            @Override
            public void onSuccess(List<HealthyEntity> entiys) {
                healthyView.onHeaderCallback(entiys);
            }
        });
    }

    @Override
    public void getContentData(String userId, int pager) {
        // These parameters are the same as the content half of getRefreshKBdata.
        HashMap<String, String> secondMap = getBaseMap(userId);
        secondMap.put("page", "" + pager);
        secondMap.put("rows", "10");
        secondMap.put("isSlideShow", "0");
        RetrofitManger.getContentData(secondMap, new HttpObserver<List<HealthyEntity>>(healthyView) {
            @Override
            public void onSuccess(List<HealthyEntity> entiys) {
                healthyView.onContentCallback(entiys);
            }
        });
    }

    /**
     * A new map is returned on each call, so the paging keys added by one request never leak into
     * another.
     */
    private HashMap<String, String> getBaseMap(String userId) {
        HashMap<String, String> kbMaps = new HashMap<>();
        kbMaps.put("src", "2");
        kbMaps.put("sort", "top_order");
        kbMaps.put("order", "asc");
        kbMaps.put("kbTypeId", "1");            //知识库-分类id
        kbMaps.put("subTypeId", userId);        //知识库-子分类id
        kbMaps.put("beanStyleName", "true");    //是否显示样式
        return kbMaps;
    }
}
