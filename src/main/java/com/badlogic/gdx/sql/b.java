package com.badlogic.gdx.sql;

public interface b {
	public a a(String host, int port, String database, String mode);
}
