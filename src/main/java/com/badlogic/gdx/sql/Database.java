/*
 * Marker interface for databases from DatabaseFactory; declares no operations.
 */
package com.badlogic.gdx.sql;

public interface Database {
}
