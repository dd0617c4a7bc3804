package com.milarix.uiengine.extensions.database.sqlite;

import com.badlogic.gdx.sql.Database;

/**
 * 用于创建数据库实例的工厂类
 *
 */
public interface UIDatabaseFactory {

    /**
     * 创建新的数据库
     * 
     * @param name 数据库的名称
     * @param version 版本
     * @param displayName 数据库显示名
     * @param estimatedSize 数据库预估大小
     * @return 数据库的connection
     */
	Database getNewDatabase(String name, int version, String displayName, String estimatedSize);
}
