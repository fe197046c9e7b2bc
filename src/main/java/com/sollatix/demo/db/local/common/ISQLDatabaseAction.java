/*
 * Declares the typed data-access contract that AbstractLocalSQLManger partly implements, leaving
 * subclasses to supply single-element insert, where-clause delete and update, and query. The shown
 * implementation returns -1 from its long methods for null input or when no database is open.
 */
package com.sollatix.demo.db.local.common;

import android.content.ContentValues;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public interface ISQLDatabaseAction<T> {

    //实现同一时间点只有一条线程进行，公平锁
    ReentrantLock LOCK = new ReentrantLock(true);

    long insert(T element, boolean async);

    long insert(List<T> elements, boolean async);

    long delete(T element, boolean async);

    long delete(String whereClause, String[] whereArgs, boolean async);

    long delete(List<T> elements, boolean async);

    long update(ContentValues values, String whereClause, String[] whereArgs, boolean async);

    long update(T element, ContentValues values, boolean async);

    List<T> queryAll();

    /**
     * 根据where条件查询数据
     *
     * @param selection     where条件
     * @param selectionArgs where条件
     * @param orderBy       根据哪一列进行排序
     * @param limit         分页
     * @return 返回查询结果的列表
     */
    List<T> query(String selection, String[] selectionArgs, String orderBy, String limit);

    boolean checkExist(T element);

    boolean checkExist(String selection, String[] selectionArgs);

    void execSQL(String sql);
}
