/*
 * Builds a three-level tree of regions from the Comm_Area table: provinces are rows with level_id
 * 1, cities are level 2 rows whose parent_area_id equals their province's area_id, and areas are
 * level 3 rows linked to their city the same way. queryProvince is the only public query and calls
 * queryCity once per province, which in turn calls queryArea once per city. The outer cursors
 * therefore stay open while the inner queries run on the shared connection from sqliteDB(). Each
 * query catches its own exceptions, logs them and returns what it had collected, so a result may
 * be empty or partial.
 */
package com.sollatix.demo.db;

import android.database.Cursor;

import com.sollatix.demo.entity.cityEntity.AreaEntity;
import com.sollatix.demo.entity.cityEntity.CityEntity;
import com.sollatix.demo.entity.cityEntity.ProvinceEntity;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CitySQLManger extends AbstractSQLManager {
    private static final String TAG = "CitySQLManger";

    /**
     * volatile makes sure the double-checked locking in getInstance never hands out a reference
     * before the constructor, which opens the database, has finished.
     */
    private static volatile CitySQLManger instance;

    private CitySQLManger() {
        super();
    }

    /**
     * The unsynchronized first check skips locking once an instance exists. The second check,
     * inside the lock, stops two threads that both saw null from building two managers.
     */
    public static CitySQLManger getInstance() {
        if (instance == null) {
            synchronized (CitySQLManger.class) {
                if (instance == null) {
                    instance = new CitySQLManger();
                }
            }
        }
        return instance;
    }


    /**
     * Example: with 2 provinces, the first having 3 cities and the second 1, this runs 1 province
     * query, 2 city queries and 4 area queries, 7 queries in all.
     */
    public List<ProvinceEntity> queryProvince() {
        List<ProvinceEntity> provinceEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            //查询所有省级区域
            cursor = sqliteDB().query(CityDataBaseHelper.TABLE_NAME, null, CityDataBaseHelper.Colum.LEVEL_ID + "=?", new String[]{"1"}, null, null, null);
            // An empty result skips the column lookups and yields an empty list.
            if (null != cursor && cursor.getCount() > 0) {
                // getColumnIndexOrThrow throws if a column is missing, and the catch below then
                // returns the list as it stands.
                int column_areaId = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.AREA_ID);
                int column_area_name = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.AREA_NAME);
                int column_parent_area_id = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.PARENT_AREA_ID);
                int column_is_leaf = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.IS_LEAF_);
                int column_level_id = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.LEVEL_ID);
                ProvinceEntity provinceEntity;
                // moveToNext starts from before the first row, so no moveToFirst call is needed.
                while (cursor.moveToNext()) {
                    provinceEntity = new ProvinceEntity();
                    provinceEntity.setAreaId(cursor.getString(column_areaId));
                    provinceEntity.setAreaName(cursor.getString(column_area_name));
                    provinceEntity.setParentAreaId(cursor.getString(column_parent_area_id));
                    provinceEntity.setIsLeaf(cursor.getString(column_is_leaf));
                    provinceEntity.setLevelId(cursor.getString(column_level_id));
                    // The cities are loaded while this cursor is still open. A failure inside
                    // queryCity is caught there, so the province is still added, with a possibly
                    // empty city list.
                    provinceEntity.setCityEntities(queryCity(provinceEntity.getAreaId()));
                    provinceEntities.add(provinceEntity);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on both the normal path and the exception path.
            if (null != cursor) {
                cursor.close();
            }
        }
        return provinceEntities;
    }


    private List<CityEntity> queryCity(String provinceId) {
        List<CityEntity> queryCity = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Matching on level 2 alone would also return cities of other provinces, so the parent
            // id narrows the result to this province.
            cursor = sqliteDB().query(CityDataBaseHelper.TABLE_NAME, null, CityDataBaseHelper.Colum.PARENT_AREA_ID + "=? and " + CityDataBaseHelper.Colum.LEVEL_ID + "=?", new String[]{provinceId, "2"}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                int column_area_id = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.AREA_ID);
                int column_area_name = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.AREA_NAME);
                int column_parent_area_id = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.PARENT_AREA_ID);
                int column_is_leaf = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.IS_LEAF_);
                int column_level_id = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.LEVEL_ID);
                CityEntity cityEntity;
                while (cursor.moveToNext()) {
                    cityEntity = new CityEntity();
                    cityEntity.setAreaId(cursor.getString(column_area_id));
                    cityEntity.setAreaName(cursor.getString(column_area_name));
                    cityEntity.setParentAreaId(cursor.getString(column_parent_area_id));
                    cityEntity.setIsLeaf(cursor.getString(column_is_leaf));
                    cityEntity.setLevelId(cursor.getString(column_level_id));
                    // Each city loads its areas here, before it is added to the list.
                    cityEntity.setAreaEntities(queryArea(cityEntity.getAreaId()));
                    queryCity.add(cityEntity);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return queryCity;
    }

    private List<AreaEntity> queryArea(String cityId) {
        List<AreaEntity> areaEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same shape as queryCity one level down, using level "3". These rows are the leaves
            // of the tree and load no children.
            cursor = sqliteDB().query(CityDataBaseHelper.TABLE_NAME, null, CityDataBaseHelper.Colum.PARENT_AREA_ID + "=? and " + CityDataBaseHelper.Colum.LEVEL_ID + "=?", new String[]{cityId, "3"}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                int column_area_id = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.AREA_ID);
                int column_area_name = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.AREA_NAME);
                int column_parent_area_id = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.PARENT_AREA_ID);
                int column_is_leaf = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.IS_LEAF_);
                int column_level_id = cursor.getColumnIndexOrThrow(CityDataBaseHelper.Colum.LEVEL_ID);
                AreaEntity areaEntity;
                while (cursor.moveToNext()) {
                    areaEntity = new AreaEntity();
                    areaEntity.setAreaId(cursor.getString(column_area_id));
                    areaEntity.setAreaName(cursor.getString(column_area_name));
                    areaEntity.setParentAreaId(cursor.getString(column_parent_area_id));
                    areaEntity.setIsLeaf(cursor.getString(column_is_leaf));
                    areaEntity.setLevelId(cursor.getString(column_level_id));
                    areaEntities.add(areaEntity);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return areaEntities;
    }


}
